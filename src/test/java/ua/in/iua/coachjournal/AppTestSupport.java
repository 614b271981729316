package ua.in.iua.coachjournal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quadadex.model.Athlete;
import com.quadadex.preferences.PreferencesManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ua.in.iua.coachjournal.repository.CoachJournalRepository;

/**
 * Robolectric makes a new application for every test, but process-wide singletons survive it.
 * Also the small helpers all the tests share: the app's repository, idling the main looper and
 * waiting for the app's background work.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Forgets the preferences holder and the default event bus, so that one test's preferences and
     * subscribers do not reach the next test.
     */
    public static void resetSingletons() throws Exception {
        clearStatic(PreferencesManager.class, "mInstance");
        clearStatic(EventBus.class, "defaultInstance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static CoachJournalRepository repository() {
        return CJApplication.getInstance().getCJRepository();
    }

    /** An athlete without a phone, stored through the app's repository. */
    public static Athlete athlete(String name, long gymnasiumId) {
        Athlete athlete = new Athlete(-1);
        athlete.setFullName(name);
        athlete.setPhoneNumber("");
        athlete.setGymnasiumId(gymnasiumId);
        repository().addAthlete(athlete);
        return athlete;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for at most about 10 seconds, while the app's
     * background work (loaders, AsyncTasks, its executor) posts its results; then fails.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached within 10 seconds");
    }
}
