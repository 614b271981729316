// A stand-in for the phone's contacts provider, which Robolectric lacks. It keeps raw contacts and
// their data rows in an in-memory SQLite database and serves only what ContactOperation calls:
// inserts into raw_contacts and data (applyBatch with back references is ContentProvider's own),
// queries on both, and deletes of raw contacts together with their data rows. Register it for
// ContactsContract.AUTHORITY, e.g. Robolectric.setupContentProvider(StandInContactsProvider.class,
// ContactsContract.AUTHORITY).
package com.quadadex.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class StandInContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_type TEXT, account_name TEXT)");
        mDatabase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return "raw_contacts";
            case DATA:
                return "data";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("raw_contacts")) {
            String ids = "SELECT _id FROM raw_contacts" + (selection != null ? " WHERE " + selection : "");
            mDatabase.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + ids + ")",
                    selectionArgs != null ? selectionArgs : new String[0]);
        }
        return mDatabase.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("ContactOperation does not update contacts");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
