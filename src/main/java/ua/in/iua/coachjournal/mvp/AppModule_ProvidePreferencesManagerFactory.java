/*
 * Dagger factory for PreferencesManager that resolves the Context from its provider at each get()
 * and passes it to AppModule, which returns PreferencesManager.getInstance(context). The component
 * hands in the DoubleCheck-wrapped context provider, so every call sees the same Context.
 */
package ua.in.iua.coachjournal.mvp;

import android.content.Context;

import com.quadadex.preferences.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePreferencesManagerFactory
    implements Factory<PreferencesManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePreferencesManagerFactory(
      AppModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferencesManager get() {
    // The context is fetched first, and the module's result is then checked for null, throwing
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providePreferencesManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferencesManager> create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvidePreferencesManagerFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#providePreferencesManager(Context)}. */
  public static PreferencesManager proxyProvidePreferencesManager(
      AppModule instance, Context context) {
    return instance.providePreferencesManager(context);
  }
}
