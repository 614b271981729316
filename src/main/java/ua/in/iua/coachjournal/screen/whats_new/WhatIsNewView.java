/*
 * Callbacks the presenter uses to deliver the loaded entry list or report that loading failed.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.support.annotation.NonNull;

import java.util.List;

import ua.in.iua.coachjournal.mvp.BaseView;

interface WhatIsNewView extends BaseView {
    void onWhatIsNewLoaded(@NonNull List<WhatIsNewItem> items);

    void onWhatIsNewLoadingFailed();
}
