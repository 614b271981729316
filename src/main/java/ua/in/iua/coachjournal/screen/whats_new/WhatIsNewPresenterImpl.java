/*
 * Drives the What's New screen: attaching a view starts loadData, which runs a WhatIsNewInteractor
 * and sends its result or failure to whatever view is attached when the callback fires. The last
 * loaded list stays in mItems for later loads, and markAsViewed writes a version code straight to
 * the preferences manager.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quadadex.preferences.PreferencesManager;

import java.util.List;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.interactors.BaseInteractor;
import ua.in.iua.coachjournal.interactors.Interactor;
import ua.in.iua.coachjournal.mvp.AbstractPresenter;

class WhatIsNewPresenterImpl extends AbstractPresenter<WhatIsNewView> implements WhatIsNewPresenter {

    // MEMBERS ---------------------------------------------------------------------------------------------------------
    private final Context mContext;
    private final Executor mExecutor;
    private final MainThread mMainThread;
    private final PreferencesManager mPreferencesManager;
    /**
     * Null until the first successful load; after that, each loadData shows it at once before
     * loading again.
     */
    private List<WhatIsNewItem> mItems;

    // CONSTRUCTOR -----------------------------------------------------------------------------------------------------
    WhatIsNewPresenterImpl(@NonNull Context context,
                           @NonNull Executor executor,
                           @NonNull MainThread mainThread,
                           @NonNull PreferencesManager preferencesManager) {
        mContext = context;
        mExecutor = executor;
        mMainThread = mainThread;
        mPreferencesManager = preferencesManager;
    }

    // LIFECYCLE -------------------------------------------------------------------------------------------------------
    @Override
    public void onViewAttached(WhatIsNewView view) {
        super.onViewAttached(view);
        loadData();
    }

    @Override
    public void markAsViewed(int versionCode) {
        mPreferencesManager.setVersion(versionCode);
    }

    // PRESENTER -------------------------------------------------------------------------------------------------------
    @Override
    public void loadData() {
        // With cached items the view gets them right away, yet the progress dialog is still shown
        // and a fresh interactor runs, so the list is set a second time when that finishes.
        if (mItems != null && getView() != null) {
            getView().onWhatIsNewLoaded(mItems);
        }
        if (getView() != null) {
            getView().showModalProgressDialog();
        }

        Interactor interactor = new WhatIsNewInteractor(mContext, mExecutor, mMainThread, new BaseInteractor.Callback<List<WhatIsNewItem>>() {
            @Override
            public void onSuccess(List<WhatIsNewItem> result) {
                mItems = result;
                // getView() may be null by now if the activity stopped and detached while loading;
                // the result is then only stored in mItems.
                if (getView() != null) {
                    getView().onWhatIsNewLoaded(mItems);
                    getView().hideModalProgressDialog();
                }
            }

            @Override
            public void onError() {
                // On failure the cached list is left as it was; the view is told and, on this
                // screen, the activity finishes.
                if (getView() != null) {
                    getView().onWhatIsNewLoadingFailed();
                    getView().hideModalProgressDialog();
                }
            }
        });

        interactor.execute();
    }
}
