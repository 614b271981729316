/*
 * Checks whether an open file starts with the 16-character SQLite format 3 header, reading through
 * a FileReader and returning false on any exception.
 */
package ua.in.iua.coachjournal.util;

import android.support.annotation.NonNull;

import java.io.FileDescriptor;
import java.io.FileReader;

public class DatabaseUtils {

    public static boolean isValidSQLite(@NonNull FileDescriptor file) {
        boolean res = false;

        try {
            FileReader fr = new FileReader(file);
            char[] header = new char[16];
            int read = fr.read(header, 0, 16);
            String strHeader = read > 0 ? String.valueOf(header) : null;
            fr.close();
            // An empty read leaves strHeader null, which never equals the constant, so empty files
            // give false.
            res = "SQLite format 3\000".equals(strHeader);
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}
