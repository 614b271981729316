/*
 * Builds the dependency graph for the group edit screen: four objects taken from an AppComponent
 * are wrapped in providers and fed to the presenter factory, and that factory is memoized with
 * DoubleCheck so each component instance hands out a single presenter. The builder must be given
 * an AppComponent before build, while the module falls back to a new instance. getPresenter and
 * inject both draw from the same memoized provider, so the presenter injected into the activity
 * and any later getPresenter call on the same component return the same object.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.mvp.AppComponent;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

public final class DaggerGroupEditComponent implements GroupEditComponent {
  /**
   * Each of these four providers asks the AppComponent again on every get and keeps nothing; only
   * the presenter provider holds on to its value.
   */
  private Provider<CoachJournalRepository> getRepositoryProvider;

  private Provider<SessionManager> getSessionManagerProvider;

  private Provider<Executor> getBackgroundThreadProvider;

  private Provider<MainThread> getMainThreadProvider;

  private Provider<GroupEditPresenter> providePresenterProvider;

  private MembersInjector<GroupEditActivity> groupEditActivityMembersInjector;

  /**
   * Reached only through Builder.build, which has already ensured that appComponent is set and
   * groupEditModule is non-null.
   */
  private DaggerGroupEditComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getRepositoryProvider =
        new AppComponentRepositoryProvider(builder.appComponent);

    this.getSessionManagerProvider =
        new AppComponentSessionManagerProvider(builder.appComponent);

    this.getBackgroundThreadProvider =
        new AppComponentBackgroundThreadProvider(builder.appComponent);

    this.getMainThreadProvider =
        new AppComponentMainThreadProvider(builder.appComponent);

    // DoubleCheck makes the first get build the presenter and every later get return that same
    // instance, which is what gives the activity-scoped binding one presenter per component.
    // Without the wrap, each get would build a new GroupEditPresenterImpl.
    this.providePresenterProvider =
        DoubleCheck.provider(
            GroupEditModule_ProvidePresenterFactory.create(
                builder.groupEditModule,
                getRepositoryProvider,
                getSessionManagerProvider,
                getBackgroundThreadProvider,
                getMainThreadProvider));

    // The injector receives the memoized provider, so inject and getPresenter share one presenter.
    this.groupEditActivityMembersInjector =
        GroupEditActivity_MembersInjector.create(providePresenterProvider);
  }

  @Override
  public GroupEditPresenter getPresenter() {
    return providePresenterProvider.get();
  }

  @Override
  public void inject(GroupEditActivity activity) {
    groupEditActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private GroupEditModule groupEditModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * The module default is filled in first; then a missing AppComponent throws
     * IllegalStateException naming the class, so build fails before any provider exists.
     */
    public GroupEditComponent build() {
      if (groupEditModule == null) {
        this.groupEditModule = new GroupEditModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerGroupEditComponent(this);
    }

    /**
     * A null argument throws NullPointerException here at once, rather than later at build or get.
     */
    public Builder groupEditModule(GroupEditModule groupEditModule) {
      this.groupEditModule = Preconditions.checkNotNull(groupEditModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  private static class AppComponentRepositoryProvider implements Provider<CoachJournalRepository> {
    private final AppComponent appComponent;

    AppComponentRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * A null from the AppComponent becomes a NullPointerException carrying this message at the
     * moment the value is requested; the other three providers follow the same pattern.
     */
    @Override
    public CoachJournalRepository get() {
      return Preconditions.checkNotNull(
          appComponent.getRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentSessionManagerProvider implements Provider<SessionManager> {
    private final AppComponent appComponent;

    AppComponentSessionManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public SessionManager get() {
      return Preconditions.checkNotNull(
          appComponent.getSessionManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentBackgroundThreadProvider implements Provider<Executor> {
    private final AppComponent appComponent;

    AppComponentBackgroundThreadProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Executor get() {
      return Preconditions.checkNotNull(
          appComponent.getBackgroundThread(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentMainThreadProvider implements Provider<MainThread> {
    private final AppComponent appComponent;

    AppComponentMainThreadProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public MainThread get() {
      return Preconditions.checkNotNull(
          appComponent.getMainThread(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
