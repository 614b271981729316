package ua.in.iua.coachjournal.executors;

import ua.in.iua.coachjournal.interactors.BaseInteractor;

/**
 * Runs interactors off the caller's thread; BaseInteractor.execute() passes itself here.
 */
public interface Executor {
    /**
     * This method should call the {@link BaseInteractor#run()} method and thus start the interactor. This should be called on a background
     * thread as not to block the UI thread.
     *
     * @param interactor The interactor to run.
     */
    void execute(final BaseInteractor interactor);
}
