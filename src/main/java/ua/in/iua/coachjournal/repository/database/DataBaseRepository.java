/*
 * Keeps the coach journal's gymnasiums, groups, athletes, trainings, subscriptions and body
 * measurements in one SQLite file. It turns query results into model objects or hands raw cursors
 * to callers. Most public repository methods delegate to the private inner helper, which owns the
 * writable connection opened in its constructor. List-returning methods walk the helper's cursor
 * and close it, while cursor-returning methods leave closing to the caller. Training writes keep
 * each subscription's used-trainings count in step with the training-athlete link rows, and
 * gymnasium, group and import changes post a change event after the write. Export and import close
 * the connection, copy the file and reopen it.
 */
package ua.in.iua.coachjournal.repository.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.AthleteDimensions;
import com.quadadex.model.Group;
import com.quadadex.model.GroupAthlete;
import com.quadadex.model.Gymnasium;
import com.quadadex.model.Statistics;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ua.in.iua.coachjournal.event.Events;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;
import ua.in.iua.coachjournal.util.DatabaseUtils;
import ua.in.iua.coachjournal.util.DateHelper;

public class DataBaseRepository implements CoachJournalRepository {
    /**
     * One helper per repository; its mDatabase field is also read directly here for version
     * checks, not only through the helper's private methods.
     */
    private final DataBaseHelper mDataBaseHelper;
    private final Context mContext;

    /**
     * Creating the helper opens the database file right away, creating or upgrading it if needed.
     * A SQLException there becomes an Error, so construction either ends with an open connection
     * or throws.
     */
    public DataBaseRepository(Context context) {
        mContext = context;
        mDataBaseHelper = new DataBaseHelper(mContext);
    }

    @Override
    public int getDatabaseVersion() {
        // Reports the user_version stored in the open file; after onCreate or onUpgrade has run
        // this equals DATABASE_VERSION, which is 3 here.
        return mDataBaseHelper.mDatabase.getVersion();
    }

    @Override
    public void createTestData() {
        // Adds 100 athletes to the gymnasium with id 1, each with one subscription, so a gymnasium
        // with that id is assumed to exist.
        for (int i = 0; i < 100; ++i) {
            Athlete athlete = new Athlete(-1);
            // Names and phone numbers carry the loop index, so i = 7 gives "Test athlete 7".
            athlete.setFullName(String.format(Locale.getDefault(), "Test athlete %d", i));
            athlete.setPhoneNumber(String.format(Locale.getDefault(), "+1555010000%d", i));
            athlete.setGymnasiumId(1);
            // addAthlete writes the new row id back into the athlete, and the subscription below
            // reads that id; if the insert fails the id stays -1.
            addAthlete(athlete);
            // The bound of 1 makes this loop run once, for k = 0 only.
            for (int k = 0; k < 1; ++k) {
                Subscription subscription = new Subscription(-1);
                subscription.setAthleteId(athlete.getId());
                subscription.setCost(300);
                subscription.setStartDate(new Date());
                subscription.setNumberOfTrainings(10);
                Date finishDate = new Date();
                // One day is 24*60*60*1000 = 86,400,000 ms, which fits in int, so the subscription
                // runs from now until the same time tomorrow.
                finishDate.setTime(finishDate.getTime() + 24 * 60 * 60 * 1000);
                subscription.setEndDate(finishDate);
                subscription.setPurchaseDate(new Date());
                addSubscription(subscription);
            }
        }
    }

