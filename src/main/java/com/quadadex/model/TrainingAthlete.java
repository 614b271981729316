/*
 * Links an athlete to a training session and to a subscription id, with every id set to -1 until
 * assigned. fromCursor and toContentValues move the four id columns between a query row and a
 * database write, and Gson uses the same column names. The Athlete held in subscriptionFrom
 * travels only through Parcels: the cursor never fills it and the ContentValues never include it.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.quadadex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TrainingAthlete implements Parcelable {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ATHLETE_ID = "athlete";
    public static final String COLUMN_TRAINING_ID = "training";
    public static final String COLUMN_SUBSCRIPTION_ID = "subscription";

    @SerializedName(COLUMN_ID)
    private long id = -1;

    @SerializedName(COLUMN_ATHLETE_ID)
    private long athleteId = -1;

    @SerializedName(COLUMN_TRAINING_ID)
    private long trainingId = -1;

    @SerializedName(COLUMN_SUBSCRIPTION_ID)
    private long subscriptionId = -1;

    /**
     * Has no Gson name and no column, and stays null for instances built by fromCursor or the
     * no-argument constructor until a caller sets it.
     */
    private Athlete subscriptionFrom;

    public TrainingAthlete() {

    }

    /**
     * Reads id, athlete, training, subscription, then the Athlete, matching the order
     * writeToParcel writes them. Athlete's class loader is passed so the nested object can be
     * recreated.
     */
    private TrainingAthlete(Parcel in) {
        id = in.readLong();
        athleteId = in.readLong();
        trainingId = in.readLong();
        subscriptionId = in.readLong();
        subscriptionFrom = in.readParcelable(Athlete.class.getClassLoader());
    }

    public static final Creator<TrainingAthlete> CREATOR = new Creator<TrainingAthlete>() {
        @Override
        public TrainingAthlete createFromParcel(Parcel in) {
            return new TrainingAthlete(in);
        }

        @Override
        public TrainingAthlete[] newArray(int size) {
            return new TrainingAthlete[size];
        }
    };

    public static TrainingAthlete fromCursor(Cursor cursor) {
        TrainingAthlete trainingAthlete = new TrainingAthlete();

        trainingAthlete.setId(cursor.getLong(cursor.getColumnIndex(TrainingAthlete.COLUMN_ID)));
        trainingAthlete.setAthleteId(cursor.getLong(cursor.getColumnIndex(TrainingAthlete.COLUMN_ATHLETE_ID)));
        trainingAthlete.setTrainingId(cursor.getLong(cursor.getColumnIndex(TrainingAthlete.COLUMN_TRAINING_ID)));
        trainingAthlete.setSubscriptionId(cursor.getLong(cursor.getColumnIndex(TrainingAthlete.COLUMN_SUBSCRIPTION_ID)));

        return trainingAthlete;
    }

    public Athlete getSubscriptionFrom() {
        return subscriptionFrom;
    }

    public void setSubscriptionFrom(Athlete subscriptionFrom) {
        this.subscriptionFrom = subscriptionFrom;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAthleteId() {
        return athleteId;
    }

    public void setAthleteId(long athleteId) {
        this.athleteId = athleteId;
    }

    public long getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(long trainingId) {
        this.trainingId = trainingId;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }


    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // A link built with the no-argument constructor has id -1, so _id is omitted. The other
        // three ids are written even while still -1.
        if (getId() > 0) {
            values.put(COLUMN_ID, getId());
        }

        values.put(COLUMN_ATHLETE_ID, getAthleteId());
        values.put(COLUMN_TRAINING_ID, getTrainingId());
        values.put(COLUMN_SUBSCRIPTION_ID, getSubscriptionId());

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(athleteId);
        dest.writeLong(trainingId);
        dest.writeLong(subscriptionId);
        // writeParcelable accepts null and writes a marker that readParcelable turns back into
        // null, so a link with no Athlete survives the round trip.
        dest.writeParcelable(getSubscriptionFrom(), flags);
    }
}
