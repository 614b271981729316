/*
 * Dagger module that supplies the app-wide singletons from one Context passed at construction. The
 * repository is built on that context, the session manager receives the repository through Dagger,
 * and the preferences manager gets the Context binding. Because each provider is @Singleton, the
 * component runs it at most once.
 */
package ua.in.iua.coachjournal.mvp;

import android.content.Context;

import com.quadadex.preferences.PreferencesManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.executors.MainThreadImpl;
import ua.in.iua.coachjournal.executors.ThreadExecutor;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;
import ua.in.iua.coachjournal.repository.database.DataBaseRepository;

@Module
public class AppModule {

    private final Context mContext;

    public AppModule(Context context) {
        mContext = context;
    }

    @Provides @Singleton
    Context getContext() {
        return mContext;
    }

    @Provides @Singleton
    MainThread getMainThread(){
        return new MainThreadImpl();
    }

    @Provides @Singleton
    Executor getBackgroundThread(){
        return new ThreadExecutor();
    }

    @Provides @Singleton
    CoachJournalRepository getRepository() {
        return new DataBaseRepository(mContext);
    }

    /**
     * Takes the repository from the graph rather than calling getRepository(), so it shares the
     * single scoped repository instance.
     */
    @Provides @Singleton
    SessionManager provideGymnasiumHolder(CoachJournalRepository modelRepository) {
        return new SessionManager(modelRepository);
    }

    @Provides @Singleton
    PreferencesManager providePreferencesManager(Context context) {
        return PreferencesManager.getInstance(context);
    }
}
