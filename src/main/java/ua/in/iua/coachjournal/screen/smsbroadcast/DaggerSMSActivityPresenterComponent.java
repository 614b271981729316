/*
 * Builds and holds the object graph for the SMS broadcast screen. The builder demands a module and
 * an AppComponent, and initialize wires the module's presenter factory to the main-thread and
 * background executors taken from that AppComponent. The factory is wrapped so that a single
 * presenter is made per component. inject then stores that presenter into an activity's mPresenter
 * field, and getSMSActivityPresenter returns the same instance.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.mvp.AppComponent;

public final class DaggerSMSActivityPresenterComponent implements SMSActivityPresenterComponent {
  private Provider<SMSActivityPresenter> getActivityPresenterProvider;

  private MembersInjector<SMSActivity> activityMembersInjector;

  private DaggerSMSActivityPresenterComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck.provider caches the first presenter the factory makes, so every later get on
    // this component, whether through inject or getSMSActivityPresenter, returns that same
    // instance, matching the @ActivityScope on the module method.
    this.getActivityPresenterProvider =
        DoubleCheck.provider(
            SMSActivityPresenterModule_GetActivityPresenterFactory.create(
                builder.sMSActivityPresenterModule,
                new MainThreadProvider(builder.appComponent),
                new BackgroundThreadProvider(builder.appComponent)));

    // The injector reads from the caching provider, so injecting into an activity and calling
    // getSMSActivityPresenter share one presenter.
    this.activityMembersInjector =
        SMSActivity_MembersInjector.create(getActivityPresenterProvider);
  }

  @Override
  public SMSActivityPresenter getSMSActivityPresenter() {
    return getActivityPresenterProvider.get();
  }

  @Override
  public void inject(SMSActivity activity) {
    activityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private SMSActivityPresenterModule sMSActivityPresenterModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both dependencies are required: build fails with IllegalStateException naming the unset
     * class, and the module is checked first.
     */
    public SMSActivityPresenterComponent build() {
      if (sMSActivityPresenterModule == null) {
        throw new IllegalStateException(
            SMSActivityPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSMSActivityPresenterComponent(this);
    }

    public Builder sMSActivityPresenterModule(SMSActivityPresenterModule sMSActivityPresenterModule) {
      this.sMSActivityPresenterModule = Preconditions.checkNotNull(sMSActivityPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  private static class BackgroundThreadProvider implements Provider<Executor> {
    private final AppComponent appComponent;

    BackgroundThreadProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * Adapts the AppComponent's background executor to a Provider; a null return fails with
     * NullPointerException at presenter creation rather than later.
     */
    @Override
    public Executor get() {
      return Preconditions.checkNotNull(
          appComponent.getBackgroundThread(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class MainThreadProvider implements Provider<MainThread> {
    private final AppComponent appComponent;

    MainThreadProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public MainThread get() {
      return Preconditions.checkNotNull(
          appComponent.getMainThread(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
