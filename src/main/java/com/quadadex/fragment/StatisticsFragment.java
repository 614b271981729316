/*
 * Shows statistics for the current gymnasium over a date range the user picks, and keeps the list
 * in step with that range. The range lives in mFromDate and mToDate. The month buttons and the two
 * date-picker buttons each rewrite those fields, relabel the buttons and call loadStatistics.
 * loadStatistics queries the repository and either installs a new StatisticsAdapter or shows the
 * empty view. The views and both dates must be set up in onCreateView before any of these methods
 * run. While the fragment is started it listens on the default EventBus and reloads when the
 * gymnasium is switched.
 */
package com.quadadex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Statistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.adapter.StatisticsAdapter;
import ua.in.iua.coachjournal.event.GymnasiumSwitchedEvent;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BaseView;
import ua.in.iua.coachjournal.screen.DividerItemDecoration;
import ua.in.iua.coachjournal.screen.main.MainView;
import ua.in.iua.coachjournal.util.DateHelper;

public class StatisticsFragment extends BaseFragment {
    /**
     * Both bounds are non-null once onCreateView has run setPeriodToCurrentMonth. Each picker
     * callback compares its new value against the other bound.
     */
    private Date mFromDate;
    private Date mToDate;

    /**
     * Assigned only in onAttached, and only when the host is a MainView.
     */
    private MainView mMainView;

    private Button mButtonFromDate;
    private Button mButtonToDate;

    private RecyclerView mRecyclerViewStatistics;
    private TextView mTextViewEmpty;

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        // Final so that the picker callbacks below can use it to build their warning dialogs.
        final Activity context = getActivity();

