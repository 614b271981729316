/*
 * Lists the trainings of one gymnasium, loaded in the background by a TrainingCursorLoader.
 * newInstance stores the gymnasium id in the arguments, and onCreateView resolves it through the
 * session manager before starting the loader. The adapter is created later, in onActivityCreated,
 * and the loader callbacks swap cursors into it while a progress bar is shown. The loader restarts
 * on every onStart, so the list reloads each time the fragment becomes visible again, for example
 * after returning from the training editor opened by a tap.
 */
package com.quadadex.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadadex.activity.TrainingEditActivity;
import com.quadadex.adapter.TrainingsAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.TrainingCursorLoader;
import com.quadadex.model.Gymnasium;

import java.util.Date;

import ua.in.iua.coachjournal.CJApplication;

public class GymnasiumTrainingsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private ContentLoadingProgressBar progressBar;
	private TrainingsAdapter trainingsAdapter;
	private static final String ARG_GYMNASIUM_ID = "gymnasium_id";
	/**
	 * Placeholder with id -1, kept when no arguments were set, so the loader then queries
	 * gymnasium id -1.
	 */
	private Gymnasium mGymnasium = new Gymnasium(-1);

	public GymnasiumTrainingsFragment() {
	}

	public static GymnasiumTrainingsFragment newInstance(Gymnasium gymnasium) {
		GymnasiumTrainingsFragment fragment = new GymnasiumTrainingsFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_GYMNASIUM_ID, gymnasium.getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gymnasium_trainings, container, false);
		if (getArguments() != null) {
			long gymnasiumId = getArguments().getLong(ARG_GYMNASIUM_ID);
			mGymnasium = CJApplication.getInstance().getSessionManager().getGymnasiumById(gymnasiumId);
		}
		progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressBarAthleteTrainings);
		// Loader id 0 is the one onStart restarts.
		this.getLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		if (view != null) {
			getListView().setEmptyView(view.findViewById(android.R.id.empty));
		}
		registerForContextMenu(getListView());
		this.setHasOptionsMenu(true);
		trainingsAdapter = new TrainingsAdapter(getActivity(), true);
		setListAdapter(trainingsAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the editor for the clicked row's id, passing this gymnasium's id and the current
		// date.
		Intent intentStart = TrainingEditActivity.newIntent(getContext(), id, mGymnasium.getId(), new Date());
		startActivity(intentStart);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Discards any earlier result and queries again, so changes made while the fragment was
		// stopped are picked up.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		progressBar.show();    /* show the progress bar while the trainings load in the background: */
		return new TrainingCursorLoader(getActivity(), TrainingCursorLoader.FetchBy.FETCH_BY_GYMNASIUM_ID, mGymnasium.getId(), null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Update with database cursor
		trainingsAdapter.swapCursor(data);
		progressBar.hide();    /* hide the progress bar once the trainings are loaded: */
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// stop using the cursor (via the adapter)
		trainingsAdapter.swapCursor(null);
	}
}
