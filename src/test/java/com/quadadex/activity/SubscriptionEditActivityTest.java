/*
 * Tests the subscription editor and details screens reached from an athlete's subscriptions tab.
 * Subscriptions and trainings are seeded through AthleteTestData, and the details screen opens on
 * tab 2. subscriptions() then waits for the cursor-backed list to show a given row count. The FAB
 * or context menu starts SubscriptionEditActivity for result. edit() peeks at that recorded intent
 * and save() consumes it only on success, so edit() must come before save(). Costs are stored in
 * hundredths: an entered 19.99 becomes 1999, and 12550 is shown as 125.5.
 */
package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.text;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.AthleteSubscriptionsFragment;
import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionEditActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** The subscriptions tab once it shows the given number of rows. */
    private static ListView subscriptions(AthleteDetailsActivity details, final int count) throws Exception {
        // Tab 2 is the subscriptions tab. The cursor check stops a count of 0 from matching before
        // the load, since a CursorAdapter without a cursor reports no rows.
        selectTab(details.getWindow().getDecorView(), 2);
        final ListView list = page(details, AthleteSubscriptionsFragment.class).getView().findViewById(R.id.listSubscriptions);
        waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null && list.getCount() == count);
        return list;
    }

    private static SubscriptionEditActivity edit(AthleteDetailsActivity details) {
        // Peeks so the intent stays queued, which lets one editor be saved again after a refusal.
        // save() takes the intent with getNextStartedActivityForResult once it returns the result.
        Intent intent = shadowOf(details).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SubscriptionEditActivity.class, intent).setup().get();
    }

    /** Saves; returns the count error, or null when the screen closed and the details got the result. */
    private static String save(AthleteDetailsActivity details, SubscriptionEditActivity edit, String count) {
        ((EditText) edit.findViewById(R.id.editTextSubscriptionEditNumberOfTrainings)).setText(count);
        menu(edit, R.id.menuSave);
        // A refused save leaves the editor open, and the count field's error is returned as text;
        // String.valueOf would turn a null error into "null".
        if (!edit.isFinishing()) {
            return String.valueOf(((TextInputLayout) edit.findViewById(R.id.textInputLayoutNumberOfTraining)).getError());
        }
        // On success the queued intent is consumed and RESULT_OK is delivered to the details
        // screen, as if the editor had closed.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        return null;
    }

    private static int stored(Athlete athlete) {
        // Counts the athlete's subscriptions straight from the repository, then closes the cursor.
        Cursor cursor = repository().fetchAllSubscriptionsByAthleteId(athlete.getId());
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void fabAddsSubscriptionWithDatesCountAndCostInHundredths() throws Exception {
        Athlete anna = athlete("Anna", "555");
        AthleteDetailsActivity details = openDetails(anna, 2);
        subscriptions(details, 0);
        page(details, AthleteSubscriptionsFragment.class).getView().findViewById(R.id.fab).performClick();
        SubscriptionEditActivity edit = edit(details);
        // A count of 0 is refused with the field error, and nothing is stored.
        assertEquals("The number of trainings must be greater than zero.", save(details, edit, "0"));
        assertEquals(0, stored(anna));

        ((EditText) edit.findViewById(R.id.editTextSubscriptionEditCost)).setText("19.99");
        edit.findViewById(R.id.buttonSubscriptionEditEndDate).performClick();
        idle();
        // The end date is one month after today. The picker tagged "endDate" is found after idle()
        // and set from the Calendar fields, with 0-based months on both sides.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("endDate")).getDialog();
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A count of 8 is accepted, so save returns null.
        assertEquals(null, save(details, edit, "8"));

        // the details screen rebuilds its tabs on a result; the list is reached again
        Subscription saved = (Subscription) subscriptions(details, 1).getAdapter().getItem(0);
        assertEquals(8, saved.getNumberOfTrainings());
        // The 19.99 typed into the cost field is stored as 1999 hundredths.
        assertEquals(1999, saved.getCost());
        assertEquals(DateHelper.stringFromDateForCell(end.getTime()), DateHelper.stringFromDateForCell(saved.getEndDate()));
        // The start date was never touched, so it is expected to be today, compared as cell
        // strings.
        assertEquals(DateHelper.stringFromDateForCell(new Date()), DateHelper.stringFromDateForCell(saved.getStartDate()));
    }

    @Test
    public void editRefusesFewerTrainingsThanUsedAndSavesOtherwise() throws Exception {
        Athlete anna = athlete("Anna", "555");
        // Five trainings at a cost of 1000 hundredths; the two trainings below use two of them.
        Subscription sub = subscription(anna, 5, 1000);
        training(anna, sub);
        training(anna, sub);
        AthleteDetailsActivity details = openDetails(anna, 2);
        subscriptions(details, 1);
        contextMenu(details, R.id.action_edit, 0);
        SubscriptionEditActivity edit = edit(details);
        // 1000 hundredths are shown as "10.0".
        assertEquals("10.0", ((EditText) edit.findViewById(R.id.editTextSubscriptionEditCost)).getText().toString());
        // 1 is below the 2 trainings already used, so the save is refused and the stored total
        // stays 5.
        assertEquals("The number of trainings can't be less than the trainings already used.", save(details, edit, "1"));
        assertEquals(5, repository().fetchSubscriptionById(sub.getId()).getNumberOfTrainings());

        // 2 equals the used count and is accepted. The cost field still reads 10.0, so the cost
        // stays 1000, and the used count stays 2.
        assertEquals(null, save(details, edit, "2"));
        // subscriptions() already waits for one row; the outer waitFor repeats until that row
        // shows the new total.
        waitFor(() -> ((Subscription) subscriptions(details, 1).getAdapter().getItem(0)).getNumberOfTrainings() == 2);
        assertEquals(2, repository().fetchSubscriptionById(sub.getId()).getUsedTrainingsCount());
        assertEquals(1000, repository().fetchSubscriptionById(sub.getId()).getCost());
    }

    @Test
    public void deleteRefusesUsedSubscriptionAndRemovesUnusedOne() throws Exception {
        Athlete anna = athlete("Anna", "555");
        Subscription used = subscription(anna, 5, 0);
        training(anna, used);
        subscription(anna, 3, 0);
        AthleteDetailsActivity details = openDetails(anna, 2);
        ListView list = subscriptions(details, 2);
        // The list order isn't assumed: usedRow is set to 0 or 1 by comparing ids, and 1 - usedRow
        // is the other row.
        int usedRow = ((Subscription) list.getAdapter().getItem(0)).getId() == used.getId() ? 0 : 1;

        // Deleting the used subscription only shows the refusal, and both stay stored.
        contextMenu(details, R.id.action_delete, usedRow);
        assertEquals("This subscription has trainings and can't be deleted.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, stored(anna));

        contextMenu(details, R.id.action_delete, 1 - usedRow);
        // The remaining row is the used subscription.
        assertEquals(used.getId(), ((Subscription) subscriptions(details, 1).getAdapter().getItem(0)).getId());
        assertEquals(1, stored(anna));
    }

    @Test
    public void tapOpensSubscriptionDetailsWithItsTrainings() throws Exception {
        Athlete anna = athlete("Anna", "555");
        // 12550 hundredths, shown below as "125.5". One training uses one of the 5, leaving 4.
        Subscription sub = subscription(anna, 5, 12550);
        training(anna, sub);
        AthleteDetailsActivity details = openDetails(anna, 2);
        // An item click with no view and id 0 starts the details screen without asking for a
        // result.
        subscriptions(details, 1).performItemClick(null, 0, 0);
        Intent intent = shadowOf(details).getNextStartedActivity();

        SubscriptionDetailsActivity screen = Robolectric.buildActivity(SubscriptionDetailsActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals(DateHelper.stringFromDateForCell(sub.getStartDate()), text(root, R.id.textViewSubscriptionFromDate));
        assertEquals(DateHelper.stringFromDateForCell(sub.getEndDate()), text(root, R.id.textViewSubscriptionToDate));
        assertEquals("125.5", text(root, R.id.textViewSubscriptionCost));
        assertEquals("Used 1 of 5, available: 4", text(root, R.id.textViewSubscriptionNumberOfTrainings));
        // The subscription runs from yesterday to tomorrow, so it counts as active now.
        assertEquals("Active", text(root, R.id.textViewSubscriptionStatus));
        final ListView trainings = screen.findViewById(R.id.listViewSubscriptionTrainings);
        // The trainings list loads asynchronously; the one training paid by this subscription is
        // awaited.
        waitFor(() -> trainings.getAdapter().getCount() == 1);
    }
}
