/*
 * Exercises the training editor, which lists athletes with their available trainings and lets the
 * coach check who attended. Each test opens it with open(), using id -1 for a new training or a
 * stored id, then waits for the athlete list to load. Checking an athlete with a valid
 * subscription spends one of its trainings on save. For an athlete without one, a dialog leads to
 * a new subscription, another athlete's subscription or nothing. Results from the started editors
 * and the chooser are replayed with receiveResult, and each reload is detected by the list getting
 * a new adapter.
 */
package com.quadadex.activity;

import static com.quadadex.activity.TrainingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.text;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadadex.adapter.TrainingAthletesListAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ua.in.iua.coachjournal.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TrainingEditActivityTest {

    /**
     * EVENING is passed to the editor and later to storedTraining and trainingsOn; FROM and TO are
     * passed to every subscription as its bounds.
     */
    private static final Date EVENING = day(0, 18, 0);
    private static final Date FROM = day(-3, 0, 0);
    private static final Date TO = day(3, 23, 59);

    @Before
    public void setUp() throws Exception {
        // Runs before every test; expectations such as zero trainings on EVENING rely on no rows
        // being left by another test.
        AppTestSupport.resetSingletons();
    }

    @Test
    public void checkedAthletesAreSavedAndUseOneTrainingOfTheirSubscription() throws Exception {
        Athlete ann = athlete("Ann Green", 1);
        Athlete bob = athlete("Bob", 1);
        athlete("Cid", 1);
        Group group = AthleteTestData.group("Morning");
        repository().addAthleteToGroup(ann.getId(), group);
        repository().addAthleteToGroup(bob.getId(), group);
        // Ten trainings with 2 used, so Ann's row shows 10 − 2 = 8 and her name is drawn in green.
        long annSub = subscription(ann.getId(), 10, 2, FROM, TO);

        TrainingEditActivity activity = open(-1);
        waitForAthletes(activity, 3);
        View annRow = row(activity, "Ann Green");
        assertEquals("8", text(annRow, R.id.labelTrainingAthleteAvailableTrainingsCount));
        assertEquals(ContextCompat.getColor(activity, R.color.green_color),
                ((TextView) annRow.findViewById(R.id.labelTrainingAthleteFullName)).getCurrentTextColor());

        // The adapter is captured before the change because waitForReload waits for a different
        // instance; capturing it afterwards could catch the new adapter and wait in vain.
        Adapter before = list(activity).getAdapter();
        ((Spinner) activity.findViewById(R.id.spinnerGroup)).setSelection(1);
        waitForReload(activity, before);
        // Position 1 of the group spinner filters to Morning, so Cid drops out.
        assertEquals(Arrays.asList("Ann Green", "Bob"), names(activity));

        before = list(activity).getAdapter();
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_athlete_search).getActionView();
        // The search applies within the group filter and matches "green" against "Ann Green"
        // regardless of case.
        searchView.setQuery("green", false);
        waitForReload(activity, before);
        assertEquals(Arrays.asList("Ann Green"), names(activity));

        // Tapping Ann's row checks her and raises the shown total to 1.
        row(activity, "Ann Green").performClick();
        assertTrue(checked(activity, "Ann Green"));
        assertEquals("1", count(activity));

        shadowOf(activity).clickMenuItem(R.id.action_training_edit_activity_save);
        assertTrue(activity.isFinishing());
        // Saving spends one training, so used goes from 2 to 3, and the stored attendance names
        // Ann and her subscription.
        assertEquals(3, used(annSub));
        Training training = storedTraining(1, EVENING);
        assertEquals(1, training.getAthletesCount());
        TrainingAthlete attendance = training.getAthletes().iterator().next();
        assertEquals(ann.getId(), attendance.getAthleteId());
        assertEquals(annSub, attendance.getSubscriptionId());
    }

    @Test
    public void checksSurviveAGroupFilterAndADateChangeAndStayCounted() throws Exception {
        Athlete ann = athlete("Ann", 1);
        repository().addAthleteToGroup(ann.getId(), AthleteTestData.group("Morning"));
        // Ten trainings, none used.
        subscription(ann.getId(), 10, 0, FROM, TO);
        TrainingEditActivity activity = open(-1);
        waitForAthletes(activity, 1);
        // Ann is checked before both the filter and the date change.
        row(activity, "Ann").performClick();

        Adapter before = list(activity).getAdapter();
        ((Spinner) activity.findViewById(R.id.spinnerGroup)).setSelection(1);
        waitForReload(activity, before);
        assertTrue(checked(activity, "Ann"));
        assertEquals("1", count(activity));

        before = list(activity).getAdapter();
        // The date view opens a picker tagged "dateDialog". OK there reloads the list, and the
        // check and the total of 1 must survive.
        activity.findViewById(R.id.textViewTrainingDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dateDialog")).getDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(day(1, 0, 0));
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForReload(activity, before);
        assertTrue(checked(activity, "Ann"));
        assertEquals("1", count(activity));
    }

    @Test
    public void uncheckingAnAthleteOfASavedTrainingGivesTheTrainingBack() throws Exception {
        Athlete ann = athlete("Ann", 1);
        long annSub = subscription(ann.getId(), 10, 0, FROM, TO);
        // Ann already attended the stored training "Legs", which spent one training of her
        // subscription.
        Training training = training(1, EVENING, "Legs", attendance(ann.getId(), annSub));
        assertEquals(1, used(annSub));

        // Opening an existing training by id loads its note and checks its attendees.
        TrainingEditActivity activity = open(training.getId());
        waitForAthletes(activity, 1);
        assertEquals("Legs", ((EditText) activity.findViewById(R.id.editTextTrainingNote)).getText().toString());
        assertTrue(checked(activity, "Ann"));
        assertEquals("1", count(activity));

        // Unchecking and saving gives the training back: used falls to 0, and the stored training
        // keeps no attendees.
        row(activity, "Ann").performClick();
        assertFalse(checked(activity, "Ann"));
        assertEquals("0", count(activity));
        shadowOf(activity).clickMenuItem(R.id.action_training_edit_activity_save);

        assertEquals(0, used(annSub));
        assertEquals(0, storedTraining(1, EVENING).getAthletesCount());
        assertTrue(storedTraining(1, EVENING).getAthletes().isEmpty());
    }

    @Test
    public void athleteWithoutSubscriptionIsCheckedAfterAddingOne() throws Exception {
        // Bob has no subscription, so the tap leaves him unchecked and shows a dialog instead.
        Athlete bob = athlete("Bob", 1);
        TrainingEditActivity activity = open(-1);
        waitForAthletes(activity, 1);

        row(activity, "Bob").performClick();
        assertFalse(checked(activity, "Bob"));
        // The neutral button starts SubscriptionEditActivity for result.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SubscriptionEditActivity.class.getName(), started.getComponent().getClassName());

        SubscriptionEditActivity editor = Robolectric.buildActivity(SubscriptionEditActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.editTextSubscriptionEditNumberOfTrainings)).setText("5");
        // Saves a subscription of 5 trainings typed into the editor.
        shadowOf(editor).clickMenuItem(R.id.menuSave);
        assertTrue(editor.isFinishing());

        Adapter before = list(activity).getAdapter();
        // The editor's own result code and intent are handed back. After the reload Bob is
        // checked, his available label still reads 5, and the total reads 1.
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitForReload(activity, before);
        assertTrue(checked(activity, "Bob"));
        assertEquals("5", text(row(activity, "Bob"), R.id.labelTrainingAthleteAvailableTrainingsCount));
        assertEquals("1", count(activity));

        shadowOf(activity).clickMenuItem(R.id.action_training_edit_activity_save);
        // On save the new subscription pays for the training: one training used, and the
        // attendance points at that subscription.
        Subscription subscription = repository().findValidSubscriptionsForAthlete(bob, EVENING).get(0);
        assertEquals(1, subscription.getUsedTrainingsCount());
        assertEquals(subscription.getId(), storedTraining(1, EVENING).getAthletes().iterator().next().getSubscriptionId());
    }

    @Test
    public void athleteWithoutSubscriptionCanUseTheSubscriptionOfAnother() throws Exception {
        Athlete ann = athlete("Ann", 1);
        long annSub = subscription(ann.getId(), 10, 0, FROM, TO);
        Athlete bob = athlete("Bob", 1);
        TrainingEditActivity activity = open(-1);
        waitForAthletes(activity, 2);

        row(activity, "Bob").performClick();
        // The positive button starts ChooseSubscriptionActivity, which lists Ann as the one owner
        // of a subscription.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseSubscriptionActivity chooser = Robolectric.buildActivity(ChooseSubscriptionActivity.class, started).setup().get();
        ListView owners = chooser.findViewById(R.id.listViewSubscription);
        waitFor(() -> owners.getAdapter() != null && owners.getAdapter().getCount() == 1);
        assertEquals("Ann", ((Athlete) owners.getAdapter().getItem(0)).getFullName());
        // Clicking her row, with her id as the item id, finishes the chooser; its result is passed
        // back below.
        owners.performItemClick(owners.getAdapter().getView(0, null, owners), 0, ann.getId());
        assertTrue(chooser.isFinishing());

        Adapter before = list(activity).getAdapter();
        shadowOf(activity).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitForReload(activity, before);
        // Bob is checked on Ann's subscription while Ann stays unchecked, and his row names her
        // after the subscription_from_item text.
        assertTrue(checked(activity, "Bob"));
        assertFalse(checked(activity, "Ann"));
        assertEquals("1", count(activity));
        View from = row(activity, "Bob").findViewById(R.id.labelTrainingAthleteSubscriptionFrom);
        assertEquals(View.VISIBLE, from.getVisibility());
        assertEquals(activity.getString(R.string.subscription_from_item) + " Ann", ((TextView) from).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_training_edit_activity_save);
        // Saving spends Ann's subscription: used becomes 1, and the attendance is Bob's, paid by
        // annSub.
        assertEquals(1, used(annSub));
        TrainingAthlete attendance = storedTraining(1, EVENING).getAthletes().iterator().next();
        assertEquals(bob.getId(), attendance.getAthleteId());
        assertEquals(annSub, attendance.getSubscriptionId());
    }

    @Test
    public void usedUpSubscriptionIsRefusedUntilAnotherIsGiven() throws Exception {
        Athlete ann = athlete("Ann", 1);
        // Four trainings with all four used, so Ann's available label is empty.
        long annSub = subscription(ann.getId(), 4, 4, FROM, TO);
        Athlete bea = athlete("Bea", 1);
        long beaSub = subscription(bea.getId(), 4, 0, FROM, TO);
        TrainingEditActivity activity = open(-1);
        waitForAthletes(activity, 2);
        assertEquals("", text(row(activity, "Ann"), R.id.labelTrainingAthleteAvailableTrainingsCount));

        // Cancel in the question leaves the athlete unchecked.
        row(activity, "Ann").performClick();
        // NEGATIVE starts nothing and leaves Ann unchecked with a total of 0.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(checked(activity, "Ann"));
        assertEquals("0", count(activity));

        // The shared subscription's owner used it up meanwhile: the chooser refuses.
        row(activity, "Ann").performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseSubscriptionActivity chooser = Robolectric.buildActivity(ChooseSubscriptionActivity.class, started).setup().get();
        ListView owners = chooser.findViewById(R.id.listViewSubscription);
        // Only Bea's subscription is offered, so the list holds one owner.
        waitFor(() -> owners.getAdapter() != null && owners.getAdapter().getCount() == 1);
        Subscription subscription = repository().fetchSubscriptionById(beaSub);
        // Bea's subscription is used up after the list was shown, so clicking it makes the chooser
        // finish with RESULT_CANCELED.
        subscription.setUsedTrainingsCount(4);
        repository().editSubscription(subscription);
        owners.performItemClick(owners.getAdapter().getView(0, null, owners), 0, bea.getId());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());

        // The cancel is forwarded; Ann stays unchecked and her own subscription keeps 4 used.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(checked(activity, "Ann"));
        assertEquals(4, used(annSub));
    }

    @Test
    public void athleteAddedFromTheMenuJoinsTheList() throws Exception {
        athlete("Ann", 1);
        TrainingEditActivity activity = open(-1);
        waitForAthletes(activity, 1);

        // The menu's add action starts AthleteEditActivity for result. Zed is saved there and,
        // after the result, is listed after Ann.
        shadowOf(activity).clickMenuItem(R.id.action_add_athlete);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        AthleteEditActivity editor = Robolectric.buildActivity(AthleteEditActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.textEditAthleteEditFullName)).setText("Zed");
        shadowOf(editor).clickMenuItem(R.id.menuSave);
        assertTrue(editor.isFinishing());

        Adapter before = list(activity).getAdapter();
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitForReload(activity, before);
        assertEquals(Arrays.asList("Ann", "Zed"), names(activity));
    }

    @Test
    public void leavingWithUnsavedChangesAsksWhetherToSave() throws Exception {
        athlete("Ann", 1);
        TrainingEditActivity unchanged = open(-1);
        waitForAthletes(unchanged, 1);
        // With nothing changed, home finishes without asking.
        shadowOf(unchanged).clickMenuItem(android.R.id.home);
        assertTrue(unchanged.isFinishing());

        TrainingEditActivity discarded = open(-1);
        waitForAthletes(discarded, 1);
        ((EditText) discarded.findViewById(R.id.editTextTrainingNote)).setText("Stretching");
        // A typed note counts as a change, so home shows the unsaved-changes dialog instead of
        // finishing.
        shadowOf(discarded).clickMenuItem(android.R.id.home);
        assertFalse(discarded.isFinishing());
        assertEquals(discarded.getString(R.string.alert_dialog_has_changes_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // NEGATIVE discards the note: the screen finishes and no training is stored on EVENING.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(discarded.isFinishing());
        assertEquals(0, trainingsOn(1, EVENING));

        TrainingEditActivity saved = open(-1);
        waitForAthletes(saved, 1);
        ((EditText) saved.findViewById(R.id.editTextTrainingNote)).setText("Stretching");
        shadowOf(saved).clickMenuItem(android.R.id.home);
        // POSITIVE saves before finishing, so the stored training holds the note.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved.isFinishing());
        assertEquals("Stretching", storedTraining(1, EVENING).getNote());
    }

    private static TrainingEditActivity open(long trainingId) {
        // The intent comes from the activity's own newIntent; EVENING here matches the value the
        // storedTraining and trainingsOn lookups use.
        Intent intent = TrainingEditActivity.newIntent(RuntimeEnvironment.getApplication(), trainingId, 1, EVENING);
        return Robolectric.buildActivity(TrainingEditActivity.class, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listViewTrainingAthletes);
    }

    private static void waitForAthletes(Activity activity, int count) throws Exception {
        // Polls until the adapter holds the expected number of athletes.
        waitFor(() -> list(activity).getAdapter().getCount() == count);
    }

    private static void waitForReload(Activity activity, Adapter before) throws Exception {
        // Adapter identity, not content, marks a reload; the list is expected to receive a new
        // adapter each time.
        waitFor(() -> list(activity).getAdapter() != before);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Athlete) adapter.getItem(i)).getFullName());
        }
        return names;
    }

    /**
     * Finds the athlete by exact full name and builds a fresh row from the adapter with no view to
     * recycle, so the row reflects the adapter's current state. Clicks on it reach only listeners
     * set in getView. An absent name fails with an AssertionError.
     */
    private static View row(Activity activity, String name) {
        ListView listView = list(activity);
        TrainingAthletesListAdapter adapter = (TrainingAthletesListAdapter) listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getFullName().equals(name)) {
                return adapter.getView(i, null, listView);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static boolean checked(Activity activity, String name) {
        // Reads the checkbox of a freshly built row.
        return ((CheckBox) row(activity, name).findViewById(R.id.checkBoxAthlete)).isChecked();
    }

    private static String count(Activity activity) {
        // The total of checked athletes as the screen shows it, e.g. "1".
        return ((TextView) activity.findViewById(R.id.textViewTrainingAthletesCount)).getText().toString();
    }

    private static void clickDialogButton(int which) {
        // Acts on the latest dialog shown, which must still be showing; idle() after the click
        // lets its effects run before the next assertion.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }
}
