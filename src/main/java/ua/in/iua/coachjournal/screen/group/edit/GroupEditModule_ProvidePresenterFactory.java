/*
 * Builds a presenter by pulling each dependency from its provider and calling the module's
 * providePresenter. The component wraps this factory in DoubleCheck, so get runs once per
 * component; used on its own, each get would create a new presenter. create and the constructor
 * only store the providers, and no dependency is fetched until get.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

public final class GroupEditModule_ProvidePresenterFactory
    implements Factory<GroupEditPresenter> {
  private final GroupEditModule module;

  private final Provider<CoachJournalRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Executor> backgroundExecutorProvider;

  private final Provider<MainThread> mainThreadExecutorProvider;

  public GroupEditModule_ProvidePresenterFactory(
      GroupEditModule module,
      Provider<CoachJournalRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Executor> backgroundExecutorProvider,
      Provider<MainThread> mainThreadExecutorProvider) {
    assert module != null;
    this.module = module;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert backgroundExecutorProvider != null;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
    assert mainThreadExecutorProvider != null;
    this.mainThreadExecutorProvider = mainThreadExecutorProvider;
  }

  @Override
  public GroupEditPresenter get() {
    // The dependencies are fetched in parameter order on each call, and a null from the module
    // becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providePresenter(
            repositoryProvider.get(),
            sessionManagerProvider.get(),
            backgroundExecutorProvider.get(),
            mainThreadExecutorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GroupEditPresenter> create(
      GroupEditModule module,
      Provider<CoachJournalRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<Executor> backgroundExecutorProvider,
      Provider<MainThread> mainThreadExecutorProvider) {
    return new GroupEditModule_ProvidePresenterFactory(
        module,
        repositoryProvider,
        sessionManagerProvider,
        backgroundExecutorProvider,
        mainThreadExecutorProvider);
  }

  /** Proxies {@link GroupEditModule#providePresenter(CoachJournalRepository, SessionManager, Executor, MainThread)}. */
  public static GroupEditPresenter proxyProvidePresenter(
      GroupEditModule instance,
      CoachJournalRepository repository,
      SessionManager sessionManager,
      Executor backgroundExecutor,
      MainThread mainThreadExecutor) {
    // Unlike get, this path passes the module's result through without a null check.
    return instance.providePresenter(
        repository, sessionManager, backgroundExecutor, mainThreadExecutor);
  }
}