    @Override
    public List<Gymnasium> getGymnasiums() {
        // Gymnasiums come back sorted by title; each row is copied into a model and the cursor is
        // closed before returning, so the caller gets a list with no open cursor behind it.
        Cursor cursor = mDataBaseHelper.fetchAllGymnasiums();
        List<Gymnasium> gymnasiums = new ArrayList<Gymnasium>();
        if (cursor.moveToFirst()) {
            do {
                Gymnasium gymnasium = Gymnasium.fromCursor(cursor);
                gymnasiums.add(gymnasium);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return gymnasiums;
    }

    @Override
    public void addTrainingAthlete(TrainingAthlete trainingAthlete) {
        // Writes the link row with replace and, unlike the training write methods, leaves the
        // subscription's used-trainings count unchanged.
        mDataBaseHelper.insertTrainingAthlete(trainingAthlete);
    }

    @Override
    public void addGymnasium(String title) {
        // No Gymnasium object exists for a bare title, so the event without an argument is posted;
        // the overload below posts the object itself.
        mDataBaseHelper.insertGymnasium(title);
        Events.postGymnasiumWasChanged();
    }

    @Override
    public void addGymnasium(Gymnasium gymnasium) {
        mDataBaseHelper.insertGymnasium(gymnasium);
        Events.postGymnasiumWasChanged(gymnasium);
    }

    @Override
    public void editGymnasium(long id, String title) {
        mDataBaseHelper.updateGymnasium(id, title);
        Events.postGymnasiumWasChanged();
    }

    @Override
    public void removeGymnasium(Gymnasium gymnasium) {
        // Deletion uses only the id, while the whole object goes into the event.
        mDataBaseHelper.removeGymnasium(gymnasium.getId());
        Events.postGymnasiumWasChanged(gymnasium);
    }

    @Override
    public Cursor fetchAllAthletes(long gymnasiumId, long groupId, String searchText, String currentDate, boolean sortBySubscriptionAvailability) {
        // Returns the helper's cursor as is, so the caller must close it; with non-null searchText
        // it is a FilterCursorWrapper around the query result.
        return mDataBaseHelper.fetchAllAthletes(gymnasiumId, groupId, searchText, currentDate, sortBySubscriptionAvailability);
    }

    @Override
    public List<Athlete> fetchAllAthletesAsList(long gymnasiumId, long groupId, String searchText, String currentDate, boolean sortBySubscriptionAvailability) {
        // Same query as the cursor variant, read fully into models whose rows carry the aggregate
        // columns trainings_count, last_training_date and valid_subscriptions_count.
        Cursor cursor = mDataBaseHelper.fetchAllAthletes(gymnasiumId, groupId, searchText, currentDate, sortBySubscriptionAvailability);
        List<Athlete> athletes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Athlete athlete = Athlete.fromCursor(cursor, true);
                athletes.add(athlete);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return athletes;
    }

    @Override
    public List<Athlete> fetchAllAthletesWithSubscriptions(long gymnasiumId, long groupId, String date) {
        // Meant for athletes whose subscription active on the given date still has trainings left;
        // the date string binds inside the subscription join and the gymnasium id in the WHERE
        // clause.
        Cursor cursor = mDataBaseHelper.fetchAllAthletesWithAvailableSubscription(gymnasiumId, groupId, date);
        List<Athlete> athletes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Athlete athlete = Athlete.fromCursor(cursor, true);
                athletes.add(athlete);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return athletes;
    }

    @Override
    public List<Athlete> fetchAllAthletes(long gymnasiumId) {
        // Plain athlete rows without aggregate columns are read with fromCursor(..., false); a
        // null cursor gives an empty list.
        Cursor cursor = mDataBaseHelper.fetchAllAthletes(gymnasiumId);
        List<Athlete> athletes = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Athlete athlete = Athlete.fromCursor(cursor, false);
                    athletes.add(athlete);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return athletes;
    }

    @Override
    public List<Athlete> fetchAllAthletesForGroup(long groupId) {
        // The membership cursor holds only ids, and each athlete is then loaded by its own
        // fetchAthleteById query, so n members cost n + 1 queries; an id with no athlete row adds
        // null to the list.
        Cursor cursor = mDataBaseHelper.fetchAllAthletesForGroup(groupId);
        List<Athlete> athletes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                long athleteId = cursor.getLong(cursor.getColumnIndex("athlete_id"));
                Athlete athlete = fetchAthleteById(athleteId);
                athletes.add(athlete);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return athletes;
    }

    @Override
    public Cursor fetchAllAthletesWithNumbers(long gymnasiumId, long groupId) {
        // The caller owns and closes this cursor; only athletes with a non-empty phone number are
        // included.
        return mDataBaseHelper.fetchAllAthletesWithNumber(gymnasiumId, groupId);
    }

    @Override
    public Athlete fetchAthleteById(long id) {
        Cursor cursor = mDataBaseHelper.fetchAthleteById(id);
        // The helper has already moved this cursor to its first row, so fromCursor reads the
        // matching athlete directly. No row means no such athlete, and null is returned.
        Athlete athlete = cursor.getCount() > 0 ? Athlete.fromCursor(cursor, true) : null;
        cursor.close();
        return athlete;
    }

    @Override
    public void addAthlete(Athlete athlete) {
        // SQLiteDatabase.replace returns the new row id or -1 on failure; only a positive id is
        // copied back, so a failed insert leaves the athlete's previous id in place.
        long insertedAthleteId = mDataBaseHelper.insertAthlete(athlete);
        if (insertedAthleteId > 0) {
            athlete.setId(insertedAthleteId);
        }
    }

    @Override
    public void editAthlete(Athlete athlete) {
        // Updates the row with the athlete's id; group links and subscriptions are not touched.
        mDataBaseHelper.updateAthlete(athlete);
    }

    @Override
    public void removeAthlete(Athlete athlete) {
        // Deletes the athlete row by id; dependent rows follow whatever foreign key rules the
        // schema defines, and those are enforced on this connection.
        mDataBaseHelper.removeAthlete(athlete);
    }

    @Override
    public Cursor fetchAllTrainingsByGymnasiumId(long gymnasiumId) {
        return mDataBaseHelper.fetchAllTrainingsByGymnasiumId(gymnasiumId);
    }

    @Override
    public Cursor fetchAllTrainingsByGymnasiumId(long gymnasiumId, Date date) {
        // Limited to trainings whose date falls on the given day, oldest first; the caller closes
        // the cursor.
        return mDataBaseHelper.fetchAllTrainingsByGymnasiumId(gymnasiumId, date);
    }

    @Override
    public Cursor fetchAllTrainingsByAthleteId(long athleteId) {
        return mDataBaseHelper.fetchAllTrainingsByAthleteId(athleteId);
    }

    @Override
    public Cursor fetchAllTrainingsBySubscriptionId(long subscriptionId) {
        return mDataBaseHelper.fetchAllTrainingsBySubscriptionId(subscriptionId);
    }

    @Override
    public void addTraining(Training training) {
        // The training, its athlete links and the subscription count changes are written in one
        // transaction; on success the training object receives its new id.
        mDataBaseHelper.insertTraining(training);
    }

    @Override
    public void editTraining(Training training) {
        // Replaces the training's athlete links and rebalances the subscription counts inside one
        // transaction.
        mDataBaseHelper.updateTraining(training);
    }

    @Override
    public void removeTraining(Training training) {
        mDataBaseHelper.removeTraining(training);
    }

    @Override
    public Training fetchTrainingById(long id) {
        Cursor cursor = mDataBaseHelper.fetchTrainingById(id);
        // fetchTrainingById has already moved to the first row, which fromCursor reads. The
        // athletes come from a second query over the link table, in which each linked
        // subscription's athlete is attached.
        Training training = Training.fromCursor(cursor);
        HashSet<TrainingAthlete> athletes = mDataBaseHelper.fetchTrainingAthletesById(id);
        training.setAthletes(athletes);
        cursor.close();
        return training;
    }

    @Override
    public Cursor fetchAllDimensionsByAthleteId(long athleteId) {
        return mDataBaseHelper.fetchAllDimensionsByAthleteId(athleteId);
    }

    @Override
    public AthleteDimensions fetchAthleteDimensionsById(long id) {
        Cursor cursor = mDataBaseHelper.fetchAthleteDimensionsById(id);
        // The helper positions the cursor on the matching row before fromCursor reads it.
        AthleteDimensions athleteDimensions = AthleteDimensions.fromCursor(cursor);
        cursor.close();
        return athleteDimensions;
    }

    @Override
    public long addGroupAthlete(GroupAthlete groupAthlete) {
        // A plain insert with no duplicate removal and no change event, unlike addAthleteToGroup.
        return mDataBaseHelper.addGroupAthlete(groupAthlete);
    }

    @Override
    public long removeAthleteDimension(AthleteDimensions athleteDimensions) {
        // Returns the number of deleted rows, 0 when no row has that id.
        return mDataBaseHelper.removeAthleteDimension(athleteDimensions);
    }

    @Override
    public long addAthleteDimensions(AthleteDimensions athleteDimensions) {
        // Returns the new row id, or -1 if replace failed.
        return mDataBaseHelper.insertAthleteDimension(athleteDimensions);
    }

    @Override
    public long editAthleteDimensions(AthleteDimensions athleteDimensions) {
        // Returns the number of rows changed, 0 when no row has that id.
        return mDataBaseHelper.updateAthleteDimensions(athleteDimensions);
    }

    @Override
    public Cursor fetchAllSubscriptionsByAthleteId(long athleteId) {
        return mDataBaseHelper.fetchAllSubscriptionsByAthleteId(athleteId);
    }

    @Override
    public Subscription fetchSubscriptionById(long id) {
        Cursor cursor = mDataBaseHelper.fetchSubscriptionById(id);
        // The helper has already moved the cursor to the first row that fromCursor reads.
        Subscription subscription = Subscription.fromCursor(cursor);
        cursor.close();
        return subscription;
    }

    @Override
    public long removeSubscription(Subscription subscription) {
        return mDataBaseHelper.removeSubscription(subscription);
    }

    @Override
    public long addSubscription(Subscription subscription) {
        // Returns the new row id or -1; the subscription object itself is not given the id.
        return mDataBaseHelper.insertSubscription(subscription);
    }

    @Override
    public long editSubscription(Subscription subscription) {
        // The helper's update method is also reused by training writes to store changed
        // used_trainings_count values.
        return mDataBaseHelper.updateSubscription(subscription);
    }

    @Override
    public List<Subscription> findValidSubscriptionsForAthlete(Athlete athlete, Date date) {
        // Subscriptions active on date that still have trainings left, oldest purchase first.
        return mDataBaseHelper.findValidSubscriptionsForAthlete(athlete, date);
    }

    @Override
    public List<Athlete> fetchAllAthletes() {
        // Below version 2 this returns null instead of a list, so callers must handle null as well
        // as an empty list.
        if (mDataBaseHelper.mDatabase.getVersion() < 2) {
            return null;
        }

        Cursor cursor = mDataBaseHelper.fetchAllAthletes();
        List<Athlete> athletes = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Athlete athlete = Athlete.fromCursor(cursor, false);
                    athletes.add(athlete);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return athletes;
    }

    @Override
    public Cursor getAthletesWithHappyBirthday() {
        return mDataBaseHelper.getAthletesWithHappyBirthday();
    }

    @Override
    public List<Group> getAllGroupsUnwrapped(long gymnasiumId) {
        // Groups of one gymnasium with their member counts, read into models and closed before
        // return; a null cursor yields an empty list.
        Cursor cursor = mDataBaseHelper.getAllGroups(gymnasiumId);
        List<Group> groups = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Group group = Group.fromCursor(cursor);
                groups.add(group);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return groups;
    }

    /**
     * The same rows as getAllGroupsUnwrapped keyed by group id, so getGroupsForAthlete can look up
     * each membership's group without another query.
     */
    private HashMap<Long, Group> getAllGroupsHashMap(long gymnasiumId) {
        Cursor cursor = mDataBaseHelper.getAllGroups(gymnasiumId);
        HashMap<Long, Group> groups = new HashMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Group group = Group.fromCursor(cursor);
                groups.put(group.getId(), group);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return groups;
    }

    @Override
    public ArrayList<Statistics> getStatistics(long gymnasiumId, Date fromDate, Date toDate) {
        // values holds {training count, minimum, average, maximum athletes per training} in the
        // column order of the helper's SELECT; the indices used below depend on that order.
        long[] values = mDataBaseHelper.getNumberOfTrainingsAndAthletes(gymnasiumId, fromDate, toDate);
        Statistics numberOfTrainings = new Statistics();
        // Titles come from string resources through mContext, so they follow the device language.
        numberOfTrainings.setTitle(mContext.getString(R.string.statistics_number_of_trainings));
        numberOfTrainings.setValue(String.valueOf(values[0]));

        Statistics minimumAthletes = new Statistics();
        minimumAthletes.setTitle(mContext.getString(R.string.statistics_minimum_athletes));
        minimumAthletes.setValue(String.valueOf(values[1]));

        Statistics averageAthletes = new Statistics();
        averageAthletes.setTitle(mContext.getString(R.string.statistics_average_athletes));
        // The average was read with getLong, so its fraction is already gone: an average of 2.5
        // athletes shows as 2.
        averageAthletes.setValue(String.valueOf(values[2]));

        Statistics maximumAthletes = new Statistics();
        maximumAthletes.setTitle(mContext.getString(R.string.statistics_maximum_athletes));
        maximumAthletes.setValue(String.valueOf(values[3]));

        Statistics totalCosts = new Statistics();
        totalCosts.setTitle(mContext.getString(R.string.statistics_total_subscriptions_cost));
        // The summed cost is divided by 100 as a float, so a stored sum of 12345 is shown as
        // "123.45".
        float total = mDataBaseHelper.getTotalCost(gymnasiumId, fromDate, toDate) / 100.0f;
        totalCosts.setValue(String.valueOf(total));

        // The list order sets the display order: trainings, minimum, average, maximum, total cost.
        ArrayList<Statistics> statistics = new ArrayList<>();
        statistics.add(numberOfTrainings);
        statistics.add(minimumAthletes);
        statistics.add(averageAthletes);
        statistics.add(maximumAthletes);
        statistics.add(totalCosts);
        return statistics;
    }

    @Override
    public List<String> getAllTables() {
        List<String> strings = new ArrayList<>();
        Cursor cursor = mDataBaseHelper.getAllTables();
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is tbl_name from each sqlite_master row of type table.
                strings.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return strings;
    }

    @Override
    public Cursor getTableContent(String tableName) {
        // Returns every row and column of the named table; the caller closes the cursor.
        return mDataBaseHelper.getTableContent(tableName);
    }

    @Override
    public long[] getDrawerStatistics(long gymnasiumId, Date fromDate, Date toDate) {
        // The athlete count ignores the dates, and only the training count is limited to the
        // range; the result is {trainings, athletes}, the reverse of the order computed.
        long athletesCount = mDataBaseHelper.getAthletesCount(gymnasiumId);
        long trainingsCount = mDataBaseHelper.getNumberOfTrainings(gymnasiumId, fromDate, toDate);
        return new long[]{trainingsCount, athletesCount};
    }

    @Override
    public long getAthleteCountWithHappyBirthday() {
        return mDataBaseHelper.getAthleteCountWithHappyBirthday();
    }

    @Override
    public void importLocalDataBase(Uri uri) throws Exception {
        // The database file is replaced and reopened first; the event without an argument follows
        // only if no exception was thrown.
        mDataBaseHelper.importDB(uri);
        Events.postGymnasiumWasChanged();
    }

    @Override
    public void exportLocalDataBase() throws Exception {
        // The boolean from exportDB is dropped, so unwritable external storage ends without an
        // exception and without a backup.
        mDataBaseHelper.exportDB();
    }

    @Override
    public Group fetchGroupById(long groupId) {
        Cursor cursor = mDataBaseHelper.fetchGroupById(groupId);
        // The helper has moved to the first row, which fromCursor reads.
        Group group = Group.fromCursor(cursor);
        cursor.close();
        return group;
    }

    @Override
    public long addGroup(Group group) {
        // Returns the id from replace, -1 on failure, and posts the event either way.
        long groupId = mDataBaseHelper.insertGroup(group);
        Events.postGymnasiumWasChanged();
        return groupId;
    }

    @Override
    public void editGroup(Group group) {
        mDataBaseHelper.updateGroup(group);
        Events.postGymnasiumWasChanged();
    }

    @Override
    public void removeGroup(Group group) {
        mDataBaseHelper.removeGroup(group);
        Events.postGymnasiumWasChanged();
    }

    @Override
    public List<Group> getGroupsForAthlete(@NonNull Athlete athlete) {
        // All groups of the athlete's gymnasium are loaded first so each membership row needs only
        // a map lookup. A membership whose group is outside that gymnasium, or no longer exists,
        // is skipped by the null check.
        HashMap<Long, Group> allGroups = getAllGroupsHashMap(athlete.getGymnasiumId());
        List<Group> groups = new ArrayList<>();
        Cursor cursor = mDataBaseHelper.fetchAllGroupsForAthlete(athlete.getId());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
                Group group = allGroups.get(groupId);
                if (group != null) {
                    groups.add(group);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return groups;
    }

    @Override
    public void addAthleteToGroup(long athleteId, Group group) {
        mDataBaseHelper.addAthleteToGroup(athleteId, group);
        Events.postGymnasiumWasChanged();
    }

    @Override
    public void removeAthleteGroup(long athleteId, Group group) {
        mDataBaseHelper.removeAthleteFromGroup(athleteId, group);
        Events.postGymnasiumWasChanged();
    }

    /**
     * Owns the connection in mDatabase and the SQL statements; the connection is opened in the
     * constructor and replaced after export and import.
     */
    private class DataBaseHelper extends SQLiteOpenHelper {
        private static final String TAG = "DataBaseHelper";

        private static final String DATABASE_NAME = "coachjournal";
        private static final String DATABASE_TABLE_GYMNASIUMS = "gymnasiums";
        private static final String DATABASE_TABLE_GROUPS = "groups";
        private static final String DATABASE_TABLE_GROUPS_ATHLETES = "groups_athletes";
        private static final String DATABASE_TABLE_ATHLETES = "athletes";
        private static final String DATABASE_TABLE_ATHLETE_DIMENSIONS = "athlete_dimensions";
        private static final String DATABASE_TABLE_TRAININGS = "trainings";
        private static final String DATABASE_TABLE_TRAINING_ATHLETES = "training_athletes";
        private static final String DATABASE_TABLE_SUBSCRIPTIONS = "subscriptions";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade for existing files, and
         * onCreate runs every upgrade script up to it, so each new version needs a matching
         * sql/upgradeN.sql asset.
         */
        private static final int DATABASE_VERSION = 3;

        private final Context mContext;
        /**
         * Shared by the helper methods and read by the outer class; not final because export and
         * import close it and assign a new connection.
         */
        private SQLiteDatabase mDatabase;

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
            try {
                // getWritableDatabase creates or upgrades the file through onCreate or onUpgrade
                // before returning; foreign keys are switched on again here in addition to
                // onConfigure.
                mDatabase = getWritableDatabase();
                mDatabase.setForeignKeyConstraintsEnabled(true);
            } catch (SQLException sqlException) {
                Log.e(this.toString(), "Error while getting database");
                // A SQLException while opening becomes an Error, which catch (Exception) blocks do
                // not catch.
                throw new Error("The end");
            }
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            try {
                Log.d(TAG, "create database");
                // A new database runs the create script and then every upgrade script from 2 to
                // DATABASE_VERSION, so a fresh install goes through the same steps as an upgraded
                // one: with version 3 that is create-debug.sql, upgrade2.sql, upgrade3.sql.
                execSqlFile("create-debug.sql", database);
                for (int i = 2; i <= DATABASE_VERSION; i++) {
                    Log.d(TAG, "upgrade database to version " + i);
                    execSqlFile(String.format(Locale.ENGLISH, "upgrade%d.sql", i), database);
                }
            } catch (IOException exception) {
                // An IOException reading an asset aborts creation. SQLiteOpenHelper runs onCreate
                // and onUpgrade inside a transaction, so a thrown exception leaves the stored
                // version unchanged.
                throw new RuntimeException("Database creation failed", exception);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Runs each script after the stored version in turn, e.g. from 1 to 3 that is
            // upgrade2.sql then upgrade3.sql; order matters because each script starts from the
            // schema the previous one left.
            for (int j = oldVersion + 1; j <= newVersion; j++) {
                try {
                    Log.d(TAG, "upgrade database to version " + j);
                    execSqlFile(String.format(Locale.ENGLISH, "upgrade%d.sql", j), sqLiteDatabase);
                } catch (IOException exception) {
                    throw new RuntimeException("Database creation failed", exception);
                }
            }
        }

        @Override
        public void onConfigure(SQLiteDatabase database) {
            // Called on each opening before onCreate or onUpgrade, so foreign keys are enforced
            // while the schema scripts run as well as in normal use.
            database.setForeignKeyConstraintsEnabled(true);
            super.onConfigure(database);
        }

        void execSqlFile(String path, SQLiteDatabase database) throws SQLException, IOException {
            Log.i(TAG, "exec sql file: " + path);
            // Scripts are read from assets/sql/ and split by SqlParser into statements that run
            // one execSQL call each, in file order.
            for (String sqlInstruction : SqlParser.parseSqlFile("sql/" + path, mContext.getAssets())) {
                Log.d(TAG, "sql: " + sqlInstruction);
                database.execSQL(sqlInstruction);
            }
        }

        private Cursor fetchAllGymnasiums() {
            return mDatabase.query(DATABASE_TABLE_GYMNASIUMS, null, null, null, null, null, "title");
        }

        private long insertGymnasium(String title) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            // replace is INSERT OR REPLACE: a row conflicting on a unique or primary key is
            // deleted and the new one inserted; it returns the row id or -1.
            return mDatabase.replace(DATABASE_TABLE_GYMNASIUMS, null, values);
        }

        private long insertGymnasium(Gymnasium gymnasium) {
            return mDatabase.replace(DATABASE_TABLE_GYMNASIUMS, null, gymnasium.toContentValues());
        }

        private long updateGymnasium(long id, String title) {
            ContentValues values = new ContentValues();
            // _id is written back unchanged next to the title, and the WHERE binds the same id.
            values.put("_id", id);
            values.put("title", title);
            String where = "_id=?";
            return mDatabase.update(DATABASE_TABLE_GYMNASIUMS, values, where, new String[]{String.valueOf(id)});
        }

        private long removeGymnasium(long id) {
            return mDatabase.delete(DATABASE_TABLE_GYMNASIUMS, "_id=?", new String[]{String.valueOf(id)});
        }

        // fetch athletes
        private Cursor fetchAllAthletes() {
            return mDatabase.query(DATABASE_TABLE_ATHLETES, null, null, null, null, null, null);
        }

        private Cursor fetchAllAthletesWithNumber(long gymnasiumId, long groupId) {
            Cursor cursor;
            // A groupId of 0 or below means no group filter.
            if (groupId > 0) { // show only athletes of concrete group
                // The LEFT JOIN acts as an inner join because the WHERE requires ga.group_id to
                // equal the bound id.
                String query = "SELECT ath.* FROM " + DATABASE_TABLE_ATHLETES + " ath "
                        + "LEFT JOIN " + DATABASE_TABLE_GROUPS_ATHLETES + " ga ON (ga.athlete_id = ath._id) "
                        + "WHERE ath.gymnasium = ? "
                        + "AND ga.group_id = ? "
                        + "AND phone_number<>''"
                        + "ORDER BY ath.full_name";
                cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(gymnasiumId), String.valueOf(groupId)});
            } else {
                // phone_number<>'' also drops NULL phone numbers, since a comparison with NULL is
                // not true.
                String where = "phone_number<>'' " +
                        "and gymnasium=?";
                cursor = mDatabase.query(DATABASE_TABLE_ATHLETES, null,
                        where,
                        new String[]{String.valueOf(gymnasiumId)},
                        null, null, "full_name");
            }
            return cursor;
        }

        /**
         * With sortBySubscriptionsAvailability, valid_subscriptions_count > 0 is 1 for athletes
         * with trainings left, 0 when they are used up and NULL without an active subscription.
         * Descending order puts 1 first and NULL last, then names alphabetically.
         */
        private Cursor fetchAllAthletes(long gymnasiumId, long groupId, String searchText, String currentDate, boolean sortBySubscriptionsAvailability) {
            // Each athlete is joined to its training links, their trainings, and subscriptions
            // active on the bound date, then grouped back to one row. The joins multiply rows, so
            // 3 trainings and 2 active subscriptions give 6 joined rows, yet COUNT(DISTINCT
            // tr_a._id) still reports 3. valid_subscriptions_count is trainings left on one of the
            // joined subscription rows.
            String query = "SELECT ath.*, "
                    + "COUNT(DISTINCT tr_a._id) AS trainings_count, "
                    + "MAX(tr.dt) AS last_training_date, "
                    + "sb.number_of_trainings - sb.used_trainings_count AS valid_subscriptions_count"
                    + " "
                    + "FROM " + DATABASE_TABLE_ATHLETES + " ath "
                    + "LEFT JOIN " + DATABASE_TABLE_TRAINING_ATHLETES + " tr_a ON (ath._id = tr_a.athlete) "
                    + "LEFT JOIN " + DATABASE_TABLE_TRAININGS + " tr ON (tr._id = tr_a.training) "
                    + "LEFT JOIN " + DATABASE_TABLE_SUBSCRIPTIONS + " sb ON (ath._id = sb.athlete"
                    + " AND DATE(?) BETWEEN DATE(sb.start_date) AND DATE(sb.finish_date)) "
                    + (groupId > 0 ? (" LEFT JOIN " + DATABASE_TABLE_GROUPS_ATHLETES + " ga ON (ga.athlete_id = ath._id ) ") : "")
                    + "WHERE ath.gymnasium = ? "
                    + (groupId > 0 ? ("AND ga.group_id = " + String.valueOf(groupId) + " ") : "")
                    + "GROUP BY ath._id "
                    + (sortBySubscriptionsAvailability ? "ORDER BY valid_subscriptions_count > 0 DESC, ath.full_name"
                    : "ORDER BY ath.full_name");

            // Parameters bind by position: the first ? is the date inside the subscription join
            // and the second is the gymnasium, so adding a ? earlier in the text shifts this
            // order; groupId is concatenated as a number instead.
            Cursor cursor = mDatabase.rawQuery(query, new String[]{currentDate, String.valueOf(gymnasiumId)});
            // A null searchText returns the raw query cursor; otherwise the wrapper, built with
            // the search text and the full_name column index, is what the caller receives and
            // closes.
            if (searchText != null) {
                cursor = new FilterCursorWrapper(cursor, searchText, cursor.getColumnIndex("full_name"));
            }
            return cursor;
        }

        private Cursor fetchAllAthletesWithAvailableSubscription(long gymnasiumId, long groupId, String date) {
            // Same joins and aggregates as fetchAllAthletes, plus the condition
            // valid_subscriptions_count > 0 and a fixed name order; an athlete with no active
            // subscription has NULL there and does not pass.
            String query = "SELECT ath.*, "
                    + "COUNT(DISTINCT tr_a._id) AS trainings_count, "
                    + "MAX(tr.dt) AS last_training_date, "
                    + "sb.number_of_trainings - sb.used_trainings_count AS valid_subscriptions_count"
                    + " "
                    + "FROM " + DATABASE_TABLE_ATHLETES + " ath "
                    + "LEFT JOIN " + DATABASE_TABLE_TRAINING_ATHLETES + " tr_a ON (ath._id = tr_a.athlete) "
                    + "LEFT JOIN " + DATABASE_TABLE_TRAININGS + " tr ON (tr._id = tr_a.training) "
                    + "LEFT JOIN " + DATABASE_TABLE_SUBSCRIPTIONS + " sb ON (ath._id = sb.athlete"
                    + " AND DATE(?) BETWEEN DATE(sb.start_date) AND DATE(sb.finish_date)) "
                    + (groupId > 0 ? (" LEFT JOIN " + DATABASE_TABLE_GROUPS_ATHLETES + " ga ON (ga.athlete_id = ath._id ) ") : "")
                    + "WHERE ath.gymnasium = ? "
                    + (groupId > 0 ? ("AND ga.group_id = " + String.valueOf(groupId) + " ") : " ")
                    + "AND valid_subscriptions_count > 0 "
                    + "GROUP BY ath._id "
                    + "ORDER BY ath.full_name";

            // Same bind order as above: date first, gymnasium second.
            return mDatabase.rawQuery(query, new String[]{date, String.valueOf(gymnasiumId)});
        }

        private Cursor fetchAllAthletes(long gymnasiumId) {
            // The gymnasium id is a long concatenated into the text, and rows are ordered by full
            // name.
            String query = "SELECT * FROM " + DATABASE_TABLE_ATHLETES
                    + " ath WHERE ath.gymnasium = " + String.valueOf(gymnasiumId)
                    + " ORDER BY ath.full_name";
            return mDatabase.rawQuery(query, null);
        }

        private Cursor fetchAllAthletesForGroup(long groupId) {
            // Returns membership rows, not athletes; fetchAllAthletesForGroup reads athlete_id
            // from each.
            String query = "SELECT * FROM " + DATABASE_TABLE_GROUPS_ATHLETES
                    + " ga WHERE ga.group_id = " + String.valueOf(groupId);
            return mDatabase.rawQuery(query, null);
        }

        private Cursor fetchAthleteById(long id) {
            // Unlike the list queries, valid_subscriptions_count here counts distinct
            // subscriptions active today, not trainings left on one: two overlapping active
            // subscriptions give 2 whatever their usage.
            String query = "SELECT ath.*, "
                    + "COUNT(DISTINCT tr_a._id) AS trainings_count, "
                    + "MAX(tr.dt) AS last_training_date, "
                    + "COUNT(DISTINCT sb._id) AS valid_subscriptions_count"
                    + " "
                    + "FROM " + DATABASE_TABLE_ATHLETES + " ath "
                    + "LEFT JOIN " + DATABASE_TABLE_TRAINING_ATHLETES + " tr_a ON (ath._id = tr_a.athlete) "
                    + "LEFT JOIN " + DATABASE_TABLE_TRAININGS + " tr ON (tr._id = tr_a.training) "
                    + "LEFT JOIN " + DATABASE_TABLE_SUBSCRIPTIONS + " sb ON (ath._id = sb.athlete"
                    + " AND DATE(?) BETWEEN DATE(sb.start_date) AND DATE(sb.finish_date)) "
                    + "WHERE ath._id = ? "
                    + "GROUP BY ath._id "
                    + "ORDER BY ath.full_name";
            // The date is the current day, so the subscription count reflects today whatever date
            // the caller is working with.
            String currentDate = DateHelper.stringFromDateForSQL(new Date());
            Cursor cursor = mDatabase.rawQuery(query, new String[]{currentDate, String.valueOf(id)});
            // The cursor is left on its first row for callers that read it at once; with no match
            // moveToFirst returns false and the row count is 0.
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }

        private long insertAthlete(Athlete athlete) {
            // Uses replace, so values carrying an _id that already exists replace that row instead
            // of failing.
            return mDatabase.replace(DATABASE_TABLE_ATHLETES, null, athlete.toContentValues());
        }

        private long updateAthlete(Athlete athlete) {
            return mDatabase.update(DATABASE_TABLE_ATHLETES, athlete.toContentValues(), "_id=?",
                    new String[]{String.valueOf(athlete.getId())});
        }

        private long removeAthlete(Athlete athlete) {
            return mDatabase.delete(DATABASE_TABLE_ATHLETES, "_id=?",
                    new String[]{String.valueOf(athlete.getId())});
        }

        // queries for trainings
        private Cursor fetchAllTrainingsByGymnasiumId(long gymnasiumId) {
            String where = "gymnasium=?";
            // Trainings of one gymnasium, newest first.
            return mDatabase.query(DATABASE_TABLE_TRAININGS, null,
                    where, new String[]{String.valueOf(gymnasiumId)},
                    null, null, "dt DESC");
        }

        private Cursor fetchAllTrainingsByGymnasiumId(long gymnasiumId, Date date) {
            // Both bounds are the start and end of the same day and the comparison uses DATE(), so
            // the result is trainings whose dt falls on that calendar day.
            String where = "gymnasium=? AND DATE(dt) BETWEEN DATE(?) AND DATE(?)";
            String dateStringFrom = DateHelper.stringFromDateForSQL(DateHelper.getStartOfDay(date));
            String dateStringTo = DateHelper.stringFromDateForSQL(DateHelper.getEndOfDay(date));
            return mDatabase.query(DATABASE_TABLE_TRAININGS, null, where, new String[]{String.valueOf(gymnasiumId), dateStringFrom, dateStringTo},
                    null, null, "dt ASC");
        }

        private Cursor fetchAllTrainingsByAthleteId(long athleteId) {
            // The athlete filter sits in the JOIN condition, so each training appears once per
            // matching link row; SELECT * returns the columns of both tables.
            return mDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE_TRAININGS + " JOIN " + DATABASE_TABLE_TRAINING_ATHLETES +
                    " ON " + DATABASE_TABLE_TRAINING_ATHLETES + ".athlete == ? AND "
                    + DATABASE_TABLE_TRAININGS + "._id == " + DATABASE_TABLE_TRAINING_ATHLETES
                    + ".training ORDER BY dt DESC",
                    new String[]{String.valueOf(athleteId)});
        }

