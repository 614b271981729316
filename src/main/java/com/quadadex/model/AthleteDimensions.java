/*
 * Holds one body-measurement record of an athlete at a point in time, with height, weight and
 * several girths stored as floats. fromCursor reads a row by column name, and toContentValues
 * writes the record back, formatting its date with DateHelper's SQL format. Reading parses the
 * date with its own yyyy-MM-dd'T'HH:mm pattern. That pattern and DateHelper's SQL format have to
 * agree for a written record to read back with its date.
 */
package com.quadadex.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ua.in.iua.coachjournal.util.DateHelper;

public class AthleteDimensions {
    /**
     * Dimensions-table column names are shared by fromCursor, toContentValues and the JSON field
     * names.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ATHLETE_ID = "athlete";
    public static final String COLUMN_DATE_TIME = "dt";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_WEIGHT = "weight";
    public static final String COLUMN_BREAST_VOLUME = "breast_volume";
    public static final String COLUMN_UNDER_BUST_VOLUME = "under_bust_volume";
    public static final String COLUMN_WAIST = "waist";
    public static final String COLUMN_HIP_VOLUME = "hip_volume";
    public static final String COLUMN_ASS_VOLUME = "ass_volume";
    public static final String COLUMN_HAND_VOLUME = "hand_volume";

    /**
     * The id is set only through the constructor and has no setter, so a record keeps its id for
     * life.
     */
    @SerializedName(COLUMN_ID)
    private long id;

    @SerializedName(COLUMN_ATHLETE_ID)
    private long athleteId;

    /**
     * The measurement moment, which stays null when the stored string fails to parse.
     */
    @SerializedName(COLUMN_DATE_TIME)
    private Date dateTime;

    /**
     * Measurements are floats with no unit recorded here, and each one defaults to 0 until set.
     */
    @SerializedName(COLUMN_HEIGHT)
    private float height;

    @SerializedName(COLUMN_WEIGHT)
    private float weight;

    @SerializedName(COLUMN_BREAST_VOLUME)
    private float breastVolume;

    @SerializedName(COLUMN_UNDER_BUST_VOLUME)
    private float underBustVolume;

    @SerializedName(COLUMN_WAIST)
    private float waist;

    @SerializedName(COLUMN_HIP_VOLUME)
    private float hipVolume;

    @SerializedName(COLUMN_ASS_VOLUME)
    private float assVolume;

    @SerializedName(COLUMN_HAND_VOLUME)
    private float handVolume;

    /**
     * Only the id is set, so every measurement starts at 0 and the date at null.
     */
    public AthleteDimensions(long id) {
        this.id = id;
    }

    /**
     * Builds a record from the cursor's current row, and each listed column must be present
     * because getColumnIndex gives -1 for a missing one.
     */
    public static AthleteDimensions fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
        AthleteDimensions dimensions = new AthleteDimensions(id);

        Date dateTime = null;
        // A date string that does not match the pattern is logged and leaves dateTime null, while
        // the measurements are still read.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
        try {
            dateTime = sdf.parse(cursor.getString(cursor.getColumnIndex(COLUMN_DATE_TIME)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dimensions.setDateTime(dateTime);

        // DimensionsCursorLoader asks the repository for records by this athlete id.
        dimensions.setAthleteId(cursor.getLong(cursor.getColumnIndex(COLUMN_ATHLETE_ID)));

        dimensions.setHeight(cursor.getFloat(cursor.getColumnIndex(COLUMN_HEIGHT)));
        dimensions.setWeight(cursor.getFloat(cursor.getColumnIndex(COLUMN_WEIGHT)));
        dimensions.setBreastVolume(cursor.getFloat(cursor.getColumnIndex(COLUMN_BREAST_VOLUME)));
        dimensions.setUnderBustVolume(cursor.getFloat(cursor.getColumnIndex(COLUMN_UNDER_BUST_VOLUME)));
        dimensions.setWaist(cursor.getFloat(cursor.getColumnIndex(COLUMN_WAIST)));
        dimensions.setHipVolume(cursor.getFloat(cursor.getColumnIndex(COLUMN_HIP_VOLUME)));
        dimensions.setAssVolume(cursor.getFloat(cursor.getColumnIndex(COLUMN_ASS_VOLUME)));
        dimensions.setHandVolume(cursor.getFloat(cursor.getColumnIndex(COLUMN_HAND_VOLUME)));

        return dimensions;
    }

    /**
     * Produces the values for an insert or update, and a record whose id is 0 or negative yields
     * no _id entry.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        if ( getId() > 0 ) {
            cv.put(COLUMN_ID, getId());
        }

        cv.put(COLUMN_ATHLETE_ID, getAthleteId());
        // The date passes through DateHelper.stringFromDateForSQL, the same helper the loaders use
        // to format their date arguments.
        cv.put(COLUMN_DATE_TIME, DateHelper.stringFromDateForSQL(getDateTime()));
        cv.put(COLUMN_HEIGHT, getHeight());
        cv.put(COLUMN_WEIGHT, getWeight());
        cv.put(COLUMN_BREAST_VOLUME, getBreastVolume());
        cv.put(COLUMN_UNDER_BUST_VOLUME, getUnderBustVolume());
        cv.put(COLUMN_WAIST, getWaist());
        cv.put(COLUMN_HIP_VOLUME, getHipVolume());
        cv.put(COLUMN_ASS_VOLUME, getAssVolume());
        cv.put(COLUMN_HAND_VOLUME, getHandVolume());

        return cv;
    }

    public long getId() {
        return id;
    }

    public long getAthleteId() {
        return athleteId;
    }

    public void setAthleteId(long athleteId) {
        this.athleteId = athleteId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getBreastVolume() {
        return breastVolume;
    }

    public void setBreastVolume(float breastVolume) {
        this.breastVolume = breastVolume;
    }

    public float getUnderBustVolume() {
        return underBustVolume;
    }

    public void setUnderBustVolume(float underBustVolume) {
        this.underBustVolume = underBustVolume;
    }

    public float getWaist() {
        return waist;
    }

    public void setWaist(float waist) {
        this.waist = waist;
    }

    public float getAssVolume() {
        return assVolume;
    }

    public void setAssVolume(float assVolume) {
        this.assVolume = assVolume;
    }

    public float getHandVolume() {
        return handVolume;
    }

    public void setHandVolume(float handVolume) {
        this.handVolume = handVolume;
    }

    public float getHipVolume() {
        return hipVolume;
    }

    public void setHipVolume(float hipVolume) {
        this.hipVolume = hipVolume;
    }
}
