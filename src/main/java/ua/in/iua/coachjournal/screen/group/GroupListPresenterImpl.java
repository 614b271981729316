/*
 * Presenter that reads groups and the current gymnasium from a SessionManager and sends results to
 * the attached GroupListView. Each method checks for a view first, so calls made while detached
 * show nothing.
 */
package ua.in.iua.coachjournal.screen.group;

import android.support.annotation.NonNull;

import com.quadadex.model.Group;

import java.util.List;

import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.mvp.AbstractPresenter;

public class GroupListPresenterImpl extends AbstractPresenter<GroupListView> implements GroupListPresenter {

    private SessionManager mHolder;

    public GroupListPresenterImpl(SessionManager holder) {
        mHolder = holder;
    }

    @Override
    public void loadGroups() {
        // Groups are fetched even when no view is attached; only their delivery is skipped.
        List<Group> groups = mHolder.getGroupsForGymnasium(mHolder.getCurrentGymnasium());
        if (getView() != null) {
            getView().onGroupsLoaded(groups);
        }
    }

    @Override
    public void shouldOpenEditGroupDialog(@NonNull Group group) {
        if (getView() != null){
            getView().showGroupEditDialog(group, mHolder.getCurrentGymnasium());
        }
    }

    @Override
    public void shouldOpenNewGroupDialog() {
        if (getView() != null){
            getView().showGroupEditDialog(mHolder.getCurrentGymnasium());
        }
    }
}
