/*
 * Shows the athletes of one gymnasium and group in a RecyclerView, filled by an AthleteLoader
 * under a single loader id. The list reloads on start, after any activity result, after a delete
 * and on each change of the search text, which travels to the loader in the args Bundle under
 * "query". A long-press context menu deletes or edits the athlete at the adapter's remembered
 * position. The options menu opens an SMS screen or runs ContactsSyncTask, which writes phone
 * contacts on a background thread while a progress dialog counts them.
 */
package com.quadadex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.activity.AthleteDetailsActivity;
import com.quadadex.activity.AthleteEditActivity;
import com.quadadex.adapter.AthleteListAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.contacts.ContactOperation;
import com.quadadex.loader.AthleteLoader;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;
import com.quadadex.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.event.Events;
import ua.in.iua.coachjournal.screen.DividerItemDecoration;
import ua.in.iua.coachjournal.screen.smsbroadcast.SMSActivity;

public class AthleteSubListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Athlete>> {

    /**
     * The one loader id used by initLoader and every restartLoader call, so each restart replaces
     * the current athlete query instead of adding a second loader.
     */
    private static final int LOADER_ID = 1;
    /**
     * Request code for the edit screen; onActivityResult does not check it and reloads for any
     * result.
     */
    private static final Integer ATHLETE_EDIT = 2;

    /**
     * Holds the list last delivered by the loader. Context-menu positions index into it, so it
     * must be the same list the current adapter was built from.
     */
    private List<Athlete> mAthleteList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;
    /**
     * Both ids are read from the arguments in onCreateView (0 when absent) and feed the loader,
     * the SMS screen and the edit intent.
     */
    private long mGymnasiumId;
    private long mGroupId;

    private static final String ARG_GYMNASIUM_ID = "arg_gymnasium_id";
    private static final String ARG_GROUP_ID = "arg_group_id";

