/*
 * Dependencies come from AppComponent, and the @ActivityScope binding makes the component keep one
 * presenter.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import dagger.Component;

import ua.in.iua.coachjournal.mvp.ActivityScope;
import ua.in.iua.coachjournal.mvp.AppComponent;

/**
 * Dagger2 component for the "What is new" screen.
 */
@ActivityScope
@Component(dependencies = AppComponent.class, modules = WhatIsNewModule.class)
public interface WhatIsNewComponent {
    WhatIsNewPresenter getPresenter();

    /**
     * Must run before the activity's presenter is used.
     */
    void inject(WhatIsNewActivity activity);
}
