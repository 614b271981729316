/*
 * Robolectric tests of the trainings list shown first in MainActivity and of the week ribbon above
 * it. Each test seeds athletes, subscriptions and trainings through the repository and
 * TrainingTestSupport helpers. It then calls start() to build the activity and pick up the
 * fragment, its list and its ribbon, and waits for rows because the list loads in the background.
 * Rows are compared as one string of time, athletes count, note and label, and days are found on
 * the shown week page by date. Other tests follow the editor opened by the floating button and the
 * context menu, deletion, and switching the gymnasium in the drawer.
 */
package com.quadadex.fragment;

import static com.quadadex.activity.TrainingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.text;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadadex.activity.TrainingEditActivity;
import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Gymnasium;
import com.quadadex.model.Training;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.screen.main.MainActivity;
import ua.in.iua.coachjournal.util.DateHelper;
import ua.in.iua.weekcalendar.WeekRibbonDayView;
import ua.in.iua.weekcalendar.WeekRibbonView;
import ua.in.iua.weekcalendar.WeekRibbonWeekView;

@RunWith(RobolectricTestRunner.class)
public class TrainingListFragmentTest {

    /**
     * Ids of the seven day views inside one week page; dayView searches them for a date.
     */
    private static final int[] DAYS = {R.id.day_0, R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6};

    /**
     * Bounds passed to every subscription the tests create.
     */
    private static final Date FROM = day(-10, 0, 0);
    private static final Date TO = day(10, 23, 59);

