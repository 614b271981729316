/*
 * Robolectric test of the statistics screen. It fills the repository with trainings and
 * subscriptions in two gymnasiums and two months, then opens the screen through MainScreens. It
 * compares the value column of the statistics list as the period changes, first by the month
 * buttons and then by the start and end date pickers. values reads each row's value label,
 * pickDate drives a date picker dialog fragment to a chosen day, and previousMonthDay builds days
 * of the previous month. The last step checks that a start later than the end is refused with an
 * alert and leaves the period as it was.
 */
package com.quadadex.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.screen.main.MainActivity;
import ua.in.iua.coachjournal.screen.main.MainScreens;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Reads the value label of every adapter position in order, with MainScreens.row supplying
     * each row's view.
     */
    private static List<String> values(RecyclerView list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            values.add(((TextView) MainScreens.row(list, i).findViewById(R.id.labelStatisticsValue)).getText().toString());
        }
        return values;
    }

    private static void pickDate(MainActivity main, int buttonId, String tag, Calendar date) {
        main.findViewById(buttonId).performClick();
        // The click shows the picker as a dialog fragment, and idle() commits that transaction so
        // findFragmentByTag can find it. The second idle() lets the chosen date be handled before
        // the caller checks.
        idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Calendar previousMonthDay(int day) {
        // Steps back one month from today, then sets the day. Calendar clamps the month step, so
        // on 31 March it first lands on the last day of February and then sets day 15 within
        // February.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, day);
        return calendar;
    }

    @Test
    public void statisticsFollowThePickedPeriodForTheCurrentGymnasium() throws Exception {
        MainActivity main = MainScreens.start();
        repository().addGymnasium("Zoo");
        // Index 1 is the gymnasium just added, after the default one the app starts with; its id
        // tags the other gymnasium's data.
        long zoo = CJApplication.getInstance().getSessionManager().getGymnasiums().get(1).getId();
        Date today = new Date();
        Date lastMonth = previousMonthDay(15).getTime();
        // Three trainings today and one last month go into gymnasium 1, plus one today in Zoo that
        // must not be counted.
        for (long count : new long[]{2, 3, 7}) {
            MainScreens.training(1, today, count);
        }
        MainScreens.training(1, lastMonth, 10);
        MainScreens.training(zoo, today, 100);
        Athlete ann = athlete("Ann", 1);
        MainScreens.subscription(ann, today, 12345);
        MainScreens.subscription(ann, today, 5000);
        MainScreens.subscription(ann, lastMonth, 1000);
        MainScreens.subscription(athlete("Bob", zoo), today, 99900);

        MainScreens.open(main, R.id.nav_statistics);
        RecyclerView list = main.findViewById(R.id.rvStatistics);
        // Only this month's data of the current gymnasium should count. The last value fits Ann's
        // two current subscriptions, 12345 + 5000 = 17345, shown as 173.45, with Bob's Zoo
        // subscription and last month's left out.
        assertEquals(Arrays.asList("3", "2", "4", "7", "173.45"), values(list));

        main.findViewById(R.id.buttonStatisticsPreviousMonth).performClick();
        // The previous month holds one training made with 10 and Ann's subscription of 1000, which
        // shows as 10.0 in the last column.
        assertEquals(Arrays.asList("1", "10", "10", "10", "10.0"), values(list));
        main.findViewById(R.id.buttonStatisticsCurrentMonth).performClick();
        assertEquals("3", values(list).get(0));

        // Picking the 10th to the 20th of last month takes in the training and subscription dated
        // the 15th, so the values match the previous-month ones.
        pickDate(main, R.id.buttonStatisticsFromDate, "start_date", previousMonthDay(10));
        pickDate(main, R.id.buttonStatisticsToDate, "finish_date", previousMonthDay(20));
        Button to = main.findViewById(R.id.buttonStatisticsToDate);
        assertEquals(DateHelper.stringFromDateForButtonDateComponents(previousMonthDay(20).getTime()), to.getText().toString());
        assertEquals(Arrays.asList("1", "10", "10", "10", "10.0"), values(list));

        // A start after the end is refused: the range and its label stay as they were.
        Button from = main.findViewById(R.id.buttonStatisticsFromDate);
        String fromLabel = from.getText().toString();
        // Today as the start lies after the end chosen above, so the app must answer with the
        // alert instead of changing the range.
        pickDate(main, R.id.buttonStatisticsFromDate, "start_date", Calendar.getInstance());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_dialog_statistics_start_date_greater_than_finish_date),
                shadowOf(alert).getMessage().toString());
        assertEquals(fromLabel, from.getText().toString());
        assertEquals("1", values(list).get(0));
    }
}
