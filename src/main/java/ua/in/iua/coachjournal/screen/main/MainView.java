/*
 * Lets fragments set the main screen's title, show or hide its floating button, and report
 * themselves attached.
 */
package ua.in.iua.coachjournal.screen.main;

import android.support.annotation.StringRes;

import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BaseView;

public interface MainView extends BaseView {
    void setTitle(@StringRes int titleId);

    void showFAB(boolean value);

    void onFragmentAttached(BaseFragment fragment);
}
