/*
 * Shows one athlete's trainings in a ListFragment, using TrainingCursorLoader filtered by that
 * athlete's id. The athlete is fetched in onCreateView, the empty view and adapter are set in
 * onActivityCreated, and the loader starts in onStart, so the adapter exists before a cursor
 * arrives. A progress bar is visible from loader creation until the cursor is swapped in.
 */
package com.quadadex.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadadex.adapter.TrainingsAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.TrainingCursorLoader;
import com.quadadex.model.Athlete;

import ua.in.iua.coachjournal.CJApplication;

public class AthleteTrainingsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String ARG_ATHLETE_ID = "athlete_id";
    private TrainingsAdapter trainingsAdapter;
    private ContentLoadingProgressBar progressBar;

    /**
     * Placeholder with id -1, kept when the fragment has no arguments.
     */
    private Athlete mAthlete = new Athlete(-1);

    public static AthleteTrainingsFragment newInstance(Athlete athlete) {
        AthleteTrainingsFragment fragment = new AthleteTrainingsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ATHLETE_ID, athlete.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_athlete_trainings, container, false);

        if (getArguments() != null) {
            long athleteId = getArguments().getLong(ARG_ATHLETE_ID);
            // Fetched here, before onStart starts the loader that reads mAthlete.getId().
            mAthlete = CJApplication.getInstance().getCJRepository().fetchAthleteById(athleteId);
        }
        progressBar = (ContentLoadingProgressBar) v.findViewById(R.id.progressBarAthleteTrainings);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        if (v != null) {
            getListView().setEmptyView(v.findViewById(android.R.id.empty));
        }
        setHasOptionsMenu(true);

        trainingsAdapter = new TrainingsAdapter(getActivity(), true);
        setListAdapter(trainingsAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses an existing loader on later starts instead of reloading, unlike
        // restartLoader.
        getLoaderManager().initLoader(0, null, this);
        registerForContextMenu(getListView());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        progressBar.show();
        // Loads trainings by athlete id, with null as the last argument.
        return new TrainingCursorLoader(getActivity(), TrainingCursorLoader
                .FetchBy.FETCH_BY_ATHLETE_ID,
                mAthlete.getId(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swapping in the cursor fills the list; the bar shown in onCreateLoader is hidden.
        trainingsAdapter.swapCursor(data);
        progressBar.hide();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the list no longer reads data the loader has released.
        trainingsAdapter.swapCursor(null);
    }
}
