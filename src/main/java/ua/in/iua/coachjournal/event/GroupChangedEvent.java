/*
 * Event object carrying a single Group, stored exactly as passed with no null check.
 */
package ua.in.iua.coachjournal.event;

import com.quadadex.model.Group;

public class GroupChangedEvent {

    private Group mGroup;

    public GroupChangedEvent(Group group) {
        mGroup = group;
    }

    public Group getGroup() {
        return mGroup;
    }
}
