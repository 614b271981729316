/*
 * Keeps a few app-wide settings in one private SharedPreferences file: the contact syncing flag,
 * the sort-by-subscriptions flag, the selected gymnasium id and a stored version number.
 * getInstance creates one shared instance on first use. Each setter writes one key through an
 * editor, and each getter reads that key back with a fixed default.
 */
package com.quadadex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PreferencesManager {
    private final SharedPreferences mSharedPreferences;

    /**
     * Volatile, so a thread that finds the instance non-null in the unlocked check also sees it
     * fully constructed.
     */
    private volatile static PreferencesManager mInstance;

    private static final String PREFERENCE_CONTACT_SYNCING = "contact_syncing";
    private static final String PREFERENCE_SORT_ATHLETES_BY_SUBSCRIPTIONS = "sort_by_subscriptions";
    private static final String PREFERENCE_VERSION = "version";
    private static final String PREFERENCE_SELECTED_GYMNASIUM = "selected_gymnasium";

    /**
     * The context is used only to open the file and is not kept, so contexts passed to later
     * getInstance calls are ignored.
     */
    private PreferencesManager(@NonNull Context context) {
        this.mSharedPreferences = context.getSharedPreferences("coach_journal_pref", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check inside it stops two racing threads from each building one.
        PreferencesManager localInstance = mInstance;
        if (localInstance == null) {
            synchronized (PreferencesManager.class) {
                localInstance = mInstance;
                if (localInstance == null) {
                    mInstance = localInstance = new PreferencesManager(context);
                }
            }
        }
        return localInstance;
    }

    public void enableContactSyncing(boolean isEnable) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCE_CONTACT_SYNCING, isEnable);
        // As in the other setters, apply updates the in-memory values at once and writes to disk
        // in the background, so a read right after this already returns the new value.
        editor.apply();
    }

    public boolean isContactSyncing() {
        return mSharedPreferences.getBoolean(PREFERENCE_CONTACT_SYNCING, false);
    }

    public void sortBySubscriptions(boolean isSortBy) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCE_SORT_ATHLETES_BY_SUBSCRIPTIONS, isSortBy);
        editor.apply();
    }

    public boolean isSortBySubscriptions() {
        return mSharedPreferences.getBoolean(PREFERENCE_SORT_ATHLETES_BY_SUBSCRIPTIONS, false);
    }

    public void setSelectedGymnasium(long gymnasiumId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(PREFERENCE_SELECTED_GYMNASIUM, gymnasiumId);
        editor.apply();
    }

    public long selectedGymnasium() {
        // Returns 0 until a gymnasium has been selected.
        return mSharedPreferences.getLong(PREFERENCE_SELECTED_GYMNASIUM, 0);
    }

    public int version() {
        return mSharedPreferences.getInt(PREFERENCE_VERSION, 0);
    }

    public void setVersion(int newVersion) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PREFERENCE_VERSION, newVersion);
        editor.apply();
    }
}
