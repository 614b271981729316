/*
 * Wires the group list screen. It builds a presenter provider that takes the SessionManager from
 * the app component, caches the presenter, and hands it to fragments through a members injector.
 * The Builder collects the app component, which is required, and the module, which gets a default
 * when missing. build then calls the private constructor, which runs initialize once to link the
 * providers in order.
 */
package ua.in.iua.coachjournal.screen.group;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.mvp.AppComponent;

public final class DaggerGroupListComponent implements GroupListComponent {
    /**
     * An adapter that fetches the SessionManager from the app component each time the presenter
     * factory asks for one.
     */
    private Provider<SessionManager> getSessionManagerProvider;
    private Provider<GroupListPresenter> providePresenterProvider;
    private MembersInjector<GroupListFragment> groupListFragmentMembersInjector;

    private DaggerGroupListComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {

        this.getSessionManagerProvider = new AppComponentSessionManagerProvider(builder.appComponent);

        // DoubleCheck wraps the factory, so the first get creates one GroupListPresenter. Every
        // later call, from getPresenter or from injection, returns that same instance.
        this.providePresenterProvider =
                DoubleCheck.provider(
                        GroupListModule_ProvidePresenterFactory.create(
                                builder.groupListModule, getSessionManagerProvider));

        // Built last because it needs the cached presenter provider above.
        this.groupListFragmentMembersInjector =
                GroupListFragment_MembersInjector.create(providePresenterProvider);
    }

    @Override
    public GroupListPresenter getPresenter() {
        return providePresenterProvider.get();
    }

    @Override
    public void inject(GroupListFragment fragment) {
        groupListFragmentMembersInjector.injectMembers(fragment);
    }

    public static final class Builder {
        private GroupListModule groupListModule;
        private AppComponent appComponent;

        private Builder() {
        }

        public GroupListComponent build() {
            // A missing module is replaced by a new one, since GroupListModule's constructor takes
            // no arguments.
            if (groupListModule == null) {
                this.groupListModule = new GroupListModule();
            }
            // The app component has no default, so build fails at once with an
            // IllegalStateException naming it.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerGroupListComponent(this);
        }

        public Builder groupListModule(GroupListModule groupListModule) {
            this.groupListModule = Preconditions.checkNotNull(groupListModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    private static class AppComponentSessionManagerProvider implements Provider<SessionManager> {
        private final AppComponent appComponent;

        AppComponentSessionManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public SessionManager get() {
            // If the app component returns a null session manager, this throws a
            // NullPointerException with this message instead of passing null to the presenter.
            return Preconditions.checkNotNull(
                    appComponent.getSessionManager(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
