/*
 * Checks that a birthday falling today reaches both the drawer's count line and the birthday list.
 * Two athletes are stored: one born on today's day and month, one a month later. The main screen's
 * line must count only the first. Its click starts the list with a plain startActivity, and that
 * intent is replayed into a built BirthdayAthletesListActivity. Context-menu items on the list are
 * then checked for the dial and SMS intents they start with the athlete's number.
 */
package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BirthdayAthletesListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * The year is fixed at 1990, while day and month come from the calendar; the month is 0-based,
     * as Calendar.MONTH gives it. The change is written with editAthlete because athlete() has
     * already stored the row.
     */
    private static void born(Athlete athlete, Calendar day) {
        athlete.setBirthdayDay(day.get(Calendar.DAY_OF_MONTH));
        athlete.setBirthdayMonth(day.get(Calendar.MONTH));
        athlete.setBirthdayYear(1990);
        repository().editAthlete(athlete);
    }

    @Test
    public void drawerBirthdayLineOpensTodaysBirthdaysToCallOrText() throws Exception {
        Calendar today = Calendar.getInstance();
        born(athlete("Anna", "555"), today);
        // One month ahead, so the month always differs from today's even when the day is clamped;
        // for example, 31 January plus a month gives the end of February. Boris must therefore not
        // count.
        Calendar otherMonth = Calendar.getInstance();
        otherMonth.add(Calendar.MONTH, 1);
        born(athlete("Boris", "777"), otherMonth);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView line = main.findViewById(R.id.tvBirthday);
        // The line is filled while MainActivity is set up, and only Anna matches today's day and
        // month.
        assertEquals("1 birthday today", line.getText().toString());
        line.performClick();
        // The line starts the list without asking for a result, so the intent is taken with
        // getNextStartedActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();

        BirthdayAthletesListActivity birthdays = Robolectric.buildActivity(BirthdayAthletesListActivity.class, intent).setup().get();
        final ListView list = birthdays.findViewById(R.id.listViewAthletes);
        // The list fills asynchronously, so its count is polled.
        waitFor(() -> list.getCount() == 1);
        assertEquals("Anna", ((Athlete) list.getItemAtPosition(0)).getFullName());

        // Position 0 is Anna. Calling uses ACTION_DIAL with a tel: URI of her number 555, which
        // only opens the dialer, and texting uses ACTION_VIEW with an sms: URI.
        contextMenu(birthdays, R.id.action_call_phone, 0);
        Intent dial = shadowOf(birthdays).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getDataString());
        contextMenu(birthdays, R.id.action_send_sms, 0);
        Intent sms = shadowOf(birthdays).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:555", sms.getDataString());
    }
}
