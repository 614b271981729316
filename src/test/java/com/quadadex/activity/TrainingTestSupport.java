/*
 * Builds trainings test data through the app's repository and reads it back for assertions.
 * subscription returns the stored id that used and attendance take, and attendance objects are
 * only stored when passed to training. trainingsOn and storedTraining query the trainings of one
 * gymnasium on a given day. day and sameDay build and compare dates in the default time zone, so a
 * date from day lines up with the day-based queries.
 */
package com.quadadex.activity;

import static org.junit.Assert.assertEquals;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import android.database.Cursor;

import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Trainings test data written through the app's own repository, and a bounded wait for the app's
 * background loads (loaders, AsyncTasks) that idles the main looper meanwhile.
 */
public final class TrainingTestSupport {

    private TrainingTestSupport() {
    }

    /**
     * Purchase and start date are both set to from, and used starts the subscription already
     * partly spent, e.g. trainings 10 and used 1 leaves 9. The returned value is the id from
     * addSubscription, which callers pass to used and attendance.
     */
    public static long subscription(long athleteId, long trainings, long used, Date from, Date to) {
        Subscription subscription = new Subscription(-1);
        subscription.setAthleteId(athleteId);
        subscription.setPurchaseDate(from);
        subscription.setStartDate(from);
        subscription.setEndDate(to);
        subscription.setNumberOfTrainings(trainings);
        subscription.setUsedTrainingsCount(used);
        return repository().addSubscription(subscription);
    }

    /**
     * Fetches the subscription again on each call, so it reflects any change the app has stored
     * since it was created.
     */
    public static long used(long subscriptionId) {
        return repository().fetchSubscriptionById(subscriptionId).getUsedTrainingsCount();
    }

    /**
     * Nothing is written here; the link is only stored when the result is passed to training,
     * which saves it together with the training.
     */
    public static TrainingAthlete attendance(long athleteId, long subscriptionId) {
        TrainingAthlete trainingAthlete = new TrainingAthlete();
        trainingAthlete.setAthleteId(athleteId);
        trainingAthlete.setSubscriptionId(subscriptionId);
        return trainingAthlete;
    }

    public static Training training(long gymnasiumId, Date dt, String note, TrainingAthlete... athletes) {
        Training training = new Training(-1);
        training.setGymnasiumId(gymnasiumId);
        training.setDateTime(dt);
        training.setNote(note);
        // The varargs go into a set; with no attendances the training gets an empty set, not null.
        training.setAthletes(new HashSet<>(Arrays.asList(athletes)));
        repository().addTraining(training);
        return training;
    }

    /**
     * Closes the cursor before returning, so callers get only the row count.
     */
    public static int trainingsOn(long gymnasiumId, Date day) {
        Cursor cursor = repository().fetchAllTrainingsByGymnasiumId(gymnasiumId, day);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The one training stored for the gymnasium on the day of {@code day}, with its attendances. */
    public static Training storedTraining(long gymnasiumId, Date day) {
        Cursor cursor = repository().fetchAllTrainingsByGymnasiumId(gymnasiumId, day);
        // Fails the test on zero or several trainings that day, so the id below is never taken
        // from an ambiguous row.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The cursor row is used only for the id; the full training comes from fetchTrainingById
        // below.
        long id = Training.fromCursor(cursor).getId();
        cursor.close();
        return repository().fetchTrainingById(id);
    }

    /**
     * Shifts today by days, then sets the clock and zeroes seconds and milliseconds, so day(1, 18,
     * 30) is tomorrow at 18:30:00.000 local time and two calls with the same arguments give equal
     * dates. Calendar.add carries over month and year ends.
     */
    public static Date day(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean sameDay(Date a, Date b) {
        Calendar x = Calendar.getInstance();
        x.setTime(a);
        Calendar y = Calendar.getInstance();
        y.setTime(b);
        // Both year and day of year must match, so 31 December and 1 January of the next year
        // compare as different days; the time of day is ignored.
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }
}
