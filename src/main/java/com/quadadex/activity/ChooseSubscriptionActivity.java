/*
 * Lets the user pick an athlete and returns, as the activity result, a subscription of that
 * athlete that is valid on a given date. newIntent packs the gymnasium, group, current athlete id
 * and date into extras. onCreate copies these into fields before starting loader 0, because
 * onCreateLoader passes those fields to AthleteWithSubscriptionCursorLoader. A tap asks the
 * repository for the tapped athlete's valid subscriptions on mCurrentDate. If there are any, the
 * activity finishes with RESULT_OK and the first subscription's ids; if there are none, it
 * finishes with RESULT_CANCELED.
 */
package com.quadadex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadadex.adapter.AthleteWithSubscriptionsAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.AthleteWithSubscriptionCursorLoader;
import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;

import java.util.Date;
import java.util.List;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;

public class ChooseSubscriptionActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<List<Athlete>> {
    // Intent Extras key.
    public static final String ARG_DATE = "arg_date";
    /**
     * ARG_ATHLETE_ID is also used as a key in the result Intent. The two ARG_SUBSCRIPTION_* keys
     * appear only in that result.
     */
    public static final String ARG_ATHLETE_ID = "arg_athlete_id";
    public static final String ARG_SUBSCRIPTION_ID = "arg_subscription_id";
    public static final String ARG_SUBSCRIPTION_ATHLETE_ID = "arg_subscription_athlete_id";
    public static final String ARG_GYMNASIUM_ID = "arg_gymnasium_id";
    public static final String ARG_GROUP_ID = "arg_group_id";

    /**
     * These fields keep null or 0 when the Intent has no extras, and the loader then receives
     * those defaults.
     */
    private Date mCurrentDate;
    private long mAthleteId;
    private long mGymnasiumId;
    private long mGroupId;

    private ListView listViewSubscriptions;

    public static Intent newIntent(Context packageContext, long gymnasiumId, long groupId,
                                   long currentAthleteId, Date currentDate) {
        Intent result = new Intent(packageContext, ChooseSubscriptionActivity.class);
        // Date is Serializable, so it is stored as a Serializable extra and read back below with
        // extras.get and a cast.
        result.putExtra(ARG_DATE, currentDate);
        result.putExtra(ARG_ATHLETE_ID, currentAthleteId);
        result.putExtra(ARG_GYMNASIUM_ID, gymnasiumId);
        result.putExtra(ARG_GROUP_ID, groupId);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_subscription);

        initToolbar();

        listViewSubscriptions = (ListView) findViewById(R.id.listViewSubscription);
        TextView textViewEmpty = (TextView) findViewById(R.id.empty);
        listViewSubscriptions.setEmptyView(textViewEmpty);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCurrentDate = (Date) extras.get(ChooseSubscriptionActivity.ARG_DATE);
            // getLong yields 0 when a key is absent.
            mAthleteId = extras.getLong(ChooseSubscriptionActivity.ARG_ATHLETE_ID);
            mGymnasiumId = extras.getLong(ChooseSubscriptionActivity.ARG_GYMNASIUM_ID);
            mGroupId = extras.getLong(ChooseSubscriptionActivity.ARG_GROUP_ID);
        }

        listViewSubscriptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped athlete can differ from mAthleteId. The result carries mAthleteId
                // under ARG_ATHLETE_ID and the subscription's owner under
                // ARG_SUBSCRIPTION_ATHLETE_ID, so the caller can see both.
                Athlete athlete = (Athlete) parent.getItemAtPosition(position);
                List<Subscription> availableSubscriptions = CJApplication.
                        getInstance().
                        getCJRepository().
                        findValidSubscriptionsForAthlete(athlete, mCurrentDate);
                if (availableSubscriptions.isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Only the first subscription is used; the repository decides the order of the
                    // list.
                    Subscription subscription = availableSubscriptions.get(0);
                    Intent intent = new Intent();
                    intent.putExtra(ChooseSubscriptionActivity.ARG_ATHLETE_ID, mAthleteId);
                    intent.putExtra(ChooseSubscriptionActivity.ARG_SUBSCRIPTION_ID,
                            subscription.getId());
                    intent.putExtra(ChooseSubscriptionActivity.ARG_SUBSCRIPTION_ATHLETE_ID,
                            subscription.getAthleteId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Must run after the extras are read, since onCreateLoader reads mGymnasiumId, mGroupId
        // and mCurrentDate.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Leaving through the home/up button is reported to the caller as a cancel.
            setResult(RESULT_CANCELED);
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public Loader<List<Athlete>> onCreateLoader(int id, Bundle args) {
        return new AthleteWithSubscriptionCursorLoader(this,
                mGymnasiumId, mGroupId, mCurrentDate);
    }

    @Override
    public void onLoadFinished(Loader<List<Athlete>> loader, List<Athlete> data) {
        // A new adapter is built from the list on every load instead of swapping data into an
        // existing one.
        AthleteWithSubscriptionsAdapter adapter = new AthleteWithSubscriptionsAdapter(this, data);
        listViewSubscriptions.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<List<Athlete>> loader) {

    }
}
