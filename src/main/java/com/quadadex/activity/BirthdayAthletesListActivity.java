/*
 * Shows the athletes supplied by AthleteBirthdaysCursorLoader and lets the user dial or text one
 * of them from a context menu. onCreate builds the adapter, starts loader 0 and wires up the list.
 * A plain tap is turned into a long click, so the context menu opens for both gestures. The loader
 * callbacks move cursors into the shared adapter. Both context-menu callbacks look up the pressed
 * row's Athlete by position and act only when its phone number is non-empty.
 */
package com.quadadex.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadadex.adapter.AthletesBirthdayAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.loader.AthleteBirthdaysCursorLoader;
import com.quadadex.model.Athlete;

import ua.in.iua.coachjournal.mvp.BaseActivity;

public class BirthdayAthletesListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created in onCreate before initLoader runs, because the loader callbacks swap cursors into
     * it.
     */
    private CursorAdapter mAdapter;
    private ListView mListView;

    public static Intent newIntent(Context context) {
        return new Intent(context, BirthdayAthletesListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_athletes_list);

        initToolbar();
        setTitle(getString(R.string.activity_birthdays));

        mAdapter = new AthletesBirthdayAdapter(this);

        // initLoader reuses an existing loader with id 0, for example after a rotation, and may
        // deliver its last cursor at once. That is why mAdapter must already be assigned at this
        // point.
        getSupportLoaderManager().initLoader(0, null, this);

        mListView = (ListView) findViewById(R.id.listViewAthletes);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns a short tap into a long click, so the context menu registered below opens
                // without a long press.
                view.performLongClick();
            }
        });
        registerForContextMenu(mListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The cast requires the adapter to return an Athlete for every position.
        Athlete athlete = (Athlete) mListView.getItemAtPosition(info.position);
        String phoneNumber = athlete.getPhoneNumber();

        // Clearing the menu leaves it with no items, so neither the call action nor the SMS action
        // is offered for an athlete without a number.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            menu.clear();
        } else {
            getMenuInflater().inflate(R.menu.birthday_athletes_list_context_menu, menu);
            menu.setHeaderTitle(R.string.birthday_athletes_context_menu_title);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Athlete athlete = (Athlete) mListView.getItemAtPosition(info.position);
        String phoneNumber = athlete.getPhoneNumber();

        // The number is checked again here because menu selection arrives in a separate callback
        // from menu creation.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            switch (item.getItemId()) {
                case R.id.action_call_phone: {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. For example, the number 123 becomes the URI tel:123.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                    break;
                }
                case R.id.action_send_sms: {
                    // An sms: URI sent with ACTION_VIEW opens a messaging app addressed to the
                    // number.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
                    startActivity(intent);
                    break;
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's home/up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AthleteBirthdaysCursorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor returns the previous cursor without closing it; the loader keeps ownership of
        // the cursors it delivers.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so that the loader can release its cursor.
        mAdapter.swapCursor(null);
    }
}
