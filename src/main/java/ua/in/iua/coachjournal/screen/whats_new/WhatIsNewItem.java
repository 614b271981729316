/*
 * Holds the version, date and description of one release as strings; they are filled through the
 * setters, read by the adapter when it binds a row, and any field left unset is null.
 */
package ua.in.iua.coachjournal.screen.whats_new;

/**
 * One release entry of the what's new list.
 */
class WhatIsNewItem {

    private String mVersion;
    private String mDate;
    private String mDescription;

    WhatIsNewItem() {
    }

    String getVersion() {
        return mVersion;
    }

    void setVersion(String version) {
        mVersion = version;
    }

    String getDate() {
        return mDate;
    }

    void setDate(String date) {
        mDate = date;
    }

    String getDescription() {
        return mDescription;
    }

    void setDescription(String description) {
        mDescription = description;
    }
}
