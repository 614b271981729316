/*
 * Selection state for the SMS screen: a set of athlete ids plus the loaded athlete list, from
 * which the selected phone numbers are derived.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import com.quadadex.model.Athlete;

import java.util.List;

public interface SMSAthleteModel {
    void selectAll();
    void selectAthlete(long id);
    void deSelectAthlete(long athleteId);
    boolean isSelected(long id);
    Long[] getSelectedAthletesIds();
    void selectAthletes(Long[] athleteIds);
    List<String> getSelectedAthletesPhones();
    List<Athlete> getDataSource();
    void setDataSource(List<Athlete> athletes);
}
