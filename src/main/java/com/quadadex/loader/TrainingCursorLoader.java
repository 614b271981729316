/*
 * Loads a cursor of trainings selected by one id, and the FetchBy value decides whether that id is
 * a gymnasium, an athlete or a subscription. Only the gymnasium case looks at the optional date,
 * and it uses the dated query when a date is given.
 */
package com.quadadex.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;

import java.util.Date;

import ua.in.iua.coachjournal.CJApplication;

public class TrainingCursorLoader extends CursorLoader {

    /**
     * Chooses which repository query loadInBackground runs, and so how mId is interpreted.
     */
    public enum FetchBy {
        FETCH_BY_GYMNASIUM_ID,
        FETCH_BY_ATHLETE_ID,
        FETCH_BY_SUBSCRIPTION_ID
    }

    private long mId;
    private FetchBy mFetchBy;
    /**
     * This is optional and is consulted only for FETCH_BY_GYMNASIUM_ID.
     */
    private Date mDate;

    public TrainingCursorLoader(Context context, FetchBy fetchBy, long id, @Nullable Date date) {
        super(context, null, null, null, null, null);
        mId = id;
        mFetchBy = fetchBy;
        mDate = date;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        switch (mFetchBy) {
            case FETCH_BY_GYMNASIUM_ID:
                // A null date asks for every training of the gymnasium, and otherwise the overload
                // taking the date is used.
                if ( mDate == null ) {
                    cursor = CJApplication.getInstance().getCJRepository().fetchAllTrainingsByGymnasiumId(mId);
                } else {
                    cursor = CJApplication.getInstance().getCJRepository().fetchAllTrainingsByGymnasiumId(mId, mDate);
                }
                break;
            case FETCH_BY_ATHLETE_ID:
                cursor = CJApplication.getInstance().getCJRepository().fetchAllTrainingsByAthleteId(mId);
                break;
            case FETCH_BY_SUBSCRIPTION_ID:
                cursor = CJApplication.getInstance().getCJRepository().fetchAllTrainingsBySubscriptionId(mId);
                break;
        }
        return cursor;
    }
}
