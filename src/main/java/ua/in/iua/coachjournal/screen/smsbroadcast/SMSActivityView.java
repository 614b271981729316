/*
 * Callbacks the presenter uses to push athletes and selection changes to the screen.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

public interface SMSActivityView {
    void onAthletesLoaded(SMSAthleteModel model);
    void onDataSetHasBeenChanged();
}
