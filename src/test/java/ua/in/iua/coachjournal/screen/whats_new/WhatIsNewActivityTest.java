/*
 * Checks that the first start of MainActivity opens the what's-new screen, which lists its entries
 * and saves the version it showed. A second start opens nothing, while the settings button still
 * opens it. Singletons are reset first, so each run begins as a first start.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.preferences.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;
import ua.in.iua.coachjournal.screen.main.MainScreens;

@RunWith(RobolectricTestRunner.class)
public class WhatIsNewActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void opensOnFirstStartListsTheEntriesAndIsNotShownAgain() throws Exception {
        MainActivity main = MainScreens.start();
        // The first start sends the user straight to the what's-new screen; that intent is the
        // first one queued.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatIsNewActivity.class.getName(), intent.getComponent().getClassName());

        WhatIsNewActivity whatIsNew = Robolectric.buildActivity(WhatIsNewActivity.class, intent).setup().get();
        final RecyclerView list = whatIsNew.findViewById(R.id.rvWhatIsNew);
        // The entries load in the background, so the test waits for the adapter before counting
        // three of them.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // Laying the list out creates the view holder that row reads the first entry from.
        View first = MainScreens.row(list, 0);
        assertEquals("1.28", ((TextView) first.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("2018-10-01", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());
        // The first entry's description holds three newline-separated lines.
        assertEquals(3, ((TextView) first.findViewById(R.id.tvDescription)).getText().toString().split("\n").length);
        // Opening the screen saves version 28, and that saved value keeps the next start below
        // from opening it again.
        assertEquals(28, PreferencesManager.getInstance(whatIsNew).version());

        MainActivity next = MainScreens.start();
        assertNull(shadowOf(next).getNextStartedActivity());

        MainScreens.open(next, R.id.nav_settings);
        // Settings offers the button that reopens the screen whenever the user asks.
        next.findViewById(R.id.btnWhatIsNew).performClick();
        assertEquals(WhatIsNewActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
