/*
 * Models an athlete row, with the COLUMN_ constants naming the columns on both sides. fromCursor
 * builds an athlete from a query result, and toContentValues turns it back into column values for
 * writing. The meta columns exist only in queries that attach them, so fromCursor reads them only
 * when told to. availableSubscriptions and availableTrainingsCount appear in neither method and
 * are filled in by AthleteLoader. Parceling carries only the id and the full name.
 */
package com.quadadex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Athlete implements Parcelable {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FULL_NAME = "full_name";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_GYMNASIUM_ID = "gymnasium";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_BIRTHDAY_DAY = "birthday_day";
    public static final String COLUMN_BIRTHDAY_MONTH = "birthday_month";
    public static final String COLUMN_BIRTHDAY_YEAR = "birthday_year";

    /**
     * These are computed columns that only some queries add, and toContentValues does not write
     * them.
     */
    public static final String COLUMN_META_TRAININGS_COUNT = "trainings_count";
    public static final String COLUMN_META_VALID_SUBSCRIPTIONS_COUNT = "valid_subscriptions_count";
    public static final String COLUMN_META_LAST_TRAINING_DATE = "last_training_date";

    /**
     * -1 marks an athlete not yet saved, and toContentValues omits the id unless it is positive.
     */
    @SerializedName(COLUMN_ID)
    private long id = -1;

    @SerializedName(COLUMN_FULL_NAME)
    private String fullName = "";

    @SerializedName(COLUMN_PHONE_NUMBER)
    private String phoneNumber = "";

    @SerializedName(COLUMN_GYMNASIUM_ID)
    private long gymnasiumId = -1;

    @SerializedName(COLUMN_CONTACT_ID)
    private long contactId = -1;

    @SerializedName(COLUMN_BIRTHDAY_DAY)
    private int birthday_day;

    @SerializedName(COLUMN_BIRTHDAY_MONTH)
    private int birthday_month;

    @SerializedName(COLUMN_BIRTHDAY_YEAR)
    private int birthday_year;

    @SerializedName(COLUMN_META_TRAININGS_COUNT)
    private long trainingsCount = 0;

    @SerializedName(COLUMN_META_VALID_SUBSCRIPTIONS_COUNT)
    private long validSubscriptionsCount = 0;

    @SerializedName(COLUMN_META_LAST_TRAINING_DATE)
    private Date lastTrainingDate = null;

    /**
     * AthleteLoader sets this to the sum of unused trainings over the valid subscriptions, and it
     * is neither read from nor written to the database.
     */
    private long availableTrainingsCount;

    private List<Subscription> availableSubscriptions;

    /**
     * Only the id is set, and the other fields keep their defaults: empty strings, -1 ids and zero
     * counts.
     */
    public Athlete(long id) {
        this.id = id;
    }

    /**
     * Reads the id and then the full name, in the same order writeToParcel writes them, and every
     * other field keeps its default.
     */
    public Athlete(Parcel in) {
        setId(in.readLong());
        setFullName(in.readString());
    }

    /**
     * Columns are looked up by name, so their order in the query does not matter, but each one
     * must exist because getColumnIndex returns -1 for a missing column. Pass isMetaAttached as
     * true only when the query supplies all three meta columns.
     */
    public static Athlete fromCursor(Cursor c, boolean isMetaAttached) {
        long id = c.getLong(c.getColumnIndex(COLUMN_ID));
        Athlete a = new Athlete(id);
        a.setFullName(c.getString(c.getColumnIndex(COLUMN_FULL_NAME)));
        a.setPhoneNumber(c.getString(c.getColumnIndex(COLUMN_PHONE_NUMBER)));
        a.setGymnasiumId(c.getLong(c.getColumnIndex(COLUMN_GYMNASIUM_ID)));
        a.setContactId(c.getLong(c.getColumnIndex(COLUMN_CONTACT_ID)));

        a.setBirthdayDay(c.getInt(c.getColumnIndex(COLUMN_BIRTHDAY_DAY)));
        a.setBirthdayMonth(c.getInt(c.getColumnIndex(COLUMN_BIRTHDAY_MONTH)));
        a.setBirthdayYear(c.getInt(c.getColumnIndex(COLUMN_BIRTHDAY_YEAR)));

        if ( isMetaAttached ) {
            a.setTrainingsCount(c.getLong(c.getColumnIndex(COLUMN_META_TRAININGS_COUNT)));
            a.setValidSubscriptionsCount(c.getLong(c.getColumnIndex(COLUMN_META_VALID_SUBSCRIPTIONS_COUNT)));

            Date lastTrainingDate = null;
            // Expects minute precision with a literal T separator. A null value stays null, and an
            // unparsable one is logged and also leaves the date null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
            try {
                String dt = c.getString(c.getColumnIndex(COLUMN_META_LAST_TRAINING_DATE));
                if (dt != null) {
                    lastTrainingDate = sdf.parse(dt);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            a.setLastTrainingDate(lastTrainingDate);
        }

        return a;
    }

    /**
     * True when the subscription list is non-null and non-empty, and availableTrainingsCount plays
     * no part in the decision.
     */
    public boolean hasAvailableTrainings() {
        return !(getAvailableSubscriptions() == null || getAvailableSubscriptions().size() <= 0);
    }

    public long getAvailableTrainingsCount() {
        return availableTrainingsCount;
    }

    public void setAvailableTrainingsCount(long availableTrainingsCount) {
        this.availableTrainingsCount = availableTrainingsCount;
    }

    public List<Subscription> getAvailableSubscriptions() {
        return availableSubscriptions;
    }

    public void setAvailableSubscriptions(List<Subscription> availableSubscriptions) {
        this.availableSubscriptions = availableSubscriptions;
    }

    /**
     * The birthday is kept as separate day, month and year ints, each 0 until set.
     */
    public int getBirthday_day() {
        return birthday_day;
    }

    public void setBirthdayDay(int birthday_day) {
        this.birthday_day = birthday_day;
    }

    public int getBirthday_month() {
        return birthday_month;
    }

    public void setBirthdayMonth(int birthday_month) {
        this.birthday_month = birthday_month;
    }

    public int getBirthday_year() {
        return birthday_year;
    }

    public void setBirthdayYear(int birthday_year) {
        this.birthday_year = birthday_year;
    }

    /**
     * Writes every stored column except the meta ones. A new athlete with id -1 or 0 produces
     * values without _id.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        if ( getId() > 0 ) {
            cv.put(COLUMN_ID, getId());
        }

        cv.put(COLUMN_FULL_NAME, getFullName());
        cv.put(COLUMN_PHONE_NUMBER, getPhoneNumber());
        cv.put(COLUMN_GYMNASIUM_ID, getGymnasiumId());
        cv.put(COLUMN_CONTACT_ID, getContactId());
        cv.put(COLUMN_BIRTHDAY_DAY, getBirthday_day());
        cv.put(COLUMN_BIRTHDAY_MONTH, getBirthday_month());
        cv.put(COLUMN_BIRTHDAY_YEAR, getBirthday_year());

        return cv;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getGymnasiumId() {
        return gymnasiumId;
    }

    public void setGymnasiumId(long gymnasiumId) {
        this.gymnasiumId = gymnasiumId;
    }

    public long getTrainingsCount() {
        return trainingsCount;
    }

    public void setTrainingsCount(long trainingsCount) {
        this.trainingsCount = trainingsCount;
    }

    public Date getLastTrainingDate() {
        return lastTrainingDate;
    }

    public void setLastTrainingDate(Date lastTrainingDate) {
        this.lastTrainingDate = lastTrainingDate;
    }

    public long getValidSubscriptionsCount() {
        return validSubscriptionsCount;
    }

    public void setValidSubscriptionsCount(long validSubscriptionsCount) {
        this.validSubscriptionsCount = validSubscriptionsCount;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the id and full name are written, so the Athlete(Parcel) constructor must read them
     * back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getFullName());
    }

    /**
     * Parcelable requires this creator so the platform can rebuild athletes and arrays of them
     * from a parcel.
     */
    public static final Parcelable.Creator<Athlete> CREATOR
            = new Parcelable.Creator<Athlete>() {
        public Athlete createFromParcel(Parcel in) {
            return new Athlete(in);
        }

        public Athlete[] newArray(int size) {
            return new Athlete[size];
        }
    };
}
