/*
 * Robolectric tests of the repository over a freshly built database: the schema version and seed
 * row, the bulk test-data generator, table listing and raw table content, the insertion of
 * training and group link rows, and FilterCursorWrapper's in-memory filtering. Each test resets
 * singletons and then takes the shared repository, so every test sees a new database.
 */
package ua.in.iua.coachjournal.repository.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.gson.Gson;
import com.quadadex.model.Athlete;
import com.quadadex.model.GroupAthlete;
import com.quadadex.model.Gymnasium;
import com.quadadex.model.TrainingAthlete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class DataBaseRepositoryTest {

    private CoachJournalRepository mRepository;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        // Taken after the reset so the field refers to the repository built for this test.
        mRepository = repository();
    }

    @Test
    public void freshDatabaseIsBuiltFromTheScriptsWithOneGymnasium() {
        // 3 is the version reached by running the schema scripts on an empty database. The single
        // "Gym" row is the seed those scripts insert.
        assertEquals(3, mRepository.getDatabaseVersion());
        List<Gymnasium> gymnasiums = mRepository.getGymnasiums();
        assertEquals(1, gymnasiums.size());
        assertEquals("Gym", gymnasiums.get(0).getTitle());
    }

    @Test
    public void createTestDataAddsAthletesWithSubscriptions() {
        mRepository.createTestData();
        // Lists gymnasium 1's athletes with today's date in SQL form, the date the
        // valid-subscription count is measured against.
        List<Athlete> athletes = mRepository.fetchAllAthletesAsList(1, 0, null,
                DateHelper.stringFromDateForSQL(new java.util.Date()), false);
        assertEquals(100, athletes.size());
        assertEquals(10, athletes.get(0).getValidSubscriptionsCount());
    }

    @Test
    public void tablesAndTheirContentAreListed() {
        List<String> tables = mRepository.getAllTables();
        // containsAll tolerates extra entries, such as SQLite's own tables, in the list.
        assertTrue(tables.containsAll(java.util.Arrays.asList("gymnasiums", "groups", "groups_athletes",
                "athletes", "athlete_dimensions", "trainings", "training_athletes", "subscriptions")));
        Cursor cursor = mRepository.getTableContent("gymnasiums");
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void addTrainingAthleteAndGroupAthleteStoreTheirLinks() {
        long athleteId = AppTestSupport.athlete("Anna", 1).getId();
        TrainingAthlete trainingAthlete = new TrainingAthlete();
        trainingAthlete.setAthleteId(athleteId);
        // No training 3 or subscription 5 is created here. The ids only need to be read back
        // unchanged.
        trainingAthlete.setTrainingId(3);
        trainingAthlete.setSubscriptionId(5);
        mRepository.addTrainingAthlete(trainingAthlete);
        // Built from JSON with the group_id and athlete_id keys, so this also covers how
        // GroupAthlete maps those keys. A positive return is taken as success.
        GroupAthlete groupAthlete = new Gson().fromJson("{\"group_id\":2,\"athlete_id\":" + athleteId + "}", GroupAthlete.class);
        assertTrue(mRepository.addGroupAthlete(groupAthlete) > 0);

        Cursor trainings = mRepository.getTableContent("training_athletes");
        assertTrue(trainings.moveToFirst());
        // The training_athletes columns are named athlete, training and subscription, unlike the
        // *_id columns of groups_athletes.
        assertEquals(athleteId, trainings.getLong(trainings.getColumnIndex("athlete")));
        assertEquals(3, trainings.getLong(trainings.getColumnIndex("training")));
        assertEquals(5, trainings.getLong(trainings.getColumnIndex("subscription")));
        trainings.close();
        Cursor groups = mRepository.getTableContent("groups_athletes");
        assertTrue(groups.moveToFirst());
        assertEquals(2, groups.getLong(groups.getColumnIndex("group_id")));
        assertEquals(athleteId, groups.getLong(groups.getColumnIndex("athlete_id")));
        groups.close();
    }

    @Test
    public void filterKeepsRowsContainingTheTextAndEmptyTextKeepsAll() {
        MatrixCursor names = new MatrixCursor(new String[]{"_id", "full_name"});
        names.addRow(new Object[]{1, "Anna Petrenko"});
        names.addRow(new Object[]{2, "Ivan Shevchenko"});
        names.addRow(new Object[]{3, "Oksana Koval"});

        // Filters column 1. "ENKO" matches "Petrenko" and "Shevchenko" despite the case
        // difference, and skips "Oksana Koval", giving 2 rows in source order.
        Cursor filtered = new FilterCursorWrapper(names, "ENKO", 1);
        assertEquals(2, filtered.getCount());
        assertTrue(filtered.moveToFirst());
        assertEquals("Anna Petrenko", filtered.getString(1));
        assertTrue(filtered.moveToNext());
        assertEquals("Ivan Shevchenko", filtered.getString(1));
        // Stepping past the last kept row fails and leaves the wrapper after-last, like a plain
        // cursor.
        assertEquals(false, filtered.moveToNext());
        assertTrue(filtered.isAfterLast());

        // The same source cursor wrapped again with empty text keeps all 3 rows.
        assertEquals(3, new FilterCursorWrapper(names, "", 1).getCount());
    }
}
