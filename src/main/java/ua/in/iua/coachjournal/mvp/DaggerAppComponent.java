/*
 * Dagger-generated implementation of AppComponent that builds the object graph once, in the
 * constructor, from a required AppModule. Each binding is a module factory wrapped in DoubleCheck,
 * so the first get() creates the object and later calls return that same instance. Dependent
 * bindings receive the wrapped providers of their inputs, which is why the repository and context
 * providers are assigned before the session manager and preferences providers. Accessor methods
 * delegate to the matching provider.
 */
package ua.in.iua.coachjournal.mvp;

import android.content.Context;

import com.quadadex.preferences.PreferencesManager;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;
import ua.in.iua.coachjournal.screen.smsbroadcast.SMSActivityPresenterImpl;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> getContextProvider;

  private Provider<MainThread> getMainThreadProvider;

  private Provider<Executor> getBackgroundThreadProvider;

  private Provider<CoachJournalRepository> getRepositoryProvider;

  private Provider<SessionManager> provideGymnasiumHolderProvider;

  private Provider<PreferencesManager> providePreferencesManagerProvider;

  /**
   * Reached only through Builder.build, which has already ensured that a module is present.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.getContextProvider =
        DoubleCheck.provider(AppModule_GetContextFactory.create(builder.appModule));

    this.getMainThreadProvider =
        DoubleCheck.provider(AppModule_GetMainThreadFactory.create(builder.appModule));

    this.getBackgroundThreadProvider =
        DoubleCheck.provider(AppModule_GetBackgroundThreadFactory.create(builder.appModule));

    this.getRepositoryProvider =
        DoubleCheck.provider(AppModule_GetRepositoryFactory.create(builder.appModule));

    // Passes the already-wrapped repository provider, so SessionManager and getRepository() share
    // one repository. Moving this line above the repository assignment would pass a null provider.
    this.provideGymnasiumHolderProvider =
        DoubleCheck.provider(
            AppModule_ProvideGymnasiumHolderFactory.create(
                builder.appModule, getRepositoryProvider));

    this.providePreferencesManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvidePreferencesManagerFactory.create(
                builder.appModule, getContextProvider));
  }

  @Override
  public Context getApplication() {
    return getContextProvider.get();
  }

  @Override
  public MainThread getMainThread() {
    return getMainThreadProvider.get();
  }

  @Override
  public Executor getBackgroundThread() {
    return getBackgroundThreadProvider.get();
  }

  @Override
  public CoachJournalRepository getRepository() {
    return getRepositoryProvider.get();
  }

  @Override
  public SessionManager getSessionManager() {
    return provideGymnasiumHolderProvider.get();
  }

  @Override
  public PreferencesManager getPreferencesManager() {
    return providePreferencesManagerProvider.get();
  }

  @Override
  public void inject(CJApplication application) {
    // Performs no injection; the no-op members injector leaves the application unchanged.
    MembersInjectors.<CJApplication>noOp().injectMembers(application);
  }

  @Override
  public void inject(SMSActivityPresenterImpl smsActivityPresenter) {
    MembersInjectors.<SMSActivityPresenterImpl>noOp().injectMembers(smsActivityPresenter);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Fails fast with IllegalStateException when appModule was never set, since every provider
      // depends on it.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects a null module immediately with NullPointerException; repeated calls replace the
      // earlier module.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
