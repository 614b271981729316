/*
 * Wraps the contacts provider to add, look up and delete raw contacts through one stored Context.
 * createContact sends a single batch: the first insert makes the raw contact, and the name and
 * phone inserts refer back to it. The id that createContact returns is the one removeContact and
 * getContactById take. checkPermissions only reports whether both contact permissions are granted;
 * no other method here calls it, so callers check it first.
 */
package com.quadadex.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

/**
 * Creates, finds and removes the phone's raw contacts that mirror athletes. Contact ids here are
 * raw contact ids.
 */
public class ContactOperation {
    private static final String TAG = "ContactOperation";

    /**
     * Used only to reach the content resolver.
     */
    private final Context mContext;

    public ContactOperation(Context context) {
        mContext = context;
    }

    /**
     * True when both reading and writing contacts are granted.
     */
    public boolean checkPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds a contact with the name and a mobile number; returns its id, or -1 when it fails.
     */
    public long createContact(String fullName, String phoneNumber) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A null account type and name give a raw contact that belongs to no account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The back reference to operation 0 fills RAW_CONTACT_ID with the id that the first insert
        // of this same batch creates, so the name row and the phone row attach to the new raw
        // contact.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName)
                .build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        // Any exception from the batch is logged and turned into -1, so callers test for -1 and
        // never see the exception.
        try {
            ContentProviderResult[] results = mContext.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations);
            // results[0] belongs to the raw contact insert, and parseId reads the trailing number
            // of its uri; for example, a uri ending in /raw_contacts/42 gives 42.
            return ContentUris.parseId(results[0].uri);
        } catch (Exception e) {
            Log.e(TAG, "Contact was not created", e);
            return -1;
        }
    }

    /**
     * Deletes the contact with its data; returns the number of contacts removed.
     */
    public int removeContact(long contactId) {
        // Matches on the raw contact _ID and returns 0 when no row has that id.
        return mContext.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(contactId)});
    }

    /**
     * The contact's row, or null when there is no such contact.
     */
    public Cursor getContactById(long contactId) {
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        // An empty cursor is closed here and null is returned in its place, while a null from the
        // resolver passes straight through; any cursor that is returned belongs to the caller, who
        // must close it.
        if (cursor != null && cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        return cursor;
    }
}
