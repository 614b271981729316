/*
 * Checks that choosing a gymnasium in the drawer header spinner makes it the current gymnasium and
 * saves it, and that the groups list and drawer counters then show only its data. It also checks
 * the header's birthday line. Data goes into the shared repository before or after MainActivity
 * starts, and each check lays out and idles the screen so background reloads finish. The
 * singletons are reset before each test, so counts start from the default gymnasium.
 */
package ua.in.iua.coachjournal.screen.main;

import static org.junit.Assert.assertEquals;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;
import com.quadadex.model.Gymnasium;
import com.quadadex.preferences.PreferencesManager;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Reads the number shown beside a drawer entry, which is the menu item's action view cast to
     * TextView.
     */
    private static String counter(NavigationView navigationView, int navId) {
        return ((TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(navId))).getText().toString();
    }

    /**
     * The decor view is laid out first so the drawer has a size. It is opened without animation,
     * and idle lets the reload that opening starts finish before the header is read.
     */
    private static void openDrawer(MainActivity main) {
        MainScreens.layout(main.getWindow().getDecorView());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
    }

    @Test
    public void spinnerSwitchesGymnasiumAndDrawerShowsItsCounters() throws Exception {
        CoachJournalRepository repository = repository();
        // The gymnasium is added before the activity starts so the session manager's list holds
        // it; index 1 is used because the default "Gym" is first, as asserted below.
        repository.addGymnasium("Zoo");
        MainActivity main = MainScreens.start();
        Gymnasium zoo = CJApplication.getInstance().getSessionManager().getGymnasiums().get(1);
        assertEquals("Zoo", zoo.getTitle());
        Group group = new Group(-1);
        group.setGymnasiumId(zoo.getId());
        group.setFullName("Juniors");
        repository.addGroup(group);
        Calendar now = Calendar.getInstance();
        // 40 days is 3,456,000,000 ms, which is larger than Integer.MAX_VALUE (2,147,483,647), so
        // the 40L keeps the product in long arithmetic.
        Date fortyDaysAgo = new Date(now.getTimeInMillis() - 40L * 24 * 60 * 60 * 1000);
        // Only the two trainings dated now in Zoo should count ("2" below); the forty-day-old one
        // and the one in gymnasium 1 must not.
        MainScreens.training(zoo.getId(), now.getTime(), 1);
        MainScreens.training(zoo.getId(), now.getTime(), 1);
        MainScreens.training(zoo.getId(), fortyDaysAgo, 1);
        MainScreens.training(1, now.getTime(), 1);
        for (String name : new String[]{"Ann", "Bob", "Cid"}) {
            athlete(name, zoo.getId());
        }
        // Three athletes are in Zoo and one is elsewhere, giving the "3" athlete count after
        // switching.
        athlete("Dan", 1);
        MainScreens.open(main, R.id.nav_groups);
        RecyclerView groups = main.findViewById(R.id.rvGroups);
        // The groups list is empty while gymnasium 1 is current, because Juniors belongs to Zoo.
        assertEquals(0, groups.getAdapter().getItemCount());

        NavigationView navigationView = main.findViewById(R.id.nav_view);
        Spinner spinner = navigationView.getHeaderView(0).findViewById(R.id.spinnerGymnasiums);
        assertEquals("Gym", ((Gymnasium) spinner.getSelectedItem()).getTitle());
        spinner.setSelection(1);
        // The layout pass and idle let the spinner's selection reach its listener and the reloads
        // it starts complete.
        MainScreens.layout(main.getWindow().getDecorView());
        idle();
        assertEquals(zoo.getId(), PreferencesManager.getInstance(main).selectedGymnasium());
        assertEquals(zoo.getId(), CJApplication.getInstance().getSessionManager().getCurrentGymnasium().getId());
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("2", counter(navigationView, R.id.nav_trainings));
        assertEquals("3", counter(navigationView, R.id.nav_athletes));
        // A fresh activity reads the saved choice, so its spinner opens on Zoo.
        Spinner restarted = ((NavigationView) MainScreens.start().findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.spinnerGymnasiums);
        assertEquals("Zoo", ((Gymnasium) restarted.getSelectedItem()).getTitle());

        // The birthday line shows only for a birthday today, not on the same day of another month.
        TextView birthday = navigationView.getHeaderView(0).findViewById(R.id.tvBirthday);
        Athlete later = athlete("Eve", zoo.getId());
        later.setBirthdayDay(now.get(Calendar.DAY_OF_MONTH));
        // Same day, next month, wrapping from month 11 to 0 in December, so the birthday must not
        // count as today.
        later.setBirthdayMonth((now.get(Calendar.MONTH) + 1) % 12);
        repository.editAthlete(later);
        openDrawer(main);
        assertEquals(View.GONE, birthday.getVisibility());
        // The count rises to 4 because Eve is in Zoo, while her birthday is still hidden.
        assertEquals("4", counter(navigationView, R.id.nav_athletes));
        // Fay is in gymnasium 1, not the current Zoo, yet the birthday line below counts her.
        Athlete today = athlete("Fay", 1);
        today.setBirthdayDay(now.get(Calendar.DAY_OF_MONTH));
        today.setBirthdayMonth(now.get(Calendar.MONTH));
        repository.editAthlete(today);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        openDrawer(main);
        assertEquals(View.VISIBLE, birthday.getVisibility());
        assertEquals(main.getString(R.string.birthday_today, 1L), birthday.getText().toString());
    }
}
