/*
 * Wires the What's New screen's objects together: initialize turns the app-wide AppComponent into
 * four providers, feeds them to the presenter factory, and wraps that in a cache so one presenter
 * serves this component. getPresenter and inject both draw from that same cached provider, so an
 * injected activity and a direct caller share one presenter. Instances come only through
 * builder(), which needs an AppComponent set before build().
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.content.Context;

import com.quadadex.preferences.PreferencesManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.mvp.AppComponent;

public final class DaggerWhatIsNewComponent implements WhatIsNewComponent {
  /**
   * Cached by DoubleCheck in initialize, so the first get() creates the presenter and later calls
   * return that same object for this component's lifetime.
   */
  private Provider<WhatIsNewPresenter> providePresenterProvider;

  private Provider<Context> getApplicationProvider;

  private Provider<Executor> getBackgroundThreadProvider;

  private Provider<MainThread> getMainThreadProvider;

  private Provider<PreferencesManager> getPreferencesManagerProvider;

  private MembersInjector<WhatIsNewActivity> whatIsNewActivityMembersInjector;

  private DaggerWhatIsNewComponent(Builder builder) {
    // The assert runs only when Java assertions are enabled; the checks that always run are the
    // ones in Builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the four AppComponent providers must exist before they are handed to the
   * presenter factory, and the presenter provider before the members injector that reads it.
   */
  private void initialize(final Builder builder) {

    this.getApplicationProvider =
        new ua_in_iua_coachjournal_mvp_AppComponent_getApplication(builder.appComponent);

    this.getBackgroundThreadProvider =
        new ua_in_iua_coachjournal_mvp_AppComponent_getBackgroundThread(builder.appComponent);

    this.getMainThreadProvider =
        new ua_in_iua_coachjournal_mvp_AppComponent_getMainThread(builder.appComponent);

    this.getPreferencesManagerProvider =
        new ua_in_iua_coachjournal_mvp_AppComponent_getPreferencesManager(builder.appComponent);

    // DoubleCheck.provider memoizes the factory, so the module's providePresenter runs at most
    // once per component instance.
    this.providePresenterProvider =
        DoubleCheck.provider(
            WhatIsNewModule_ProvidePresenterFactory.create(
                builder.whatIsNewModule,
                getApplicationProvider,
                getBackgroundThreadProvider,
                getMainThreadProvider,
                getPreferencesManagerProvider));

    this.whatIsNewActivityMembersInjector =
        WhatIsNewActivity_MembersInjector.create(providePresenterProvider);
  }

  @Override
  public WhatIsNewPresenter getPresenter() {
    return providePresenterProvider.get();
  }

  @Override
  public void inject(WhatIsNewActivity activity) {
    whatIsNewActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private WhatIsNewModule whatIsNewModule;

    private AppComponent appComponent;

    private Builder() {}

    public WhatIsNewComponent build() {
      // The module has a no-argument constructor, so it may be omitted and a fresh one is made;
      // the AppComponent cannot be made here and must be supplied.
      if (whatIsNewModule == null) {
        this.whatIsNewModule = new WhatIsNewModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerWhatIsNewComponent(this);
    }

    public Builder whatIsNewModule(WhatIsNewModule whatIsNewModule) {
      // Preconditions.checkNotNull throws NullPointerException right away on null, not later at
      // build or first use.
      this.whatIsNewModule = Preconditions.checkNotNull(whatIsNewModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Each nested adapter forwards get() to one AppComponent method on every call, with no caching
   * of its own, and turns a null result into a NullPointerException with the given message.
   */
  private static class ua_in_iua_coachjournal_mvp_AppComponent_getApplication
      implements Provider<Context> {
    private final AppComponent appComponent;

    ua_in_iua_coachjournal_mvp_AppComponent_getApplication(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNull(
          appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ua_in_iua_coachjournal_mvp_AppComponent_getBackgroundThread
      implements Provider<Executor> {
    private final AppComponent appComponent;

    ua_in_iua_coachjournal_mvp_AppComponent_getBackgroundThread(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Executor get() {
      return Preconditions.checkNotNull(
          appComponent.getBackgroundThread(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ua_in_iua_coachjournal_mvp_AppComponent_getMainThread
      implements Provider<MainThread> {
    private final AppComponent appComponent;

    ua_in_iua_coachjournal_mvp_AppComponent_getMainThread(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public MainThread get() {
      return Preconditions.checkNotNull(
          appComponent.getMainThread(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ua_in_iua_coachjournal_mvp_AppComponent_getPreferencesManager
      implements Provider<PreferencesManager> {
    private final AppComponent appComponent;

    ua_in_iua_coachjournal_mvp_AppComponent_getPreferencesManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public PreferencesManager get() {
      return Preconditions.checkNotNull(
          appComponent.getPreferencesManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