    /**
     * Only the group's id is stored, so group must be non-null; keeping the ids in the arguments
     * lets a recreated fragment read them again.
     */
    public static AthleteSubListFragment newInstance(long gymnasiumId,
                                                     Group group) {
        AthleteSubListFragment fragment = new AthleteSubListFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_GYMNASIUM_ID, gymnasiumId);
        arguments.putLong(ARG_GROUP_ID, group.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_athletes_sub_list,
                container, false);
        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),
                LinearLayoutManager.VERTICAL, false));

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView
                .getContext()));

        setHasOptionsMenu(true);

        mTextViewEmpty = view.findViewById(android.R.id.empty);

        // Read before initLoader below, because onCreateLoader builds its query from mGymnasiumId
        // and mGroupId.
        mGymnasiumId = getArguments().getLong(ARG_GYMNASIUM_ID, 0);
        mGroupId = getArguments().getLong(ARG_GROUP_ID, 0);

        // Null args means the first load has no search text.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        // Lets a long-press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(mRecyclerView);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarting with null args drops any search text, so after editing the full list comes
        // back.
        getLoaderManager().restartLoader(LOADER_ID, null, AthleteSubListFragment.this);
    }

    @Override
    public void onLoadFinished(Loader<List<Athlete>> loader, List<Athlete> data) {
        // Results can arrive while the fragment is leaving; touching views or getActivity() then
        // would fail or do useless work.
        if (!isAdded() || isRemoving() || isDetached()) {
            return;
        }
        mAthleteList = data;
        // A new adapter is built for every load, so the click listener is attached again each
        // time.
        AthleteListAdapter adapter = new AthleteListAdapter(getActivity(), mAthleteList);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new AthleteListAdapter.OnClickListener() {
            @Override
            public void onClick(Athlete athlete) {
                AthleteSubListFragment.this.startActivity(AthleteDetailsActivity.newIntent(
                        getActivity(), athlete.getId()));
            }
        });
        // The empty label shows exactly when the list is empty, for example when a search matches
        // no athlete.
        mTextViewEmpty.setVisibility((data.size() > 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<List<Athlete>> loader) {
        // Clears the list and the adapter so no rows or context-menu positions refer to data the
        // loader has dropped.
        mAthleteList = new ArrayList<>();
        mRecyclerView.setAdapter(null);
        mTextViewEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<List<Athlete>> onCreateLoader(int id, Bundle args) {
        // The query is null unless doSearch passed a bundle; new Date() gives each created loader
        // the moment it was made.
        String query = null;
        if (args != null) {
            query = args.getString("query", null);
        }
        return new AthleteLoader(getActivity().getApplicationContext(),
                mGymnasiumId, mGroupId, query, new Date());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.athlete_list_context_menu, menu);
        menu.setHeaderTitle(R.string.athlete_context_menu_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items reach every page of the pager; only the page on screen handles them.
        if (!getUserVisibleHint()) return false;
        // The position is the one the adapter stored on long-press. A missing adapter or one of
        // another type throws here, and the item is handed to super instead.
        int pos;
        try {
            pos = ((AthleteListAdapter)
                    mRecyclerView.getAdapter()).getCurrentPositionForContextMenu();
        } catch (Exception e) {
            return super.onContextItemSelected(item);
        }
        // pos is taken to be valid because mAthleteList is the list the adapter was built from.
        Athlete athlete = mAthleteList.get(pos);

        boolean result;

        switch (item.getItemId()) {
            case R.id.action_delete:

                // An athlete with any trainings is never deleted; only a warning dialog appears.
                if (athlete.getTrainingsCount() > 0) {
                    AlertDialog.Builder builder;
                    AlertDialog alert;

                    builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getResources().getString(R.string.alert_dialog_warning))
                            .setMessage(getResources().getString(R.string.
                                    alert_dialog_athlete_cant_be_deleted))
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.alert_dialog_ok),
                                    null);

                    alert = builder.create();
                    alert.show();
                } else {
                    //if contact synchronization enabled, then try to delete associated contact
                    if (athlete.getContactId() > 0
                            && PreferencesManager.getInstance(getActivity()).isContactSyncing()) {
                        // The linked contact is removed only when the athlete has one (id above 0)
                        // and contact syncing is on in preferences.
                        ContactOperation op = new ContactOperation(getActivity());
                        op.removeContact(athlete.getContactId());
                    }

                    // After removal the loader restarts with null args so the row disappears, and
                    // Events posts a gymnasium-changed notice.
                    CJApplication.getInstance()
                            .getCJRepository()
                            .removeAthlete(athlete);
                    getLoaderManager().restartLoader(LOADER_ID, null,
                            AthleteSubListFragment.this);
                    Events.postGymnasiumWasChanged();
                }
                result = true;
                break;

            case R.id.action_edit:
                // Passes the athlete id, the gymnasium id and 0; the result returns through
                // onActivityResult, which reloads.
                startActivityForResult(AthleteEditActivity.newIntent(getActivity(), athlete.getId(),
                        mGymnasiumId, 0), ATHLETE_EDIT);
                result = true;
                break;

            default:
                result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true only when a dialog stops the sync early; in every other path it is replaced
        // by super's result, even after the SMS or sync action ran.
        boolean result = true;

        if (item.getItemId() == R.id.action_send_sms) {
            // The SMS screen gets the same gymnasium and group ids as this list.
            startActivity(SMSActivity.newIntent(getActivity(), mGymnasiumId, mGroupId));
        } else
        if (item.getItemId() == R.id.action_sync_contacts) {

            ContactOperation contactOperation = new ContactOperation(getActivity());

            //If permission is not granted, inform user about it and quit
            if (!contactOperation.checkPermissions(getActivity())) {
                android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.alert_dialog_contact_sync_title))
                        .setMessage(getString(R.string.alert_dialog_contact_sync_message))
                        .setPositiveButton(getString(R.string.alert_dialog_contact_sync_ok_button), null).create();
                alert.show();
                return result;
            }

            //getting all athletes from database
            List<Athlete> athleteList = CJApplication.getInstance()
                    .getCJRepository()
                    .fetchAllAthletes();
            //If there is no Athletes - inform user and nothing do
            if (athleteList == null || athleteList.size() == 0) {
                // The sync list comes from fetchAllAthletes, not from mAthleteList, so the current
                // search has no effect on it.
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getActivity());

                AlertDialog alert;
                builder.setMessage(getResources().getString(R.string.alert_view_nothing_to_sync))
                        .setNegativeButton(getResources().getString(R.string.alert_view_ok_button),
                                null)
                        .setCancelable(false);
                alert = builder.create();
                alert.show();
                return result;
            }

            //Create progress dialog
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_sync_title));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum is the athlete count, but the task counts only athletes with a phone
            // number: with 10 athletes of which 3 have none, the bar ends at 7 of 10.
            progressDialog.setMax(athleteList.size());

            //Creating the background task
            AsyncTask<Void, Integer, Void> contactsSyncTask = new ContactsSyncTask(athleteList,
                    progressDialog,
                    contactOperation);

            //starting the sync task
            contactsSyncTask.execute();
        }

        // Reached after the SMS and sync branches as well, so the returned value comes from super.
        result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so a change in the syncing preference shows the
        // next time the menu opens.
        super.onPrepareOptionsMenu(menu);
        //determine if contact sync option can be enabled
        MenuItem menuItem = menu.findItem(R.id.action_sync_contacts);
        if (menuItem != null) {
            //contact sync enabled only if contact syncing is turned on in preferences
            menuItem.setEnabled(PreferencesManager.getInstance(getActivity()).isContactSyncing());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.athletes, menu);

        // The search item is looked up before use because the inflated menu might not contain it.
        if (menu.findItem(R.id.action_athlete_search) != null) {
            SearchView searchView = (SearchView)
                    MenuItemCompat.getActionView(menu.findItem(R.id.action_athlete_search));
            // Both submit and each text change restart the loader, so the list filters while the
            // user types.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    doSearch(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    doSearch(s);
                    return true;
                }
            });
        }
    }

    private void doSearch(String query) {
        // Only a fragment that is added and visible reloads; otherwise the text is dropped. The
        // key must match the "query" key read in onCreateLoader.
        if (!isDetached() && isAdded() && isVisible()) {
            Bundle queryBundle = new Bundle();
            queryBundle.putString("query", query);
            getLoaderManager().restartLoader(LOADER_ID, queryBundle, AthleteSubListFragment.this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads with null args, which also clears any search filter left from
        // before.
        getLoaderManager().restartLoader(LOADER_ID, null, AthleteSubListFragment.this);
    }

    /**
     * Static, so it holds no reference to the fragment and gets everything through its
     * constructor. The dialog is shown in onPreExecute, updated in onProgressUpdate and dismissed
     * in onPostExecute on the UI thread, while doInBackground does the contact and repository
     * work.
     */
    private static final class ContactsSyncTask extends AsyncTask<Void, Integer, Void> {
        private List<Athlete> mAthletes;
        private ProgressDialog mProgressDialog;
        private ContactOperation mContactOperation;

        ContactsSyncTask(List<Athlete> athletes,
                         ProgressDialog dialog,
                         ContactOperation contactOperation) {
            mAthletes = athletes;
            mProgressDialog = dialog;
            mContactOperation = contactOperation;
        }

        @Override
        protected Void doInBackground(Void... params) {

            int i = 0;
            for (Athlete a : mAthletes) {
                // Athletes with an empty phone number are skipped and not counted in the progress.
                if (a.getPhoneNumber().length() == 0) {
                    continue;
                }
                long contactId = a.getContactId();
                // For an already linked athlete the old contact is deleted if the lookup finds it,
                // then a new one is created either way; the cursor is closed at once since only
                // whether it exists matters.
                if (contactId > 0) {
                    //Remove old contact and create another one
                    Cursor contact = mContactOperation.getContactById(contactId);
                    if (contact != null) {
                        contact.close();
                        mContactOperation.removeContact(contactId);
                    }
                    contactId = mContactOperation.createContact(a.getFullName(),
                            a.getPhoneNumber());
                    // The new id is stored and the athlete saved only when creation returned an id
                    // above 0.
                    if (contactId > 0) {
                        a.setContactId(contactId);
                        CJApplication.getInstance().getCJRepository().editAthlete(a);
                    }
                } else {
                    //create contact if it doesn't exist
                    contactId = mContactOperation.createContact(a.getFullName(),
                            a.getPhoneNumber());
                    if (contactId > 0) {
                        a.setContactId(contactId);
                        CJApplication.getInstance().getCJRepository().editAthlete(a);
                    }
                }
                // Publishes the running count of processed athletes, which onProgressUpdate reads
                // as values[0].
                publishProgress(++i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
        }
    }
}
