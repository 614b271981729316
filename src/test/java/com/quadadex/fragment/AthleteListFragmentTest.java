package com.quadadex.fragment;

import static com.quadadex.activity.AthleteTestData.athlete;
import static com.quadadex.activity.AthleteTestData.group;
import static com.quadadex.activity.AthleteTestData.repo;
import static com.quadadex.activity.AthleteTestData.subscription;
import static com.quadadex.activity.AthleteTestData.training;
import static com.quadadex.activity.AthleteTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;
import com.quadadex.model.Subscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;
import ua.in.iua.coachjournal.util.DateHelper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AthleteListFragmentTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private AthleteListFragment openAthletes() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mActivity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_athletes));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AthleteListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView currentList(AthleteListFragment fragment) {
        for (android.support.v4.app.Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child.getUserVisibleHint()) {
                return child.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no current page");
    }

    private static TextView cell(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void listShowsTabsRowsColoursAndSearch() throws Exception {
        Group seniors = group("Seniors");
        Athlete anna = athlete("Anna", "555");
        Subscription sub = subscription(anna, 10, 50000);
        training(anna, sub);
        athlete("Boris", "");
        repo().addAthleteToGroup(anna.getId(), seniors);

        AthleteListFragment fragment = openAthletes();
        TabLayout tabs = fragment.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Seniors", tabs.getTabAt(1).getText().toString());

        final RecyclerView list = currentList(fragment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Anna", cell(list, 0, R.id.labelAthleteFullName).getText().toString());
        CharSequence annaCount = cell(list, 0, R.id.textViewAthleteTrainingsCount).getText();
        assertEquals("Trainings: 1, available: 9", annaCount.toString());
        assertEquals(mActivity.getResources().getColor(R.color.green_color) | 0xFF000000,
                ((Spanned) annaCount).getSpans(0, annaCount.length(), ForegroundColorSpan.class)[0].getForegroundColor() | 0xFF000000);
        assertEquals("Last training: " + DateHelper.stringFromDateForCell(new Date()),
                cell(list, 0, R.id.textViewAthleteLastTrainingDate).getText().toString());
        CharSequence borisCount = cell(list, 1, R.id.textViewAthleteTrainingsCount).getText();
        assertEquals("No trainings yet, no subscription", borisCount.toString());
        assertEquals(mActivity.getResources().getColor(R.color.red_color) | 0xFF000000,
                ((Spanned) borisCount).getSpans(0, borisCount.length(), ForegroundColorSpan.class)[0].getForegroundColor() | 0xFF000000);

        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_athlete_search).getActionView();
        search.setQuery("Bor", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Boris", cell(list, 0, R.id.labelAthleteFullName).getText().toString());
    }

    @Test
    public void groupTabListsOnlyItsAthletesAndEmptyListShowsEmptyView() throws Exception {
        group("Juniors");
        athlete("Anna", "555");
        AthleteListFragment fragment = openAthletes();
        TabLayout tabs = fragment.getView().findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RecyclerView list = currentList(fragment);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        View empty = ((View) list.getParent()).findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
