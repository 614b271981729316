/*
 * Activity-scoped graph for the group edit screen; it takes its four inputs from AppComponent and
 * exposes the presenter and activity injection.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import dagger.Component;

import ua.in.iua.coachjournal.mvp.ActivityScope;
import ua.in.iua.coachjournal.mvp.AppComponent;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = {GroupEditModule.class})
public interface GroupEditComponent {
    GroupEditPresenter getPresenter();
    void inject(GroupEditActivity activity);
}
