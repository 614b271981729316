/*
 * Creates the dependency component once in onCreate, with a module bound to this application, and
 * keeps the instance in a static field. The static getters reach the component from anywhere, and
 * the session manager and repository getters return what the component provides.
 */
package ua.in.iua.coachjournal;

import android.app.Application;

import ua.in.iua.coachjournal.mvp.AppComponent;
import ua.in.iua.coachjournal.mvp.AppModule;
import ua.in.iua.coachjournal.mvp.DaggerAppComponent;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

/**
 * Builds the application-wide component once and exposes it, with its singletons, to the screens,
 * loaders and background tasks.
 */
public class CJApplication extends Application {

    /**
     * Set in onCreate; until then getInstance returns null and getAppComponent throws
     * NullPointerException.
     */
    private static CJApplication sInstance;

    private AppComponent mAppComponent;

    public static CJApplication getInstance() {
        return sInstance;
    }

    public static AppComponent getAppComponent() {
        return sInstance.mAppComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        // Fills any injected members of this application object from the new component.
        mAppComponent.inject(this);
    }

    public SessionManager getSessionManager() {
        return mAppComponent.getSessionManager();
    }

    public CoachJournalRepository getCJRepository() {
        return mAppComponent.getRepository();
    }
}
