/*
 * Supplies, on each get, the Context returned by the given AppModule's getContext, and throws
 * NullPointerException with a message if that result is null. create builds the factory, and
 * proxyGetContext calls the module method directly without the null check.
 */
package ua.in.iua.coachjournal.mvp;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GetContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_GetContextFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new AppModule_GetContextFactory(module);
  }

  /** Proxies {@link AppModule#getContext()}. */
  public static Context proxyGetContext(AppModule instance) {
    return instance.getContext();
  }
}
