package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.athlete;
import static com.quadadex.activity.AthleteTestData.page;
import static com.quadadex.activity.AthleteTestData.repo;
import static com.quadadex.activity.AthleteTestData.subscription;
import static com.quadadex.activity.AthleteTestData.training;
import static com.quadadex.activity.AthleteTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.AthleteDetailsFragment;
import com.quadadex.fragment.AthleteListFragment;
import com.quadadex.fragment.AthleteTrainingsFragment;
import com.quadadex.model.Athlete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AthleteDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private static AthleteDetailsActivity open(Athlete athlete) {
        return AthleteTestData.openDetails(athlete, 0);
    }

    @Test
    public void tapOnRowOpensDetailsWithTabsCallSmsAndTrainings() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Athlete anna = athlete("Anna", "555");
            anna.setBirthdayDay(5);
            anna.setBirthdayMonth(2);
            anna.setBirthdayYear(2001);
            repo().editAthlete(anna);
            training(anna, subscription(anna, 5, 0));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_athletes));
            shadowOf(Looper.getMainLooper()).idle();
            AthleteListFragment list = (AthleteListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
            RecyclerView rows = list.getChildFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();

            AthleteDetailsActivity details = Robolectric.buildActivity(AthleteDetailsActivity.class, intent).setup().get();
            TabLayout tabs = details.findViewById(R.id.tabs);
            assertEquals(4, tabs.getTabCount());
            assertEquals("DETAILS", tabs.getTabAt(0).getText().toString().toUpperCase());
            android.view.View view = page(details, AthleteDetailsFragment.class).getView();
            assertEquals("Anna", ((TextView) view.findViewById(R.id.tvName)).getText().toString());
            assertEquals("555", ((TextView) view.findViewById(R.id.tvPhoneNumber)).getText().toString());
            String birthday = android.text.format.DateFormat.getDateFormat(details)
                    .format(new GregorianCalendar(2001, 2, 5).getTime());
            assertEquals(birthday, ((TextView) view.findViewById(R.id.tvBirthday)).getText().toString());

            view.findViewById(R.id.btnCall).performClick();
            Intent dial = shadowOf(details).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:555", dial.getDataString());
            view.findViewById(R.id.btnSendSMS).performClick();
            Intent sms = shadowOf(details).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sms.getAction());
            assertEquals("sms:555", sms.getDataString());

            ListFragment trainings = page(details, AthleteTrainingsFragment.class);
            waitFor(() -> trainings.getListAdapter().getCount() == 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void detailsMenuEditReloadsTabs() throws Exception {
        Athlete anna = athlete("Anna", "");
        AthleteDetailsActivity details = open(anna);
        assertEquals("No phone number", ((TextView) page(details, AthleteDetailsFragment.class).getView()
                .findViewById(R.id.tvPhoneNumber)).getText().toString());
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;

        AthleteEditActivity edit = Robolectric.buildActivity(AthleteEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.textEditAthleteEditFullName)).setText("Anna Maria");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anna Maria", ((TextView) page(details, AthleteDetailsFragment.class).getView()
                .findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void detailsDeleteRefusesAthleteWithTrainingsAndRemovesOthersAfterConfirmation() throws Exception {
        Athlete anna = athlete("Anna", "555");
        training(anna, subscription(anna, 5, 0));
        AthleteDetailsActivity details = open(anna);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals("This athlete has trainings and can't be deleted.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, repo().fetchAllAthletes(AthleteTestData.GYM).size());

        Athlete boris = athlete("Boris", "");
        details = open(boris);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, repo().fetchAllAthletes(AthleteTestData.GYM).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
        assertEquals(1, repo().fetchAllAthletes(AthleteTestData.GYM).size());
        assertEquals("Anna", repo().fetchAllAthletes(AthleteTestData.GYM).get(0).getFullName());
    }
}
