/*
 * Robolectric tests of the athletes list screen: the "All" tab followed by one tab per group, row
 * texts and count colours, search filtering, deleting an athlete from a group tab through the
 * long-press menu, and the FAB after the current gymnasium changes. Athletes, groups,
 * subscriptions and trainings are stored first, then openAthletes shows the screen and
 * currentList, row and selectTab reach its views. List updates that run in the background are
 * awaited with waitFor before the list is read.
 */
package com.quadadex.fragment;

import static com.quadadex.activity.AthleteTestData.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.text;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class AthleteListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Takes the first ForegroundColorSpan of the trainings-count text and throws if there is none.
     * Both this value and the expected resource colour are ORed with 0xFF000000 so that only the
     * RGB bytes are compared, e.g. 0x0000FF00 and 0xFF00FF00 both become 0xFF00FF00.
     */
    private static int colour(View row) {
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.textViewAthleteTrainingsCount)).getText();
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor() | 0xFF000000;
    }

    @Test
    public void listShowsTabsRowsColoursAndSearch() throws Exception {
        // Anna has a phone, a subscription of 10 and one training against it; Boris has no phone,
        // no trainings and no subscription, and only Anna joins Seniors.
        Athlete anna = athlete("Anna", "555");
        training(anna, subscription(anna, 10, 50000));
        athlete("Boris", "");
        repository().addAthleteToGroup(anna.getId(), group("Seniors"));

        AthleteListFragment fragment = openAthletes();
        TabLayout tabs = fragment.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Seniors", tabs.getTabAt(1).getText().toString());

        RecyclerView list = currentList(fragment);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Anna", text(row(list, 0), R.id.labelAthleteFullName));
        // One training used out of a subscription of 10 leaves "available: 9"; the last training
        // date is today because the training helper stores it at the current time.
        assertEquals("Trainings: 1, available: 9", text(row(list, 0), R.id.textViewAthleteTrainingsCount));
        assertEquals("Last training: " + DateHelper.stringFromDateForCell(new Date()),
                text(row(list, 0), R.id.textViewAthleteLastTrainingDate));
        assertEquals("No trainings yet, no subscription", text(row(list, 1), R.id.textViewAthleteTrainingsCount));
        // Anna, with trainings left, is shown in green, and Boris, with no subscription, in red.
        assertEquals(fragment.getResources().getColor(R.color.green_color) | 0xFF000000, colour(row(list, 0)));
        assertEquals(fragment.getResources().getColor(R.color.red_color) | 0xFF000000, colour(row(list, 1)));

        Toolbar toolbar = fragment.getActivity().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_athlete_search).getActionView()).setQuery("Bor", false);
        waitFor(() -> currentList(fragment).getAdapter().getItemCount() == 1);
        assertEquals("Boris", text(row(currentList(fragment), 0), R.id.labelAthleteFullName));
    }

    @Test
    public void groupTabListsItsAthletesDeletesTheLongPressedOneFromItsGroupsAndShowsEmptyView() throws Exception {
        athlete("Anna", "555");
        Athlete boris = athlete("Boris", "");
        // Boris joins Seniors and is then edited, and the count check confirms the edit keeps his
        // group membership.
        repository().addAthleteToGroup(boris.getId(), group("Seniors"));
        boris.setPhoneNumber("777");
        repository().editAthlete(boris);
        assertEquals(Long.valueOf(1), repository().getAllGroupsUnwrapped(GYM).get(0).getAthletesCount());
        AthleteListFragment fragment = openAthletes();
        currentList(fragment);
        // Tab 1 is the Seniors group, so its list holds only Boris.
        selectTab(fragment.getView(), 1);
        RecyclerView list = currentList(fragment);
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).performLongClick();
        // The long press opens the context menu and delete is sent through the activity. Boris is
        // removed from storage altogether, leaving only Anna, and the group count drops to 0 both
        // in the repository and in the session manager's cached groups.
        fragment.getActivity().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.action_delete));
        assertEquals(1, stored().size());
        assertEquals("Anna", stored().get(0).getFullName());
        assertEquals(Long.valueOf(0), repository().getAllGroupsUnwrapped(GYM).get(0).getAthletesCount());
        assertEquals(Long.valueOf(0),
                CJApplication.getInstance().getSessionManager().getGroupsForGymnasium(GYM).get(0).getAthletesCount());
        // The list reloads in the background, and once it is empty the empty view beside it must
        // be visible.
        waitFor(() -> currentList(fragment).getAdapter().getItemCount() == 0);
        View empty = ((View) currentList(fragment).getParent()).findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void newAthleteAfterAGymnasiumSwitchGetsNoGroupOfTheOldGymnasium() throws Exception {
        group("Seniors");
        repository().addGymnasium("Second");
        AthleteListFragment fragment = openAthletes();
        // The Seniors tab of the first gymnasium is selected before switching to gymnasium 2,
        // which has no groups.
        selectTab(fragment.getView(), 1);
        SessionManager session = CJApplication.getInstance().getSessionManager();
        session.setCurrentGymnasium(session.getGymnasiumById(2));
        idle();
        fragment.onFABPressed();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        // The default of -1 makes a missing extra fail too; the FAB must pass group id 0, not the
        // Seniors id from the earlier gymnasium.
        assertEquals(0, intent.getLongExtra("arg_group_id", -1));
    }
}
