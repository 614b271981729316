/*
 * Dagger factory that delegates to AppModule.getMainThread on every get() and throws
 * NullPointerException if the module returns null. The component wraps it in DoubleCheck to keep
 * one instance.
 */
package ua.in.iua.coachjournal.mvp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ua.in.iua.coachjournal.executors.MainThread;

public final class AppModule_GetMainThreadFactory implements Factory<MainThread> {
  private final AppModule module;

  public AppModule_GetMainThreadFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MainThread get() {
    return Preconditions.checkNotNull(
        module.getMainThread(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MainThread> create(AppModule module) {
    return new AppModule_GetMainThreadFactory(module);
  }

  /** Proxies {@link AppModule#getMainThread()}. */
  public static MainThread proxyGetMainThread(AppModule instance) {
    // Calls the module directly, skipping the null check done in get().
    return instance.getMainThread();
  }
}
