/*
 * Factory behind the module's presenter method: each get pulls a MainThread and an Executor from
 * its providers, calls the module method with them, and rejects a null result. The component wraps
 * it in a caching provider, so on that path it runs once per component. proxyGetActivityPresenter
 * calls the module method directly, without the null check.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;

public final class SMSActivityPresenterModule_GetActivityPresenterFactory
    implements Factory<SMSActivityPresenter> {
  private final SMSActivityPresenterModule module;

  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> threadExecutorProvider;

  public SMSActivityPresenterModule_GetActivityPresenterFactory(
      SMSActivityPresenterModule module,
      Provider<MainThread> mainThreadProvider,
      Provider<Executor> threadExecutorProvider) {
    assert module != null;
    this.module = module;
    assert mainThreadProvider != null;
    this.mainThreadProvider = mainThreadProvider;
    assert threadExecutorProvider != null;
    this.threadExecutorProvider = threadExecutorProvider;
  }

  @Override
  public SMSActivityPresenter get() {
    // Each call here makes a new presenter, which starts its own load, so callers that need one
    // shared instance go through the caching wrapper.
    return Preconditions.checkNotNull(
        module.getActivityPresenter(mainThreadProvider.get(), threadExecutorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SMSActivityPresenter> create(
      SMSActivityPresenterModule module,
      Provider<MainThread> mainThreadProvider,
      Provider<Executor> threadExecutorProvider) {
    return new SMSActivityPresenterModule_GetActivityPresenterFactory(
        module, mainThreadProvider, threadExecutorProvider);
  }

  /** Proxies {@link SMSActivityPresenterModule#getActivityPresenter(MainThread, Executor)}. */
  public static SMSActivityPresenter proxyGetActivityPresenter(
      SMSActivityPresenterModule instance,
      MainThread mainThread,
      Executor threadExecutor) {
    return instance.getActivityPresenter(mainThread, threadExecutor);
  }
}
