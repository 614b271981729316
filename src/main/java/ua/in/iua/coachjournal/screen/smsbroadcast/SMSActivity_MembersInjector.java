/*
 * Sets an SMSActivity's public mPresenter field from the supplied provider; with the component's
 * caching provider, every activity injected by that component gets the same presenter.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SMSActivity_MembersInjector implements MembersInjector<SMSActivity> {
  private final Provider<SMSActivityPresenter> mPresenterProvider;

  public SMSActivity_MembersInjector(Provider<SMSActivityPresenter> mPresenterProvider) {
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SMSActivity> create(
      Provider<SMSActivityPresenter> mPresenterProvider) {
    return new SMSActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(SMSActivity instance) {
    // A null activity fails here with NullPointerException before the provider is asked for a
    // presenter.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }
}
