package ua.in.iua.coachjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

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
import ua.in.iua.coachjournal.screen.whats_new.WhatIsNewActivity;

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
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(fragment);
        assertEquals(TrainingListFragment.class, fragment.getClass());
        assertEquals("Gym", CJApplication.getInstance().getSessionManager().getCurrentGymnasium().getTitle());
    }

    @Test
    public void firstStartOpensWhatIsNewWithTheEntriesOfTheAsset() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatIsNewActivity.class.getName(), started.getComponent().getClassName());

        WhatIsNewActivity whatIsNew = Robolectric.buildActivity(WhatIsNewActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) whatIsNew.findViewById(R.id.rvWhatIsNew);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
