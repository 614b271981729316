/*
 * Declares the data-access contract the app's screens use for gymnasiums, groups, athletes,
 * trainings, subscriptions, body dimensions and statistics. Queries come back either as Android
 * Cursors, which the caller steps through and closes, or as ready model objects and lists. Most
 * lookups are keyed by long row ids, and many listings are scoped to one gymnasium id, so the
 * caller needs the current gymnasium first. It also exposes raw table browsing, the database
 * version, test data creation, and export and import of the local database, where import reads
 * from a content Uri.
 */
package ua.in.iua.coachjournal.repository;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.quadadex.model.Athlete;
import com.quadadex.model.AthleteDimensions;
import com.quadadex.model.Group;
import com.quadadex.model.GroupAthlete;
import com.quadadex.model.Gymnasium;
import com.quadadex.model.Statistics;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface CoachJournalRepository {
    /*
    * Group
    */
    long addGroup(Group group);

    List<Group> getAllGroupsUnwrapped(long gymnasiumId);

    Cursor fetchAllTrainingsByGymnasiumId(long gymnasiumId);

    /**
     * Same query as the single-argument form, with an extra Date parameter.
     */
    Cursor fetchAllTrainingsByGymnasiumId(long gymnasiumId, Date date);

    long addGroupAthlete(GroupAthlete groupAthlete);

    Cursor fetchAllTrainingsByAthleteId(long athleteId);

    Cursor fetchAllDimensionsByAthleteId(long athleteId);

    void removeGroup(Group group);

    void editGroup(Group group);

    long addSubscription(Subscription subscription);

    /**
     * Edit and remove return long here, while group edit and removal return void.
     */
    long editSubscription(Subscription subscription);

    long removeSubscription(Subscription subscription);

    Cursor fetchAllSubscriptionsByAthleteId(long athleteId);

    long addAthleteDimensions(AthleteDimensions athleteDimensions);

    long editAthleteDimensions(AthleteDimensions athleteDimensions);

    long removeAthleteDimension(AthleteDimensions athleteDimensions);

    Subscription fetchSubscriptionById(long subscriptionId);

    AthleteDimensions fetchAthleteDimensionsById(long athleteDimensionId);

    Group fetchGroupById(long groupId);

    /**
     * Both this and addAthleteToGroup take an athlete id with a whole Group, not two ids.
     */
    void removeAthleteGroup(long athleteId, Group group);

    void addAthleteToGroup(long athleteId, Group group);

    List<Group> getGroupsForAthlete(@NonNull Athlete athlete);

    Cursor fetchAllTrainingsBySubscriptionId(long subscriptionId);

     /*
    Gymnasium
     */
    void addGymnasium(Gymnasium gymnasium);

    /**
     * This overload takes only a name instead of a Gymnasium object.
     */
    void addGymnasium(String gymnasiumName);

    void editGymnasium(long gymnasiumId, String gymnasiumName);

    void removeGymnasium(Gymnasium gymnasium);

    List<Gymnasium> getGymnasiums();

    /*
    Training
     */

    void addTraining(Training training);

    void editTraining(Training training);

    Training fetchTrainingById(long trainingId);

    void removeTraining(Training training);

    /*
    Athlete
     */

    void addAthlete(Athlete athlete);

    void editAthlete(Athlete athlete);

    void removeAthlete(Athlete athlete);

    List<Athlete> fetchAllAthletes();

    /**
     * Scoped by a gymnasium id, unlike the no-argument form above.
     */
    List<Athlete> fetchAllAthletes(long gymnasiumId);

    /**
     * The rows of the Cursor method below, read into a list.
     */
    List<Athlete> fetchAllAthletesAsList(long gymnasiumId, long groupId, String searchText, String currentDate, boolean sortBySubscriptionAvailability);

    /**
     * Shares its name with the list overloads but returns a Cursor, and currentDate is a String,
     * not a Date.
     */
    Cursor fetchAllAthletes(long gymnasiumId, long groupId, String searchText, String currentDate, boolean sortBySubscriptionAvailability);

    Cursor getAthletesWithHappyBirthday();

    long getAthleteCountWithHappyBirthday();

    Cursor fetchAllAthletesWithNumbers(long gymnasiumId, long groupId);

    /*
    TrainingAthlete
     */
    void addTrainingAthlete(TrainingAthlete trainingAthlete);

    /**
     * Takes a table name as a String and pairs with getAllTables, which returns table names as
     * Strings.
     */
    Cursor getTableContent(String tableName);

    List<String> getAllTables();

    /**
     * Returns a bare long array for one gymnasium over a date range, so each slot's meaning is set
     * by the implementation.
     */
    long[] getDrawerStatistics(long gymnasiumId, Date dateStart, Date dateEnd);

    /**
     * Declared as ArrayList rather than List, so implementations must return that concrete type.
     */
    ArrayList<Statistics> getStatistics(long gymnasiumId
            , Date dateStart, Date dateEnd);

    Athlete fetchAthleteById(long id);

    /**
     * Takes the date as a String, while findValidSubscriptionsForAthlete takes a Date.
     */
    List<Athlete> fetchAllAthletesWithSubscriptions(long gymnasiumId, long groupId, String date);

    void createTestData();

    List<Subscription> findValidSubscriptionsForAthlete(Athlete athlete, Date date);

    List<Athlete> fetchAllAthletesForGroup(long groupId);

    int getDatabaseVersion();

    /**
     * Both this and importLocalDataBase declare throws Exception, so callers must catch or pass on
     * any failure.
     */
    void exportLocalDataBase() throws Exception;

    void importLocalDataBase(Uri uri) throws Exception;
}
