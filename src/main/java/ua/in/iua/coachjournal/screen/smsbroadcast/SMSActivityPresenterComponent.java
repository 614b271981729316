/*
 * Dagger component for the SMS screen; it takes the two thread executors from AppComponent and
 * scopes the presenter per component.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import dagger.Component;

import ua.in.iua.coachjournal.mvp.ActivityScope;
import ua.in.iua.coachjournal.mvp.AppComponent;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = {SMSActivityPresenterModule.class})
public interface SMSActivityPresenterComponent {
    SMSActivityPresenter getSMSActivityPresenter();

    void inject(SMSActivity activity);
}
