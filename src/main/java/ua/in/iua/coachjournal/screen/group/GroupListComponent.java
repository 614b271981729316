/*
 * Dagger component for the group list screen, under ActivityScope and fed by GroupListModule and
 * AppComponent, that injects the fragment and exposes the presenter.
 */
package ua.in.iua.coachjournal.screen.group;

import dagger.Component;

import ua.in.iua.coachjournal.mvp.ActivityScope;
import ua.in.iua.coachjournal.mvp.AppComponent;

@Component(
        modules = GroupListModule.class,
        dependencies = AppComponent.class)
@ActivityScope
public interface GroupListComponent {

    void inject(GroupListFragment fragment);

    GroupListPresenter getPresenter();
}
