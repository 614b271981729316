/*
 * Builds up to two upper-case initials from a space-separated name, taken from its first and last
 * words.
 */
package ua.in.iua.coachjournal.util;

import java.util.Locale;

public class NameHelper {

    public static String getInitials(String name) {
        String firstWord = null, lastWord = null;
        // Splitting on single spaces can leave empty words, which the length checks skip. A blank
        // name gives an empty string, and "ab cd ef" gives "AE".
        String[] parts = name.trim().split(" ");

        if(parts.length >= 2) {
            // first and last
            firstWord = parts[0];
            lastWord = parts[parts.length - 1];
        }
        else if(parts.length >= 1) {
            firstWord = parts[0];
        }

        StringBuilder sb = new StringBuilder();

        if(firstWord != null && firstWord.length() > 0) {
            sb.append(firstWord.toUpperCase(Locale.getDefault()).charAt(0));
        }

        if(lastWord != null && lastWord.length() > 0) {
            sb.append(lastWord.toUpperCase(Locale.getDefault()).charAt(0));
        }

        return sb.toString();
    }

}
