package ua.in.iua.coachjournal.screen.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;

import java.util.Date;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ua.in.iua.coachjournal.CJApplication;

/**
 * Drives the main screen as a user does: start it, pick a drawer entry, wait for background work.
 */
public final class MainScreens {

    private MainScreens() {
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Picks a drawer entry and returns the fragment it opened. */
    public static Fragment open(MainActivity activity, int navId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(navId, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while worker threads post their results. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Measures and lays out the view tree on a phone-sized screen. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and returns the row shown at the position. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the row and returns the context menu the window built for it. */
    public static Menu contextMenu(Activity activity, View row) {
        Menu open = ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
        if (open != null) {
            open.close();
            idle();
        }
        row.performLongClick();
        idle();
        return ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
    }

    public static Athlete athlete(String name, long gymnasiumId) {
        Athlete athlete = new Athlete(-1);
        athlete.setFullName(name);
        athlete.setPhoneNumber("");
        athlete.setGymnasiumId(gymnasiumId);
        CJApplication.getInstance().getCJRepository().addAthlete(athlete);
        return athlete;
    }

    public static Training training(long gymnasiumId, Date date, long athletesCount) {
        Training training = new Training(-1);
        training.setGymnasiumId(gymnasiumId);
        training.setDateTime(date);
        training.setAthletesCount(athletesCount);
        CJApplication.getInstance().getCJRepository().addTraining(training);
        return training;
    }

    public static void subscription(Athlete athlete, Date purchaseDate, long cost) {
        Subscription subscription = new Subscription(-1);
        subscription.setAthleteId(athlete.getId());
        subscription.setPurchaseDate(purchaseDate);
        subscription.setStartDate(purchaseDate);
        subscription.setEndDate(purchaseDate);
        subscription.setNumberOfTrainings(8);
        subscription.setCost(cost);
        CJApplication.getInstance().getCJRepository().addSubscription(subscription);
    }
}
