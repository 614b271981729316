/*
 * Represents a gymnasium as an id and a title. It is read from a cursor row, written back as
 * ContentValues, mapped by Gson under keys matching the columns, and ordered by title. toString
 * returns the title, so any string conversion shows the name.
 */
package com.quadadex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Gymnasium implements Comparable<Gymnasium> {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";

    @SerializedName(COLUMN_ID)
    private long mId = -1;

    @SerializedName(COLUMN_TITLE)
    private String mTitle = "";

    public Gymnasium(long id) {
        mId = id;
    }

    public static Gymnasium fromCursor(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex(Gymnasium.COLUMN_ID));
        Gymnasium gymnasium = new Gymnasium(rowId);

        gymnasium.setTitle(cursor.getString(cursor.getColumnIndex(Gymnasium.COLUMN_TITLE)));

        return gymnasium;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // An id of -1, the default, or 0 leaves _id out of the values.
        if (getId() > 0) {
            values.put(COLUMN_ID, getId());
        }

        values.put(COLUMN_TITLE, getTitle());

        return values;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    @Override
    public int compareTo(@NonNull Gymnasium gymnasium) {
        // Plain String ordering is case-sensitive: "Zoo" sorts before "apple" because uppercase
        // letters have lower code points than lowercase ones.
        return mTitle.compareTo(gymnasium.getTitle());
    }
}
