/*
 * Supplies a SessionManager: each get first asks the repository provider for a repository, then
 * passes it to the module's provideGymnasiumHolder. The factory caches nothing, so every get calls
 * the provider and the module method again. A null result from the module throws
 * NullPointerException with the message shown.
 */
package ua.in.iua.coachjournal.mvp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

public final class AppModule_ProvideGymnasiumHolderFactory implements Factory<SessionManager> {
  private final AppModule module;

  /**
   * Asked on every get; the SessionManager is built from the repository it returns.
   */
  private final Provider<CoachJournalRepository> modelRepositoryProvider;

  public AppModule_ProvideGymnasiumHolderFactory(
      AppModule module, Provider<CoachJournalRepository> modelRepositoryProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null module or provider
    // only fails later, inside get.
    assert module != null;
    this.module = module;
    assert modelRepositoryProvider != null;
    this.modelRepositoryProvider = modelRepositoryProvider;
  }

  @Override
  public SessionManager get() {
    return Preconditions.checkNotNull(
        module.provideGymnasiumHolder(modelRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SessionManager> create(
      AppModule module, Provider<CoachJournalRepository> modelRepositoryProvider) {
    return new AppModule_ProvideGymnasiumHolderFactory(module, modelRepositoryProvider);
  }

  /** Proxies {@link AppModule#provideGymnasiumHolder(CoachJournalRepository)}. */
  public static SessionManager proxyProvideGymnasiumHolder(
      AppModule instance, CoachJournalRepository modelRepository) {
    // Calls the module method directly, without the null check that get applies.
    return instance.provideGymnasiumHolder(modelRepository);
  }
}
