/*
 * Drives the groups screen from end to end. A group is created through the floating button and
 * editor, edited with a tap, then edited and deleted from the context menu, and each step is
 * checked in the list and in the stored membership. openEditor picks up the intent MainActivity
 * started, builds the editor from it and waits for the title to report two athletes. A second test
 * counts BaseFragment.onAttached calls while SDK_INT is set below 23.
 */
package ua.in.iua.coachjournal.screen.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BaseView;
import ua.in.iua.coachjournal.screen.group.edit.GroupEditActivity;
import ua.in.iua.coachjournal.screen.main.MainActivity;
import ua.in.iua.coachjournal.screen.main.MainScreens;

@RunWith(RobolectricTestRunner.class)
public class GroupListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private static GroupEditActivity openEditor(MainActivity main) throws Exception {
        // The editor is not started by Robolectric on its own. The intent is taken from the shadow
        // and built here, so its extras are exactly what the list sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupEditActivity.class.getName(), intent.getComponent().getClassName());
        final GroupEditActivity edit = Robolectric.buildActivity(GroupEditActivity.class, intent).setup().get();
        // "/2)" in the title means both athletes have loaded. The title shows selected and total
        // counts, such as "(1/2)".
        waitFor(() -> edit.getTitle().toString().contains("/2)"));
        return edit;
    }

    private static List<Long> memberIds(long groupId) {
        List<Long> ids = new ArrayList<>();
        for (Athlete athlete : repository().fetchAllAthletesForGroup(groupId)) {
            ids.add(athlete.getId());
        }
        return ids;
    }

    @Test
    public void groupIsAddedEditedAndDeletedFromTheGroupsScreen() throws Exception {
        MainActivity main = MainScreens.start();
        Athlete ann = athlete("Ann", 1);
        Athlete bob = athlete("Bob", 1);
        MainScreens.open(main, R.id.nav_groups);
        RecyclerView groups = main.findViewById(R.id.rvGroups);
        // With no groups, the empty hint is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());

        main.findViewById(R.id.fab).performClick();
        GroupEditActivity edit = openEditor(main);
        // Saving with an empty name sets the layout error and must not close the editor.
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        TextInputLayout nameLayout = edit.findViewById(R.id.textInputLayoutFullName);
        assertEquals(edit.getString(R.string.dialog_empty_name), nameLayout.getError().toString());
        RecyclerView athletes = edit.findViewById(R.id.rvAthletes);
        // Row 0 is Ann, as the membership check below confirms. Checking her moves the title to
        // "(1/2)".
        MainScreens.row(athletes, 0).performClick();
        assertTrue(edit.getTitle().toString().endsWith("(1/2)"));
        ((EditText) edit.findViewById(R.id.editTextFullName)).setText("Seniors");
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        // A valid save finishes the editor. idle() lets the list reload before its rows are read.
        assertTrue(edit.isFinishing());
        idle();

        View row = MainScreens.row(groups, 0);
        assertEquals("Seniors", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.textViewAthletesCount)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tvEmpty).getVisibility());
        // The id is taken from the adapter, so later lookups use the stored group.
        long groupId = ((GroupsAdapter) groups.getAdapter()).getGroupList().get(0).getId();
        assertEquals(1, memberIds(groupId).size());
        assertEquals(ann.getId(), (long) memberIds(groupId).get(0));

        // Tap edits: Ann is unchecked and Bob checked.
        row.performClick();
        edit = openEditor(main);
        assertTrue(edit.getTitle().toString().endsWith("(1/2)"));
        athletes = edit.findViewById(R.id.rvAthletes);
        MainScreens.row(athletes, 0).performClick();
        MainScreens.row(athletes, 1).performClick();
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        idle();
        assertEquals(1, memberIds(groupId).size());
        assertEquals(bob.getId(), (long) memberIds(groupId).get(0));

        // The context menu edits the long-pressed group too, and deletes it with its links.
        MainScreens.contextMenu(main, MainScreens.row(groups, 0)).performIdentifierAction(R.id.action_edit, 0);
        // Only the started intent's "_id" extra is checked. That editor is never built.
        assertEquals(groupId, shadowOf(main).getNextStartedActivity().getLongExtra("_id", 0));
        // Deleting must also remove the membership links, which memberIds shows.
        MainScreens.contextMenu(main, MainScreens.row(groups, 0)).performIdentifierAction(R.id.action_delete, 0);
        idle();
        assertEquals(0, groups.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
        assertTrue(memberIds(groupId).isEmpty());
    }

    /**
     * Counts onAttached calls, so the test can tell a single call from a missed or doubled one.
     */
    public static class CountingFragment extends BaseFragment {
        int mAttached;

        @Override
        protected void onAttached(BaseView view) {
            mAttached++;
        }
    }

    @Test
    public void fragmentIsAttachedOnceBelowApi23() {
        MainActivity main = MainScreens.start();
        CountingFragment fragment = new CountingFragment();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a final static field, so reflection is used to fake API 22. The finally block
        // restores it, so later code sees the real value even if the commit throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // commitNow attaches the fragment synchronously, so the count is final when the assert
            // runs.
            main.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(1, fragment.mAttached);
    }
}
