package ua.in.iua.coachjournal.screen.main;

import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import android.app.Activity;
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

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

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

    public static Training training(long gymnasiumId, Date date, long athletesCount) {
        Training training = new Training(-1);
        training.setGymnasiumId(gymnasiumId);
        training.setDateTime(date);
        training.setAthletesCount(athletesCount);
        repository().addTraining(training);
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
        repository().addSubscription(subscription);
    }
}
