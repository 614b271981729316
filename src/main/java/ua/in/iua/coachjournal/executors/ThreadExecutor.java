/*
 * Hands each interactor to a cached thread pool, which reuses idle threads and starts new ones on
 * demand, so interactors run concurrently, in no fixed order and with no cap on the thread count.
 */
package ua.in.iua.coachjournal.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ua.in.iua.coachjournal.interactors.BaseInteractor;

/**
 * Runs each interactor on a worker thread of a shared pool.
 */
public class ThreadExecutor implements Executor {

    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    public ThreadExecutor() {

    }

    @Override
    public void execute(final BaseInteractor interactor) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                interactor.run();
            }
        });
    }
}
