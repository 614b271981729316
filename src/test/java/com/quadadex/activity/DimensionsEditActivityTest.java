package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.athlete;
import static com.quadadex.activity.AthleteTestData.contextItem;
import static com.quadadex.activity.AthleteTestData.openDetails;
import static com.quadadex.activity.AthleteTestData.page;
import static com.quadadex.activity.AthleteTestData.repo;
import static com.quadadex.activity.AthleteTestData.subscription;
import static com.quadadex.activity.AthleteTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.CursorAdapter;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.AthleteDimensionsFragment;
import com.quadadex.model.Athlete;
import com.quadadex.model.AthleteDimensions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class DimensionsEditActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private static ListView dimensions(AthleteDetailsActivity details, final int count) throws Exception {
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = page(details, AthleteDimensionsFragment.class).getView().findViewById(R.id.listDimensions);
        waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null && list.getCount() == count);
        return list;
    }

    private static void saveWithHeight(Intent intent, String height) {
        DimensionsEditActivity edit = Robolectric.buildActivity(DimensionsEditActivity.class, intent).setup().get();
        assertEquals(DateHelper.stringFromDateForCell(new Date()),
                ((EditText) edit.findViewById(R.id.textViewDimensionsDateTime)).getText().toString());
        ((EditText) edit.findViewById(R.id.textEditDimensionsEditHeight)).setText(height);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
    }

    @Test
    public void dimensionsAreDeletedAddedAndEdited() throws Exception {
        Athlete anna = athlete("Anna", "555");
        subscription(anna, 5, 0);
        AthleteDimensions stored = new AthleteDimensions(-1);
        stored.setAthleteId(anna.getId());
        stored.setDateTime(new Date());
        repo().addAthleteDimensions(stored);
        // reached through the subscriptions tab, whose fragment stays next to this one
        AthleteDetailsActivity details = openDetails(anna, 2);
        ListView list = dimensions(details, 1);
        details.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.action_delete, 0));
        list = dimensions(details, 0);
        Cursor subscriptions = repo().fetchAllSubscriptionsByAthleteId(anna.getId());
        assertEquals(1, subscriptions.getCount());
        subscriptions.close();

        page(details, AthleteDimensionsFragment.class).getView().findViewById(R.id.fab).performClick();
        Intent add = shadowOf(details).getNextStartedActivityForResult().intent;
        saveWithHeight(add, "170.5");
        shadowOf(details).receiveResult(add, Activity.RESULT_OK, null);
        list = dimensions(details, 1);
        assertEquals(170.5f, ((AthleteDimensions) list.getAdapter().getItem(0)).getHeight(), 0f);

        details.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.action_edit, 0));
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        saveWithHeight(edit, "171");
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, null);
        list = dimensions(details, 1);
        assertEquals(171f, ((AthleteDimensions) list.getAdapter().getItem(0)).getHeight(), 0f);
    }
}
