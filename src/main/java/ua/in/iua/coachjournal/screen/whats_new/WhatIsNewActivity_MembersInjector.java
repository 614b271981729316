/*
 * Sets an activity's presenter field from a provider; the field is assigned from outside the
 * class, so it cannot be private.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WhatIsNewActivity_MembersInjector implements MembersInjector<WhatIsNewActivity> {
  private final Provider<WhatIsNewPresenter> mPresenterProvider;

  public WhatIsNewActivity_MembersInjector(Provider<WhatIsNewPresenter> mPresenterProvider) {
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<WhatIsNewActivity> create(
      Provider<WhatIsNewPresenter> mPresenterProvider) {
    return new WhatIsNewActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(WhatIsNewActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again; with the component's cached provider that yields the same
    // presenter each time.
    instance.mPresenter = mPresenterProvider.get();
  }
}
