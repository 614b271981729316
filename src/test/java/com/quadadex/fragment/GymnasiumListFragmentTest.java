/*
 * Robolectric tests of the gymnasiums screen: listing, adding and renaming through the edit
 * dialog, opening a gymnasium's details and one of its trainings, and refusing to delete a
 * gymnasium that still has athletes or trainings. MainScreens starts the main activity, opens
 * screens and reaches list rows and their context menus. After each change the tests check the
 * list adapter, the session manager's gymnasiums and the spinner in the drawer header, so all
 * three have to stay in step.
 */
package com.quadadex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quadadex.activity.TrainingEditActivity;
import com.quadadex.coachjournal.R;
import com.quadadex.dialog.EditGymnasiumDialog;
import com.quadadex.model.Gymnasium;
import com.quadadex.model.Training;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.screen.gymnasiums.details.GymnasiumDetailsActivity;
import ua.in.iua.coachjournal.screen.main.MainActivity;
import ua.in.iua.coachjournal.screen.main.MainScreens;

@RunWith(RobolectricTestRunner.class)
public class GymnasiumListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * The add and edit flows show the dialog under different tags, which callers must pass exactly
     * as the app uses them. After the save click the looper is idled so the list and drawer update
     * before the caller asserts.
     */
    private static void enterInDialog(MainActivity main, String tag, String title) {
        EditGymnasiumDialog dialog = (EditGymnasiumDialog) main.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getView().findViewById(R.id.textEditGymnasiumTitle)).setText(title);
        dialog.getView().findViewById(R.id.buttonGymnasiumEditSave).performClick();
        idle();
    }

    private static void contextAction(MainActivity main, RecyclerView list, int position, int actionId) {
        // Builds the row's context menu and runs the item on it; the idle lets a refusal alert or
        // the list refresh appear first.
        MainScreens.contextMenu(main, MainScreens.row(list, position)).performIdentifierAction(actionId, 0);
        idle();
    }

    /**
     * The gymnasium spinner sits in the navigation header, and its item count follows the number
     * of gymnasiums.
     */
    private static Spinner drawerSpinner(MainActivity main) {
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        return navigationView.getHeaderView(0).findViewById(R.id.spinnerGymnasiums);
    }

    @Test
    public void gymnasiumsAreListedAddedRenamedAndOpened() throws Exception {
        MainActivity main = MainScreens.start();
        assertTrue(MainScreens.open(main, R.id.nav_gymnasiums) instanceof GymnasiumListFragment);
        RecyclerView list = main.findViewById(R.id.rvGymnasiums);
        // The app starts with a single gymnasium, and for that one the delete item in the context
        // menu is disabled.
        assertEquals(1, list.getAdapter().getItemCount());
        Menu menu = MainScreens.contextMenu(main, MainScreens.row(list, 0));
        assertFalse(menu.findItem(R.id.action_delete).isEnabled());

        main.findViewById(R.id.fab).performClick();
        idle();
        // The FAB opens the add dialog; after saving "Arena" the list has 2 rows, Arena is first
        // in the session manager's list and the drawer spinner also shows 2.
        enterInDialog(main, "AddGymnasiumDialog", "Arena");
        List<Gymnasium> gymnasiums = CJApplication.getInstance().getSessionManager().getGymnasiums();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Arena", gymnasiums.get(0).getTitle());
        assertEquals(2, drawerSpinner(main).getAdapter().getCount());

        contextAction(main, list, 0, R.id.action_edit);
        // Renaming row 0 through its context menu must reach the drawer spinner as well.
        enterInDialog(main, "editGymnasiumDialog", "Big arena");
        assertEquals("Big arena", ((Gymnasium) drawerSpinner(main).getAdapter().getItem(0)).getTitle());

        Gymnasium arena = CJApplication.getInstance().getSessionManager().getGymnasiums().get(0);
        Training training = MainScreens.training(arena.getId(), new Date(), 3);
        MainScreens.row(list, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GymnasiumDetailsActivity details = Robolectric.buildActivity(GymnasiumDetailsActivity.class, intent).setup().get();
        // The details window is laid out by hand so its tabs and list have sizes before they are
        // checked and clicked.
        MainScreens.layout(details.getWindow().getDecorView());
        idle();
        TabLayout tabs = details.findViewById(R.id.tabs);
        assertEquals(details.getString(R.string.gymnasium_details_tab_name_trainings).toUpperCase(),
                tabs.getTabAt(0).getText().toString());
        final ListView trainings = details.findViewById(android.R.id.list);
        // The trainings list fills in the background, so the test waits until its adapter exists
        // and holds the one training.
        waitFor(() -> trainings.getAdapter() != null && trainings.getAdapter().getCount() == 1);
        MainScreens.layout(trainings);
        // The list is laid out first so the item click reaches a real row, and the click must
        // start TrainingEditActivity for that training's id.
        shadowOf(trainings).performItemClick(0);
        Intent editor = shadowOf(details).getNextStartedActivity();
        assertEquals(TrainingEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(training.getId(), editor.getLongExtra("arg_training_id", 0));
    }

    /**
     * The identity check against previous makes each refusal show a new alert, so a leftover alert
     * from an earlier attempt cannot pass; with previous null any alert passes that check.
     */
    private static void assertRefused(MainActivity main, AlertDialog previous) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert != previous);
        assertEquals(main.getString(R.string.alert_dialog_non_empty_gymnasium_message),
                shadowOf(alert).getMessage().toString());
    }

    @Test
    public void deleteIsRefusedWhileTheGymnasiumHasAthletesOrTrainings() throws Exception {
        // With the starting gymnasium this makes 4 in total.
        for (String title : new String[]{"Arena", "Court", "Dome"}) {
            repository().addGymnasium(title);
        }
        MainActivity main = MainScreens.start();
        List<Gymnasium> gymnasiums = CJApplication.getInstance().getSessionManager().getGymnasiums();
        // The first gymnasium gets an athlete and the second a training, while the third stays
        // empty; rows 0 to 2 are expected to follow this same order.
        athlete("Ann", gymnasiums.get(0).getId());
        MainScreens.training(gymnasiums.get(1).getId(), new Date(), 0);
        MainScreens.open(main, R.id.nav_gymnasiums);
        RecyclerView list = main.findViewById(R.id.rvGymnasiums);

        contextAction(main, list, 0, R.id.action_delete);
        assertRefused(main, null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        contextAction(main, list, 1, R.id.action_delete);
        assertRefused(main, first);
        // Both refused deletes leave all 4 rows.
        assertEquals(4, list.getAdapter().getItemCount());

        // The empty third gymnasium is deleted, which drops the list and the drawer spinner to 3
        // and removes it from the session manager.
        contextAction(main, list, 2, R.id.action_delete);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, drawerSpinner(main).getAdapter().getCount());
        assertNull(CJApplication.getInstance().getSessionManager().getGymnasiumById(gymnasiums.get(2).getId()));
    }
}
