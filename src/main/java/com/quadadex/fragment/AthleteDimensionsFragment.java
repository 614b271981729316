/*
 * Lists an athlete's dimension records through a loader and lets the user add, edit or delete
 * them. onCreateView loads the athlete from the id in the arguments and starts loader 0; its
 * DimensionsCursorLoader queries that athlete's rows while a progress bar shows, and the finished
 * cursor is swapped into the adapter. The add button and the context menu's edit item open
 * DimensionsEditActivity for a result, and any RESULT_OK restarts the loader. Delete removes the
 * row through the repository and restarts the loader at once.
 */
package com.quadadex.fragment;

import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadadex.activity.DimensionsEditActivity;
import com.quadadex.adapter.AthleteDimensionsAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.DimensionsCursorLoader;
import com.quadadex.model.Athlete;
import com.quadadex.model.AthleteDimensions;

import ua.in.iua.coachjournal.CJApplication;

public class AthleteDimensionsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request codes for the edit activity; onActivityResult does not tell them apart.
     */
    private static final Integer DIMENSIONS_ADD = 1;
    private static final Integer DIMENSIONS_EDIT = 2;
    private static final String ARG_ATHLETE_ID = "athlete_id";

    private ListView mListViewDimensions;
    private AthleteDimensionsAdapter adapter;
    private ContentLoadingProgressBar progressBar;
    /**
     * Placeholder with id -1 until the arguments are read; the loader and the add button both use
     * its id.
     */
    private Athlete mAthlete = new Athlete(-1);

    public AthleteDimensionsFragment() {
    }

    public static AthleteDimensionsFragment newInstance(Athlete athlete) {
        AthleteDimensionsFragment fragment = new AthleteDimensionsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ATHLETE_ID, athlete.getId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_athlete_dimensions, container, false);

        if (getArguments() != null) {
            long athleteId = getArguments().getLong(ARG_ATHLETE_ID);
            mAthlete = CJApplication.getInstance().getCJRepository().fetchAthleteById(athleteId);
        }

        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressBarAthleteDimensions);
        mListViewDimensions = (ListView) view.findViewById(R.id.listDimensions);
        adapter = new AthleteDimensionsAdapter(getActivity());
        mListViewDimensions.setAdapter(adapter);
        FloatingActionButton buttonAdd = (FloatingActionButton) view.findViewById(R.id.fab);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the dimensions id, where the edit item passes the chosen row's id.
                startActivityForResult(DimensionsEditActivity.newIntent(getActivity(), mAthlete.getId(), -1), DIMENSIONS_ADD);
            }
        });

        // initLoader reuses an existing loader 0 across view recreation instead of querying again.
        // mAthlete must already be set, because onCreateLoader reads its id.
        getLoaderManager().initLoader(0, null, this);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(mListViewDimensions);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null) {
            // Set here, once the fragment's view exists, so the list shows android.R.id.empty when
            // the cursor has no rows.
            mListViewDimensions.setEmptyView(view.findViewById(android.R.id.empty));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Any OK result, from add or edit, reloads the list; a cancelled activity leaves it as
            // is.
            getLoaderManager().restartLoader(0, null, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shown at the start of each new load and hidden in onLoadFinished.
        progressBar.show();
        return new DimensionsCursorLoader(getActivity(), mAthlete.getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        progressBar.hide();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops using it once the loader releases it.
        adapter.swapCursor(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.dimensions_list_context_menu, menu);
        menu.setHeaderTitle(R.string.dimensions_context_menu_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items reach every page of the pager; only the page on screen handles them.
        if (!getUserVisibleHint()) return false;

        boolean result;
        // The row's adapter item is cast to AthleteDimensions, so the adapter's getItem must
        // return that type.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final AthleteDimensions athleteDimensions = (AthleteDimensions) adapter.getItem(info.position);
        switch (item.getItemId()) {
            case R.id.action_edit:
                startActivityForResult(DimensionsEditActivity.newIntent(getActivity(), mAthlete.getId(), athleteDimensions.getId()), DIMENSIONS_EDIT);
                result = true;
                break;
            case R.id.action_delete:
                CJApplication.getInstance().getCJRepository().removeAthleteDimension(athleteDimensions);
                // Restarting the loader makes the deleted row disappear without leaving the
                // screen.
                getLoaderManager().restartLoader(0, null, this);
                result = true;
                break;
            default:
                // Items this fragment doesn't handle fall back to the default handling.
                result = super.onContextItemSelected(item);
        }

        return result;
    }
}
