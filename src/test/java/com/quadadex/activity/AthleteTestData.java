package com.quadadex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.quadadex.coachjournal.R;

import com.quadadex.model.Athlete;
import com.quadadex.model.Group;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

/**
 * Rows for the athlete tests, written through the app's repository, and a bounded wait for loaders.
 */
public final class AthleteTestData {

    public static final long GYM = 1;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private AthleteTestData() {
    }

    public static CoachJournalRepository repo() {
        return CJApplication.getInstance().getCJRepository();
    }

    public static Athlete athlete(String name, String phone) {
        Athlete athlete = new Athlete(-1);
        athlete.setFullName(name);
        athlete.setPhoneNumber(phone);
        athlete.setGymnasiumId(GYM);
        repo().addAthlete(athlete);
        return athlete;
    }

    public static Group group(String name) {
        Group group = new Group(-1);
        group.setFullName(name);
        group.setGymnasiumId(GYM);
        group.setId(repo().addGroup(group));
        return group;
    }

    /** A subscription valid from yesterday to tomorrow. */
    public static Subscription subscription(Athlete athlete, long trainings, long cost) {
        Subscription subscription = new Subscription(-1);
        subscription.setAthleteId(athlete.getId());
        Date now = new Date();
        subscription.setStartDate(new Date(now.getTime() - DAY));
        subscription.setEndDate(new Date(now.getTime() + DAY));
        subscription.setPurchaseDate(now);
        subscription.setNumberOfTrainings(trainings);
        subscription.setCost(cost);
        long id = repo().addSubscription(subscription);
        return repo().fetchSubscriptionById(id);
    }

    /** A training of now, paid by the subscription; it uses one of its trainings. */
    public static Training training(Athlete athlete, Subscription subscription) {
        Training training = new Training(-1);
        training.setGymnasiumId(GYM);
        training.setDateTime(new Date());
        training.setNote("");
        training.setAthletesCount(1);
        TrainingAthlete trainingAthlete = new TrainingAthlete();
        trainingAthlete.setAthleteId(athlete.getId());
        trainingAthlete.setSubscriptionId(subscription.getId());
        training.setAthletes(Collections.singleton(trainingAthlete));
        repo().addTraining(training);
        return training;
    }

    /** A context menu item for the given list row, as a ListView hands it over. */
    public static MenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    /** Opens the athlete's details on the given tab (0 details, 1 trainings, 2 subscriptions, 3 dimensions). */
    public static AthleteDetailsActivity openDetails(Athlete athlete, int tab) {
        AthleteDetailsActivity details = Robolectric.buildActivity(AthleteDetailsActivity.class,
                AthleteDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), athlete.getId())).setup().get();
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Idles the main looper until the condition holds (loaders run on background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
