/*
 * Dagger module that supplies the group list presenter, one per ActivityScope, built around the
 * app's SessionManager.
 */
package ua.in.iua.coachjournal.screen.group;

import dagger.Module;
import dagger.Provides;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.mvp.ActivityScope;

@Module
public class GroupListModule {

    @ActivityScope
    @Provides
    GroupListPresenter providePresenter(SessionManager holder) {
        return new GroupListPresenterImpl(holder);
    }
}
