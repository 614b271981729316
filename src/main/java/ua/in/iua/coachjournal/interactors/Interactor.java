package ua.in.iua.coachjournal.interactors;

/**
 * Represents interactor that is responsible for execution of some logical operation
 * like obtaining some data from repository, or other.
 */

public interface Interactor {
    /**
     * Executes interactor asynchronously
     */
    public void execute();
}
