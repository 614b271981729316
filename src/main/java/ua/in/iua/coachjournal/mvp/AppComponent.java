/*
 * Dagger singleton component over AppModule. It exposes the app-wide context, main-thread poster,
 * background executor, repository, session manager and preferences manager, and declares injection
 * into the application and the SMS presenter.
 */
package ua.in.iua.coachjournal.mvp;

import android.content.Context;

import com.quadadex.preferences.PreferencesManager;

import dagger.Component;

import javax.inject.Singleton;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;
import ua.in.iua.coachjournal.screen.smsbroadcast.SMSActivityPresenterImpl;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    Context getApplication();

    MainThread getMainThread();

    Executor getBackgroundThread();

    CoachJournalRepository getRepository();

    SessionManager getSessionManager();

    PreferencesManager getPreferencesManager();

    /**
     * The generated implementation performs a no-op injection for both targets.
     */
    void inject(CJApplication application);

    void inject(SMSActivityPresenterImpl smsActivityPresenter);
}
