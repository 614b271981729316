/*
 * Injects a GroupListFragment by setting its mPresenter field, which must be visible from this
 * package, to a fresh get from the presenter provider. Each injectMembers call asks the provider
 * again, and a null fragment throws NullPointerException before any field is set.
 */
package ua.in.iua.coachjournal.screen.group;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the fragment's presenter field from the given provider.
 */
public final class GroupListFragment_MembersInjector implements MembersInjector<GroupListFragment> {
  private final Provider<GroupListPresenter> mPresenterProvider;

  public GroupListFragment_MembersInjector(Provider<GroupListPresenter> mPresenterProvider) {
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<GroupListFragment> create(
      Provider<GroupListPresenter> mPresenterProvider) {
    return new GroupListFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(GroupListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }
}
