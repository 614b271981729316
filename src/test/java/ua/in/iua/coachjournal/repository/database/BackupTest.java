/*
 * Robolectric tests for database backup export and import, driven through the settings screen,
 * plus direct checks of the SQLite header test. Every test starts from reset singletons.
 * openSettings builds MainActivity and switches to settings. importFile then confirms the dialog
 * and feeds a picked file back as the chooser's result, and version1Backup builds an old-schema
 * database to import. Export is verified by listing prefixed files on external storage. Import is
 * verified through toast text, the schema version reported by the repository and what the athletes
 * list shows once its loader has run.
 */
package ua.in.iua.coachjournal.repository.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.SettingsFragment;
import com.quadadex.model.Athlete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.screen.main.MainActivity;
import ua.in.iua.coachjournal.util.DatabaseUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * The storage permissions export must request before writing. The export test compares the
     * requested permissions with this array in this order, and the other tests grant both up
     * front.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set only by openSettings. importFile and athletesListShows read it, so they need
     * openSettings to have run earlier in the same test.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so state held in app-wide singletons by one test does not carry
        // into the next.
        AppTestSupport.resetSingletons();
    }

    private View openSettings() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the lookups below.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = mActivity.findViewById(R.id.nav_view);
        // Calls the navigation handler directly instead of opening the drawer. idle() follows so
        // the settings fragment is in R.id.container before it is looked up.
        mActivity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_settings));
        idle();
        // The cast throws if the container holds any other fragment, so it also checks that
        // settings navigation worked.
        SettingsFragment fragment = (SettingsFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        return fragment.getView();
    }

    private File[] backups() {
        // Only names with the backup prefix count, so other files in external storage do not
        // change the counts the tests assert.
        File[] files = Environment.getExternalStorageDirectory()
                .listFiles((dir, name) -> name.startsWith("coachjournal-backup-"));
        // listFiles returns null when the directory is missing or unreadable. An empty array lets
        // tests assert a count of zero.
        return files != null ? files : new File[0];
    }

    /** Chooses the file in the import flow: confirm the dialog, then answer the file chooser. */
    private void importFile(File file) {
        openSettings().findViewById(R.id.btnBackUpImport).performClick();
        // The latest dialog is the confirmation raised by the import click, and accepting it is
        // what starts the file chooser.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity shadowActivity = shadowOf(mActivity);
        // The app must have used startActivityForResult. The two asserts check that it is a
        // chooser wrapping an ACTION_GET_CONTENT intent.
        Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        // Delivers RESULT_OK with a file Uri back to the activity, as if the user had picked this
        // file. idle() then lets the import run to its toast.
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** A version 1 database (the first schema script only) holding one athlete. */
    private File version1Backup(String athleteName) throws IOException {
        // Kept in the cache directory and named without the backup prefix, so backups() never
        // counts it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bak");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Statements are run one at a time because execSQL takes a single SQL statement.
        for (String sql : SqlParser.parseSqlFile("sql/create-debug.sql",
                RuntimeEnvironment.getApplication().getAssets())) {
            database.execSQL(sql);
        }
        // The name is passed as a bound argument. The row goes to gymnasium 1 with an empty phone
        // number.
        database.execSQL("INSERT INTO athletes (full_name, phone_number, gymnasium) VALUES (?, '', 1)",
                new Object[]{athleteName});
        // user_version 1 marks the file as the oldest schema. The import test expects 3
        // afterwards, which shows the upgrade steps ran.
        database.setVersion(1);
        database.close();
        return file;
    }

    /** Opens the athletes list and waits until its loader has shown the rows. */
    private boolean athletesListShows(String name) throws Exception {
        NavigationView navigationView = mActivity.findViewById(R.id.nav_view);
        // Navigating replaces the container's fragment, and its list fills asynchronously, hence
        // the wait.
        mActivity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_athletes));
        View root = mActivity.findViewById(R.id.container);
        waitFor(() -> showsText(root, name));
        // Checks again after waiting, so the caller's assert, not waitFor, decides the result.
        return showsText(root, name);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text.
     * For example, "Ann" does not match a row showing "Anna".
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void exportCopiesDatabaseToExternalStorageOnceStorageIsGranted() throws Exception {
        athlete("Exported Athlete", 1);
        View settings = openSettings();

        settings.findViewById(R.id.btnBackUpExport).performClick();
        // Without the permission, the first click only requests both permissions, and no file is
        // written.
        assertEquals(Arrays.asList(STORAGE),
                Arrays.asList(shadowOf(mActivity).getLastRequestedPermission().requestedPermissions));
        assertEquals(0, backups().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The same button after granting takes the write path.
        settings.findViewById(R.id.btnBackUpExport).performClick();

        File[] files = backups();
        assertEquals(1, files.length);
        // The name must be the prefix, four digits, then five hyphen-separated two-digit groups,
        // then .bak.
        assertTrue(files[0].getName().matches("coachjournal-backup-\\d{4}(-\\d\\d){5}\\.bak"));
        assertEquals("Backup file written", ShadowToast.getTextOfLatestToast());
        // Opened read-only so checking the backup cannot alter it.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(files[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = copy.rawQuery("SELECT full_name FROM athletes", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Exported Athlete", cursor.getString(0));
        cursor.close();
        copy.close();
        // the app's own database is open again after the copy
        assertEquals(1, repository().fetchAllAthletes().size());
    }

    @Test
    public void importReplacesDatabaseWithOlderBackupAndUpgradesIt() throws Exception {
        athlete("Current Athlete", 1);
        // Hall B makes the current database hold two gymnasiums. The count of one after import
        // therefore shows that the session reloaded gymnasiums from the imported file.
        repository().addGymnasium("Hall B");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        importFile(version1Backup("Imported Athlete"));
        assertEquals(1, CJApplication.getInstance().getSessionManager().getGymnasiums().size());

        assertEquals("Backup imported", ShadowToast.getTextOfLatestToast());
        // 3 proves the version 1 file was upgraded in place after it was copied over the current
        // database.
        assertEquals(3, repository().getDatabaseVersion());
        assertTrue(athletesListShows("Imported Athlete"));
        // Same container after the imported name appears, so the old athlete is gone and not just
        // scrolled away.
        assertFalse(showsText(mActivity.findViewById(R.id.container), "Current Athlete"));
    }

    @Test
    public void importRefusesFileThatIsNotSQLiteAndKeepsCurrentData() throws Exception {
        athlete("Current Athlete", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Plain text with a .bak name, so only the content tells it apart from a real backup.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.bak");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("just some notes, not a database".getBytes("UTF-8"));
        }

        importFile(text);

        // The exact toast text includes the reason. The athlete list check below shows the current
        // database was left untouched.
        assertEquals("Backup import failed: File is not a valid database.", ShadowToast.getTextOfLatestToast());
        assertTrue(athletesListShows("Current Athlete"));
    }

    @Test
    public void sqliteHeaderCheckNeedsTheWholeHeaderWithItsNul() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File valid = new File(dir, "valid.db");
        // An empty database freshly written by SQLite still carries the full 16-byte header,
        // "SQLite format 3" followed by a NUL byte.
        SQLiteDatabase.openOrCreateDatabase(valid, null).close();
        assertTrue(isValid(valid));
        // The first fifteen characters match, but a space follows instead of NUL, so the file is
        // rejected. The short and empty files below fail because they hold less than a full
        // header.
        assertFalse(isValid(write(new File(dir, "nonul"), "SQLite format 3 and more text")));
        assertFalse(isValid(write(new File(dir, "short"), "SQLite")));
        assertFalse(isValid(write(new File(dir, "empty"), "")));
    }

    private static File write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    private static boolean isValid(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // The check receives an open file descriptor, not a path. The stream closes it after
            // the call returns.
            return DatabaseUtils.isValidSQLite(in.getFD());
        }
    }
}
