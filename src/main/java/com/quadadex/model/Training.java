/*
 * Describes one training session at a gymnasium: its date and time, a note, and how many athletes
 * attended. fromCursor parses the stored date with a minute-precision pattern and copies the other
 * columns. toContentValues writes them back, adding _id only for a positive id. The athletes set,
 * when loaded, is not stored itself, but its size replaces the stored count at write time.
 */
package com.quadadex.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import ua.in.iua.coachjournal.util.DateHelper;

public class Training {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE_TIME = "dt";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_GYMNASIUM_ID = "gymnasium";
    public static final String COLUMN_ATHLETES_COUNT = "athletes_count";

    @SerializedName(COLUMN_ID)
    private long id = -1;

    @SerializedName(COLUMN_GYMNASIUM_ID)
    private long gymnasiumId = -1;

    @SerializedName(COLUMN_ATHLETES_COUNT)
    private long athletesCount = 0;

    /**
     * A new instance starts at the current time. fromCursor overwrites it, with null if the stored
     * text fails to parse.
     */
    @SerializedName(COLUMN_DATE_TIME)
    private Date dt = new Date();

    @SerializedName(COLUMN_NOTE)
    private String note = "";

    /**
     * Has no Gson name and no column; null means the attendee links were never loaded.
     */
    private Set<TrainingAthlete> athletes;

    public Training(long id) {
        this.id = id;
    }

    public static Training fromCursor(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex(Training.COLUMN_ID));
        Training training = new Training(rowId);

        // Date
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());

        Date dt = null;
        try {
            // parse(String) reads from the start of the text, so anything after the minutes is
            // ignored rather than rejected.
            dt = dbDateFormat.parse(cursor.getString(cursor.getColumnIndex(Training.COLUMN_DATE_TIME)));
        } catch (ParseException e) {
            // The error is only printed; the training is still returned, with a null date.
            e.printStackTrace();
        }
        training.setDateTime(dt);

        training.setNote(cursor.getString(cursor.getColumnIndex(Training.COLUMN_NOTE)));
        training.setGymnasiumId(cursor.getLong(cursor.getColumnIndex(Training.COLUMN_GYMNASIUM_ID)));
        training.setAthletesCount(cursor.getLong(cursor.getColumnIndex(Training.COLUMN_ATHLETES_COUNT)));

        return training;
    }

    public long getGymnasiumId() {
        return gymnasiumId;
    }

    public void setGymnasiumId(long gymnasiumId) {
        this.gymnasiumId = gymnasiumId;
    }

    public long getAthletesCount() {
        return athletesCount;
    }

    public void setAthletesCount(long athletesCount) {
        this.athletesCount = athletesCount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDateTime() {
        return dt;
    }

    public void setDateTime(Date dt) {
        this.dt = dt;
    }


    /**
     * For the count column, three loaded links with a stored athletesCount of 5 write 3. A loaded
     * empty set writes 0. Only a null set falls back to the stored 5.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        if (getId() > 0) {
            values.put(COLUMN_ID, getId());
        }

        values.put(COLUMN_DATE_TIME, DateHelper.stringFromDateForSQL(getDateTime()));
        values.put(COLUMN_GYMNASIUM_ID, getGymnasiumId());

        // If the athletes are loaded, the number of attendants is taken from them
        values.put(COLUMN_ATHLETES_COUNT, getAthletes() != null ? getAthletes().size() : athletesCount);
        values.put(COLUMN_NOTE, getNote());

        return values;
    }

    public Set<TrainingAthlete> getAthletes() {
        return athletes;
    }

    public void setAthletes(Set<TrainingAthlete> athletes) {
        this.athletes = athletes;
    }
}
