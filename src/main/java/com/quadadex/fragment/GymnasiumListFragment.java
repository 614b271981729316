/*
 * Shows the session's gymnasiums in a vertical list and lets the user open, add, rename or delete
 * them. A tap opens the details screen. The floating action button and the context menu's edit
 * action both open EditGymnasiumDialog, which reports back through onFinishEditGymnasium. The list
 * is refilled from the session manager on each GymnasiumsWereLoaded event, and the fragment
 * listens for these only between onStart and onStop. Deletion is refused while athletes or
 * trainings are linked to the gymnasium.
 */
package com.quadadex.fragment;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quadadex.coachjournal.R;
import com.quadadex.dialog.EditGymnasiumDialog;
import com.quadadex.model.Gymnasium;
import com.quadadex.preferences.PreferencesManager;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.adapter.GymnasiumsAdapter;
import ua.in.iua.coachjournal.event.GymnasiumsWereLoaded;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BaseView;
import ua.in.iua.coachjournal.screen.DividerItemDecoration;
import ua.in.iua.coachjournal.screen.gymnasiums.details.GymnasiumDetailsActivity;
import ua.in.iua.coachjournal.screen.main.FABListener;
import ua.in.iua.coachjournal.screen.main.MainView;
import ua.in.iua.coachjournal.util.DateHelper;

public class GymnasiumListFragment extends BaseFragment implements EditGymnasiumDialog.EditGymnasiumDialogListener,
		FABListener {

	private RecyclerView mRecyclerView;
	private MainView mMainView;
	/**
	 * Same object as the RecyclerView's adapter, so the context-menu code can reach it either way.
	 */
	private GymnasiumsAdapter mAdapter;

	public GymnasiumListFragment() {
		/* Required empty public constructor */
	}

	public static BaseFragment newInstance() {
		GymnasiumListFragment fragment = new GymnasiumListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gymnasiums_list, container, false);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.rvGymnasiums);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(
				new DividerItemDecoration(getContext(), R.drawable.divider_with_padding_16));
		// Starts from the session manager's current list; later changes arrive only through
		// onMessageEvent.
		mAdapter = new GymnasiumsAdapter(CJApplication.getAppComponent().getSessionManager().getGymnasiums());
		mAdapter.setAdapterListener(new GymnasiumsAdapter.AdapterListener() {
			@Override
			public void onSelect(Gymnasium gymnasium) {
				startActivity(GymnasiumDetailsActivity.newIntent(getContext(), gymnasium.getId()));
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		// Makes a long press on a row call onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(mRecyclerView);
		return view;
	}

	@Override
	public void onFinishEditGymnasium(long id, String title) {
		// An id of 0 is treated as a new gymnasium and any other id as a rename of that gymnasium;
		// the adapter is not touched here.
		if (id == 0) {
			CJApplication.getInstance().getCJRepository().addGymnasium(title);
		} else {
			CJApplication.getInstance().getCJRepository().editGymnasium(id, title);
		}
	}

	@Override
	protected void onAttached(BaseView view) {
		// Only a MainView host is wired up; any other host leaves mMainView null and the FAB and
		// title unchanged.
		if (view instanceof MainView) {
			mMainView = (MainView) view;
			mMainView.onFragmentAttached(this);
			mMainView.showFAB(true);
			mMainView.setTitle(R.string.title_section_gyms);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// EventBus throws if an already registered subscriber registers again, so the check guards
		// repeated onStart calls.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onStop();
	}

	/**
	 * MAIN thread mode delivers the event on the UI thread, which the adapter update needs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(GymnasiumsWereLoaded event) {
		mAdapter.setGymnasiumList(CJApplication.getAppComponent().getSessionManager().getGymnasiums());
	}

	/**
	 * Pre-fills the dialog with the gymnasium's non-zero "_id" and title, so its result takes the
	 * rename branch of onFinishEditGymnasium.
	 */
	private void showEditGymnasiumDialog(Gymnasium gymnasium) {
		FragmentManager fm = getFragmentManager();
		EditGymnasiumDialog editNameDialog = new EditGymnasiumDialog();
		Bundle arguments = new Bundle();
		arguments.putLong("_id", gymnasium.getId());
		arguments.putString("title", gymnasium.getTitle());
		editNameDialog.setArguments(arguments);
		editNameDialog.setListener(this);
		editNameDialog.show(fm, "editGymnasiumDialog");
	}


	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		this.getActivity().getMenuInflater().inflate(R.menu.gymnasium_list_context_menu, menu);
		menu.setHeaderTitle(R.string.gymnasium_context_menu_title);
		// Disables delete while the list holds fewer than two items, so the last gymnasium cannot
		// be removed; with one item the entry is greyed out.
		if (mAdapter.getItemCount() < 2) {
			MenuItem delItem = menu.findItem(R.id.action_delete);
			delItem.setEnabled(false);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position;
		try {
			// The position is the one the adapter remembered at the long press; if reading it
			// throws, the item goes to default handling instead.
			position = ((GymnasiumsAdapter) mRecyclerView.getAdapter()).getCurrentPositionForContextMenu();
		} catch (Exception e) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
			case R.id.action_edit:
				showEditGymnasiumDialog(mAdapter.getGymnasiumList().get(position));
				return true;
			case R.id.action_delete:
				final Gymnasium gymnasium = mAdapter.getGymnasiumList().get(position);
				// A gymnasium is removed only when it has no athletes and no trainings. The
				// athlete query uses today's date and the current sort preference. Otherwise a
				// warning is shown and nothing is deleted. Both cursors are read for their counts
				// only, and closed.
				Cursor athletes = CJApplication.getInstance().getCJRepository().fetchAllAthletes(gymnasium.getId(), 0, "",
						DateHelper.stringFromDateForSQL(new Date()),
						PreferencesManager.getInstance(getActivity()).isSortBySubscriptions());
				Cursor trainings = CJApplication.getInstance().getCJRepository().fetchAllTrainingsByGymnasiumId(gymnasium.getId());
				boolean isUsed = athletes.getCount() > 0 || trainings.getCount() > 0;
				athletes.close();
				trainings.close();
				if (isUsed) {
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.alert_dialog_warning))
							.setMessage(getString(R.string.alert_dialog_non_empty_gymnasium_message))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.alert_dialog_ok), null).create();
					alertDialog.show();
					return true;
				} else {
					CJApplication.getInstance().getCJRepository().removeGymnasium(gymnasium);
					return true;
				}
		}
		// Menu ids other than edit and delete fall through to the superclass.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onFABPressed() {
		// An empty Bundle carries no "_id", so the dialog opens as an add.
		EditGymnasiumDialog editNameDialog = new EditGymnasiumDialog();
		editNameDialog.setListener(this);
		editNameDialog.setArguments(new Bundle());
		editNameDialog.show(getFragmentManager(), "AddGymnasiumDialog");
	}
}
