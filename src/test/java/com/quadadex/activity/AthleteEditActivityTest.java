package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.athlete;
import static com.quadadex.activity.AthleteTestData.group;
import static com.quadadex.activity.AthleteTestData.repo;
import static com.quadadex.activity.AthleteTestData.subscription;
import static com.quadadex.activity.AthleteTestData.training;
import static com.quadadex.activity.AthleteTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.AthleteListFragment;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AthleteEditActivityTest {

    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private AthleteListFragment openAthletes() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.onNavigationItemSelected(new RoboMenuItem(R.id.nav_athletes));
        shadowOf(Looper.getMainLooper()).idle();
        return (AthleteListFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView currentList(AthleteListFragment fragment) throws Exception {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child.getUserVisibleHint()) {
                final RecyclerView list = child.getView().findViewById(android.R.id.list);
                waitFor(() -> list.getAdapter() != null);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                return list;
            }
        }
        throw new AssertionError("no current page");
    }

    private static void save(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
    }

    @Test
    public void fabFromGroupTabAddsAthleteWithBirthdayIntoGymAndGroup() throws Exception {
        Group seniors = group("Seniors");
        AthleteListFragment fragment = openAthletes();
        ((TabLayout) fragment.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        mMain.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(AthleteEditActivity.class.getName(), intent.getComponent().getClassName());

        AthleteEditActivity edit = Robolectric.buildActivity(AthleteEditActivity.class, intent).setup().get();
        save(edit);
        TextInputLayout nameLayout = edit.findViewById(R.id.textInputLayoutFullName);
        assertEquals("Name can't be empty", String.valueOf(nameLayout.getError()));
        assertFalse(edit.isFinishing());
        assertTrue(repo().fetchAllAthletes(AthleteTestData.GYM).isEmpty());

        ((EditText) edit.findViewById(R.id.textEditAthleteEditFullName)).setText("Anna");
        ((EditText) edit.findViewById(R.id.textEditAthleteEditPhoneNumber)).setText("555");
        edit.findViewById(R.id.buttonBirthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("dateDialog")).getDialog();
        picker.updateDate(2001, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(edit);
        assertTrue(edit.isFinishing());

        List<Athlete> athletes = repo().fetchAllAthletes(AthleteTestData.GYM);
        assertEquals(1, athletes.size());
        Athlete anna = athletes.get(0);
        assertEquals("Anna", anna.getFullName());
        assertEquals("555", anna.getPhoneNumber());
        // the month is stored 0-based, as Calendar.MONTH
        assertEquals(5, anna.getBirthday_day());
        assertEquals(2, anna.getBirthday_month());
        assertEquals(2001, anna.getBirthday_year());
        assertEquals(1, repo().getGroupsForAthlete(anna).size());
        assertEquals(seniors.getId(), repo().getGroupsForAthlete(anna).get(0).getId());
    }

    @Test
    public void contextMenuEditsAthleteAndListShowsTheChange() throws Exception {
        athlete("Anna", "555");
        AthleteListFragment fragment = openAthletes();
        RecyclerView list = currentList(fragment);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        mMain.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.action_edit));
        Intent intent = shadowOf(mMain).peekNextStartedActivityForResult().intent;

        AthleteEditActivity edit = Robolectric.buildActivity(AthleteEditActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.textEditAthleteEditFullName);
        assertEquals("Anna", name.getText().toString());
        name.setText("Anna Maria");
        save(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(mMain).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> {
            RecyclerView current = currentList(fragment);
            return "Anna Maria".equals(((TextView) current.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.labelAthleteFullName)).getText().toString());
        });
        assertEquals(1, repo().fetchAllAthletes(AthleteTestData.GYM).size());
    }

    @Test
    public void contextMenuDeleteRefusesAthleteWithTrainingsAndRemovesOthers() throws Exception {
        Athlete anna = athlete("Anna", "555");
        training(anna, subscription(anna, 5, 0));
        athlete("Boris", "");
        AthleteListFragment fragment = openAthletes();
        RecyclerView list = currentList(fragment);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        mMain.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.action_delete));
        assertEquals("This athlete has trainings and can't be deleted.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, repo().fetchAllAthletes(AthleteTestData.GYM).size());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        mMain.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.action_delete));
        waitFor(() -> currentList(fragment).getAdapter().getItemCount() == 1);
        List<Athlete> left = repo().fetchAllAthletes(AthleteTestData.GYM);
        assertEquals(1, left.size());
        assertEquals("Anna", left.get(0).getFullName());
    }

    @Test
    public void contextMenuOnGroupTabActsOnTheLongPressedAthlete() throws Exception {
        athlete("Anna", "555");
        Athlete boris = athlete("Boris", "");
        repo().addAthleteToGroup(boris.getId(), group("Seniors"));
        AthleteListFragment fragment = openAthletes();
        currentList(fragment);
        ((TabLayout) fragment.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        currentList(fragment).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        mMain.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.action_delete));
        List<Athlete> left = repo().fetchAllAthletes(AthleteTestData.GYM);
        assertEquals(1, left.size());
        assertEquals("Anna", left.get(0).getFullName());
    }
}
