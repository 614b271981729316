/*
 * Dagger factory that asks AppModule for the background Executor on each get() and throws
 * NullPointerException on null. Caching comes from the component's DoubleCheck wrapper.
 */
package ua.in.iua.coachjournal.mvp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ua.in.iua.coachjournal.executors.Executor;

public final class AppModule_GetBackgroundThreadFactory implements Factory<Executor> {
  private final AppModule module;

  public AppModule_GetBackgroundThreadFactory(AppModule module) {
    // This assert runs only when assertions are enabled; otherwise a null module fails later, at
    // get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Executor get() {
    return Preconditions.checkNotNull(
        module.getBackgroundThread(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Executor> create(AppModule module) {
    return new AppModule_GetBackgroundThreadFactory(module);
  }

  /** Proxies {@link AppModule#getBackgroundThread()}. */
  public static Executor proxyGetBackgroundThread(AppModule instance) {
    return instance.getBackgroundThread();
  }
}
