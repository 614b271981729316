/*
 * Reads a UTF-8 asset line by line and cuts it into statements at each semicolon outside single
 * quotes. The quote state carries over from line to line, so a quoted string may span several
 * lines. A line starting with "--" is dropped only outside quotes, while "--" later in a line
 * stays in the text. Statements are trimmed and empty ones are skipped, and text left after the
 * last ';' still becomes a final statement.
 */
package ua.in.iua.coachjournal.repository.database;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL script from the assets into single statements. Statements end with ';' outside
 * quotes; lines starting with "--" are comments.
 */
class SqlParser {

    static List<String> parseSqlFile(String assetPath, AssetManager assets) throws IOException {
        List<String> statements = new ArrayList<>();
        StringBuilder statement = new StringBuilder();
        boolean inQuotes = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(assetPath), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!inQuotes && line.trim().startsWith("--")) {
                    continue;
                }
                for (char c : line.toCharArray()) {
                    if (c == '\'') {
                        // A doubled quote ('') flips the state twice, so escaped quotes inside a
                        // string keep it open.
                        inQuotes = !inQuotes;
                    }
                    if (c == ';' && !inQuotes) {
                        addStatement(statements, statement);
                    } else {
                        statement.append(c);
                    }
                }
                // The line break is kept so that the last word of one line never runs into the
                // first word of the next.
                statement.append('\n');
            }
        }
        addStatement(statements, statement);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder statement) {
        String sql = statement.toString().trim();
        if (!sql.isEmpty()) {
            statements.add(sql);
        }
        statement.setLength(0);
    }
}
