/*
 * Robolectric tests of the settings screen reached from MainActivity's drawer. They check that its
 * switches write the app's shared preferences and change what other screens do. openSettingsSwitch
 * builds a fresh MainActivity, opens settings and returns one switch, and keeps the activity in
 * mActivity for the permission test. The sort test reads the athlete order from a freshly built
 * training editor before and after the switch. The contact-sync tests cover two cases: contacts
 * permission already granted, and permission that must first be asked for.
 */
package com.quadadex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadadex.activity.TrainingEditActivity;
import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Both permissions, in this order, as the contact-sync switch is expected to request them and
     * as the grant result reports them.
     */
    private static final String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * One day in milliseconds, used to place a subscription window from yesterday to tomorrow.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private SwitchCompat openSettingsSwitch(int id) {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = mActivity.findViewById(R.id.nav_view);
        // Calls the navigation handler directly instead of clicking the drawer. idle() then runs
        // the fragment transaction, so the settings fragment is in the container before its view
        // is searched.
        mActivity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_settings));
        idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }

    private static SharedPreferences preferences() {
        // Opens the same preferences file the app writes, so the tests can read the stored switch
        // values straight from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("coach_journal_pref", Context.MODE_PRIVATE);
    }

    /** Athlete names in the order the training editor lists them, once its load has finished. */
    private static List<String> trainingEditorNames() throws Exception {
        TrainingEditActivity editor = Robolectric.buildActivity(TrainingEditActivity.class,
                TrainingEditActivity.newIntent(RuntimeEnvironment.getApplication(), -1, 1, new Date()))
                .setup().get();
        ListView listView = editor.findViewById(R.id.listViewTrainingAthletes);
        // The editor loads its athletes in the background, so the count is polled. The only caller
        // adds two athletes, hence at least two rows.
        waitFor(() -> listView.getAdapter().getCount() >= 2);
        ListAdapter adapter = listView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Athlete) adapter.getItem(i)).getFullName());
        }
        return names;
    }

    @Test
    public void sortSwitchIsStoredAndPutsAthletesWithTrainingsLeftFirstInTrainingEditor() throws Exception {
        // Two athletes in gymnasium 1. Only Boris gets a subscription of 8 trainings, valid from
        // yesterday to tomorrow, so only he has trainings left today.
        athlete("Anna", 1);
        Subscription subscription = new Subscription(-1);
        subscription.setAthleteId(athlete("Boris", 1).getId());
        subscription.setNumberOfTrainings(8);
        subscription.setPurchaseDate(new Date());
        subscription.setStartDate(new Date(System.currentTimeMillis() - DAY));
        subscription.setEndDate(new Date(System.currentTimeMillis() + DAY));
        repository().addSubscription(subscription);
        // With the switch off, the editor puts Anna before Boris.
        assertEquals(Arrays.asList("Anna", "Boris"), trainingEditorNames());

        openSettingsSwitch(R.id.checkboxSortAthletesBySubscriptions).performClick();

        // After the click the switch has stored true, and the editor lists Boris, who has
        // trainings left, ahead of Anna.
        assertTrue(preferences().getBoolean("sort_by_subscriptions", false));
        assertEquals(Arrays.asList("Boris", "Anna"), trainingEditorNames());
    }

    @Test
    public void contactSyncSwitchIsStoredWhenContactsAreGranted() {
        // Both contacts permissions are granted before settings open, so the switch can turn on
        // with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        SwitchCompat contactSync = openSettingsSwitch(R.id.checkboxContactSync);

        contactSync.performClick();
        assertTrue(contactSync.isChecked());
        assertTrue(preferences().getBoolean("contact_syncing", false));

        contactSync.performClick();
        // The default here is true, so a false result shows that the second click wrote false
        // rather than leaving the key unset.
        assertFalse(preferences().getBoolean("contact_syncing", true));
    }

    @Test
    public void contactSyncSwitchAsksForContactsAndTurnsOnOnlyWhenGranted() {
        SwitchCompat contactSync = openSettingsSwitch(R.id.checkboxContactSync);

        contactSync.performClick();
        // Without the permissions the click only records a permission request, and both the switch
        // and the stored flag stay off.
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Arrays.asList(CONTACTS), Arrays.asList(request.requestedPermissions));
        assertFalse(contactSync.isChecked());
        assertFalse(preferences().getBoolean("contact_syncing", false));

        // The grant is applied to the shadow application before the result is delivered, so the
        // permission state the app sees agrees with the GRANTED results passed in. Only then is
        // the switch expected on and stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        mActivity.onRequestPermissionsResult(request.requestCode, CONTACTS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(contactSync.isChecked());
        assertTrue(preferences().getBoolean("contact_syncing", false));
    }
}
