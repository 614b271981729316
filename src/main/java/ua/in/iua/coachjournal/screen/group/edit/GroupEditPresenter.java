/*
 * Operations the edit screen calls: set the group id and name, load the group, and save it with
 * the chosen athlete ids.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import android.support.annotation.NonNull;

import java.util.Set;

import ua.in.iua.coachjournal.mvp.BasePresenter;

public interface GroupEditPresenter extends BasePresenter<GroupEditView> {
    void loadGroup();
    void setGroupId(long id);
    void setGroupName(@NonNull String groupName);
    void save(@NonNull Set<Long> selectedAthletesIDs);
}
