/*
 * Shared stateless Dagger factory: create() returns the single INSTANCE, while get() builds a new
 * MainThreadImpl on every call.
 */
package ua.in.iua.coachjournal.executors;

import dagger.internal.Factory;

public final class MainThreadImpl_Factory implements Factory<MainThreadImpl> {
  private static final MainThreadImpl_Factory INSTANCE = new MainThreadImpl_Factory();

  @Override
  public MainThreadImpl get() {
    return new MainThreadImpl();
  }

  public static Factory<MainThreadImpl> create() {
    return INSTANCE;
  }
}
