package ua.in.iua.coachjournal;

import com.quadadex.preferences.PreferencesManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for every test, but process-wide singletons survive it.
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
}
