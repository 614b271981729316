package ua.in.iua.coachjournal.screen.main;

/**
 * Implemented by a fragment that acts when the main screen's floating action button is pressed.
 */
public interface FABListener {
    void onFABPressed();
}
