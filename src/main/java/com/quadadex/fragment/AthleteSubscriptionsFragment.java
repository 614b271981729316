/*
 * Lists one athlete's subscriptions in a ListView from a cursor that SubscriptionsCursorLoader
 * returns. The athlete is fetched from the repository by the id in the arguments before loader 0
 * starts, since the loader is built from that athlete's id. The add button, row clicks and the
 * context menu open add, details and edit screens, and the loader is restarted after a delete and
 * after add or edit results. A progress bar shows from loader creation until the cursor arrives.
 */
package com.quadadex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadadex.activity.SubscriptionDetailsActivity;
import com.quadadex.activity.SubscriptionEditActivity;
import com.quadadex.adapter.SubscriptionAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.SubscriptionsCursorLoader;
import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;

import ua.in.iua.coachjournal.CJApplication;

public class AthleteSubscriptionsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	private static final String ARG_ATHLETE_ID = "athlete_id";
	/**
	 * Request codes checked in onActivityResult; only these two trigger a reload, whatever the
	 * result code.
	 */
	private static final Integer SUBSCRIPTION_ADD = 1;
	private static final Integer SUBSCRIPTION_EDIT = 2;
	private ListView mListViewSubscriptions;
	private SubscriptionAdapter mAdapter;
	private ContentLoadingProgressBar mProgressBar;

	/**
	 * Placeholder with id -1, kept when the fragment has no arguments.
	 */
	private Athlete mAthlete = new Athlete(-1);

	public static AthleteSubscriptionsFragment newInstance(Athlete athlete) {
		AthleteSubscriptionsFragment fragment = new AthleteSubscriptionsFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_ATHLETE_ID, athlete.getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_athlete_subscriptions, container, false);

		if (getArguments() != null) {
			long athleteId = getArguments().getLong(ARG_ATHLETE_ID);
			// Fetched before initLoader below, because onCreateLoader reads mAthlete.getId().
			mAthlete = CJApplication.getInstance().getCJRepository().fetchAthleteById(athleteId);
		}

		mProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressBarSubscriptions);

		mListViewSubscriptions = (ListView) view.findViewById(R.id.listSubscriptions);
		mAdapter = new SubscriptionAdapter(getActivity());
		mListViewSubscriptions.setAdapter(mAdapter);
		mListViewSubscriptions.setOnItemClickListener(this);

		FloatingActionButton buttonAdd = (FloatingActionButton) view.findViewById(R.id.fab);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes -1 where the edit path passes an existing subscription id, plus the
				// athlete's id.
				startActivityForResult(SubscriptionEditActivity.newIntent(getActivity(),
						-1, mAthlete.getId()), SUBSCRIPTION_ADD);
			}
		});

		getLoaderManager().initLoader(0, null, this);

		registerForContextMenu(mListViewSubscriptions);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		if (v != null) {
			// The empty view is looked up here, after onCreateView has returned the view that
			// holds it.
			mListViewSubscriptions.setEmptyView(v.findViewById(android.R.id.empty));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Shown on each loader creation and hidden in onLoadFinished; onLoaderReset leaves it as
		// it is.
		mProgressBar.show();
		return new SubscriptionsCursorLoader(getActivity(), mAthlete.getId());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		mProgressBar.hide();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.subscriptions_list_context_menu, menu);
		menu.setHeaderTitle(R.string.subscriptions_context_menu_title);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context items reach every page of the pager; only the page on screen handles them.
		if (!getUserVisibleHint()) return false;
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info
				= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The ListView supplies AdapterContextMenuInfo because it was registered for the context
		// menu; its position picks the row's Subscription.
		Subscription subscription = (Subscription) mAdapter.getItem(info.position);

		switch (item.getItemId()) {
			case R.id.action_delete:

				// A subscription with any used trainings is never deleted; only a warning dialog
				// appears.
				if (subscription.getUsedTrainingsCount() > 0) {
					AlertDialog.Builder builder;
					AlertDialog alert;

					builder = new AlertDialog.Builder(getActivity());

					builder.setTitle(getResources().getString(R.string.alert_dialog_warning))
						.setMessage(getResources().getString(R.string.
								alert_dialog_subscription_cant_be_deleted))
						.setCancelable(false)
						.setNegativeButton(getResources().getString(R.string.alert_dialog_ok),
							null);
					alert = builder.create();
					alert.show();
					return result;
				}

				CJApplication.getInstance()
						.getCJRepository()
						.removeSubscription(subscription);
				// Reloads so the removed row disappears; returns true after the break.
				getLoaderManager().restartLoader(0, null,
						AthleteSubscriptionsFragment.this);
				break;

			case R.id.action_edit:
				startActivityForResult(SubscriptionEditActivity.newIntent(getActivity(),
						subscription.getId(),
						mAthlete.getId()), SUBSCRIPTION_EDIT);
				break;

			default:
				result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the details screen for the tapped row's subscription.
		Subscription s = (Subscription) mAdapter.getItem(position);
		startActivity(SubscriptionDetailsActivity.newIntent(getActivity(), s));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes reach super without a reload.
		if (requestCode == SUBSCRIPTION_ADD || requestCode == SUBSCRIPTION_EDIT) {
			getLoaderManager().restartLoader(0, null, AthleteSubscriptionsFragment.this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
