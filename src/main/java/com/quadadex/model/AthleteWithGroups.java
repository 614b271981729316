/*
 * Extends Athlete with one free-form groups string, and the copy constructor lifts an existing
 * Athlete into this type.
 */
package com.quadadex.model;

public class AthleteWithGroups extends Athlete {

    /**
     * Null until setGroupsList is called, and Athlete's cursor and ContentValues code neither read
     * nor write it.
     */
    private String mGroupsList;

    public AthleteWithGroups(long id) {
        super(id);
    }

    /**
     * Copies the stored, meta and subscription fields through setters. The subscription list
     * reference is shared with the source, so a change to that list shows in both.
     */
    public AthleteWithGroups(Athlete athlete) {
        super(athlete.getId());
        setFullName(athlete.getFullName());
        setPhoneNumber(athlete.getPhoneNumber());
        setGymnasiumId(athlete.getGymnasiumId());
        setContactId(athlete.getContactId());
        setBirthdayDay(athlete.getBirthday_day());
        setBirthdayMonth(athlete.getBirthday_month());
        setBirthdayYear(athlete.getBirthday_year());
        setTrainingsCount(athlete.getTrainingsCount());
        setValidSubscriptionsCount(athlete.getValidSubscriptionsCount());
        setLastTrainingDate(athlete.getLastTrainingDate()) ;
        setAvailableSubscriptions(athlete.getAvailableSubscriptions());
    }

    public String getGroupsList() {
        return mGroupsList;
    }

    public void setGroupsList(String groupsList) {
        mGroupsList = groupsList;
    }
}
