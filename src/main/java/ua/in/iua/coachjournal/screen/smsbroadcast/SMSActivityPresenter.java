/*
 * Presenter contract for the SMS screen: selected phone numbers and the select-all toggle.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import java.util.List;

import ua.in.iua.coachjournal.mvp.BasePresenter;

public interface SMSActivityPresenter extends BasePresenter<SMSActivityView> {
    List<String> getSelectedAthletes();

    void selectAll();
}
