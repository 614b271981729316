/*
 * Holds the group being edited together with its athlete lists, loads them through
 * GroupLoaderInteractor, and writes the changes on save. The activity calls setGroupId before its
 * first attach; that attach then loads using that id and the current gymnasium, and the result
 * replaces mGroupForEditResult, whose group object receives every later name edit. save checks the
 * name, adds or updates the group, then adds every selected athlete and removes members that are
 * not selected.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import android.support.annotation.NonNull;

import com.quadadex.model.Athlete;

import java.util.List;
import java.util.Set;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.SessionManager;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.interactors.BaseInteractor;
import ua.in.iua.coachjournal.mvp.AbstractPresenter;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

public class GroupEditPresenterImpl extends AbstractPresenter<GroupEditView> implements GroupEditPresenter {

    private CoachJournalRepository mRepository;
    private SessionManager mSessionManager;
    private Executor mBackgroundExecutor;
    private MainThread mMainThreadExecutor;
    /**
     * Starts as a fresh result so the field is never null before the first load completes.
     */
    private GroupForEditResult mGroupForEditResult = new GroupForEditResult();
    /**
     * Stays INVALID_ITEM_ID unless setGroupId is called; the value is passed to the loader on each
     * load.
     */
    private long mGroupId = INVALID_ITEM_ID;
    /**
     * Set once a view has shown the loaded group. Until then each attach loads it, so a result
     * that arrived while no view was attached is not lost.
     */
    private boolean mGroupShown;

    public GroupEditPresenterImpl(@NonNull CoachJournalRepository repository,
                                  @NonNull SessionManager sessionManager,
                                  @NonNull Executor backgroundExecutor,
                                  @NonNull MainThread mainThreadExecutor) {
        mRepository = repository;
        mSessionManager = sessionManager;
        mBackgroundExecutor = backgroundExecutor;
        mMainThreadExecutor = mainThreadExecutor;
    }

    @Override
    public void onViewAttached(GroupEditView view) {
        super.onViewAttached(view);
        // A successful load replaces mGroupForEditResult, so once the group is shown a return to
        // the screen loads nothing and keeps the unsaved name and selection.
        if (!mGroupShown) {
            loadGroup();
        }
        if (mGroupId > 0 && mGroupId != mGroupForEditResult.getGroup().getId()) {
        }
    }

    @Override
    public void loadGroup() {
        // Both the success and the error callback hide the dialog, so each load that shows it also
        // closes it.
        showModalProgressDialog();
        GroupLoaderInteractor interactor = new GroupLoaderInteractor(
                mGroupId,
                mSessionManager.getCurrentGymnasium().getId(),
                mRepository,
                mBackgroundExecutor,
                mMainThreadExecutor,
                new BaseInteractor.Callback<GroupForEditResult>() {
                    @Override
                    public void onSuccess(GroupForEditResult result) {
                        // Stored before the view check, so name edits and save work on the loaded
                        // group even when the view has gone.
                        mGroupForEditResult = result;
                        if (getView() != null) {
                            getView().onGroupLoaded(mGroupForEditResult);
                            mGroupShown = true;
                        }
                        hideModalProgressDialog();
                    }

                    @Override
                    public void onError() {
                        hideModalProgressDialog();
                    }
                }
        );
        interactor.execute();
    }

    @Override
    public void setGroupId(long id) {
        mGroupId = id;
    }

    @Override
    public void setGroupName(@NonNull String groupName) {
        // Writes directly into the loaded group object, so the new name lives only in memory until
        // save.
        mGroupForEditResult.getGroup().setFullName(groupName);
    }

    /**
     * Current members are fetched before anything is added, so the removal loop compares against
     * the old membership. Example: old members {1, 2} and selection {2, 3} pass athletes 2 and 3
     * to addAthleteToGroup, then remove 1 because it is not selected.
     */
    private void saveAthletes(@NonNull Set<Long> selectedAthletesIDs) {
        List<Athlete> athletes = CJApplication.getInstance().getCJRepository().fetchAllAthletesForGroup(mGroupForEditResult.getGroup().getId());
        for (long athleteId : selectedAthletesIDs) {
            CJApplication.getInstance().getCJRepository().addAthleteToGroup(athleteId, mGroupForEditResult.getGroup());
        }

        for (Athlete athlete : athletes) {
            if (!selectedAthletesIDs.contains(athlete.getId()))
                CJApplication.getInstance().getCJRepository().removeAthleteGroup(athlete.getId(), mGroupForEditResult.getGroup());
        }
    }

    @Override
    public void save(@NonNull Set<Long> selectedAthletesIDs) {
        // An empty name stops the save and only flags the view, with no repository call; a name
        // made only of spaces is not empty and is accepted.
        if (mGroupForEditResult.getGroup().getFullName().isEmpty()) {
            if (getView() != null) {
                getView().onGroupNameIsInvalid();
            }
        } else {
            // A negative id marks a group not yet stored: it is given the current gymnasium,
            // added, and takes the returned id before memberships are saved, because saveAthletes
            // uses the group's id.
            if (mGroupForEditResult.getGroup().getId() < 0) {
                // This is new group
                mGroupForEditResult.getGroup().setGymnasiumId(mSessionManager.getCurrentGymnasium().getId());
                long newGroupId = CJApplication.getInstance().getCJRepository().addGroup(mGroupForEditResult.getGroup());
                mGroupForEditResult.getGroup().setId(newGroupId);
                saveAthletes(selectedAthletesIDs);
            } else {
                CJApplication.getInstance().getCJRepository().editGroup(mGroupForEditResult.getGroup());
                saveAthletes(selectedAthletesIDs);
            }

            // Success is reported only after every repository call has returned.
            if (getView() != null) {
                getView().onGroupSavesSuccessfully();
            }
        }
    }
}
