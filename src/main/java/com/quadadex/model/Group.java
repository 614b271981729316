/*
 * Maps a group row, keyed by id and linked to a gymnasium id, between a database cursor,
 * ContentValues for writes, Gson fields named after the same column constants, and Android
 * Parcels. fromCursor builds an instance from a query row, toContentValues turns it back into
 * column values, and writeToParcel pairs with the Parcel constructor to carry it between
 * components. The athletes count is an optional extra, filled only when the query returns it and
 * written neither to ContentValues nor to a Parcel. Equality and hashing use the id alone.
 */
package com.quadadex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Group implements Parcelable {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GYMNASIUM_ID = "gymnasium_id";
    public static final String COLUMN_FULL_NAME = "full_name";
    public static final String COLUMN_ATHLETES_COUNT = "athletes_count";

    @SerializedName(COLUMN_ID)
    private long id = -1;

    @SerializedName(COLUMN_GYMNASIUM_ID)
    private long gymnasiumId = -1;

    @SerializedName(COLUMN_FULL_NAME)
    private String fullName = "";

    /**
     * Boxed so that null can mean the count was never loaded, as distinct from a real zero.
     */
    @SerializedName(COLUMN_ATHLETES_COUNT)
    private Long metaAthletesCount;

    public Group(long id) {
        this.id = id;
    }

    /**
     * Reads in the same order writeToParcel writes: id, gymnasium id, name. Changing one side
     * alone shifts every value.
     */
    protected Group(Parcel in) {
        id = in.readLong();
        gymnasiumId = in.readLong();
        fullName = in.readString();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public static Group fromCursor(Cursor cursor) {
        Group group = new Group(-1);

        group.setId(cursor.getLong(cursor.getColumnIndex(Group.COLUMN_ID)));
        group.setGymnasiumId(cursor.getLong(cursor.getColumnIndex(Group.COLUMN_GYMNASIUM_ID)));
        group.setFullName(cursor.getString(cursor.getColumnIndex(Group.COLUMN_FULL_NAME)));

        // getColumnIndex returns -1 when the query lacks this aggregate column, so the count then
        // stays null instead of being read.
        int athletes_count_index = cursor.getColumnIndex(Group.COLUMN_ATHLETES_COUNT);
        if (athletes_count_index >= 0) {
            group.setAthletesCount(cursor.getLong(athletes_count_index));
        }

        return group;
    }

    public Long getAthletesCount() {
        return metaAthletesCount;
    }

    public void setAthletesCount(Long metaAthletesCount) {
        this.metaAthletesCount = metaAthletesCount;
    }

    @Override
    public String toString() {
        return this.fullName;
    }

    public long getGymnasiumId() {
        return gymnasiumId;
    }

    public void setGymnasiumId(long gymnasiumId) {
        this.gymnasiumId = gymnasiumId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // A group that still holds id -1 or 0 leaves _id out of the values entirely.
        if (getId() > 0) {
            values.put(COLUMN_ID, getId());
        }

        values.put(COLUMN_GYMNASIUM_ID, getGymnasiumId());
        values.put(COLUMN_FULL_NAME, getFullName());

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.gymnasiumId);
        parcel.writeString(this.fullName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Group group = (Group) o;

        // Identity is the id alone, so two unsaved groups that both hold id -1 are equal, and a
        // HashSet keeps only one of them.
        return id == group.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves. For id -1 both
        // halves are all ones, so the hash is 0.
        return (int) (id ^ (id >>> 32));
    }
}
