/*
 * Presenter contract: load the entries and store a viewed version code.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import ua.in.iua.coachjournal.mvp.BasePresenter;

interface WhatIsNewPresenter extends BasePresenter<WhatIsNewView> {
    void markAsViewed(int versionCode);

    void loadData();
}
