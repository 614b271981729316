/*
 * Robolectric tests that drive the athlete list, details, edit and delete screens against the real
 * repository and session manager, with singletons reset before each test. Helpers imported
 * statically create athletes, groups, subscriptions and trainings, and open screens; idle and
 * waitFor let background work finish before the asserts. Each intent an activity starts is caught
 * by its shadow and used to build the next activity, so the path from list row to details to edit
 * runs across real screens.
 */
package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.text;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AthleteDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps the athletes and session data of one test out of the next.
        AppTestSupport.resetSingletons();
    }

    private static View detailsPage(AthleteDetailsActivity details) {
        return page(details, AthleteDetailsFragment.class).getView();
    }

    @Test
    public void tapOnRowOpensDetailsWithTabsCallSmsAndTrainings() throws Exception {
        // The default zone is saved here and restored in finally, so later tests keep the original
        // zone.
        TimeZone zone = TimeZone.getDefault();
        // west of Greenwich, where a birthday taken at GMT midnight falls on the day before
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Athlete anna = athlete("Anna", "555");
            anna.setBirthdayDay(5);
            // Month 2 is zero-based March, which matches GregorianCalendar(2001, 2, 5) in the
            // expected birthday text.
            anna.setBirthdayMonth(2);
            anna.setBirthdayYear(2001);
            repository().editAthlete(anna);
            // One training gives the trainings tab exactly one row to wait for.
            training(anna, subscription(anna, 5, 0));

            AthleteListFragment list = openAthletes();
            row(currentList(list), 0).performClick();
            // The row click starts details through an intent, which the shadow records and does
            // not launch.
            Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();

            AthleteDetailsActivity details = Robolectric.buildActivity(AthleteDetailsActivity.class, intent).setup().get();
            TabLayout tabs = details.findViewById(R.id.tabs);
            assertEquals(4, tabs.getTabCount());
            View view = detailsPage(details);
            assertEquals("Anna", text(view, R.id.tvName));
            assertEquals("555", text(view, R.id.tvPhoneNumber));
            // The expected text uses the device's own date format, so the check holds in any
            // locale.
            assertEquals(android.text.format.DateFormat.getDateFormat(details)
                    .format(new GregorianCalendar(2001, 2, 5).getTime()), text(view, R.id.tvBirthday));

            view.findViewById(R.id.btnCall).performClick();
            Intent dial = shadowOf(details).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:555", dial.getDataString());
            view.findViewById(R.id.btnSendSMS).performClick();
            Intent sms = shadowOf(details).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sms.getAction());
            assertEquals("sms:555", sms.getDataString());

            AthleteTrainingsFragment trainings = page(details, AthleteTrainingsFragment.class);
            // The trainings load in the background, so the count is polled rather than asserted at
            // once.
            waitFor(() -> trainings.getListAdapter().getCount() == 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void detailsMenuEditReloadsTabs() throws Exception {
        AthleteDetailsActivity details = openDetails(athlete("Anna", ""), 0);
        // An empty phone number shows the placeholder text.
        assertEquals("No phone number", text(detailsPage(details), R.id.tvPhoneNumber));
        menu(details, R.id.action_edit);
        // Edit is started for a result, and the edit screen is built from that same intent.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;

        AthleteEditActivity edit = Robolectric.buildActivity(AthleteEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.textEditAthleteEditFullName)).setText("Anna Maria");
        menu(edit, R.id.menuSave);
        // Details reloads on RESULT_OK, which the test delivers itself after saving.
        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("Anna Maria", text(detailsPage(details), R.id.tvName));
    }

    @Test
    public void detailsOfAMissingAthleteOfferNoEditOrDelete() {
        // Id 999 matches no stored athlete, so the menu leaves out edit and delete.
        Intent intent = AthleteDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), 999);
        AthleteDetailsActivity details = Robolectric.buildActivity(AthleteDetailsActivity.class, intent).setup().get();
        assertNull(shadowOf(details).getOptionsMenu().findItem(R.id.action_edit));
        assertNull(shadowOf(details).getOptionsMenu().findItem(R.id.action_delete));
    }

    @Test
    public void detailsDeleteRefusesAthleteWithTrainingsAndRemovesOthersAfterConfirmation() throws Exception {
        Athlete anna = athlete("Anna", "555");
        training(anna, subscription(anna, 5, 0));
        menu(openDetails(anna, 0), R.id.action_delete);
        // An athlete with trainings only gets an explanation, and nothing is deleted.
        assertEquals("This athlete has trainings and can't be deleted.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, stored().size());

        Athlete boris = athlete("Boris", "");
        repository().addAthleteToGroup(boris.getId(), group("Seniors"));
        SessionManager session = CJApplication.getInstance().getSessionManager();
        // Boris is in the first group of GYM, so its count goes from 1 to 0 after the delete,
        // which shows the session's group counts are updated as well.
        assertEquals(Long.valueOf(1), session.getGroupsForGymnasium(GYM).get(0).getAthletesCount());
        AthleteDetailsActivity details = openDetails(boris, 0);
        menu(details, R.id.action_delete);
        // The confirmation dialog is open, and nothing is deleted until its positive button is
        // pressed.
        assertEquals(2, stored().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After a confirmed delete, the details screen finishes itself.
        assertTrue(details.isFinishing());
        assertEquals(1, stored().size());
        assertEquals("Anna", stored().get(0).getFullName());
        assertEquals(Long.valueOf(0), session.getGroupsForGymnasium(GYM).get(0).getAthletesCount());
    }
}
