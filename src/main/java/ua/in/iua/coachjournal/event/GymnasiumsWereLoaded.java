package ua.in.iua.coachjournal.event;

/**
 * Event, indicates that all {@link com.quadadex.model.Gymnasium} were loaded
 */
public class GymnasiumsWereLoaded {

}
