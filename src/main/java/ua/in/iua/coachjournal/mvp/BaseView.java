/*
 * Minimal view contract: show and hide a modal progress dialog.
 */
package ua.in.iua.coachjournal.mvp;

public interface BaseView {
    void showModalProgressDialog();
    void hideModalProgressDialog();
}
