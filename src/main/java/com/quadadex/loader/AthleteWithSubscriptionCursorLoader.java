/*
 * Loads, in the background, the repository's athletes-with-subscriptions list for a gymnasium,
 * group and day, and returns it unchanged. Like AthleteLoader, it caches the last list in athletes
 * and delivers it on start. It forces a reload when content changed or no list is cached.
 */
package com.quadadex.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quadadex.model.Athlete;

import java.util.Date;
import java.util.List;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.util.DateHelper;

public class AthleteWithSubscriptionCursorLoader extends AsyncTaskLoader<List<Athlete>> {

    private long mGymnasiumId = 0;
    private long mGroupId = 0;
    private Date mDate = new Date();
    private List<Athlete> athletes = null;

    public AthleteWithSubscriptionCursorLoader(Context context, long gymnasiumId, long groupId, Date date) {
        super(context);
        this.mGymnasiumId = gymnasiumId;
        this.mGroupId = groupId;
        // A null date falls back to the current moment, so DateHelper always receives a date to
        // format for the query.
        this.mDate = date == null ? new Date() : date;
    }

    @Override
    public List<Athlete> loadInBackground() {
        String dateString = DateHelper.stringFromDateForSQL(mDate);
        return CJApplication.getInstance().getCJRepository().fetchAllAthletesWithSubscriptions(mGymnasiumId, mGroupId, dateString);
    }

    @Override
    public void deliverResult(List<Athlete> data) {
        if ( ! isReset() ) {
            // The cached list is what onStartLoading hands back immediately on the next start.
            athletes = data;

            if ( isStarted() ) {
                super.deliverResult(data);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if( athletes != null ) {
            deliverResult(athletes);
        }

        if ( takeContentChanged() || athletes == null ) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels an in-flight load, and the cached list is kept for the next start.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStartLoading();
        athletes = null;
    }
}
