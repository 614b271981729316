package ua.in.iua.coachjournal.mvp;

import android.os.Bundle;

public interface BasePresenter<V> {
    /**
     * Sentinel meaning no item; real item ids must differ from -1.
     */
    long INVALID_ITEM_ID = -1L;

    /**
     * onDestroyed() should be called when the enclosing view is destroyed.
     */
    void onDestroyed();

    /**
     * onSaveState() should be called when the enclosing view is asked to save its state.
     * @param out Bundle into which the presenter's state should be saved.
     */
    void onSaveState(Bundle out);

    /**
     * onRestoreState() should be called when the enclosing view is asked to restore its state.
     * @param in Bundle in which the presenter's state was saved.
     */
    void onRestoreState(Bundle in);

    /**
     * onViewAttached() should be called when the enclosing view is attached to the presenter.
     * @param view Enclosing view
     */
    void onViewAttached(V view);

    /**
     * onViewDetached() should be called when the enclosing view is detached from the presenter.
     */
    void onViewDetached();

}
