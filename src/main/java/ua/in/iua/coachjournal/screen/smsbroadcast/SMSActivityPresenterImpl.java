/*
 * Keeps the SMS screen's athletes and selection across view changes. The constructor starts the
 * background load at once. The interactor's success callback stores the list in a lazily created
 * model and hands it to the view if one is attached, and a later onViewAttached redelivers a kept
 * model. Selected ids go to and from the saved-state Bundle as a long array. The view is held
 * through a WeakReference, so the presenter alone does not keep an old activity reachable.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quadadex.model.Athlete;

import java.lang.ref.WeakReference;
import java.util.List;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.interactors.BaseInteractor;

public class SMSActivityPresenterImpl implements SMSActivityPresenter {

    private static final String STATE_SELECTED_ITEMS = "selected_items";
    private long mGymnasiumId;
    private long mGroupId;
    private WeakReference<SMSActivityView> mView;
    private SMSAthleteModel mModel;
    private MainThread mMainThread;
    private Executor mExecutor;
    private SMSActivityInteractor mInteractor;

    public SMSActivityPresenterImpl(long gymId, long groupId, @NonNull MainThread mainThread, @NonNull Executor backgroundThread) {
        mGymnasiumId = gymId;
        mGroupId = groupId;
        mMainThread = mainThread;
        mExecutor = backgroundThread;
        // Only a successful load reaches deliverResult; on error the model is left as it was.
        mInteractor = new SMSActivityInteractor(mGymnasiumId, mGroupId, mExecutor, mMainThread, new BaseInteractor.Callback<List<Athlete>>() {
            @Override
            public void onSuccess(List<Athlete> result) {
                deliverResult(result);
            }

            @Override
            public void onError() {
            }
        });
        loadData();
    }

    @Override
    public void onDestroyed() {
        //no inner resources to release
    }

    @Override
    public void onSaveState(Bundle out) {
        if (mModel != null){
            // Unboxes into a primitive array because the Bundle stores long[]; for example, a
            // selection {4, 9} is saved as [4, 9] in whatever order the set yields.
            Long[] selectedAthletesIds = mModel.getSelectedAthletesIds();
            long[] selectedIds = new long[selectedAthletesIds.length];
            for (int i=0;i<selectedIds.length;i++) {
                selectedIds[i] = selectedAthletesIds[i];
            }
            out.putLongArray(STATE_SELECTED_ITEMS, selectedIds);
        }
    }

    @Override
    public void onRestoreState(Bundle in) {
        long[] selectedIds = in.getLongArray(STATE_SELECTED_ITEMS);
        if (selectedIds != null){
            Long[] athletesIds = new Long[selectedIds.length];

            for (int i=0;i<selectedIds.length;i++) {
                athletesIds[i] = selectedIds[i];
            }
            // Restore can run before the load finishes, so the model is made here and the ids wait
            // in it until setDataSource supplies the list they refer to.
            createModelIfNull();
            mModel.selectAthletes(athletesIds);
        }
    }

    private void deliverResult(List<Athlete> result){
        createModelIfNull();
        mModel.setDataSource(result);
        // the view may already be detached when the result arrives
        SMSActivityView view = mView != null ? mView.get() : null;
        if (view != null){
            view.onAthletesLoaded(mModel);
        }
    }

    private void createModelIfNull(){
        if (mModel == null){
            mModel = new SMSAthleteModelImpl();
        }
    }

    @Override
    public void onViewAttached(SMSActivityView view) {
        mView = new WeakReference<SMSActivityView>(view);
        // When a model exists, for example after a retained presenter meets a new activity, the
        // kept list is pushed to the new view at once.
        if (mModel != null){
            deliverResult(mModel.getDataSource());
        }
    }

    private void loadData(){
        mInteractor.execute();
    }

    @Override
    public void onViewDetached() {
        mView.clear();
    }

    @Override
    public List<String> getSelectedAthletes(){
        // The menu can be used before the load delivers, or after it failed: no athletes yet.
        createModelIfNull();
        return mModel.getSelectedAthletesPhones();
    }

    @Override
    public void selectAll() {
        createModelIfNull();
        mModel.selectAll();
        if (mView != null){
            mView.get().onDataSetHasBeenChanged();
        }
    }
}
