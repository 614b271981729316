/*
 * Presenter contract for the group list: load the current gymnasium's groups and request the edit
 * screen for an existing group or a new one.
 */
package ua.in.iua.coachjournal.screen.group;

import android.support.annotation.NonNull;

import com.quadadex.model.Group;

import ua.in.iua.coachjournal.mvp.BasePresenter;

public interface GroupListPresenter extends BasePresenter<GroupListView> {

    void loadGroups();

    void shouldOpenEditGroupDialog(@NonNull Group group);

    void shouldOpenNewGroupDialog();
}
