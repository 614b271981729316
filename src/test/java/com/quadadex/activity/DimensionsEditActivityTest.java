/*
 * Covers deleting, adding and editing an athlete's body dimensions from the dimensions tab of the
 * details screen. The test seeds one dimensions row and one subscription, then opens the details
 * screen. It reaches the list through dimensions(), which waits until the cursor-backed list shows
 * the expected row count. Adding and editing both start DimensionsEditActivity for result.
 * saveHeight replays that intent, saves a height, returns RESULT_OK to the details screen and
 * reads the first row back. The subscription count confirms that deleting a dimensions row leaves
 * the athlete's subscription in place.
 */
package com.quadadex.activity;

import static com.quadadex.activity.AthleteTestData.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.text;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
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

import java.util.Date;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class DimensionsEditActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** The dimensions tab once it shows the given number of rows. */
    private static ListView dimensions(AthleteDetailsActivity details, final int count) throws Exception {
        // Tab 3 is the dimensions tab. A CursorAdapter reports 0 rows while its cursor is null, so
        // waiting for count 0 alone could pass before the load; the cursor check prevents that.
        selectTab(details.getWindow().getDecorView(), 3);
        final ListView list = page(details, AthleteDimensionsFragment.class).getView().findViewById(R.id.listDimensions);
        waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null && list.getCount() == count);
        return list;
    }

    private static float saveHeight(AthleteDetailsActivity details, Intent intent, String height) throws Exception {
        // The editor must first show today's date in the cell format; the typed height is then
        // saved.
        DimensionsEditActivity edit = Robolectric.buildActivity(DimensionsEditActivity.class, intent).setup().get();
        assertEquals(DateHelper.stringFromDateForCell(new Date()), text(edit.getWindow().getDecorView(), R.id.textViewDimensionsDateTime));
        ((EditText) edit.findViewById(R.id.textEditDimensionsEditHeight)).setText(height);
        menu(edit, R.id.menuSave);
        // The result reaches the details screen by hand. The list is read only once it holds
        // exactly one row, so the returned height belongs to that row.
        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, null);
        return ((AthleteDimensions) dimensions(details, 1).getAdapter().getItem(0)).getHeight();
    }

    @Test
    public void dimensionsAreDeletedAddedAndEdited() throws Exception {
        Athlete anna = athlete("Anna", "555");
        subscription(anna, 5, 0);
        // One stored dimensions row dated now, so the tab starts with one row.
        AthleteDimensions stored = new AthleteDimensions(-1);
        stored.setAthleteId(anna.getId());
        stored.setDateTime(new Date());
        repository().addAthleteDimensions(stored);
        // reached through the subscriptions tab, whose page stays beside this one
        AthleteDetailsActivity details = openDetails(anna, 2);
        dimensions(details, 1);
        // Position 0 is the only dimensions row. The wait for zero rows confirms it was removed,
        // and the query below confirms the subscription was kept.
        contextMenu(details, R.id.action_delete, 0);
        dimensions(details, 0);
        Cursor subscriptions = repository().fetchAllSubscriptionsByAthleteId(anna.getId());
        assertEquals(1, subscriptions.getCount());
        subscriptions.close();

        // The FAB adds a row; 170.5 is exact as a float, so the comparison uses a delta of 0.
        page(details, AthleteDimensionsFragment.class).getView().findViewById(R.id.fab).performClick();
        assertEquals(170.5f, saveHeight(details, shadowOf(details).getNextStartedActivityForResult().intent, "170.5"), 0f);
        // Editing row 0 changes the height to 171 while the count stays 1, so the save replaced
        // the row rather than adding one.
        contextMenu(details, R.id.action_edit, 0);
        assertEquals(171f, saveHeight(details, shadowOf(details).getNextStartedActivityForResult().intent, "171"), 0f);
    }
}
