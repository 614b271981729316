/*
 * Holds what the group edit screen loads in one object: the group, every athlete of the gymnasium
 * paired with a text of their groups, and the athletes already in the group.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import com.quadadex.model.Athlete;
import com.quadadex.model.AthleteWithGroups;
import com.quadadex.model.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupForEditResult {

    private Group mGroup;
    private List<AthleteWithGroups> mAthletes;
    private List<Athlete> mAthletesInGroup;

    public GroupForEditResult() {
        mAthletes = new ArrayList<>();
        mAthletesInGroup = new ArrayList<>();
        // The placeholder group with id -1 and the two empty lists mean that getters never return
        // null unless a setter is given null.
        mGroup = new Group(-1L);
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    public List<AthleteWithGroups> getAthletes() {
        return mAthletes;
    }

    public void setAthletes(List<AthleteWithGroups> athletes) {
        mAthletes = athletes;
    }

    public List<Athlete> getAthletesInGroup() {
        return mAthletesInGroup;
    }

    public void setAthletesInGroup(List<Athlete> athletesInGroup) {
        mAthletesInGroup = athletesInGroup;
    }
}
