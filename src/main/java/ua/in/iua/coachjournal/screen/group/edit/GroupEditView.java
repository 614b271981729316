/*
 * Callbacks from the presenter to the screen: a finished load, a rejected name, or a successful
 * save.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import ua.in.iua.coachjournal.mvp.BaseView;

public interface GroupEditView extends BaseView {
    void onGroupLoaded(GroupForEditResult result);

    void onGroupNameIsInvalid();

    void onGroupSavesSuccessfully();
}
