/*
 * Holds one link between a group id and an athlete id and turns it into ContentValues for a
 * database write. The fields have no setters here and are filled through Gson under the
 * column-named keys.
 */
package com.quadadex.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class GroupAthlete {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_ATHLETE_ID = "athlete_id";

    @SerializedName(COLUMN_ID)
    private long mId;

    @SerializedName(COLUMN_GROUP_ID)
    private long mGroupId;

    @SerializedName(COLUMN_ATHLETE_ID)
    private long mAthleteId;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // An id left at 0, the default when Gson found no _id, omits that column from the values.
        if (getId() > 0) {
            values.put(COLUMN_ID, getId());
        }

        values.put(COLUMN_GROUP_ID, getGroupId());
        values.put(COLUMN_ATHLETE_ID, getAthleteId());

        return values;
    }

    public long getId() {
        return mId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getAthleteId() {
        return mAthleteId;
    }
}
