/*
 * View side of the group list: it receives the loaded groups and opens the edit screen, either
 * with a group or with only the gymnasium for a new one.
 */
package ua.in.iua.coachjournal.screen.group;

import android.support.annotation.NonNull;

import com.quadadex.model.Group;
import com.quadadex.model.Gymnasium;

import java.util.List;

import ua.in.iua.coachjournal.mvp.BaseView;

public interface GroupListView extends BaseView {
    void onGroupsLoaded(@NonNull List<Group> groups);
    void showGroupEditDialog(@NonNull Group group, @NonNull Gymnasium currentGymnasium);
    void showGroupEditDialog(@NonNull Gymnasium currentGymnasium);
}
