/*
 * Sets the activity's public mPresenter field from the given provider; the component supplies its
 * memoized provider, so the injected presenter is the same one getPresenter returns.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GroupEditActivity_MembersInjector
    implements MembersInjector<GroupEditActivity> {
  private final Provider<GroupEditPresenter> mPresenterProvider;

  public GroupEditActivity_MembersInjector(Provider<GroupEditPresenter> mPresenterProvider) {
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<GroupEditActivity> create(
      Provider<GroupEditPresenter> mPresenterProvider) {
    return new GroupEditActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(GroupEditActivity instance) {
    // A null activity fails here with a clear message instead of at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }
}
