/*
 * Checks that the group editor saves membership as a diff for the edited group only, that an
 * unsaved name and selection survive the activity being stopped and restarted, and that a row
 * click arriving right after the list is reset changes nothing. group() creates a group and links
 * members through the repository. members() reads them back as a set, so list order does not
 * affect the compares.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quadadex.activity.AthleteTestData;
import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.screen.main.MainScreens;

@RunWith(RobolectricTestRunner.class)
public class GroupMembershipTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private static Group group(String name, Athlete... members) {
        Group group = AthleteTestData.group(name);
        for (Athlete athlete : members) {
            repository().addAthleteToGroup(athlete.getId(), group);
        }
        return group;
    }

    private static Set<Long> members(Group group) {
        Set<Long> ids = new HashSet<>();
        for (Athlete athlete : repository().fetchAllAthletesForGroup(group.getId())) {
            ids.add(athlete.getId());
        }
        return ids;
    }

    @Test
    public void savingAddsCheckedAndRemovesUncheckedMembersOfThatGroupOnly() throws Exception {
        Athlete ann = athlete("Ann", 1);
        Athlete bob = athlete("Bob", 1);
        Athlete cid = athlete("Cid", 1);
        Group seniors = group("Seniors", ann, bob);
        Group juniors = group("Juniors", ann);

        final GroupEditActivity edit = Robolectric.buildActivity(GroupEditActivity.class,
                GroupEditActivity.newIntent(RuntimeEnvironment.getApplication(), seniors.getId(), 1)).setup().get();
        // "(2/3)" means Ann and Bob have loaded as checked, out of three athletes.
        waitFor(() -> edit.getTitle().toString().endsWith("(2/3)"));
        RecyclerView athletes = edit.findViewById(R.id.rvAthletes);
        // Row 0 (Ann) is unchecked and row 2 (Cid) checked, leaving Seniors as Bob and Cid.
        MainScreens.row(athletes, 0).performClick();
        MainScreens.row(athletes, 2).performClick();
        shadowOf(edit).clickMenuItem(R.id.menuSave);

        assertEquals(new HashSet<>(Arrays.asList(bob.getId(), cid.getId())), members(seniors));
        // Ann's Juniors link is untouched, so the save changed only the edited group's rows.
        assertEquals(new HashSet<>(Arrays.asList(ann.getId())), members(juniors));
        // The session manager's list must reflect the save. Juniors comes first with 1 member, and
        // Seniors follows with 2.
        List<Group> groups = CJApplication.getInstance().getSessionManager().getGroupsForGymnasium(1);
        assertEquals("Juniors", groups.get(0).getFullName());
        assertEquals(1L, (long) groups.get(0).getAthletesCount());
        assertEquals(2L, (long) groups.get(1).getAthletesCount());
    }

    /**
     * Returns the controller rather than the activity, so a test can drive lifecycle steps on it.
     */
    private static ActivityController<GroupEditActivity> edit(Group group, String title) throws Exception {
        final ActivityController<GroupEditActivity> controller = Robolectric.buildActivity(GroupEditActivity.class,
                GroupEditActivity.newIntent(RuntimeEnvironment.getApplication(), group.getId(), 1)).setup();
        waitFor(() -> controller.get().getTitle().toString().endsWith(title));
        return controller;
    }

    @Test
    public void unsavedNameAndSelectionSurviveLeavingTheScreenAndComingBack() throws Exception {
        Athlete ann = athlete("Ann", 1);
        Athlete bob = athlete("Bob", 1);
        Group seniors = group("Seniors", ann);
        ActivityController<GroupEditActivity> controller = edit(seniors, "(1/2)");
        GroupEditActivity edit = controller.get();
        MainScreens.row(edit.findViewById(R.id.rvAthletes), 1).performClick();
        ((EditText) edit.findViewById(R.id.editTextFullName)).setText("Masters");

        // Stops and restarts without destroying the activity. The editor's reload on return must
        // not wipe the checked row or the typed name.
        controller.pause().stop().restart().start().resume();
        // Waits for the latest dialog to close before saving, so the save acts on the restored
        // state.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(edit).clickMenuItem(R.id.menuSave);

        // Ann was already a member and Bob was checked before leaving. Both must be saved along
        // with the new name.
        assertEquals(new HashSet<>(Arrays.asList(ann.getId(), bob.getId())), members(seniors));
        assertEquals("Masters", repository().fetchGroupById(seniors.getId()).getFullName());
    }

    @Test
    public void rowTappedRightAfterTheListIsResetIsIgnored() throws Exception {
        Athlete ann = athlete("Ann", 1);
        Group seniors = group("Seniors", ann);
        RecyclerView athletes = edit(seniors, "(1/1)").get().findViewById(R.id.rvAthletes);
        // The row view is taken before the reset, so the click below lands on a view bound before
        // it.
        View row = MainScreens.row(athletes, 0);
        GroupAthleteListAdapter adapter = (GroupAthleteListAdapter) athletes.getAdapter();

        // Resets with the same athletes and Ann selected. A click that went through would uncheck
        // her, so an unchanged {Ann} shows the click was ignored.
        adapter.setAthletes(adapter.getAthletes(), Arrays.asList(ann));
        row.performClick();
        assertEquals(new HashSet<>(Arrays.asList(ann.getId())), adapter.getSelectedAthletes());
    }
}
