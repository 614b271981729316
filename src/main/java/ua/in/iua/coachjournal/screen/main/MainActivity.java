/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments in, a gymnasium
 * spinner in the drawer header, and a floating action button. The chosen gymnasium's id is kept in
 * PreferencesManager, and the gymnasium itself is handed to the session manager. Picking a
 * gymnasium, or opening the drawer, refreshes this month's training and athlete counters and
 * today's birthday line. Fragments report themselves through onFragmentAttached, so a button press
 * reaches the open fragment if it implements FABListener. A GymnasiumsWereLoaded event on EventBus
 * rebuilds the spinner.
 */
package ua.in.iua.coachjournal.screen.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadadex.activity.BirthdayAthletesListActivity;
import com.quadadex.adapter.SpinnerAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.fragment.AthleteListFragment;
import com.quadadex.fragment.GymnasiumListFragment;
import com.quadadex.fragment.SettingsFragment;
import com.quadadex.fragment.StatisticsFragment;
import com.quadadex.fragment.TrainingListFragment;
import com.quadadex.model.Gymnasium;
import com.quadadex.preferences.PreferencesManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.event.GymnasiumsWereLoaded;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.screen.group.GroupListFragment;
import ua.in.iua.coachjournal.screen.whats_new.WhatIsNewActivity;
import ua.in.iua.coachjournal.util.DateHelper;
import ua.in.iua.coachjournal.util.NameHelper;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, MainView {

    private Spinner mSpinnerGymnasiums;
    /**
     * This is filled by reloadGymnasiums. selectedGymnasium searches it and falls back to its
     * first element, so it must hold at least one gymnasium.
     */
    private List<Gymnasium> mGymnasiums;
    private TextView textViewGymnasiumInitials;
    private FloatingActionButton mFloatingActionButton;
    /**
     * The last fragment that reported through onFragmentAttached. It receives button presses and
     * is cleared in onDestroy.
     */
    private BaseFragment mOpenedFragment;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private PreferencesManager mPreferencesManager;
    //counters
    private TextView mTextViewAthletesCount;
    private TextView mTextViewTrainingsCount;
    private TextView mTextViewBirthday;
    private AdapterView.OnItemSelectedListener mSpinnerListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            Gymnasium gymnasium = (Gymnasium) parent.getItemAtPosition(pos);
            textViewGymnasiumInitials.setText(NameHelper.getInitials(gymnasium.getTitle()));
            // The id is saved before the counters reload because reloadCounters finds the
            // gymnasium again through the saved preference, not through this variable.
            PreferencesManager.getInstance(MainActivity.this).setSelectedGymnasium(gymnasium.getId());
            CJApplication.getInstance().getSessionManager().setCurrentGymnasium(gymnasium);
            reloadCounters();
            reloadBirthdays();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPreferencesManager = CJApplication.getAppComponent().getPreferencesManager();

        // The theme is set before super.onCreate and setContentView so the views are inflated with
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOpenedFragment && mOpenedFragment instanceof FABListener) {
                    ((FABListener) mOpenedFragment).onFABPressed();
                }
            }
        });

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Overriding onDrawerOpened refreshes the counters and birthdays on every open, so changes
        // made while the drawer was closed show up.
        mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                reloadCounters();
                reloadBirthdays();
            }
        };
        mDrawer.addDrawerListener(mToggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        mToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_trainings);
        navigationView.setNavigationItemSelectedListener(this);

        // The counters are the action views of the athletes and trainings menu items. The casts
        // expect the menu layout to give those items TextView action views.
        mTextViewAthletesCount = (TextView) MenuItemCompat.getActionView(
                navigationView.getMenu().findItem(R.id.nav_athletes));

        mTextViewTrainingsCount = (TextView) MenuItemCompat.getActionView(
                navigationView.getMenu().findItem(R.id.nav_trainings));
        initCounterStyle(mTextViewAthletesCount);
        initCounterStyle(mTextViewTrainingsCount);


        View headerLayout = navigationView.getHeaderView(0);
        mTextViewBirthday = (TextView) headerLayout.findViewById(R.id.tvBirthday);
        mTextViewBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BirthdayAthletesListActivity.newIntent(MainActivity.this));
            }
        });
        mSpinnerGymnasiums = (Spinner) headerLayout.findViewById(R.id.spinnerGymnasiums);
        textViewGymnasiumInitials = (TextView) headerLayout.findViewById(R.id.tvGroupLogo);
        // The list and the initial selection are set up before the listener is attached.
        reloadGymnasiums();
        mSpinnerGymnasiums.setOnItemSelectedListener(mSpinnerListener);

        // The first fragment is opened only on a fresh start. After recreation the fragment
        // manager restores whatever was open.
        if (savedInstanceState == null) {
            openFragment(TrainingListFragment.newInstance(), false);
        }

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mPreferencesManager.version() != 28 && savedInstanceState == null) {
            startActivity(WhatIsNewActivity.newIntent(this));
        }
    }

    private void reloadGymnasiums() {
        mGymnasiums = CJApplication.getInstance().getSessionManager().getGymnasiums();
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, mGymnasiums);
        mSpinnerGymnasiums.setAdapter(spinnerAdapter);
        // selectedGymnasium returns an element of this same list, so indexOf finds it even though
        // Gymnasium's equality is not relied on.
        mSpinnerGymnasiums.setSelection(mGymnasiums.indexOf(selectedGymnasium()));
    }

    private void reloadBirthdays() {
        long birthdays = CJApplication.getInstance().getCJRepository().getAthleteCountWithHappyBirthday();
        // The plural string is used for more than one birthday and the singular one for exactly
        // one. For example, 3 gives birthdays_today with 3, 1 gives birthday_today, and 0 hides
        // the line.
        if (birthdays > 0) {
            mTextViewBirthday.setVisibility(View.VISIBLE);
            mTextViewBirthday.setText(
                    getString(birthdays > 1 ? R.string.birthdays_today : R.string.birthday_today, birthdays)
            );
        } else {
            mTextViewBirthday.setVisibility(View.GONE);
        }

    }

    private void reloadCounters() {
        Gymnasium gymnasium = selectedGymnasium();
        Calendar calendar = Calendar.getInstance();
        // The calendar is moved to the first and then the last day of the current month. For
        // February in a common year that is day 1 and day 28, and the start-of-day and end-of-day
        // helpers turn those days into the range bounds.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date startOfMonth = DateHelper.getStartOfDay(calendar.getTime());

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endOfMonthDate = DateHelper.getEndOfDay(calendar.getTime());

        long[] values = CJApplication.getInstance()
                .getCJRepository()
                .getDrawerStatistics(gymnasium.getId(), startOfMonth, endOfMonthDate);

        // The repository's array carries the training count at index 0 and the athlete count at
        // index 1.
        mTextViewTrainingsCount.setText(String.valueOf(values[0]));
        mTextViewAthletesCount.setText(String.valueOf(values[1]));
    }

    private void initCounterStyle(TextView textView) {
        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(ContextCompat.getColor(this, R.color.accent));
    }

    /**
     * The saved id is matched against the loaded list. If no gymnasium matches, the first one is
     * taken and its id saved, so later calls agree. For example, saved id 7 with gymnasiums [3, 5]
     * returns 3 and stores 3.
     */
    private Gymnasium selectedGymnasium() {
        long gymnasiumId = PreferencesManager.getInstance(this).selectedGymnasium();
        Gymnasium result = null;

        for (Gymnasium gymnasium : mGymnasiums) {
            if (gymnasium.getId() == gymnasiumId) {
                result = gymnasium;
                break;
            }
        }
        if (result == null) {
            result = mGymnasiums.get(0);
            PreferencesManager.getInstance(this).setSelectedGymnasium(result.getId());
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // This mirrors the guarded registration in onCreate so the destroyed activity stops
        // receiving events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mOpenedFragment = null;
        // The toggle is detached from the drawer before the activity goes away.
        mDrawer.removeDrawerListener(mToggle);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_trainings:
                openFragment(TrainingListFragment.newInstance(), false);
                break;
            case R.id.nav_athletes:
                openFragment(AthleteListFragment.newInstance(), false);
                break;
            case R.id.nav_groups:
                openFragment(GroupListFragment.newInstance(), false);
                break;
            case R.id.nav_gymnasiums:
                openFragment(GymnasiumListFragment.newInstance(), false);
                break;
            case R.id.nav_statistics:
                openFragment(StatisticsFragment.newInstance(), false);
                break;
            case R.id.nav_settings:
                openFragment(SettingsFragment.newInstance(), false);
                break;

        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showFAB(boolean isVisible) {
        // The null check guards calls that arrive before onCreate has looked the button up.
        if (null != mFloatingActionButton) {
            mFloatingActionButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFragmentAttached(BaseFragment fragment) {
        // Each attaching fragment replaces the previous one as the target of button presses.
        mOpenedFragment = fragment;
    }

    /**
     * ThreadMode.MAIN runs this handler on the main thread, so the spinner can be rebuilt whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GymnasiumsWereLoaded event) {
        reloadGymnasiums();
    }
}
