/*
 * Dagger factory that obtains the CoachJournalRepository from AppModule, which builds a new
 * DataBaseRepository on each call. get() adds a null check, and DoubleCheck in the component keeps
 * one instance.
 */
package ua.in.iua.coachjournal.mvp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ua.in.iua.coachjournal.repository.CoachJournalRepository;

public final class AppModule_GetRepositoryFactory implements Factory<CoachJournalRepository> {
  private final AppModule module;

  public AppModule_GetRepositoryFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CoachJournalRepository get() {
    return Preconditions.checkNotNull(
        module.getRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns a new factory per call because the factory must hold its module.
   */
  public static Factory<CoachJournalRepository> create(AppModule module) {
    return new AppModule_GetRepositoryFactory(module);
  }

  /** Proxies {@link AppModule#getRepository()}. */
  public static CoachJournalRepository proxyGetRepository(AppModule instance) {
    return instance.getRepository();
  }
}
