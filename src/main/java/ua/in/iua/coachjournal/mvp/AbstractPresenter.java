/*
 * Base presenter that holds its view only through a WeakReference, so a detached or collected view
 * makes getView return null and the progress-dialog helpers silently do nothing. The destroy, save
 * and restore hooks are empty defaults for subclasses to override.
 */
package ua.in.iua.coachjournal.mvp;

import android.os.Bundle;

import java.lang.ref.WeakReference;

public class AbstractPresenter<T extends BaseView> implements BasePresenter<T> {

    private WeakReference<T> mView;

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onSaveState(Bundle out) {

    }

    @Override
    public void onRestoreState(Bundle in) {

    }

    @Override
    public void onViewAttached(T view) {
        mView = new WeakReference<>(view);
    }

    @Override
    public void onViewDetached() {
        // Must follow onViewAttached: while mView is still null, this call throws
        // NullPointerException.
        mView.clear();
        mView = null;
    }

    protected T getView() {
        return mView != null ? mView.get() : null;
    }

    protected void showModalProgressDialog() {
        T view = getView();
        if (view != null) {
            view.showModalProgressDialog();
        }
    }

    protected void hideModalProgressDialog() {
        T view = getView();
        if (view != null) {
            view.hideModalProgressDialog();
        }
    }
}