        private Cursor fetchAllTrainingsBySubscriptionId(long subscriptionId) {
            // Same shape as the athlete variant, filtered by the link's subscription column.
            return mDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE_TRAININGS + " JOIN " + DATABASE_TABLE_TRAINING_ATHLETES +
                    " ON " + DATABASE_TABLE_TRAINING_ATHLETES + ".subscription == ? AND "
                    + DATABASE_TABLE_TRAININGS + "._id == " + DATABASE_TABLE_TRAINING_ATHLETES
                    + ".training ORDER BY dt DESC",
                    new String[]{String.valueOf(subscriptionId)});
        }

        private long insertTraining(Training training) {
            long recordId = -1;
            try {
                // The training row, its links and the count changes commit together; without
                // setTransactionSuccessful the endTransaction in finally rolls all of them back.
                mDatabase.beginTransaction();
                recordId = mDatabase.replace(DATABASE_TABLE_TRAININGS, null, training.toContentValues());
                // Links are written only once the new id is known, since each link row stores it.
                if (recordId > 0) {
                    training.setId(recordId);
                    insertAthletesForTraining(training);
                }
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.d("DataBaseRepository", e.toString());
                // The rollback removes the training row too, so it has no id.
                recordId = -1;
                training.setId(recordId);
            } finally {
                mDatabase.endTransaction();
            }
            return recordId;
        }

        private long updateTraining(Training training) {
            long updatedRows = -1;
            mDatabase.beginTransaction();
            try {
                updatedRows = mDatabase.update(DATABASE_TABLE_TRAININGS, training.toContentValues(), "_id=?",
                        new String[]{String.valueOf(training.getId())});
                // Removing first gives one training back to each old link's subscription, and
                // inserting then takes one for each new link, so an athlete kept on the training
                // nets zero and one dropped nets -1 on their subscription.
                removeAllAthletesFromTraining(training);
                insertAthletesForTraining(training);
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.d("DataBaseRepository", e.toString());
            } finally {
                mDatabase.endTransaction();
            }
            // The number of training rows updated, or -1 if a SQLException rolled everything back.
            return updatedRows;
        }

        private List<Subscription> findValidSubscriptionsForAthlete(Athlete athlete, Date date) {
            List<Subscription> subscriptions = new ArrayList<>();
            String dateString = DateHelper.stringFromDateForSQL(date);
            // Keeps the athlete's subscriptions active on the date with trainings left: number 10
            // and used 10 leaves 0 and is excluded; the earliest purchase comes first.
            Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE_SUBSCRIPTIONS + " sb "
                    + "WHERE sb.athlete == ? AND DATE(?) BETWEEN DATE(sb.start_date"
                    + ") AND DATE(sb.finish_date) AND sb."
                    + "number_of_trainings - sb.used_trainings_count"
                    + " > 0 ORDER BY sb.purchase_date ASC",
                    new String[]{String.valueOf(athlete.getId()), dateString});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Subscription subscription = Subscription.fromCursor(cursor);
                        subscriptions.add(subscription);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return subscriptions;
        }

        private long removeTraining(Training training) {
            // Subscription counts are restored and the links removed before the training row
            // itself is deleted.
            removeAllAthletesFromTraining(training);
            return mDatabase.delete(DATABASE_TABLE_TRAININGS, "_id=?",
                    new String[]{String.valueOf(training.getId())});
        }

        private Cursor fetchTrainingById(long id) {
            // The cursor is moved to its single matching row so fromCursor can read it straight
            // away.
            Cursor cursor = mDatabase.query(DATABASE_TABLE_TRAININGS, null,
                    "_id=?", new String[]{String.valueOf(id)},
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }

        private long removeAllAthletesFromTraining(Training training) {
            // For each link about to be deleted, the subscription it used gets one training back,
            // e.g. used 4 becomes 3; then all links of the training are deleted in one statement.
            Cursor cursor = mDatabase.query(DATABASE_TABLE_TRAINING_ATHLETES, null,
                    "training=?",
                    new String[]{String.valueOf(training.getId())}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        TrainingAthlete trainingAthlete = TrainingAthlete.fromCursor(cursor);
                        // Each link is expected to name an existing subscription row, whose count
                        // is read, changed by one and written back through updateSubscription.
                        Cursor cursorSubscription = fetchSubscriptionById(trainingAthlete.getSubscriptionId());
                        Subscription subscription = Subscription.fromCursor(cursorSubscription);
                        cursorSubscription.close();
                        subscription.setUsedTrainingsCount(subscription.getUsedTrainingsCount() - 1);
                        updateSubscription(subscription);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Returns the number of link rows deleted.
            return mDatabase.delete(DATABASE_TABLE_TRAINING_ATHLETES,
                    "training=?",
                    new String[]{String.valueOf(training.getId())});
        }

        private void insertAthletesForTraining(Training training) {
            // A null athlete set adds no links and changes no counts.
            Set<TrainingAthlete> trainingAthletes = training.getAthletes();
            if (trainingAthletes != null) {
                for (TrainingAthlete trainingAthlete : trainingAthletes) {
                    Cursor cursorSubscription = fetchSubscriptionById(trainingAthlete.getSubscriptionId());
                    Subscription subscription = Subscription.fromCursor(cursorSubscription);
                    cursorSubscription.close();
                    // Each link uses up one training of its subscription, e.g. used 3 becomes 4,
                    // before the link row is inserted.
                    subscription.setUsedTrainingsCount(subscription.getUsedTrainingsCount() + 1);
                    updateSubscription(subscription);

                    // The link must point at the training's current id, which insertTraining has
                    // just assigned.
                    trainingAthlete.setTrainingId(training.getId());
                    mDatabase.insert(DATABASE_TABLE_TRAINING_ATHLETES, null, trainingAthlete.toContentValues());
                }
            }
        }

        private void insertTrainingAthlete(TrainingAthlete trainingAthlete) {
            mDatabase.replace(DATABASE_TABLE_TRAINING_ATHLETES, null, trainingAthlete.toContentValues());
        }

        /**
         * Loads the links of one training. For a link with a positive subscription id, the
         * subscription and then its athlete are loaded and attached; links with 0 or a negative id
         * are kept without an athlete. A null cursor gives null instead of an empty set.
         */
        private HashSet<TrainingAthlete> fetchTrainingAthletesById(long id) {
            HashSet<TrainingAthlete> trainingAthletes = new HashSet<>();
            Cursor cursor = mDatabase.query(DATABASE_TABLE_TRAINING_ATHLETES, null,
                    "training=?", new String[]{String.valueOf(id)},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        TrainingAthlete trainingAthlete = TrainingAthlete.fromCursor(cursor);
                        if (trainingAthlete.getSubscriptionId() > 0) {
                            Cursor cursorSubscription = fetchSubscriptionById(trainingAthlete.getSubscriptionId());
                            Subscription subscription = Subscription.fromCursor(cursorSubscription);
                            cursorSubscription.close();

                            // Uses the aggregate athlete query, whose cursor is already on its
                            // first row.
                            Cursor cursorAthlete = fetchAthleteById(subscription.getAthleteId());
                            Athlete athlete = Athlete.fromCursor(cursorAthlete, false);
                            cursorAthlete.close();
                            trainingAthlete.setSubscriptionFrom(athlete);
                        }
                        trainingAthletes.add(trainingAthlete);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                trainingAthletes = null;
            }
            return trainingAthletes;
        }

        // queries for athlete dimensions
        private Cursor fetchAllDimensionsByAthleteId(long athleteId) {
            // Measurements of one athlete ordered by dt.
            return mDatabase.query(DATABASE_TABLE_ATHLETE_DIMENSIONS, null,
                    "athlete=?", new String[]{String.valueOf(athleteId)},
                    null, null, "dt");
        }

        private Cursor fetchAthleteDimensionsById(long id) {
            Cursor cursor = mDatabase.query(DATABASE_TABLE_ATHLETE_DIMENSIONS, null,
                    "_id=?", new String[]{String.valueOf(id)},
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }

        private long removeAthleteDimension(AthleteDimensions athleteDimensions) {
            return mDatabase.delete(DATABASE_TABLE_ATHLETE_DIMENSIONS,
                    "_id=?",
                    new String[]{String.valueOf(athleteDimensions.getId())});
        }

        private long insertAthleteDimension(AthleteDimensions athleteDimensions) {
            return mDatabase.replace(DATABASE_TABLE_ATHLETE_DIMENSIONS, null, athleteDimensions.toContentValues());
        }

        private long updateAthleteDimensions(AthleteDimensions athleteDimensions) {
            return mDatabase.update(DATABASE_TABLE_ATHLETE_DIMENSIONS,
                    athleteDimensions.toContentValues(), "_id=?",
                    new String[]{String.valueOf(athleteDimensions.getId())});
        }

        // queries for subscriptions
        private Cursor fetchAllSubscriptionsByAthleteId(long athleteId) {
            // Ordered by finish_date, earliest ending first.
            return mDatabase.query(DATABASE_TABLE_SUBSCRIPTIONS, null,
                    "athlete=?", new String[]{String.valueOf(athleteId)},
                    null, null, "finish_date");
        }

        /**
         * Used both by the public fetch and inside training writes; a non-null cursor is returned
         * positioned on its first row.
         */
        private Cursor fetchSubscriptionById(long id) {
            Cursor cursor = mDatabase.query(DATABASE_TABLE_SUBSCRIPTIONS, null,
                    "_id=?", new String[]{String.valueOf(id)},
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }

        private long removeSubscription(Subscription subscription) {
            return mDatabase.delete(DATABASE_TABLE_SUBSCRIPTIONS,
                    "_id=?",
                    new String[]{String.valueOf(subscription.getId())});
        }

        private long insertSubscription(Subscription subscription) {
            return mDatabase.replace(DATABASE_TABLE_SUBSCRIPTIONS, null, subscription.toContentValues());
        }

        private long updateSubscription(Subscription subscription) {
            // Writes every value from toContentValues back to the row with this id; training
            // writes use it to store the changed used_trainings_count.
            return mDatabase.update(DATABASE_TABLE_SUBSCRIPTIONS,
                    subscription.toContentValues(), "_id=?",
                    new String[]{String.valueOf(subscription.getId())});
        }

        // statistics queries
        private long[] getNumberOfTrainingsAndAthletes(long gymnasiumId, Date fromDate, Date toDate) {
            // One row of four aggregates over the trainings in range; MIN, AVG and MAX use the
            // athletes_count column stored on each training rather than counting link rows.
            String query = "SELECT "
                    + "COUNT(*), "
                    + "MIN(athletes_count), "
                    + "AVG(athletes_count), "
                    + "MAX(athletes_count) "
                    + "FROM " + DATABASE_TABLE_TRAININGS + " "
                    + "WHERE gymnasium = ? "
                    + "AND DATE(dt) "
                    + "BETWEEN DATE(?) AND DATE(?)";
            String fromDateString = DateHelper.stringFromDateForSQL(fromDate);
            String toDateString = DateHelper.stringFromDateForSQL(toDate);
            Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(gymnasiumId), fromDateString, toDateString});
            long[] values;
            if (cursor != null) {
                cursor.moveToFirst();
                // With no trainings in range, COUNT gives 0 and MIN, AVG and MAX give NULL, which
                // getLong reads as 0; AVG is a real number and getLong drops its fraction.
                values = new long[]{cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getLong(2),
                        cursor.getLong(3)};
                cursor.close();
            } else {
                values = new long[]{0, 0, 0, 0};
            }
            return values;
        }

        private long getNumberOfTrainings(long gymnasiumId, Date fromDate, Date toDate) {
            String query = "SELECT COUNT(*) FROM " + DATABASE_TABLE_TRAININGS + " "
                    + "WHERE gymnasium = ? "
                    + "AND DATE(dt) "
                    + "BETWEEN DATE(?) AND DATE(?)";
            String fromDateString = DateHelper.stringFromDateForSQL(fromDate);
            String toDateString = DateHelper.stringFromDateForSQL(toDate);
            Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(gymnasiumId), fromDateString, toDateString});
            long numberOfTrainings = 0;
            if (cursor != null) {
                cursor.moveToFirst();
                numberOfTrainings = cursor.getLong(0);
                cursor.close();
            }
            return numberOfTrainings;
        }

        private long getTotalCost(long gymnasiumId, Date fromDate, Date toDate) {
            // Sums the cost of subscriptions purchased in the range. The gymnasium comes from each
            // subscription's athlete, so only subscriptions whose athlete belongs to that
            // gymnasium count.
            String query = "SELECT SUM(sb.cost) "
                    + "FROM " + DATABASE_TABLE_SUBSCRIPTIONS + " AS sb "
                    + "LEFT JOIN " + DATABASE_TABLE_ATHLETES + " AS ath ON ath._id = sb.athlete "
                    + "WHERE ath.gymnasium = ? "
                    + "AND DATE(purchase_date) BETWEEN DATE(?) AND DATE(?)";
            String fromDateString = DateHelper.stringFromDateForSQL(fromDate);
            String toDateString = DateHelper.stringFromDateForSQL(toDate);
            Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(gymnasiumId), fromDateString, toDateString});
            long totalCost = 0;
            if (cursor != null) {
                cursor.moveToFirst();
                // SUM over no rows is NULL, which getLong reads as 0.
                totalCost = cursor.getLong(0);
                cursor.close();
            }
            return totalCost;
        }

        private long getAthletesCount(long gymnasiumId) {
            String query = "SELECT COUNT(*) FROM athletes "
                    + "WHERE gymnasium = ?";
            Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(gymnasiumId)});
            long athletesCount = 0;
            if (cursor != null) {
                cursor.moveToFirst();
                athletesCount = cursor.getLong(0);
                cursor.close();
            }
            return athletesCount;
        }

        private long getAthleteCountWithHappyBirthday() {
            // Calendar.MONTH counts from 0 (January is 0), so a match needs birthday_month stored
            // in the same zero-based form; the day and month come from the device's default time
            // zone.
            Calendar calendar = Calendar.getInstance();
            Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM athletes "
                    + "WHERE birthday_day = ? "
                    + "AND birthday_month = ?", new String[]{String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
                    String.valueOf(calendar.get(Calendar.MONTH))});
            long athleteCount = 0;
            if (cursor != null) {
                cursor.moveToFirst();
                athleteCount = cursor.getLong(0);
                cursor.close();
            }
            return athleteCount;
        }

        private Cursor getAthletesWithHappyBirthday() {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            // The same day and month test as the count above, returning the athletes ordered by
            // name.
            return mDatabase.query(DATABASE_TABLE_ATHLETES, null,
                    "birthday_day = ? "
                            + "AND birthday_month = ?", new String[]{String.valueOf(day),
                            String.valueOf(month)},
                    null, null, "full_name");
        }

        // groups queries
        private Cursor getAllGroups(long gymnasiumId) {
            // The LEFT JOIN keeps groups without members, whose athletes_count is 0; the alias ath
            // names membership rows here, not athletes.
            String query = "SELECT grp.*, COUNT(DISTINCT ath._id) AS athletes_count FROM " + DATABASE_TABLE_GROUPS + " grp "
                    + "LEFT JOIN " + DATABASE_TABLE_GROUPS_ATHLETES + " ath ON (ath.group_id = grp._id) "
                    + "WHERE grp.gymnasium_id = ? "
                    + "GROUP BY grp._id "
                    + "ORDER BY grp.full_name";
            return mDatabase.rawQuery(query, new String[]{String.valueOf(gymnasiumId)});
        }

        private Cursor fetchGroupById(long groupId) {
            Cursor cursor = mDatabase.query(DATABASE_TABLE_GROUPS, null,
                    "_id=?", new String[]{String.valueOf(groupId)},
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }

        private long insertGroup(Group group) {
            return mDatabase.replace(DATABASE_TABLE_GROUPS, null, group.toContentValues());
        }

        private long updateGroup(Group group) {
            return mDatabase.update(DATABASE_TABLE_GROUPS,
                    group.toContentValues(), "_id=?",
                    new String[]{String.valueOf(group.getId())});
        }

        private Cursor getAllTables() {
            return mDatabase.rawQuery("SELECT tbl_name FROM sqlite_master where type='table';", null);
        }

        private Cursor getTableContent(String tableName) {
            return mDatabase.query(tableName, null, null, null, null, null, null);
        }

        private long removeGroup(Group group) {
            long result;
            // Memberships are deleted before the group in one transaction, so no membership is
            // left pointing at a removed group and a failure keeps both.
            mDatabase.beginTransaction();
            try {
                mDatabase.delete(DATABASE_TABLE_GROUPS_ATHLETES, "group_id = ?", new String[]{String.valueOf(group.getId())});
                // The number of group rows deleted, 0 if the id was unknown.
                result = mDatabase.delete(DATABASE_TABLE_GROUPS,
                        "_id=?", new String[]{String.valueOf(group.getId())});
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
            return result;
        }

        private long addAthleteToGroup(long athleteId, Group group) {
            long result;
            mDatabase.beginTransaction();
            try {
                // Deleting any existing pair first makes the call repeatable: adding the same
                // athlete twice still leaves one membership row.
                mDatabase.delete(DATABASE_TABLE_GROUPS_ATHLETES, "group_id = ? AND athlete_id = ?",
                        new String[]{String.valueOf(group.getId()), String.valueOf(athleteId)});
                ContentValues contentValues = new ContentValues();
                contentValues.put("group_id", group.getId());
                contentValues.put("athlete_id", athleteId);
                // The new membership row id, or -1 if insert failed.
                result = mDatabase.insert(DATABASE_TABLE_GROUPS_ATHLETES, null, contentValues);
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
            return result;
        }

        private long addGroupAthlete(GroupAthlete groupAthlete) {
            return mDatabase.insert(DATABASE_TABLE_GROUPS_ATHLETES, null, groupAthlete.toContentValues());
        }

        private long removeAthleteFromGroup(long athleteId, Group group) {
            // Returns how many membership rows were removed.
            return mDatabase.delete(DATABASE_TABLE_GROUPS_ATHLETES, "group_id = ? AND athlete_id = ?",
                    new String[]{String.valueOf(group.getId()), String.valueOf(athleteId)});
        }

        private Cursor fetchAllGroupsForAthlete(long athleteId) {
            return mDatabase.query(DATABASE_TABLE_GROUPS_ATHLETES, null,
                    "athlete_id=?", new String[]{String.valueOf(athleteId)},
                    null, null, null);
        }

        private String getCurrentDBPath() {
            // The file this helper opens, wherever the context keeps its databases.
            return mContext.getDatabasePath(DATABASE_NAME).getPath();
        }

        boolean exportDB() throws Exception {
            // Backups go to the root of external storage; when it is not writable nothing happens
            // and false is returned.
            File sd = Environment.getExternalStorageDirectory();
            boolean result = false;

            if (sd.canWrite()) {
                // The connection is closed so the file is not being written while it is copied.
                mDatabase.close();
                String currentDBPath = getCurrentDBPath();
                // The backup name embeds the current time, as
                // coachjournal-backup-<yyyy-MM-dd-HH-mm-ss>.bak, so each export makes a new file.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, String.format(Locale.getDefault(), "/"
                        + DATABASE_NAME + "-backup-%s.bak", dateFormat.format(new Date())));
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();) {
                    // Copies the whole file from position 0; both channels close through
                    // try-with-resources.
                    dst.transferFrom(src, 0, src.size());
                    result = true;
                } finally {
                    // Reopened in finally so the helper has a connection again even when the copy
                    // throws, with foreign keys switched on for the new connection.
                    mDatabase = getWritableDatabase();
                    mDatabase.setForeignKeyConstraintsEnabled(true);
                }
            }
            return result;
        }

        /**
         * Checks the content at uri as SQLite, then overwrites the app's database file with it and
         * reopens the connection.
         */
        void importDB(@NonNull Uri uri) throws Exception { // import DB into internal DB via URI
            File sd = Environment.getExternalStorageDirectory();

            // Import goes ahead only when external storage is writable; otherwise it returns
            // without error and without changes.
            if (sd.canWrite()) {
                File currentDB = new File(getCurrentDBPath());
                ParcelFileDescriptor myFileDescriptor = mContext.getContentResolver().openFileDescriptor(
                        uri, "r");
                if (myFileDescriptor == null) throw new RuntimeException("Incorrect file descriptor");
                FileDescriptor fileDescriptor = myFileDescriptor.getFileDescriptor();
                // The check happens before the current connection is closed, so a rejected file
                // leaves the open database as it was.
                boolean validSQLite = DatabaseUtils.isValidSQLite(fileDescriptor);
                if (!validSQLite) {
                    throw new RuntimeException("File is not a valid database.");
                }
                // open the descriptor again for copying
                myFileDescriptor = mContext.getContentResolver().openFileDescriptor(
                        uri, "r");
                if (myFileDescriptor == null) throw new RuntimeException("Incorrect file descriptor");
                fileDescriptor = myFileDescriptor.getFileDescriptor();
                // Closed only after the check has passed and the second descriptor is open.
                mDatabase.close();

                try (FileChannel src = new FileInputStream(fileDescriptor).getChannel();
                        FileChannel dst = new FileOutputStream(currentDB).getChannel();) {
                    // Overwrites the database file with the selected file's bytes.
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    // getWritableDatabase reopens the replaced file. If its stored version is
                    // below DATABASE_VERSION, onUpgrade runs the missing scripts; a higher version
                    // makes SQLiteOpenHelper's default onDowngrade throw.
                    mDatabase = getWritableDatabase();
                    mDatabase.setForeignKeyConstraintsEnabled(true);
                }
            }
        }
    }
}
