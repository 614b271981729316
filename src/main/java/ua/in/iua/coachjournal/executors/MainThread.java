package ua.in.iua.coachjournal.executors;

/**
 * Lets interactors deliver results to the UI thread through an interface with no Android types.
 */
public interface MainThread {
    /**
     * Posts the given runnable for execution on the Main (UI) thread.
     *
     * @param runnable The runnable to execute.
     */
    void post(Runnable runnable);
}
