/*
 * Models a pass bought for an athlete: the purchase date, the dates it runs between, how many
 * trainings it holds, how many were used, and its cost. fromCursor parses the three stored date
 * strings with a minute-precision pattern and copies the numeric columns. toContentValues sends
 * the dates back through DateHelper.stringFromDateForSQL and writes every column, adding _id only
 * for a positive id. Gson reads and writes the same fields under the column-name keys. The id has
 * no setter, so it is fixed when the object is constructed.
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

public class Subscription {
    public static final String COLUMN_ID = "_id";
    /**
     * The athlete column is named "athlete", not "athlete_id", and the end date maps to
     * "finish_date". SQL must therefore use these constants rather than the field names.
     */
    public static final String COLUMN_ATHLETE_ID = "athlete";
    public static final String COLUMN_PURCHASE_DATE = "purchase_date";
    public static final String COLUMN_START_DATE = "start_date";
    public static final String COLUMN_END_DATE = "finish_date";
    public static final String COLUMN_NUMBER_OF_TRAININGS = "number_of_trainings";
    public static final String COLUMN_USED_TRAININGS_COUNT = "used_trainings_count";
    public static final String COLUMN_COST = "cost";

    @SerializedName(COLUMN_ID)
    private long id;

    @SerializedName(COLUMN_ATHLETE_ID)
    private long athleteId;

    @SerializedName(COLUMN_PURCHASE_DATE)
    private Date purchaseDate;

    @SerializedName(COLUMN_START_DATE)
    private Date startDate;

    @SerializedName(COLUMN_END_DATE)
    private Date endDate;

    @SerializedName(COLUMN_NUMBER_OF_TRAININGS)
    private long numberOfTrainings;

    @SerializedName(COLUMN_USED_TRAININGS_COUNT)
    private long usedTrainingsCount;

    @SerializedName(COLUMN_COST)
    private long cost;

    public Subscription(long id) {
        this.id = id;
    }

    public static Subscription fromCursor(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex(Subscription.COLUMN_ID));
        Subscription subscription = new Subscription(rowId);

        // Date
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());

        // All three dates start as null, so a failed parse leaves null rather than a leftover
        // value. The pattern keeps minutes only, and parse(String) may stop before the end of the
        // text, so stored seconds are ignored rather than rejected.
        Date startDate = null;
        Date endDate = null;
        Date purchaseDate = null;

        // One try covers all three parses in order: start, end, purchase. If the start string
        // fails, the end and purchase dates stay null too, even when they are valid. If only the
        // purchase string fails, start and end keep their parsed values.
        try {
            startDate = dbDateFormat.parse(cursor.getString(cursor.getColumnIndex(Subscription.COLUMN_START_DATE)));
            endDate = dbDateFormat.parse(cursor.getString(cursor.getColumnIndex(Subscription.COLUMN_END_DATE)));
            purchaseDate = dbDateFormat.parse(cursor.getString(cursor.getColumnIndex(Subscription.COLUMN_PURCHASE_DATE)));
        } catch (ParseException e) {
            // The failure is only printed and the object is still returned, so callers must allow
            // for null dates.
            e.printStackTrace();
        }

        subscription.setStartDate(startDate);
        subscription.setEndDate(endDate);
        subscription.setPurchaseDate(purchaseDate);

        // These columns are read after the date block, so a date parse failure never affects the
        // athlete id, the counts or the cost.
        subscription.setAthleteId(cursor.getLong(cursor.getColumnIndex(Subscription.COLUMN_ATHLETE_ID)));
        subscription.setNumberOfTrainings(cursor.getLong(cursor.getColumnIndex(Subscription.COLUMN_NUMBER_OF_TRAININGS)));
        subscription.setUsedTrainingsCount(cursor.getLong(cursor.getColumnIndex(Subscription.COLUMN_USED_TRAININGS_COUNT)));
        subscription.setCost(cursor.getLong(cursor.getColumnIndex(Subscription.COLUMN_COST)));

        return subscription;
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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getNumberOfTrainings() {
        return numberOfTrainings;
    }

    public void setNumberOfTrainings(long numberOfTrainings) {
        this.numberOfTrainings = numberOfTrainings;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }


    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // A zero id, as passed to the constructor for a new pass, omits _id from the values.
        if (getId() > 0) {
            values.put(COLUMN_ID, getId());
        }

        values.put(COLUMN_ATHLETE_ID, getAthleteId());
        values.put(COLUMN_PURCHASE_DATE, DateHelper.stringFromDateForSQL(getPurchaseDate()));
        values.put(COLUMN_START_DATE, DateHelper.stringFromDateForSQL(getStartDate()));
        values.put(COLUMN_END_DATE, DateHelper.stringFromDateForSQL(getEndDate()));
        values.put(COLUMN_NUMBER_OF_TRAININGS, getNumberOfTrainings());
        values.put(COLUMN_USED_TRAININGS_COUNT, getUsedTrainingsCount());
        values.put(COLUMN_COST, getCost());

        return values;
    }

    public long getUsedTrainingsCount() {
        return usedTrainingsCount;
    }

    public void setUsedTrainingsCount(long usedTrainingsCount) {
        this.usedTrainingsCount = usedTrainingsCount;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "id=" + id +
                ", athleteId=" + athleteId +
                ", purchaseDate=" + purchaseDate +
                ", numberOfTrainings=" + numberOfTrainings +
                ", usedTrainingsCount=" + usedTrainingsCount +
                '}';
    }
}
