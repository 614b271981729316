/*
 * Robolectric tests that contact syncing keeps device contacts in step with athletes: the bulk
 * sync from the athletes menu, how that menu item depends on the sync switch and the contacts
 * permissions, and creating, recreating and removing one athlete's contact on save and delete.
 * Before each test the app singletons are reset and a content provider is registered under the
 * contacts authority, so both the app and the helpers here read and write the same contact rows.
 * The helpers contact and rawContactCount read those rows back through the content resolver to
 * check what the app left behind.
 */
package com.quadadex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.quadadex.activity.AthleteDetailsActivity;
import com.quadadex.activity.AthleteEditActivity;
import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.preferences.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.screen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    /**
     * Read and write are granted together by syncOn; the second test shows that with the switch on
     * but no grant the app asks for permission instead of syncing.
     */
    private static final String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private ContactOperation mContacts;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so athletes, preferences and permissions from an earlier test cannot
        // leak in; the provider is registered before ContactOperation or any query touches
        // contacts.
        AppTestSupport.resetSingletons();
        Robolectric.buildContentProvider(StandInContactsProvider.class).create(ContactsContract.AUTHORITY);
        mContacts = new ContactOperation(RuntimeEnvironment.getApplication());
    }

    private static void syncOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        // Syncing needs both the grant above and this preference; each test that expects contacts
        // to change calls this before starting an activity.
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).enableContactSyncing(true);
    }

    /**
     * All athletes go to gymnasium 1; a contactId of 0 means no linked contact, and the first test
     * expects an athlete without a phone to keep 0 after a sync.
     */
    private static Athlete addAthlete(String name, String phone, long contactId) {
        Athlete athlete = new Athlete(-1);
        athlete.setFullName(name);
        athlete.setPhoneNumber(phone);
        athlete.setGymnasiumId(1);
        athlete.setContactId(contactId);
        repository().addAthlete(athlete);
        return athlete;
    }

    /** The contact's name and number from its data rows, or null when the contact is gone. */
    private String contact(long contactId) {
        Cursor rawContact = mContacts.getContactById(contactId);
        // A null cursor is read as the contact having been deleted, which is what the assertNull
        // checks rely on.
        if (rawContact == null) {
            return null;
        }
        rawContact.close();
        // The contact id is used as the raw contact id of its data rows. Sorting by MIMETYPE puts
        // the structured-name row before the phone row, so the joined text reads name then number,
        // e.g. "Anna 111".
        Cursor data = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.RAW_CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, ContactsContract.Data.MIMETYPE);
        List<String> values = new ArrayList<>();
        while (data.moveToNext()) {
            values.add(data.getString(data.getColumnIndex(ContactsContract.Data.DATA1)));
        }
        data.close();
        // A contact with no data rows gives an empty string, not null.
        return String.join(" ", values);
    }

    /**
     * Counts every raw contact in the provider, so a leftover old contact or a duplicate makes the
     * count wrong.
     */
    private static int rawContactCount() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The athletes screen's toolbar menu, once the screen and its list are up. */
    private static Menu athletesMenu(MainActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Selecting the drawer item and idling lets the athletes screen attach and inflate its
        // toolbar menu before the menu is read.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_athletes));
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void syncFromAthletesMenuGivesEveryAthleteWithPhoneAFreshContact() throws Exception {
        syncOn();
        long oldContact = mContacts.createContact("Boris Old", "000");
        Athlete anna = addAthlete("Anna", "111", 0);
        Athlete boris = addAthlete("Boris", "222", oldContact);
        Athlete carl = addAthlete("Carl", "", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The sync runs in the background, so the test waits until Boris's contact id changes
        // instead of asserting right away.
        athletesMenu(activity).performIdentifierAction(R.id.action_sync_contacts, 0);
        waitFor(() -> repository().fetchAthleteById(boris.getId()).getContactId() != oldContact);

        // Boris's old contact is deleted rather than reused, Anna gets a new one, and Carl, with
        // an empty phone, is skipped, which leaves exactly 2 raw contacts.
        assertNull(contact(oldContact));
        assertEquals("Anna 111", contact(repository().fetchAthleteById(anna.getId()).getContactId()));
        assertEquals("Boris 222", contact(repository().fetchAthleteById(boris.getId()).getContactId()));
        assertEquals(0, repository().fetchAthleteById(carl.getId()).getContactId());
        assertEquals(2, rawContactCount());
    }

    @Test
    public void syncMenuIsOffWithSwitchOffAndSaysSoWithoutPermission() {
        // No syncOn here, so the switch is off and no permission is granted.
        addAthlete("Anna", "111", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = athletesMenu(activity);
        assertFalse(menu.findItem(R.id.action_sync_contacts).isEnabled());
        // A disabled item is not performed, so the call returns false.
        assertFalse(menu.performIdentifierAction(R.id.action_sync_contacts, 0));

        PreferencesManager.getInstance(activity).enableContactSyncing(true);
        // The menu is rebuilt and the looper idled so the item picks up the switch now being on.
        activity.invalidateOptionsMenu();
        idle();
        // With the switch on but no permission, the action is handled yet only shows the
        // permission dialog; the check that there are no raw contacts proves no contact was
        // written.
        assertTrue(menu.performIdentifierAction(R.id.action_sync_contacts, 0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_dialog_contact_sync_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, rawContactCount());
    }

    @Test
    public void savingAthleteCreatesOrRecreatesItsContactAndDeletingRemovesIt() throws Exception {
        syncOn();
        AthleteEditActivity create = Robolectric.buildActivity(AthleteEditActivity.class,
                AthleteEditActivity.newIntent(RuntimeEnvironment.getApplication(), -1, 1, 0)).setup().get();
        ((EditText) create.findViewById(R.id.textEditAthleteEditFullName)).setText("Anna");
        ((EditText) create.findViewById(R.id.textEditAthleteEditPhoneNumber)).setText("111");
        // The save from the menu must finish with RESULT_OK and leave exactly one athlete, whose
        // contact holds the entered name and the stored phone number.
        shadowOf(create).clickMenuItem(R.id.menuSave);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Athlete anna = repository().fetchAllAthletes().get(0);
        long firstContact = anna.getContactId();
        assertEquals("Anna " + anna.getPhoneNumber(), contact(firstContact));

        AthleteEditActivity edit = Robolectric.buildActivity(AthleteEditActivity.class,
                AthleteEditActivity.newIntent(RuntimeEnvironment.getApplication(), anna.getId(), 1, 0)).setup().get();
        ((EditText) edit.findViewById(R.id.textEditAthleteEditFullName)).setText("Anna Edited");
        // Saving an edit gives the athlete a new contact id and deletes the earlier contact,
        // rather than updating it in place.
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        long secondContact = repository().fetchAthleteById(anna.getId()).getContactId();
        assertNotEquals(firstContact, secondContact);
        assertNull(contact(firstContact));
        assertEquals("Anna Edited " + anna.getPhoneNumber(), contact(secondContact));

        AthleteDetailsActivity details = Robolectric.buildActivity(AthleteDetailsActivity.class,
                AthleteDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), anna.getId())).setup().get();
        // Deleting needs the confirmation dialog's positive button; the idle lets the deletion
        // finish before the contact, the contact count and the athlete list are checked.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(contact(secondContact));
        assertEquals(0, rawContactCount());
        assertTrue(repository().fetchAllAthletes().isEmpty());
    }
}
