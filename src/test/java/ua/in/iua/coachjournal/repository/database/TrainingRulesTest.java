/*
 * Covers how a training's attendance moves subscription usage through add, edit and remove, and
 * which subscriptions count as valid on a given moment. Subscriptions and trainings are created
 * through the static helpers. The repository is then read back: used() for the usage figure, and
 * attendances() for the number of training rows linked to a subscription. Editing works on a
 * freshly fetched training whose athlete set has been trimmed, so editTraining must drop the links
 * that are no longer in the set.
 */
package ua.in.iua.coachjournal.repository.database;

import static com.quadadex.activity.TrainingTestSupport.*;
import static org.junit.Assert.*;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import android.database.Cursor;

import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class TrainingRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void subscriptionCountsFollowAddEditAndRemoveOfATraining() {
        Athlete ann = athlete("Ann", 1);
        Athlete bob = athlete("Bob", 1);
        long annSub = subscription(ann.getId(), 10, 0, day(-5, 0, 0), day(5, 23, 59));
        // Bob's subscription starts at 3 in the argument where Ann's has 0. One training then
        // brings Ann to 1 and Bob to 4.
        long bobSub = subscription(bob.getId(), 10, 3, day(-5, 0, 0), day(5, 23, 59));

        Training training = training(1, day(0, 10, 0), "", attendance(ann.getId(), annSub), attendance(bob.getId(), bobSub));
        assertEquals(1, used(annSub));
        assertEquals(4, used(bobSub));
        assertEquals(2, attendances(bobSub) + attendances(annSub));

        // Editing: Ann is unchecked, Bob stays.
        Training stored = repository().fetchTrainingById(training.getId());
        assertEquals(2, stored.getAthletesCount());
        HashSet<TrainingAthlete> kept = new HashSet<>();
        for (TrainingAthlete trainingAthlete : stored.getAthletes()) {
            if (trainingAthlete.getAthleteId() == bob.getId()) {
                kept.add(trainingAthlete);
            }
        }
        stored.setAthletes(kept);
        repository().editTraining(stored);
        // Ann's usage falls from 1 to 0, while Bob's stays 4 because his link is unchanged.
        assertEquals(0, used(annSub));
        assertEquals(4, used(bobSub));
        assertEquals(1, repository().fetchTrainingById(training.getId()).getAthletesCount());
        assertEquals(0, attendances(annSub));

        // Removal gives Bob's training back (4 to 3), deletes his attendance row and leaves no
        // training on that day.
        repository().removeTraining(stored);
        assertEquals(3, used(bobSub));
        assertEquals(0, attendances(bobSub));
        assertEquals(0, trainingsOn(1, day(0, 0, 0)));
    }

    @Test
    public void subscriptionIsValidFromItsStartDayToItsFinishDayWhileTrainingsAreLeft() {
        Athlete ann = athlete("Ann", 1);
        // The window runs from the start of day -1 to the end of day 1, and both edges are checked
        // below.
        Date start = DateHelper.getStartOfDay(day(-1, 0, 0));
        Date finish = DateHelper.getEndOfDay(day(1, 0, 0));
        long later = subscription(ann.getId(), 5, 0, start, finish);
        Subscription older = new Subscription(-1);
        older.setAthleteId(ann.getId());
        older.setPurchaseDate(day(-30, 12, 0));
        older.setStartDate(start);
        older.setEndDate(finish);
        older.setNumberOfTrainings(8);
        // Added directly with an earlier purchase date. The expected lists put it before the
        // helper-made subscription.
        long olderId = repository().addSubscription(older);
        // 4 of 4 trainings used, so this one never shows as valid, even inside its dates.
        subscription(ann.getId(), 4, 4, start, finish); // used up

        // Both window edges, 00:00 on day -1 and 23:59 on day 1, are valid. One minute before and
        // the start of day 2 are not.
        assertEquals(Arrays.asList(olderId, later), validIds(ann, day(-1, 0, 0)));
        assertEquals(Arrays.asList(olderId, later), validIds(ann, day(1, 23, 59)));
        assertEquals(Collections.emptyList(), validIds(ann, day(-2, 23, 59)));
        assertEquals(Collections.emptyList(), validIds(ann, day(2, 0, 0)));

        // The same rule picks the athletes offered as shared subscriptions.
        Athlete bob = athlete("Bob", 1);
        subscription(bob.getId(), 4, 4, start, finish);
        // Bob's only subscription is used up, so Ann is the only athlete offered for sharing. On
        // day 2 her subscriptions have ended, so nobody is offered.
        List<Athlete> sharing = repository().fetchAllAthletesWithSubscriptions(1, 0, DateHelper.stringFromDateForSQL(day(1, 20, 0)));
        assertEquals(1, sharing.size());
        assertEquals(ann.getId(), sharing.get(0).getId());
        assertTrue(repository().fetchAllAthletesWithSubscriptions(1, 0, DateHelper.stringFromDateForSQL(day(2, 10, 0))).isEmpty());
    }

    private static List<Long> validIds(Athlete athlete, Date date) {
        List<Long> result = new ArrayList<>();
        // Keeps the repository's order, so callers' list compares also check ordering.
        for (Subscription subscription : repository().findValidSubscriptionsForAthlete(athlete, date)) {
            result.add(subscription.getId());
        }
        return result;
    }

    private static int attendances(long subscriptionId) {
        Cursor cursor = repository().fetchAllTrainingsBySubscriptionId(subscriptionId);
        // The count is read before close() because the cursor cannot be used after closing.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
