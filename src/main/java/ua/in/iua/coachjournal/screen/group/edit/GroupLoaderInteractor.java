/*
 * Loads from the repository everything the group edit screen shows and hands it on as one
 * GroupForEditResult. The executor, main thread and callback go straight to BaseInteractor, and
 * run does the loading. It fetches the group when an id is given, then every athlete of the
 * gymnasium, the athletes already in the group, and each athlete's groups joined into one text.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quadadex.model.Athlete;
import com.quadadex.model.AthleteWithGroups;
import com.quadadex.model.Group;

import java.util.ArrayList;
import java.util.List;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.interactors.BaseInteractor;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

public class GroupLoaderInteractor extends BaseInteractor<GroupForEditResult> {

    private CoachJournalRepository mRepository;
    private long mGymnasiumId;
    private long mGroupId;

    public GroupLoaderInteractor(long groupId, long gymnasiumId, @NonNull CoachJournalRepository repository, @NonNull Executor threadExecutor, @NonNull MainThread mainThread, @NonNull Callback<GroupForEditResult> callback) {
        super(threadExecutor, mainThread, callback);
        mRepository = repository;
        mGroupId = groupId;
        mGymnasiumId = gymnasiumId;
    }

    @Override
    public void run() {
        GroupForEditResult result = new GroupForEditResult();
        // When mGroupId is zero or negative, or the repository finds no group, the result keeps
        // its placeholder group with id -1.
        if (mGroupId > 0)
        {
            Group group = mRepository.fetchGroupById(mGroupId);
            if (group != null) {
                result.setGroup(group);
            }
        }
        List<Athlete> allAthletes = mRepository.fetchAllAthletes(mGymnasiumId);
        List<Athlete> athletesInGroup = mRepository.fetchAllAthletesForGroup(mGroupId);
        List<AthleteWithGroups> athletes = new ArrayList<>();
        for (Athlete athlete : allAthletes)
        {
            // This makes one repository call per athlete, so a gymnasium with 40 athletes makes 40
            // group lookups here.
            List<Group> groups = mRepository.getGroupsForAthlete(athlete);
            AthleteWithGroups athleteWithGroups = new AthleteWithGroups(athlete);
            if (groups.isEmpty()) {
                // Two dashes stand in for an athlete who belongs to no group, so the list row
                // never shows an empty text.
                athleteWithGroups.setGroupsList("--");
            } else {
                // TextUtils.join uses each Group's toString, so two groups titled A and B become
                // "A, B".
                athleteWithGroups.setGroupsList(TextUtils.join(", ", groups));
            }
            athletes.add(athleteWithGroups);
        }
        result.setAthletes(athletes);
        result.setAthletesInGroup(athletesInGroup);
        // The finished result is passed to onSuccess from BaseInteractor, which delivers it to the
        // callback given in the constructor.
        onSuccess(result);
    }
}
