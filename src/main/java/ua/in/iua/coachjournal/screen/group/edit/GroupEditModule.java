/*
 * Supplies the presenter as a GroupEditPresenterImpl built from the repository, the session
 * manager and the two executors that the component takes from the AppComponent; the activity scope
 * makes the component keep a single instance.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import dagger.Provides;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.mvp.ActivityScope;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

@dagger.Module
public class GroupEditModule {
    @Provides
    @ActivityScope
    GroupEditPresenter providePresenter(CoachJournalRepository repository,
                                        SessionManager sessionManager,
                                        Executor backgroundExecutor,
                                        MainThread mainThreadExecutor) {
        return new GroupEditPresenterImpl(repository,
                sessionManager,
                backgroundExecutor,
                mainThreadExecutor);
    }
}
