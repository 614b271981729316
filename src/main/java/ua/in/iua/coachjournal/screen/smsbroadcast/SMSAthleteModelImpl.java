/*
 * Holds the selection as a set of athlete ids kept apart from the athlete list, so ids can be
 * restored before the list arrives. Phone numbers are produced by walking the list and keeping the
 * athletes whose id is in the set.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import com.quadadex.model.Athlete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SMSAthleteModelImpl implements SMSAthleteModel {
    /**
     * A set, so selecting the same id twice keeps one entry.
     */
    private HashSet<Long> mSelectedAthletes = new HashSet<>();
    private List<Athlete> mAthleteList = new ArrayList<>();

    @Override
    public void selectAll() {
        // Toggles: when every listed athlete is selected the selection is cleared, else every
        // listed athlete is added. Phones come one per selected listed athlete, so ids of
        // athletes not in the list do not count.
        if (mAthleteList.size() == getSelectedAthletesPhones().size()){
            mSelectedAthletes.clear();
        } else {
            for (Athlete athlete : mAthleteList) {
                mSelectedAthletes.add(athlete.getId());
            }
        }
    }

    @Override
    public void selectAthlete(long athleteId){
        mSelectedAthletes.add(athleteId);
    }

    @Override
    public void deSelectAthlete(long athleteId){
        mSelectedAthletes.remove(athleteId);
    }

    @Override
    public boolean isSelected(long athleteId){
        return mSelectedAthletes.contains(athleteId);
    }

    @Override
    public Long[] getSelectedAthletesIds() {
        return mSelectedAthletes.toArray(new Long[mSelectedAthletes.size()]);
    }

    @Override
    public void selectAthletes(Long[] athleteIds) {
        // Replaces the whole selection rather than merging, so earlier picks are dropped.
        mSelectedAthletes = new HashSet<>(Arrays.asList(athleteIds));
    }

    @Override
    public List<String> getSelectedAthletesPhones() {
        List<String> phones = new ArrayList<>();
        // Output follows list order, not selection order. Example: the list [A id 1, B id 2, C id
        // 3] with {3, 1, 7} selected gives A's and C's phones, and id 7, absent from the list,
        // adds nothing.
        for (Athlete athlete : mAthleteList) {
            if (mSelectedAthletes.contains(athlete.getId())){
                phones.add(athlete.getPhoneNumber());
            }
        }
        return phones;
    }

    @Override
    public List<Athlete> getDataSource() {
        return mAthleteList;
    }

    @Override
    public void setDataSource(List<Athlete> athletes) {
        mAthleteList = athletes;
    }
}
