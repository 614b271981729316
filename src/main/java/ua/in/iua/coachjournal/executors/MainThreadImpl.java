/*
 * Runs posted Runnables on the Android main thread through a Handler bound to the main Looper, so
 * instances work from any thread.
 */
package ua.in.iua.coachjournal.executors;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;

public class MainThreadImpl implements MainThread {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Inject
    public MainThreadImpl() {

    }

    @Override
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
