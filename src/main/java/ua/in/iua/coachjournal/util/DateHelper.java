/*
 * Each format method makes a new SimpleDateFormat or DateFormat per call, so no formatter instance
 * is shared. atTimeOfDay moves a date to the first or last millisecond of its day in the default
 * time zone.
 */
package ua.in.iua.coachjournal.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the database, list cells and buttons, and day bounds.
 */
public class DateHelper {

    /**
     * The stored form, which the models parse back with the same pattern.
     */
    public static String stringFromDateForSQL(Date date) {
        // Minute precision, so seconds are dropped; for example, 5 March 2001 14:07:33 becomes
        // 2001-03-05T14:07.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()).format(date);
    }

    public static String stringFromDateForCell(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    public static String stringTimeFormat(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public static String stringFromDateForButtonDateComponents(Date date) {
        // The medium style follows the default locale, so the text differs by language.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static Date getStartOfDay(Date date) {
        return atTimeOfDay(date, 0, 0, 0, 0);
    }

    public static Date getEndOfDay(Date date) {
        return atTimeOfDay(date, 23, 59, 59, 999);
    }

    /**
     * Keeps the year, month and day in the default zone and sets only the time fields; for
     * example, 5 March 10:30 becomes 00:00:00.000 or 23:59:59.999 on 5 March.
     */
    private static Date atTimeOfDay(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }
}
