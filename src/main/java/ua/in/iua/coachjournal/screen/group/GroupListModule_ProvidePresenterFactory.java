/*
 * Builds a GroupListPresenter on each get call by taking a SessionManager from its provider and
 * passing it to GroupListModule.providePresenter. It keeps no instance itself;
 * DaggerGroupListComponent wraps it so that one presenter is shared.
 */
package ua.in.iua.coachjournal.screen.group;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.in.iua.coachjournal.SessionManager;

public final class GroupListModule_ProvidePresenterFactory implements Factory<GroupListPresenter> {
    private final GroupListModule module;
    private final Provider<SessionManager> holderProvider;

    public GroupListModule_ProvidePresenterFactory(GroupListModule module, Provider<SessionManager> holderProvider) {
        assert module != null;
        this.module = module;
        assert holderProvider != null;
        this.holderProvider = holderProvider;
    }

    @Override
    public GroupListPresenter get() {
        // A null from the module method becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.providePresenter(holderProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<GroupListPresenter> create(GroupListModule module, Provider<SessionManager> holderProvider) {
        return new GroupListModule_ProvidePresenterFactory(module, holderProvider);
    }

    /**
     * Proxies {@link GroupListModule#providePresenter(SessionManager)}.
     */
    public static GroupListPresenter proxyProvidePresenter(GroupListModule instance, SessionManager holder) {
        // Unlike get, this static form takes the SessionManager directly and skips the null check.
        return instance.providePresenter(holder);
    }
}
