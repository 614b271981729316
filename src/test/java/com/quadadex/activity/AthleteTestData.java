/*
 * Holds test helpers shared by the tests of this package. Entity builders start each row at id -1,
 * fill it for gymnasium GYM, store it through the repository and hand it back for later id
 * comparisons. Screen helpers build activities with Robolectric, pick drawer items or tabs, and
 * call idle() so fragment work settles before views are looked up. currentList and row go
 * together: row reads view holders that exist only after currentList has waited for an adapter and
 * laid the list out. The menu helpers call the activity's handlers directly instead of going
 * through an inflated menu.
 */
package com.quadadex.activity;

import static ua.in.iua.coachjournal.AppTestSupport.idle;
import static ua.in.iua.coachjournal.AppTestSupport.repository;
import static ua.in.iua.coachjournal.AppTestSupport.waitFor;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.AthleteListFragment;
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
import java.util.List;

import ua.in.iua.coachjournal.screen.main.MainActivity;

/** Rows written through the app's repository, screens opened as the app opens them, loader waits. */
public final class AthleteTestData {

    /**
     * Gymnasium id for every row these helpers write and for the stored() query; athletes of any
     * other gym are not returned by stored().
     */
    public static final long GYM = 1;
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private AthleteTestData() {
    }

    /**
     * All athletes of GYM as the repository returns them; tests call get(0) on the result only
     * after asserting that exactly one athlete is stored.
     */
    public static List<Athlete> stored() {
        return repository().fetchAllAthletes(GYM);
    }

    public static Athlete athlete(String name, String phone) {
        // Starts from id -1 and is stored through addAthlete. The same object is returned, and
        // tests later use its getId() for subscriptions and trainings.
        Athlete athlete = new Athlete(-1);
        athlete.setFullName(name);
        athlete.setPhoneNumber(phone);
        athlete.setGymnasiumId(GYM);
        repository().addAthlete(athlete);
        return athlete;
    }

    public static Group group(String name) {
        Group group = new Group(-1);
        group.setFullName(name);
        group.setGymnasiumId(GYM);
        // The id returned by addGroup is written back, so tests can compare it with ids read from
        // the repository, as the group check in AthleteEditActivityTest does.
        group.setId(repository().addGroup(group));
        return group;
    }

    /** A subscription valid from yesterday to tomorrow. */
    public static Subscription subscription(Athlete athlete, long trainings, long cost) {
        // The returned object is read back by the id that addSubscription gives, so it carries the
        // fields as stored. Example: at a moment now, the window runs from now − 86,400,000 ms to
        // now + 86,400,000 ms.
        Subscription subscription = new Subscription(-1);
        subscription.setAthleteId(athlete.getId());
        Date now = new Date();
        subscription.setStartDate(new Date(now.getTime() - DAY));
        subscription.setEndDate(new Date(now.getTime() + DAY));
        subscription.setPurchaseDate(now);
        subscription.setNumberOfTrainings(trainings);
        subscription.setCost(cost);
        return repository().fetchSubscriptionById(repository().addSubscription(subscription));
    }

    /** A training of now, paid by the subscription; it uses one of its trainings. */
    public static void training(Athlete athlete, Subscription subscription) {
        // The training is dated now, so it falls inside the window that subscription() builds just
        // before it. Its athletes count is set to match the single attendee listed.
        Training training = new Training(-1);
        training.setGymnasiumId(GYM);
        training.setDateTime(new Date());
        training.setNote("");
        training.setAthletesCount(1);
        TrainingAthlete trainingAthlete = new TrainingAthlete();
        trainingAthlete.setAthleteId(athlete.getId());
        // The attendance links athlete and subscription by id, so both must already be stored.
        trainingAthlete.setSubscriptionId(subscription.getId());
        training.setAthletes(Collections.singleton(trainingAthlete));
        repository().addTraining(training);
    }

    /** MainActivity with the drawer's athletes item chosen. */
    public static AthleteListFragment openAthletes() {
        // setup() takes MainActivity through create, start, resume and visible. The drawer item is
        // then chosen by calling the listener directly, and idle() lets the fragment transaction
        // finish before the fragment is looked up in the container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_athletes));
        idle();
        return (AthleteListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Selects the tab in the TabLayout under root, then idles so the page change settles.
     */
    public static void selectTab(View root, int tab) {
        ((TabLayout) root.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
    }

    /** The list of the athletes tab on screen, once loaded and laid out. */
    public static RecyclerView currentList(AthleteListFragment fragment) throws Exception {
        // The visible page is the first child fragment whose user-visible hint is set. The wait
        // for a non-null adapter covers the list's asynchronous load. The measure pass and a 1000
        // × 2000 layout then make RecyclerView create the view holders that row() needs, since
        // none exist before layout.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child.getUserVisibleHint()) {
                final RecyclerView list = child.getView().findViewById(android.R.id.list);
                waitFor(() -> list.getAdapter() != null);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                return list;
            }
        }
        // Reached when no child page reports itself visible.
        throw new AssertionError("no current page");
    }

    public static View row(RecyclerView list, int position) {
        // Returns the item view of the laid-out holder. For a position that has not been laid out
        // the holder is null, and this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void menu(Activity activity, int id) {
        // Goes straight to onOptionsItemSelected, so the item id need not belong to an inflated
        // options menu.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** A context menu item, as the app's activity hands it to its fragments. */
    public static void contextMenu(FragmentActivity activity, int id, final int position) {
        // The anonymous item reports an AdapterContextMenuInfo with the given position, a null
        // target view and id 0, so only handlers that read the position get useful data. Example:
        // contextMenu(details, R.id.action_delete, 0) targets row 0 of whichever list handles the
        // item.
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    /** The athlete's details on the given tab (0 details, 1 trainings, 2 subscriptions, 3 dimensions). */
    public static AthleteDetailsActivity openDetails(Athlete athlete, int tab) {
        // The intent comes from the details activity's own newIntent with the athlete id. The tab
        // is switched through the decor view because the tabs are found there by id.
        AthleteDetailsActivity details = Robolectric.buildActivity(AthleteDetailsActivity.class,
                AthleteDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), athlete.getId())).setup().get();
        selectTab(details.getWindow().getDecorView(), tab);
        return details;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the given class from the activity's own fragment manager.
        // The cast is unchecked but guarded by isInstance, and a missing page fails with an
        // AssertionError naming the class.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
