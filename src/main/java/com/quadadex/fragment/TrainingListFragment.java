/*
 * Lists the trainings of one gymnasium for a selected day and opens the edit screen to add or
 * change them, or deletes them from a context menu. The gymnasium id and the day are kept in
 * mGymnasiumId and mDate. onCreateLoader reads both when it builds a TrainingCursorLoader, so each
 * change to them is followed by restartLoader under the same id. Loaded cursors are swapped into
 * TrainingsAdapter, which backs the list and its empty view. The loader is also restarted on each
 * onStart, and while started the fragment follows gymnasium switches from the default EventBus.
 */
package com.quadadex.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quadadex.ScrollDetectingListView;
import com.quadadex.activity.TrainingEditActivity;
import com.quadadex.adapter.TrainingsAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.TrainingCursorLoader;
import com.quadadex.model.Training;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.event.GymnasiumSwitchedEvent;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BaseView;
import ua.in.iua.coachjournal.screen.main.FABListener;
import ua.in.iua.coachjournal.screen.main.MainView;
import ua.in.iua.weekcalendar.WeekRibbonView;

public class TrainingListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, FABListener {
    private MainView mMainView;

    private WeekRibbonView mWeekRibbonView;
    private ScrollDetectingListView mListView;
    private TrainingsAdapter mTrainingsAdapter;

    /**
     * Taken from the session in onCreateView and replaced by GymnasiumSwitchedEvent. It is passed
     * both to the loader and to the edit screen.
     */
    private long mGymnasiumId;

    /**
     * Day shown by the list; it starts as now and follows the week ribbon selection.
     */
    private Date mDate = new Date();

    /**
     * TRAINING_EDIT serves both as the loader id and as a request code; TRAINING_ADD is only used
     * as a request code.
     */
    private static final Integer TRAINING_ADD = 1;
    private static final Integer TRAINING_EDIT = 2;

    public static TrainingListFragment newInstance() {
        return new TrainingListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trainings_list, container, false);

        mWeekRibbonView = (WeekRibbonView) rootView.findViewById(R.id.weekRibbon);
        mWeekRibbonView.setOnDateSelectedListener(new WeekRibbonView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                mDate = date;
                // Restart rather than init, so onCreateLoader runs again and picks up the new
                // mDate.
                getLoaderManager().restartLoader(TRAINING_EDIT, null, TrainingListFragment.this);
            }
        });

        mListView = (ScrollDetectingListView) rootView.findViewById(android.R.id.list);
        mListView.setEmptyView(rootView.findViewById(android.R.id.empty));

        setHasOptionsMenu(true);

        mTrainingsAdapter = new TrainingsAdapter(getActivity(), false);
        mListView.setAdapter(mTrainingsAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are Training objects supplied by TrainingsAdapter.
                Training training = (Training)parent.getItemAtPosition(position);
                openTrainingEditActivity(training);
            }
        });

        // Must be set before initLoader below, because onCreateLoader reads it.
        mGymnasiumId = CJApplication.getInstance().getSessionManager().getCurrentGymnasium().getId();

        // initLoader reuses an existing loader with this id instead of building a new one.
        getLoaderManager().initLoader(TRAINING_EDIT, null, this);

        // Enables the long-press menu; its AdapterContextMenuInfo gives onContextItemSelected the
        // row position.
        registerForContextMenu(mListView);

        return rootView;
    }

    @Override
    protected void onAttached(BaseView view) {
        if (view instanceof MainView) {
            mMainView = (MainView) view;
            mMainView.onFragmentAttached(this);
            mMainView.showFAB(true);
            mMainView.setTitle(R.string.title_section_trainings);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new TrainingCursorLoader(getActivity(), TrainingCursorLoader.FetchBy.FETCH_BY_GYMNASIUM_ID, mGymnasiumId, mDate);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor that arrives while the fragment is being removed or is detached isn't shown;
        // the adapter is emptied instead.
        if (isAdded() && (!isRemoving() && !isDetached()))
            mTrainingsAdapter.swapCursor(data);
        else
            mTrainingsAdapter.swapCursor(null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader's cursor becomes invalid.
        mTrainingsAdapter.swapCursor(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.trainings_list_context_menu, menu);
        menu.setHeaderTitle(R.string.training_context_menu_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the long-pressed row in the list.
        final Training training = (Training)mListView.getItemAtPosition(info.position);

        switch (item.getItemId()) {
            case R.id.action_edit:
                openTrainingEditActivity(training);
                break;
            case R.id.action_delete:
                CJApplication.getInstance().getCJRepository().removeTraining(training);
                // Reloads so that the deleted row disappears from the list.
                getLoaderManager().restartLoader(TRAINING_EDIT, null, this);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void openTrainingEditActivity(Training training) {
        // Fetches the training again by id, then opens the edit screen with the fetched id, the
        // current gymnasium and the day.
        Training fetchedTraining = CJApplication.getInstance().getCJRepository().fetchTrainingById(training.getId());
        startActivityForResult(TrainingEditActivity.newIntent(getActivity(), fetchedTraining.getId(), mGymnasiumId, mDate), TRAINING_EDIT);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Re-queries on every start, so changes made on the edit screen appear when the user comes
        // back.
        getLoaderManager().restartLoader(TRAINING_EDIT, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onFABPressed() {
        // Passes -1L in place of an existing training id, with TRAINING_ADD as the request code.
        startActivityForResult(TrainingEditActivity.newIntent(getActivity(), -1L, mGymnasiumId, mDate), TRAINING_ADD);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GymnasiumSwitchedEvent event) {
        // Takes the id from the event rather than from the session, then reloads with it.
        mGymnasiumId = event.getGymnasium().getId();
        getLoaderManager().restartLoader(TRAINING_EDIT, null, this);
    }
}
