package ua.in.iua.coachjournal.interactors;

import android.support.annotation.NonNull;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;

/**
 * Base interactor case implementation that provides a method to cancel a current use case.
 *
 * DO NOT FORGET TO INVOKE {@link BaseInteractor#onFinished()} when interactor's work is finished
 *
 */
public abstract class BaseInteractor<T> implements Interactor {

    /**
     * Volatile so a flag written on one thread, such as cancel() on the UI thread, is seen by the
     * worker thread running run().
     */
    private volatile boolean mIsCanceled;
    private volatile boolean mIsRunning;
    
    private final Executor mThreadExecutor;
    private final MainThread mMainThread;
    private final Callback<T> mCallback;

    public BaseInteractor(@NonNull Executor threadExecutor, @NonNull MainThread mainThread, @NonNull Callback<T> callback) {
        mThreadExecutor = threadExecutor;
        mMainThread = mainThread;
        mCallback = callback;
    }

    /**
     * Only changes flags; it does not stop a run() that has already started.
     */
    public void cancel() {
        mIsCanceled = true;
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Subclasses must call this when their work ends, or isRunning() stays true after the work is
     * done.
     */
    public void onFinished() {
        mIsRunning = false;
        mIsCanceled = false;
    }

    @Override
    public void execute() {
        // Set before the hand-off so isRunning() is already true when execute() returns, even if
        // the worker has not started yet.
        mIsRunning = true;
        mThreadExecutor.execute(this);
    }

    /**
     * Posts to the main thread so callbacks can touch views; the result is the value passed at
     * call time.
     */
    protected void onSuccess(final T result) {
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                getCallback().onSuccess(result);
            }
        });
    }

    protected void onError() {
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                getCallback().onError();
            }
        });
    }

    /**
     * Called through the Executor; implementations report through onSuccess() or onError() and
     * then call onFinished().
     */
    public abstract void run();

    private Callback<T> getCallback() {
        return mCallback;
    }

    /**
     * Callback for handling result of current interactor.
     * Interactor will not guaranted to call only one of two callback methods,
     * so this is not strict call back. It just follows the simple template much like
     * AsyncTask's callback.
     */
    public interface Callback<T> {

        /**
         * Called when interactor returns result
         */
        void onSuccess(T result);

        /**
         * Called when result is error
         */
        void onError();
    }
}
