/*
 * Shows one athlete, looked up by the id placed in the launching intent, across four tabs
 * (details, trainings, subscriptions, dimensions) built by the inner pager adapter. The options
 * menu offers edit, which opens AthleteEditActivity for a result. It also offers delete, which is
 * refused with a notice while the athlete has trainings and otherwise asks for confirmation.
 * Whenever a result comes back, the athlete is fetched again and the tabs are rebuilt with a fresh
 * adapter, so the fragments show the current data.
 */
package com.quadadex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.quadadex.coachjournal.R;
import com.quadadex.contacts.ContactOperation;
import com.quadadex.fragment.AthleteDetailsFragment;
import com.quadadex.fragment.AthleteDimensionsFragment;
import com.quadadex.fragment.AthleteSubscriptionsFragment;
import com.quadadex.fragment.AthleteTrainingsFragment;
import com.quadadex.model.Athlete;
import com.quadadex.preferences.PreferencesManager;

import java.util.Locale;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.event.Events;
import ua.in.iua.coachjournal.mvp.BaseActivity;

public class AthleteDetailsActivity extends BaseActivity {
    /**
     * Request code passed when opening the editor; onActivityResult does not check it.
     */
    private static final Integer ATHLETE_EDIT = 2;

    private Athlete mAthlete;

    public static Intent newIntent(Context context, long athleteId) {
        Intent intent = new Intent(context, AthleteDetailsActivity.class);
        // The id travels under BaseColumns._ID, the same key onCreate reads back.
        intent.putExtra(BaseColumns._ID, athleteId);
        return intent;
    }

    /**
     * Setting a new adapter on the pager and linking the tab strip to it again replaces whatever
     * pages were there before.
     */
    protected void initTabs(FragmentStatePagerAdapter adapter) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athlete_details);

        initToolbar();

        // Without extras, or when no athlete matches the id, the pager gets no adapter and
        // mAthlete stays null.
        if (getIntent().getExtras() != null) {
            long athleteId = getIntent().getExtras().getLong(BaseColumns._ID);
            mAthlete = CJApplication.getInstance().getCJRepository().fetchAthleteById(athleteId);
            if (mAthlete != null) {
                initTabs(new ProfilePagerAdapter(getSupportFragmentManager(), mAthlete));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is rebuilt.
        menu.clear();

        ActionBar actionBar = getSupportActionBar();

        assert actionBar != null;
        actionBar.setTitle(getString(R.string.title_athlete_details));
        actionBar.setDisplayShowTitleEnabled(true);

        // Edit and delete act on the loaded athlete, so they are offered only when there is one.
        if (mAthlete != null) {
            getMenuInflater().inflate(R.menu.athlete_details, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

        } else if (id == R.id.action_edit) {
            // The editor reads the group id only for new athletes, so the 0 passed here is not
            // used; it loads this athlete because its id is above 0.
            startActivityForResult(AthleteEditActivity.newIntent(this, mAthlete.getId(), mAthlete.getGymnasiumId(), 0L), ATHLETE_EDIT);

        } else if (id == R.id.action_delete) {
            // An athlete with recorded trainings cannot be deleted; this dialog offers only an OK
            // button and, being non-cancelable, is not closed by the back key.
            if (mAthlete.getTrainingsCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.alert_dialog_warning))
                        .setMessage(getResources().getString(R.string.alert_dialog_athlete_cant_be_deleted))
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.alert_dialog_ok), null);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alert_title_warning))
                        .setMessage(getString(R.string.alert_message_are_you_sure))
                        .setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The phone contact is removed only if one is linked and contact
                                // syncing is currently on.
                                if (mAthlete.getContactId() > 0 && PreferencesManager.getInstance(AthleteDetailsActivity.this).isContactSyncing()) {
                                    ContactOperation op = new ContactOperation(AthleteDetailsActivity.this);
                                    op.removeContact(mAthlete.getContactId());
                                }
                                CJApplication.getInstance().getCJRepository().removeAthlete(mAthlete);
                                // The event is posted once the athlete is gone from the
                                // repository; the screen then closes because there is nothing left
                                // to show.
                                Events.postGymnasiumWasChanged();
                                dialog.dismiss();
                                AthleteDetailsActivity.this.finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.alert_button_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            }

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, including a cancelled edit, and reuses the id of
        // the athlete shown so far.
        mAthlete = CJApplication.getInstance().getCJRepository().fetchAthleteById(mAthlete.getId());

        if (mAthlete != null) {
            initTabs(new ProfilePagerAdapter(getSupportFragmentManager(), mAthlete));
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            // Because getItemPosition returns POSITION_NONE, this drops every existing page
            // fragment and builds new ones from the athlete just fetched.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Inner non-static class, so getString resolves through the enclosing activity; its own
     * mAthlete is the athlete passed at construction, and every page fragment receives it.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        private final Athlete mAthlete;

        public ProfilePagerAdapter(FragmentManager fm, Athlete athlete) {
            super(fm);
            mAthlete = athlete;
        }

        @Override
        public int getCount() {
            // Four pages, matching positions 0 to 3 in getPageTitle and getItem; any other
            // position yields null from both.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale, so a title resource of
            // Details shows as DETAILS.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.tab_name_details).toUpperCase(l);
                case 1:
                    return getString(R.string.tab_name_trainings).toUpperCase(l);
                case 2:
                    return getString(R.string.tab_name_subscription).toUpperCase(l);
                case 3:
                    return getString(R.string.tab_name_dimensions).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AthleteDetailsFragment.newInstance(mAthlete);
                case 1:
                    return AthleteTrainingsFragment.newInstance(mAthlete);
                case 2:
                    return AthleteSubscriptionsFragment.newInstance(mAthlete);
                case 3:
                    return AthleteDimensionsFragment.newInstance(mAthlete);
            }
            return null;
        }
    }
}
