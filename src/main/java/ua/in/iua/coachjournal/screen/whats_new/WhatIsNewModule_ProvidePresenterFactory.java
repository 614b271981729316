/*
 * Builds the presenter on demand: get() pulls one value from each of the four providers, calls the
 * module's providePresenter with them and refuses a null result. create() is how the component
 * obtains it, and proxyProvidePresenter calls the module directly with values already in hand.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.content.Context;

import com.quadadex.preferences.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;

public final class WhatIsNewModule_ProvidePresenterFactory implements Factory<WhatIsNewPresenter> {
  private final WhatIsNewModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<MainThread> mainThreadProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public WhatIsNewModule_ProvidePresenterFactory(
      WhatIsNewModule module,
      Provider<Context> contextProvider,
      Provider<Executor> executorProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    // These asserts run only when Java assertions are enabled, so in a normal run they do not stop
    // null providers.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert mainThreadProvider != null;
    this.mainThreadProvider = mainThreadProvider;
    assert preferencesManagerProvider != null;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public WhatIsNewPresenter get() {
    // No caching here: every get() makes a new presenter, and the single-instance behaviour comes
    // from the DoubleCheck wrapper in DaggerWhatIsNewComponent.
    return Preconditions.checkNotNull(
        module.providePresenter(
            contextProvider.get(),
            executorProvider.get(),
            mainThreadProvider.get(),
            preferencesManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static factory that just calls the constructor; the component uses it in initialize.
   */
  public static Factory<WhatIsNewPresenter> create(
      WhatIsNewModule module,
      Provider<Context> contextProvider,
      Provider<Executor> executorProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new WhatIsNewModule_ProvidePresenterFactory(
        module, contextProvider, executorProvider, mainThreadProvider, preferencesManagerProvider);
  }

  /** Proxies {@link WhatIsNewModule#providePresenter(Context, Executor, MainThread, PreferencesManager)}. */
  public static WhatIsNewPresenter proxyProvidePresenter(
      WhatIsNewModule instance,
      Context context,
      Executor executor,
      MainThread mainThread,
      PreferencesManager preferencesManager) {
    // Unlike get(), this passes the module's result back without the null check.
    return instance.providePresenter(context, executor, mainThread, preferencesManager);
  }
}
