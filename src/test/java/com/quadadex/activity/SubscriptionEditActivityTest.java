package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.athlete;
import static com.quadadex.activity.AthleteTestData.contextItem;
import static com.quadadex.activity.AthleteTestData.openDetails;
import static com.quadadex.activity.AthleteTestData.page;
import static com.quadadex.activity.AthleteTestData.repo;
import static com.quadadex.activity.AthleteTestData.subscription;
import static com.quadadex.activity.AthleteTestData.training;
import static com.quadadex.activity.AthleteTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.AthleteSubscriptionsFragment;
import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionEditActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private static ListView subscriptionList(AthleteDetailsActivity details) throws Exception {
        final ListView list = page(details, AthleteSubscriptionsFragment.class).getView().findViewById(R.id.listSubscriptions);
        waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        return list;
    }

    /** The details screen rebuilds its tabs (back on the first one) on any result. */
    private static ListView returnToList(AthleteDetailsActivity details, Intent request) throws Exception {
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, null);
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        return subscriptionList(details);
    }

    private static void save(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
    }

    private static int subscriptionCount(Athlete athlete) {
        Cursor cursor = repo().fetchAllSubscriptionsByAthleteId(athlete.getId());
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void fabAddsSubscriptionWithDatesCountAndCostInHundredths() throws Exception {
        Athlete anna = athlete("Anna", "555");
        AthleteDetailsActivity details = openDetails(anna, 2);
        final ListView list = subscriptionList(details);
        assertEquals(0, list.getCount());
        page(details, AthleteSubscriptionsFragment.class).getView().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;

        SubscriptionEditActivity edit = Robolectric.buildActivity(SubscriptionEditActivity.class, intent).setup().get();
        EditText count = edit.findViewById(R.id.editTextSubscriptionEditNumberOfTrainings);
        count.setText("0");
        save(edit);
        assertEquals("The number of trainings must be greater than zero.",
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.textInputLayoutNumberOfTraining)).getError()));
        assertFalse(edit.isFinishing());
        assertEquals(0, subscriptionCount(anna));

        count.setText("8");
        ((EditText) edit.findViewById(R.id.editTextSubscriptionEditCost)).setText("125.5");
        edit.findViewById(R.id.buttonSubscriptionEditEndDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("endDate")).getDialog();
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(edit);
        assertTrue(edit.isFinishing());

        final ListView reloaded = returnToList(details, intent);
        waitFor(() -> reloaded.getAdapter().getCount() == 1);
        Subscription saved = (Subscription) reloaded.getAdapter().getItem(0);
        assertEquals(8, saved.getNumberOfTrainings());
        assertEquals(12550, saved.getCost());
        assertEquals(anna.getId(), saved.getAthleteId());
        assertEquals(DateHelper.stringFromDateForCell(end.getTime()), DateHelper.stringFromDateForCell(saved.getEndDate()));
        assertEquals(DateHelper.stringFromDateForCell(new GregorianCalendar().getTime()),
                DateHelper.stringFromDateForCell(saved.getStartDate()));
    }

    @Test
    public void editRefusesFewerTrainingsThanUsedAndSavesOtherwise() throws Exception {
        Athlete anna = athlete("Anna", "555");
        Subscription sub = subscription(anna, 5, 1000);
        training(anna, sub);
        training(anna, sub);
        AthleteDetailsActivity details = openDetails(anna, 2);
        subscriptionList(details);
        details.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.action_edit, 0));
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;

        SubscriptionEditActivity edit = Robolectric.buildActivity(SubscriptionEditActivity.class, intent).setup().get();
        EditText count = edit.findViewById(R.id.editTextSubscriptionEditNumberOfTrainings);
        assertEquals("5", count.getText().toString());
        assertEquals("10.0", ((EditText) edit.findViewById(R.id.editTextSubscriptionEditCost)).getText().toString());
        count.setText("1");
        save(edit);
        assertEquals("The number of trainings can't be less than the trainings already used.",
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.textInputLayoutNumberOfTraining)).getError()));
        assertEquals(5, repo().fetchSubscriptionById(sub.getId()).getNumberOfTrainings());

        count.setText("2");
        save(edit);
        assertTrue(edit.isFinishing());
        final ListView reloaded = returnToList(details, intent);
        waitFor(() -> ((Subscription) reloaded.getAdapter().getItem(0)).getNumberOfTrainings() == 2);
        Subscription saved = repo().fetchSubscriptionById(sub.getId());
        assertEquals(2, saved.getUsedTrainingsCount());
        assertEquals(1000, saved.getCost());
        assertEquals(1, subscriptionCount(anna));
    }

    @Test
    public void deleteRefusesUsedSubscriptionAndRemovesUnusedOne() throws Exception {
        Athlete anna = athlete("Anna", "555");
        Subscription used = subscription(anna, 5, 0);
        training(anna, used);
        subscription(anna, 3, 0);
        AthleteDetailsActivity details = openDetails(anna, 2);
        final ListView list = subscriptionList(details);
        waitFor(() -> list.getAdapter().getCount() == 2);
        int usedRow = ((Subscription) list.getAdapter().getItem(0)).getId() == used.getId() ? 0 : 1;

        details.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.action_delete, usedRow));
        assertEquals("This subscription has trainings and can't be deleted.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, subscriptionCount(anna));

        details.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.action_delete, 1 - usedRow));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, subscriptionCount(anna));
        assertEquals(used.getId(), ((Subscription) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void tapOpensSubscriptionDetailsWithItsTrainings() throws Exception {
        Athlete anna = athlete("Anna", "555");
        Subscription sub = subscription(anna, 5, 12550);
        training(anna, sub);
        AthleteDetailsActivity details = openDetails(anna, 2);
        final ListView list = subscriptionList(details);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(details).getNextStartedActivity();

        SubscriptionDetailsActivity screen = Robolectric.buildActivity(SubscriptionDetailsActivity.class, intent).setup().get();
        assertEquals(DateHelper.stringFromDateForCell(sub.getStartDate()),
                ((TextView) screen.findViewById(R.id.textViewSubscriptionFromDate)).getText().toString());
        assertEquals(DateHelper.stringFromDateForCell(sub.getEndDate()),
                ((TextView) screen.findViewById(R.id.textViewSubscriptionToDate)).getText().toString());
        assertEquals("125.5", ((TextView) screen.findViewById(R.id.textViewSubscriptionCost)).getText().toString());
        assertEquals("Used 1 of 5, available: 4",
                ((TextView) screen.findViewById(R.id.textViewSubscriptionNumberOfTrainings)).getText().toString());
        assertEquals("Active", ((TextView) screen.findViewById(R.id.textViewSubscriptionStatus)).getText().toString());
        final ListView trainings = screen.findViewById(R.id.listViewSubscriptionTrainings);
        waitFor(() -> trainings.getAdapter().getCount() == 1);
    }
}
