/*
 * Tests the SMS broadcast screen end to end and in parts. Athletes are stored in the repository,
 * the screen is reached from the athletes menu or its own intent, and its rows and the sms: intent
 * that Send starts are read back. One test works on the selection model alone, and another on a
 * presenter whose load never reports. The open helper fills mActivity and mList, and box and send
 * depend on it having run.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quadadex.activity.AthleteTestData;
import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {
    private SMSActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * A negative id stores the athlete in the repository. Any other id only builds it in memory,
     * for the model test that needs no database.
     */
    private static Athlete athlete(long id, String name, String phone, long gymnasiumId) {
        Athlete athlete = new Athlete(id);
        athlete.setFullName(name);
        athlete.setPhoneNumber(phone);
        athlete.setGymnasiumId(gymnasiumId);
        if (id < 0) {
            repository().addAthlete(athlete);
        }
        return athlete;
    }

    /** Starts the SMS screen with the intent and waits for its list of athletes. */
    private List<String> open(Intent intent) throws Exception {
        mActivity = Robolectric.buildActivity(SMSActivity.class, intent).setup().get();
        mList = mActivity.findViewById(R.id.listViewAthletes);
        // The list gets its adapter only once the background load finishes, and populateItems then
        // creates the child views that getChildAt reads.
        waitFor(() -> mList.getAdapter() != null);
        shadowOf(mList).populateItems();
        // Emptying the started-activity queue here means send only ever sees the intent its own
        // click started.
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
            // what the screens before started is not this screen's doing
        }
        // Each row reads as "name phone", e.g. "Anna 111".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            rows.add(((TextView) mList.getChildAt(i).findViewById(R.id.labelAthleteFullName)).getText()
                    + " " + ((TextView) mList.getChildAt(i).findViewById(R.id.labelAthletePhoneNumber)).getText());
        }
        return rows;
    }

    private CheckBox box(int row) {
        return mList.getChildAt(row).findViewById(R.id.checkBoxAthlete);
    }

    /** Presses Send and gives the sms: address it starts, or null when it starts nothing. */
    private String send() {
        // Send either starts an ACTION_VIEW intent whose data lists the phones, or starts nothing
        // and shows a toast.
        shadowOf(mActivity).clickMenuItem(R.id.action_call_sms_intent);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void athletesMenuOpensSmsScreenThatSendsToSelectedPhones() throws Exception {
        athlete(-1, "Boris", "222", 1);
        athlete(-1, "Anna", "111", 1);
        // Carl has no phone and Dora is in another gymnasium, so the list expected below holds
        // only Anna and Boris, ordered by name.
        athlete(-1, "Carl", "", 1);
        repository().addGymnasium("Other");
        athlete(-1, "Dora", "444", repository().getGymnasiums().get(1).getId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_athletes));
        idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_sms, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (!SMSActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }

        assertEquals(Arrays.asList("Anna 111", "Boris 222"), open(intent));
        // With nothing selected no intent is started; the toast is the only result.
        assertNull(send());
        assertEquals(mActivity.getString(R.string.should_select_athlete), ShadowToast.getTextOfLatestToast());

        // Clicking the row checks its box just as clicking box(1) does. The phones come out in
        // list order, each followed by ';', giving "sms:111;222;".
        mList.getChildAt(0).performClick();
        box(1).performClick();
        assertTrue(box(0).isChecked());
        assertEquals("sms:111;222;", send());

        box(0).performClick();
        assertEquals("sms:222;", send());

        // Select all works as a toggle. With only Boris checked, the first press selects everyone,
        // and the second clears everyone, so Send starts nothing.
        shadowOf(mActivity).clickMenuItem(R.id.action_select_all);
        assertEquals("sms:111;222;", send());
        shadowOf(mActivity).clickMenuItem(R.id.action_select_all);
        assertNull(send());
    }

    @Test
    public void groupScreenListsOnlyThatGroupsAthletesWithPhones() throws Exception {
        Athlete anna = athlete(-1, "Anna", "111", 1);
        athlete(-1, "Boris", "222", 1);
        Athlete carl = athlete(-1, "Carl", "", 1);
        Group group = AthleteTestData.group("Juniors");
        // Boris is not in the group and Carl has no phone, so only Anna remains for the gymnasium
        // 1 and group intent.
        repository().addAthleteToGroup(anna.getId(), group);
        repository().addAthleteToGroup(carl.getId(), group);

        assertEquals(Arrays.asList("Anna 111"),
                open(SMSActivity.newIntent(RuntimeEnvironment.getApplication(), 1, group.getId())));
    }

    @Test
    public void selectAllTogglesAndPhonesComeFromSelectedAthletesInListOrder() {
        SMSAthleteModelImpl model = new SMSAthleteModelImpl();
        model.setDataSource(Arrays.asList(athlete(1, "A", "111", 1), athlete(2, "B", "222", 1),
                athlete(3, "C", "333", 1)));

        // Id 42 is not in the data source and is ignored. Phones follow list order, so selecting 3
        // and then 1 gives 111 and 333.
        model.selectAthlete(3);
        model.selectAthlete(42);
        model.selectAthlete(1);
        assertEquals(Arrays.asList("111", "333"), model.getSelectedAthletesPhones());

        // Deselecting an id that was never there does not throw and leaves the selection
        // unchanged.
        model.deSelectAthlete(42);
        model.selectAll();
        assertEquals(Arrays.asList("111", "222", "333"), model.getSelectedAthletesPhones());
        model.selectAll();
        assertTrue(model.getSelectedAthletesPhones().isEmpty());
        assertFalse(model.isSelected(1));
    }

    /** A presenter on the screen whose load never reports, as when the query has not finished. */
    private static SMSActivityPresenterImpl unloaded() {
        // Both lambdas drop what they receive, so the load never runs or reports. The activity is
        // only built, not set up, which gives the presenter a view without running its lifecycle.
        SMSActivityPresenterImpl presenter = new SMSActivityPresenterImpl(1, -1, runnable -> { }, interactor -> { });
        presenter.onViewAttached(Robolectric.buildActivity(SMSActivity.class).get());
        return presenter;
    }

    @Test
    public void sendAndSelectAllBeforeTheAthletesLoadSelectNobody() {
        assertTrue(unloaded().getSelectedAthletes().isEmpty());
        SMSActivityPresenterImpl presenter = unloaded();
        // Select all before loading has no athletes to select, so the selection stays empty.
        presenter.selectAll();
        assertTrue(presenter.getSelectedAthletes().isEmpty());
    }
}