        mRecyclerViewStatistics = (RecyclerView) rootView.findViewById(R.id.rvStatistics);
        mRecyclerViewStatistics.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRecyclerViewStatistics.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider_with_padding_16));

        mTextViewEmpty = (TextView) rootView.findViewById(android.R.id.empty);

        Button buttonPreviousMonth = (Button) rootView.findViewById(R.id.buttonStatisticsPreviousMonth);
        buttonPreviousMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPeriodToPreviousMonth();
            }
        });

        Button buttonCurrentMonth = (Button) rootView.findViewById(R.id.buttonStatisticsCurrentMonth);
        buttonCurrentMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPeriodToCurrentMonth();
            }
        });

        mButtonFromDate = (Button) rootView.findViewById(R.id.buttonStatisticsFromDate);
        mButtonFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until the picker reports back, so repeated taps can't stack a second
                // picker on top of the first.
                mButtonFromDate.setClickable(false);
                Bundle args = new Bundle();
                // The picker receives the current start date under the "date" key.
                args.putSerializable("date", mFromDate);
                DatePickerFragment fragment = new DatePickerFragment();
                fragment.setOnDateSetListener(new DatePickerFragment.DatePickerFragmentOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date, String tag) {
                        mButtonFromDate.setClickable(true);
                        // A null date leaves the period, the labels and the list untouched; only
                        // the button is re-enabled above.
                        if (date != null) {
                            Date startDate = DateHelper.getStartOfDay(date);
                            // Rejects a start later than the current end. For example, with the
                            // end on the last day of a month, picking the first of the next month
                            // shows the warning and returns without changing mFromDate.
                            if (startDate.getTime() > mToDate.getTime()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(getResources().getString(R.string.alert_dialog_warning))
                                        .setMessage(getResources().getString(R.string.alert_dialog_statistics_start_date_greater_than_finish_date))
                                        .setCancelable(false)
                                        .setNegativeButton(getResources().getString(R.string.alert_dialog_ok), null);
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }
                            mFromDate = startDate;
                            mButtonFromDate.setText(DateHelper.stringFromDateForButtonDateComponents(startDate));
                            loadStatistics();
                        }
                    }
                });
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), "start_date");
            }
        });

        mButtonToDate = (Button) rootView.findViewById(R.id.buttonStatisticsToDate);
        mButtonToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled for the same reason as the start button, and re-enabled first thing in
                // the callback.
                mButtonToDate.setClickable(false);
                Bundle args = new Bundle();
                args.putSerializable("date", mToDate);
                DatePickerFragment fragment = new DatePickerFragment();
                // The end picker gets mFromDate as its minimum, and the result is still checked
                // against it below.
                fragment.setMinDate(mFromDate);
                fragment.setOnDateSetListener(new DatePickerFragment.DatePickerFragmentOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date, String tag) {
                        mButtonToDate.setClickable(true);
                        if (date != null) {
                            Date finishDate = DateHelper.getEndOfDay(date);
                            // Compares the end-of-day value, so choosing the same day as the start
                            // passes this check.
                            if (finishDate.getTime() < mFromDate.getTime()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(getResources().getString(R.string.alert_dialog_warning))
                                        .setMessage(getResources().getString(R.string.alert_dialog_statistics_finish_date_greater_than_start_date))
                                        .setCancelable(false)
                                        .setNegativeButton(getResources().getString(R.string.alert_dialog_ok), null);
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }
                            mToDate = finishDate;
                            mButtonToDate.setText(DateHelper.stringFromDateForButtonDateComponents(finishDate));
                            loadStatistics();
                        }
                    }
                });
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), "finish_date");
            }
        });

        // Must come after the button lookups above, because setPeriodToCurrentMonth writes both
        // button labels. It also calls loadStatistics itself.
        setPeriodToCurrentMonth();
        loadStatistics();
        return rootView;
    }

    @Override
    protected void onAttached(BaseView view) {
        // Only a MainView host is set up here: the floating button is hidden and the statistics
        // title is set.
        if (view instanceof MainView) {
            mMainView = (MainView) view;
            mMainView.onFragmentAttached(this);
            mMainView.showFAB(false);
            mMainView.setTitle(R.string.title_section_stats);
        }
    }

    /**
     * Example: in a 30-day month the day is set to 1 for the start, then getActualMaximum returns
     * 30. The period therefore runs from day 1 to day 30 of the current month.
     */
    private void setPeriodToCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        mFromDate = DateHelper.getStartOfDay(calendar.getTime());
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        mToDate = DateHelper.getEndOfDay(calendar.getTime());
        mButtonFromDate.setText(DateHelper.stringFromDateForButtonDateComponents(mFromDate));
        mButtonToDate.setText(DateHelper.stringFromDateForButtonDateComponents(mToDate));
        loadStatistics();
    }

    private void setPeriodToPreviousMonth() {
        Calendar calendar = Calendar.getInstance();
        // The month is stepped back before the day is set, so getActualMaximum below measures the
        // previous month, for example 28 or 29 for February.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, 1);
        mFromDate = DateHelper.getStartOfDay(calendar.getTime());
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        mToDate = DateHelper.getEndOfDay(calendar.getTime());
        mButtonFromDate.setText(DateHelper.stringFromDateForButtonDateComponents(mFromDate));
        mButtonToDate.setText(DateHelper.stringFromDateForButtonDateComponents(mToDate));
        loadStatistics();
    }

    /**
     * Reads the gymnasium from the session manager at call time, which is why the switch event can
     * trigger it without passing the new gymnasium. A new adapter is built on every call.
     */
    private void loadStatistics() {
        ArrayList<Statistics> statistics = CJApplication.getInstance().getCJRepository().getStatistics(CJApplication.getAppComponent().getSessionManager().getCurrentGymnasium().getId(), mFromDate, mToDate);
        // size() is called directly on the result, so an empty list, not null, is what marks a
        // period without data here.
        if (statistics.size() == 0) {
            mTextViewEmpty.setVisibility(View.VISIBLE);
            // Drop rows left over from the previously selected period
            mRecyclerViewStatistics.setAdapter(null);
            return;
        }

        mTextViewEmpty.setVisibility(View.GONE);
        StatisticsAdapter adapter = new StatisticsAdapter(statistics);
        mRecyclerViewStatistics.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // onStart calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because loadStatistics updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GymnasiumSwitchedEvent event) {
        loadStatistics();
    }
}
