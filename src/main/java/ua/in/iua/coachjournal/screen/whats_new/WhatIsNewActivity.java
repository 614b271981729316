/*
 * Shows the list of What's New entries: onCreate builds a new component and injects the presenter,
 * then sets up a vertical RecyclerView with dividers. Each onStart attaches the view, which makes
 * the presenter load data, and passes the value 28 to markAsViewed; onStop detaches it. The
 * presenter reports back through onWhatIsNewLoaded or onWhatIsNewLoadingFailed.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import com.quadadex.coachjournal.R;

import java.util.List;

import javax.inject.Inject;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.screen.DividerItemDecoration;

public class WhatIsNewActivity extends BaseActivity implements WhatIsNewView {

    // MEMBERS ---------------------------------------------------------------------
    @Inject
    public WhatIsNewPresenter mPresenter;
    private RecyclerView mRecyclerView;

    // STATIC ----------------------------------------------------------------------
    public static Intent newIntent(@NonNull Context context) {
        return new Intent(context, WhatIsNewActivity.class);
    }

    // ACTIVITY --------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_what_is_new);
        initToolbar();
        // A new component per onCreate means a recreated activity gets a new presenter, since the
        // presenter is cached only per component. Injection has to finish here because onStart
        // uses mPresenter.
        DaggerWhatIsNewComponent.builder()
                .appComponent(CJApplication.getAppComponent())
                .whatIsNewModule(new WhatIsNewModule())
                .build()
                .inject(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rvWhatIsNew);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_with_padding_16));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.onViewAttached(this);
        mPresenter.markAsViewed(28);
    }

    @Override
    protected void onStop() {
        // Detaching before super.onStop lets later interactor callbacks find no view and skip UI
        // updates.
        mPresenter.onViewDetached();
        super.onStop();
    }

    // VIEW ------------------------------------------------------------------------------------------------------------
    @Override
    public void onWhatIsNewLoaded(@NonNull List<WhatIsNewItem> data) {
        // Each successful load replaces the adapter with a new one over the given list.
        mRecyclerView.setAdapter(new WhatIsNewAdapter(data));
    }

    @Override
    public void onWhatIsNewLoadingFailed() {
        finish();
    }
}
