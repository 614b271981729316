/*
 * Loads athletes for a gymnasium, group, search text and day off the main thread. It then enriches
 * each athlete with the subscriptions valid on that day and the number of trainings left on them.
 * The finished list is cached in athletes. A restarted loader hands that list back at once and
 * queries again only when content changed or nothing is cached.
 */
package com.quadadex.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;
import com.quadadex.preferences.PreferencesManager;

import java.util.Date;
import java.util.List;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.util.DateHelper;

public class AthleteLoader extends AsyncTaskLoader<List<Athlete>> {

    private long mGymnasiumId = 0;
    private long mGroupId = 0;
    private String mQuery = null;
    private Date mDate = new Date();
    private List<Athlete> athletes = null;

    public AthleteLoader(Context context, long gymnasiumId, long groupId, String query, Date date) {
        super(context);
        this.mGymnasiumId = gymnasiumId;
        this.mGroupId = groupId;
        this.mQuery = query;
        this.mDate = date;
    }

    @Override
    public List<Athlete> loadInBackground() {
        String dateString = DateHelper.stringFromDateForSQL(mDate);
        // The sort order follows the sort-by-subscriptions preference, which is read again on
        // every load.
        List<Athlete> data = CJApplication.getInstance().getCJRepository().fetchAllAthletesAsList(mGymnasiumId, mGroupId, mQuery, dateString, PreferencesManager.getInstance(getContext()).isSortBySubscriptions());
        for ( Athlete a : data ) {
            List<Subscription> availableSubscriptions = CJApplication.getInstance()
                    .getCJRepository().findValidSubscriptionsForAthlete(a, mDate);
            // Trainings left are summed over the valid subscriptions. For example, 10 bought with
            // 4 used plus 8 bought with 8 used gives 6 + 0 = 6.
            long availableTrainingsCount = 0;
            for ( Subscription s : availableSubscriptions ) {
                availableTrainingsCount += (s.getNumberOfTrainings() - s.getUsedTrainingsCount());
            }
            a.setAvailableSubscriptions(availableSubscriptions);
            a.setAvailableTrainingsCount(availableTrainingsCount);
        }
        return data;
    }

    @Override
    public void deliverResult(List<Athlete> data) {
        // A result that arrives after reset is dropped, and one that arrives while stopped is only
        // cached until the next start.
        if ( ! isReset() ) {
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
        cancelLoad();
    }

    @Override
    protected void onReset() {
        athletes = null;
    }
}
