/*
 * Drives the athlete editor end to end under Robolectric. Each test opens the athletes list from
 * the main screen and triggers the FAB or a context-menu action. It then takes the intent that
 * Robolectric records instead of launching, and builds the editor from that intent. Results go
 * back by hand through receiveResult, and list reloads are awaited by polling because they arrive
 * later. All rows are written and read through AthleteTestData in gymnasium GYM. The first test
 * expects no stored athletes before its save, so it relies on the reset in setUp running ahead of
 * every test.
 */
package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.text;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.EditText;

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

import ua.in.iua.coachjournal.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AthleteEditActivityTest {

    /**
     * Runs before every test; the assertions below count stored athletes, such as the empty list
     * before the first save, so rows left by another test would break them.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Long-clicks the row first, then sends the item to the hosting activity as a context-menu
     * selection. Unlike the item built by AthleteTestData.contextMenu, this RoboMenuItem carries
     * no AdapterContextMenuInfo, so only the earlier long-click points at the row.
     */
    private static void longPressAndChoose(AthleteListFragment fragment, int position, int item) throws Exception {
        row(currentList(fragment), position).performLongClick();
        fragment.getActivity().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
    }

    @Test
    public void fabFromGroupTabAddsAthleteWithBirthdayIntoGymAndGroup() throws Exception {
        // The only group of GYM; the end of the test checks that the new athlete is linked to it.
        Group seniors = group("Seniors");
        AthleteListFragment fragment = openAthletes();
        // Tab 1 is expected to be this group's tab, since the athlete saved from its FAB ends up
        // in the group.
        selectTab(fragment.getView(), 1);
        fragment.getActivity().findViewById(R.id.fab).performClick();
        // Robolectric records startActivityForResult rather than launching anything. The recorded
        // intent, with whatever extras the FAB put on it, is replayed into an editor built here.
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;

        AthleteEditActivity edit = Robolectric.buildActivity(AthleteEditActivity.class, intent).setup().get();
        // Saving with an empty name must be refused: the error sits on the name's TextInputLayout,
        // the screen stays open and no athlete is stored.
        menu(edit, R.id.menuSave);
        assertEquals("Name can't be empty",
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.textInputLayoutFullName)).getError()));
        assertFalse(edit.isFinishing());
        assertTrue(stored().isEmpty());

        ((EditText) edit.findViewById(R.id.textEditAthleteEditFullName)).setText("Anna");
        ((EditText) edit.findViewById(R.id.textEditAthleteEditPhoneNumber)).setText("555");
        // The picker is a DialogFragment tagged "dateDialog". idle() runs pending work after the
        // click so the fragment can be found by that tag, and runs again after OK so the chosen
        // date is applied before saving.
        edit.findViewById(R.id.buttonBirthday).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("dateDialog")).getDialog();
        // Calendar.MARCH is 2, so the stored birthday must read day 5, month 2 and year 2001.
        picker.updateDate(2001, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu(edit, R.id.menuSave);
        // A valid save closes the editor, and the single stored athlete then holds every entered
        // field.
        assertTrue(edit.isFinishing());

        assertEquals(1, stored().size());
        Athlete anna = stored().get(0);
        assertEquals("Anna", anna.getFullName());
        assertEquals("555", anna.getPhoneNumber());
        // the month is stored 0-based, as Calendar.MONTH
        assertEquals(5, anna.getBirthday_day());
        assertEquals(2, anna.getBirthday_month());
        assertEquals(2001, anna.getBirthday_year());
        // Membership is read back from the repository, not from the athlete object. The first
        // group found must be the one whose tab launched the editor.
        assertEquals(seniors.getId(), repository().getGroupsForAthlete(anna).get(0).getId());
    }

    @Test
    public void contextMenuEditsAthleteAndListShowsTheChange() throws Exception {
        // Only one athlete is stored, so row 0 of the list is Anna.
        athlete("Anna", "555");
        AthleteListFragment fragment = openAthletes();
        longPressAndChoose(fragment, 0, R.id.action_edit);
        FragmentActivity main = fragment.getActivity();
        // The edit action started the editor for result, and its intent tells the editor which
        // athlete to load, as the prefilled name below shows.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

        AthleteEditActivity edit = Robolectric.buildActivity(AthleteEditActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.textEditAthleteEditFullName);
        assertEquals("Anna", name.getText().toString());
        name.setText("Anna Maria");
        menu(edit, R.id.menuSave);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Hands RESULT_OK back to the main activity as if the editor had closed. The list then
        // reloads, and waitFor polls until row 0 shows the new name.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> "Anna Maria".equals(text(row(currentList(fragment), 0), R.id.labelAthleteFullName)));
        // Editing keeps one athlete rather than adding a second.
        assertEquals(1, stored().size());
    }

    @Test
    public void contextMenuDeleteRefusesAthleteWithTrainingsAndRemovesOthers() throws Exception {
        // Anna gets a subscription of 5 trainings at cost 0, plus one training paid by it; that
        // training is what blocks her deletion.
        Athlete anna = athlete("Anna", "555");
        training(anna, subscription(anna, 5, 0));
        athlete("Boris", "");
        AthleteListFragment fragment = openAthletes();

        // Row 0 is expected to be Anna and row 1 Boris. Deleting Anna only shows the refusal
        // dialog, and both athletes stay stored.
        longPressAndChoose(fragment, 0, R.id.action_delete);
        assertEquals("This athlete has trainings and can't be deleted.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, stored().size());

        longPressAndChoose(fragment, 1, R.id.action_delete);
        // Boris has no trainings, so he is removed. The adapter count is polled because the list
        // refreshes some time after the delete, not at once.
        waitFor(() -> currentList(fragment).getAdapter().getItemCount() == 1);
        assertEquals(1, stored().size());
        assertEquals("Anna", stored().get(0).getFullName());
    }
}
