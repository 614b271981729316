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

/**
 * Data-access contract for the whole journal. List and model returns are plain objects, while each
 * returned Cursor is an open Android cursor the caller must close.
 */
public interface CoachJournalRepository {
    /*
    * Group
    */
    long addGroup(Group group);

    /**
     * g_id is kept as the parameter name here and in the trainings overloads below.
     */
    List<Group> getAllGroupsUnwrapped(long g_id);

    Cursor fetchAllTrainingsByGymnasiumId(long g_id);

    /**
     * Same lookup as the overload above, with a Date added as a further argument.
     */
    Cursor fetchAllTrainingsByGymnasiumId(long g_id, Date date);

    long addGroupAthlete(GroupAthlete groupAthlete);

    Cursor fetchAllTrainingsByAthleteId(long a_id);

    Cursor fetchAllDimensionsByAthleteId(long a_id);

    void removeGroup(Group group);

    void editGroup(Group group);

    long addSubscription(Subscription subscription);

    long editSubscription(Subscription subscription);

    long removeSubscription(Subscription subscription);

    Cursor fetchAllSubscriptionsByAthleteId(long a_id);

    long addAthleteDimensions(AthleteDimensions athleteDimensions);

    long editAthleteDimensions(AthleteDimensions athleteDimensions);

    long removeAthleteDimension(AthleteDimensions athleteDimensions);

    Subscription fetchSubscriptionById(long subscription_id);

    AthleteDimensions fetchAthleteDimensionsById(long athlete_dimension_id);

    Group fetchGroupById(long group_id);

    /**
     * Takes an athlete id plus a Group object, unlike the Athlete-typed getGroupsForAthlete below.
     */
    void removeAthleteGroup(long athlete_id, Group group);

    void addAthleteToGroup(long athlete_id, Group group);

    List<Group> getGroupsForAthlete(@NonNull Athlete athlete);

    Cursor fetchAllTrainingsBySubscriptionId(long subscription_id);

     /*
    Gymnasium
     */
    void addGymnasium(Gymnasium gymnasium);

    void addGymnasium(String gymnasium_name);

    void editGymnasium(long gymnasium_id, String gymnasium_name);

    void removeGymnasium(Gymnasium gymnasium);

    List<Gymnasium> getGymnasiums();

    /*
    Training
     */

    void addTraining(Training training);

    void editTraining(Training training);

    Training fetchTrainingById(long training_id);

    void removeTraining(Training training);

    /*
    Athlete
     */

    void addAthlete(Athlete athlete);

    void editAthlete(Athlete athlete);

    void removeAthlete(Athlete athlete);

    List<Athlete> fetchAllAthletes();

    List<Athlete> fetchAllAthletes(long g_id);

    /**
     * The rows of the Cursor method below, read into a list.
     */
    List<Athlete> fetchAllAthletesAsList(long gymnasiumId, long groupId, String searchQuery, String orderBy, boolean isActive);

    Cursor fetchAllAthletes(long gymnasiumId, long groupId, String searchQuery, String orderBy, boolean isActive);

    Cursor getAthletesWithHappyBirthday();

    long getAthleteCountWithHappyBirthday();

    Cursor fetchAllAthletesWithNumbers(long gymnasiumId, long groupId);

    /*
    TrainingAthlete
     */
    void addTrainingAthlete(TrainingAthlete trainingAthlete);

    Cursor getTableContent(String tablename);

    List<String> getAllTables();

    /**
     * Returns a raw long array; callers rely on element positions, not names.
     */
    long[] getDrawerStatistics(long gymnasium_id, Date date_start, Date date_end);

    ArrayList<Statistics> getStatistics(long gymnasium_id
            , Date date_start, Date date_end);

    Athlete fetchAthleteById(long id);

    List<Athlete> fetchAllAthletesWithSubscriptions(long gymnasium_id, long group_id, String search_query);

    void createTestData();

    List<Subscription> findValidSubscriptionsForAthlete(Athlete athlete, Date date);

    List<Athlete> fetchAllAthletesForGroup(long group_id);

    int getDatabaseVersion();

    /**
     * Both backup methods declare plain Exception, so every caller must catch or rethrow it.
     */
    void exportLocalDataBase() throws Exception;

    void importLocalDataBase(Uri uri) throws Exception;
}