    private MainActivity mMain;
    private TrainingListFragment mFragment;
    private ListView mList;
    private WeekRibbonView mRibbon;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void weekRibbonPicksTheDayWhoseTrainingsAreListed() throws Exception {
        Athlete ann = athlete("Ann", 1);
        Athlete bob = athlete("Bob", 1);
        // Each athlete gets a subscription over FROM to TO, which the attendances below draw on.
        long annSub = subscription(ann.getId(), 10, 0, FROM, TO);
        long bobSub = subscription(bob.getId(), 10, 0, FROM, TO);
        Date other = otherDayOfThisWeek(null);
        // Trainings are added out of time order, with two, none and one attendance. Pool belongs
        // to gymnasium 2 and Run to another day, so today's list for gymnasium 1 holds exactly
        // three rows.
        training(1, day(0, 13, 0), "", attendance(ann.getId(), annSub), attendance(bob.getId(), bobSub));
        training(1, day(0, 9, 0), "");
        training(1, day(0, 11, 0), "Legs", attendance(ann.getId(), annSub));
        training(1, other, "Run");
        repository().addGymnasium("Second");
        training(2, day(0, 12, 0), "Pool");

        start();
        waitForRows(3);
        WeekRibbonDayView today = dayView(new Date());
        // Today's day number is expected in the highlight colour, showing the ribbon starts on
        // today.
        assertEquals(ContextCompat.getColor(mMain, R.color.week_day_highlight_text),
                ((TextView) today.findViewById(R.id.tvNumber)).getCurrentTextColor());
        // Rows come sorted by time, and the label follows the attendance count: none shows draft,
        // one personal, two group. An empty note shows the no-description text.
        assertEquals("09:00| 0|" + mMain.getString(R.string.trainings_list_no_description) + "|" + mMain.getString(R.string.label_training_draft), row(0));
        assertEquals("11:00| 1|Legs|" + mMain.getString(R.string.label_training_personal), row(1));
        assertEquals("13:00| 2|" + mMain.getString(R.string.trainings_list_no_description) + "|" + mMain.getString(R.string.label_training_group), row(2));

        // Tapping another day lists only its training, at the 10:00 that otherDayOfThisWeek sets.
        tap(other);
        waitForRows(1);
        assertEquals("10:00| 0|Run|" + mMain.getString(R.string.label_training_draft), row(0));

        // A third day of the week has no training, so the list is empty and its empty view is
        // shown.
        tap(otherDayOfThisWeek(other));
        waitForRows(0);
        assertEquals(View.VISIBLE, mFragment.getView().findViewById(android.R.id.empty).getVisibility());

        // The today button takes the ribbon back to today and its three rows.
        mRibbon.findViewById(R.id.btnToday).performClick();
        waitForRows(3);

        // A swipe to the next page settles there, and the ribbon then shows the next week.
        ViewPager pager = mRibbon.findViewById(R.id.vpWeek);
        // Page 2 is the one after the shown middle page. The smooth scroll runs by idling one
        // second of looper time and pumping computeScroll until the pager settles. The middle page
        // by date should then hold the week seven days on.
        pager.setCurrentItem(2, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        idle();
        assertTrue(sameDay(day(7, 0, 0), shownWeek().getDate()));
    }

    @Test
    public void dateSetOnAShownRibbonShowsItsWeekSelected() throws Exception {
        start();
        Date next = day(7, 10, 0);
        // Setting a date a week ahead on the ribbon itself must move the shown week there and
        // highlight that day.
        mRibbon.setSelectedDate(next);
        idle();
        assertTrue(sameDay(next, shownWeek().getDate()));
        assertEquals(ContextCompat.getColor(mMain, R.color.week_day_highlight_text),
                ((TextView) dayView(next).findViewById(R.id.tvNumber)).getCurrentTextColor());
    }

    @Test
    public void dateSetOnAWeekUnselectsItsEarlierDay() throws Exception {
        start();
        Date other = otherDayOfThisWeek(null);
        tap(other);
        // Selecting a second day on the week view directly must drop the highlight from the day
        // tapped before.
        shownWeek().setSelectedDate(otherDayOfThisWeek(other));
        assertNotEquals(ContextCompat.getColor(mMain, R.color.week_day_highlight_text),
                ((TextView) dayView(other).findViewById(R.id.tvNumber)).getCurrentTextColor());
    }

    @Test
    public void trainingAddedWithTheFabIsStoredOnThePickedDateAndTime() throws Exception {
        athlete("Ann", 1);
        start();
        Date other = otherDayOfThisWeek(null);
        tap(other);
        mMain.findViewById(R.id.fab).performClick();
        // Robolectric records the editor's launch rather than performing it, so the test takes the
        // started intent from the shadow and builds the editor from it by hand.
        Intent started = shadowOf(mMain).getNextStartedActivityForResult().intent;
        TrainingEditActivity editor = Robolectric.buildActivity(TrainingEditActivity.class, started).setup().get();
        ListView athletes = editor.findViewById(R.id.listViewTrainingAthletes);
        // Ann is the only athlete, so one row shows the editor has loaded.
        waitFor(() -> athletes.getAdapter().getCount() == 1);
        Button date = editor.findViewById(R.id.textViewTrainingDate);
        // The editor starts on the day tapped in the ribbon.
        assertEquals(DateHelper.stringFromDateForButtonDateComponents(other), date.getText().toString());

        // The editor is expected to replace its adapter after a date change, so the wait compares
        // adapter identity with this one.
        Object before = athletes.getAdapter();
        date.performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dateDialog")).getDialog();
        Calendar today = Calendar.getInstance();
        // Today's date is picked and confirmed with the positive button; the time picker below is
        // driven the same way.
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> athletes.getAdapter() != before);
        assertEquals(DateHelper.stringFromDateForButtonDateComponents(today.getTime()), date.getText().toString());

        Button time = editor.findViewById(R.id.textViewTrainingTime);
        time.performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("timeDialog")).getDialog();
        timePicker.updateTime(18, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("18:30", time.getText().toString());

        ((EditText) editor.findViewById(R.id.editTextTrainingNote)).setText("Evening run");
        shadowOf(editor).clickMenuItem(R.id.action_training_edit_activity_save);
        // Saving finishes the editor; the row checked below shows 0 athletes and the draft label.
        assertTrue(editor.isFinishing());

        // The training now lies on today, not the tapped day, so the ribbon is moved back to today
        // before the row is checked.
        mRibbon.findViewById(R.id.btnToday).performClick();
        waitForRows(1);
        assertEquals("18:30| 0|Evening run|" + mMain.getString(R.string.label_training_draft), row(0));
    }

