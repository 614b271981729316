/*
 * Shows one subscription's dates, cost, training usage and status, and lists its trainings.
 * newIntent passes only the subscription id. For a positive id, onCreate fetches the subscription,
 * fills the text views, works out the remaining trainings and the status, and then creates the
 * adapter and starts loader 0. That loader queries trainings by this subscription's id. When the
 * id is missing or not positive, nothing is filled in and no loader is started.
 */
package com.quadadex.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListView;
import android.widget.TextView;

import com.quadadex.adapter.TrainingsAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.TrainingCursorLoader;
import com.quadadex.model.Subscription;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.util.DateHelper;

public class SubscriptionDetailsActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private TrainingsAdapter mAdapter;
    /**
     * A placeholder that onCreate replaces with the fetched subscription; onCreateLoader reads its
     * id.
     */
    private Subscription mSubscription = new Subscription(-1L);

    public static Intent newIntent(Context packageContext, Subscription subscription) {
        Intent intent = new Intent(packageContext, SubscriptionDetailsActivity.class);
        intent.putExtra("_id", subscription.getId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_details);

        initToolbar();

        TextView textViewStartDate = (TextView) findViewById(R.id.textViewSubscriptionFromDate);
        TextView textViewFinishDate = (TextView) findViewById(R.id.textViewSubscriptionToDate);
        TextView textViewTrainingsCount = (TextView) findViewById(R.id.textViewSubscriptionNumberOfTrainings);
        TextView textViewCost = (TextView) findViewById(R.id.textViewSubscriptionCost);
        TextView textViewStatus = (TextView) findViewById(R.id.textViewSubscriptionStatus);
        ListView listViewTrainings = (ListView) findViewById(R.id.listViewSubscriptionTrainings);
        listViewTrainings.setEmptyView(findViewById(android.R.id.empty));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long id = extras.getLong("_id");
            if (id > 0) {
                mSubscription = CJApplication.getInstance().getCJRepository().
                        fetchSubscriptionById(id);

                textViewStartDate.setText(DateHelper.stringFromDateForCell(mSubscription.getStartDate()));
                textViewFinishDate.setText(DateHelper.stringFromDateForCell(mSubscription.getEndDate()));
                // Cost is divided by 100 for display; for example, 12550 becomes 125.5.
                textViewCost.setText(String.valueOf(mSubscription.getCost() / 100.0f));

                // Remaining trainings = total minus used. For example, 10 - 7 = 3. If used reaches
                // or exceeds the total, the result is 0 or negative, and the else branch below
                // treats both as closed.
                long availableTrainings = mSubscription.getNumberOfTrainings() -
                        mSubscription.getUsedTrainingsCount();
                String trainingsCount = getString(R.string.subscription_adapter_used) + " " +
                        mSubscription.getUsedTrainingsCount() + " " +
                        getString(R.string.subscription_adapter_of) + " " +
                        mSubscription.getNumberOfTrainings() +
                        getString(R.string.subscription_adapter_available) + " " +
                        availableTrainings;
                textViewTrainingsCount.setText(trainingsCount);

                // There are three outcomes. With trainings left and the current time strictly
                // between start and end, the status is green. With trainings left outside that
                // window, it is red. With none left, it shows the closed text in the default text
                // colour. Because the bounds are strict, the exact start or end millisecond counts
                // as outside the period.
                if (availableTrainings > 0) {
                    long currentTime = System.currentTimeMillis();
                    if (mSubscription.getStartDate().getTime() < currentTime &&
                            mSubscription.getEndDate().getTime() > currentTime) {
                        textViewStatus.setTextColor(ActivityCompat.getColor(this, R.color.green_color));
                        textViewStatus.setText(getString(R.string.subscription_adapter_has_avail_trainings));
                    } else {
                        textViewStatus.setTextColor(ActivityCompat.getColor(this, R.color.red_color));
                        textViewStatus.setText(getString(R.string.subscription_adapter_period_isnt_valid));
                    }
                } else {
                    textViewStatus.setTextColor(ActivityCompat.getColor(this, android.R.color.primary_text_light));
                    textViewStatus.setText(getString(R.string.subscription_adapter_closed));
                }

                mAdapter = new TrainingsAdapter(this, true);

                listViewTrainings.setAdapter(mAdapter);
                // The loader is started only in this branch, after mAdapter is set and
                // mSubscription is fetched. This guarantees the callbacks below see a non-null
                // adapter and a real id.
                getSupportLoaderManager().initLoader(0, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new TrainingCursorLoader(this,
                TrainingCursorLoader.FetchBy.FETCH_BY_SUBSCRIPTION_ID,
                mSubscription.getId(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the cursor it replaces; the loader manages the cursors it
        // delivers.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
