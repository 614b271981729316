/*
 * Robolectric tests of app start. Built over a fresh repository, MainActivity shows the trainings
 * list in its container with the gymnasium titled Gym as current. A SessionManager over a
 * repository with no gymnasium has no current one.
 */
package ua.in.iua.coachjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import android.support.v4.app.Fragment;

import com.quadadex.fragment.TrainingListFragment;

import com.quadadex.coachjournal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ua.in.iua.coachjournal.screen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void mainActivityShowsTrainingsOfFirstGymnasium() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling runs the fragment transaction posted during setup, so the container is filled
        // before it is checked.
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(fragment);
        assertEquals(TrainingListFragment.class, fragment.getClass());
        assertEquals("Gym", CJApplication.getInstance().getSessionManager().getCurrentGymnasium().getTitle());
    }

    @Test
    public void sessionManagerStartsWithNoGymnasiumYet() {
        // Removes the repository's first gymnasium, so the new SessionManager below finds none to
        // pick.
        repository().removeGymnasium(repository().getGymnasiums().get(0));
        assertNull(new SessionManager(repository()).getCurrentGymnasium());
    }
}