    @Test
    public void contextMenuEditsAndDeletesATraining() throws Exception {
        Athlete ann = athlete("Ann", 1);
        Athlete bob = athlete("Bob", 1);
        long annSub = subscription(ann.getId(), 10, 0, FROM, TO);
        long bobSub = subscription(bob.getId(), 10, 0, FROM, TO);
        // Both athletes attend through their subscriptions, so the deletion below has two
        // subscriptions to undo.
        Training training = training(1, day(0, 10, 0), "Hall", attendance(ann.getId(), annSub), attendance(bob.getId(), bobSub));
        start();
        waitForRows(1);

        // The item goes through the activity as a context-menu selection, with menu info pointing
        // at row 0, the way a long press would deliver it.
        mMain.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.action_edit, 0));
        Intent started = shadowOf(mMain).getNextStartedActivityForResult().intent;
        TrainingEditActivity editor = Robolectric.buildActivity(TrainingEditActivity.class, started).setup().get();
        ListView athletes = editor.findViewById(R.id.listViewTrainingAthletes);
        // Two rows show the editor loaded both attending athletes, and the note shows it opened
        // the chosen training.
        waitFor(() -> athletes.getAdapter().getCount() == 2);
        assertEquals("Hall", ((EditText) editor.findViewById(R.id.editTextTrainingNote)).getText().toString());

        mMain.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.action_delete, 0));
        waitForRows(0);
        // After deletion neither subscription counts the training as used, and no training remains
        // at its date and time in gymnasium 1.
        assertEquals(0, used(annSub));
        assertEquals(0, used(bobSub));
        assertEquals(0, trainingsOn(1, training.getDateTime()));
    }

    @Test
    public void gymnasiumSwitchedInTheDrawerChangesTheList() throws Exception {
        repository().addGymnasium("Second");
        training(1, day(0, 10, 0), "Hall");
        training(2, day(0, 11, 0), "Pool");
        start();
        waitForRows(1);
        assertTrue(row(0).contains("Hall"));

        Spinner gymnasiums = mMain.findViewById(R.id.spinnerGymnasiums);
        // Stays -1 if no entry is titled Second.
        int second = -1;
        for (int i = 0; i < gymnasiums.getCount(); i++) {
            if (((Gymnasium) gymnasiums.getItemAtPosition(i)).getTitle().equals("Second")) {
                second = i;
            }
        }
        gymnasiums.setSelection(second);
        // Selecting the spinner entry must reload the list with gymnasium 2's training and also
        // make Second the session's current gymnasium.
        waitFor(() -> mList.getAdapter().getCount() == 1 && row(0).contains("Pool"));
        assertEquals("Second", CJApplication.getInstance().getSessionManager().getCurrentGymnasium().getTitle());
    }

    private void start() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling commits the fragment transactions, so the container already holds the list
        // fragment; the list and ribbon are looked up inside its view.
        idle();
        mFragment = (TrainingListFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.container);
        mList = mFragment.getView().findViewById(android.R.id.list);
        mRibbon = mFragment.getView().findViewById(R.id.weekRibbon);
    }

    private void waitForRows(int count) throws Exception {
        // The list is filled by background loading, so the count is polled rather than read once.
        waitFor(() -> mList.getAdapter().getCount() == count);
    }

    /** Time, athletes count, note and label of a row as the list draws it. */
    private String row(int position) {
        // Passing null makes the adapter build a new row view for the position, independent of
        // what the ListView has laid out.
        View view = mList.getAdapter().getView(position, null, mList);
        return text(view, R.id.labelTrainingDate) + "|" + text(view, R.id.labelTrainingAthletesCount) + "|"
                + text(view, R.id.labelTrainingNote) + "|" + text(view, R.id.tvLabel);
    }

    private MenuItem contextItem(int id, int position) {
        // The row view, position and item id make up the info the fragment reads to tell which
        // training was chosen.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                mList.getAdapter().getView(position, null, mList), position, mList.getAdapter().getItemId(position));
        // getMenuInfo is overridden to return the info built above.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** The week page the ribbon shows: the middle one of its three pages. */
    private WeekRibbonWeekView shownWeek() {
        ViewPager pager = mRibbon.findViewById(R.id.vpWeek);
        List<WeekRibbonWeekView> weeks = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            weeks.add((WeekRibbonWeekView) pager.getChildAt(i));
        }
        // The pager's child order need not follow page order, so pages are sorted by date and the
        // middle one is taken. This expects exactly three children.
        weeks.sort((a, b) -> a.getDate().compareTo(b.getDate()));
        return weeks.get(1);
    }

    private WeekRibbonDayView dayView(Date date) {
        for (int id : DAYS) {
            // Days are matched by calendar day only, so the time part of date does not matter.
            WeekRibbonDayView dayView = shownWeek().findViewById(id);
            if (sameDay(dayView.getDate(), date)) {
                return dayView;
            }
        }
        throw new AssertionError("the shown week lacks " + date);
    }

    private void tap(Date date) {
        dayView(date).findViewById(R.id.vClickArea).performClick();
    }

    /** 10:00 on a day of the current week other than today and other than {@code besides}. */
    private static Date otherDayOfThisWeek(Date besides) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(0, 10, 0));
        // Moves back to the locale's first day of the week, keeping 10:00, then walks the seven
        // days in order.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        for (int d = 0; d < 7; d++, calendar.add(Calendar.DAY_OF_MONTH, 1)) {
            Date date = calendar.getTime();
            // At most two days are excluded, so one of the seven always qualifies and the error
            // below is not reached.
            if (!sameDay(date, new Date()) && (besides == null || !sameDay(date, besides))) {
                return date;
            }
        }
        throw new AssertionError();
    }
}
