/*
 * Screen for editing a group's name and choosing which athletes belong to it. onCreate injects the
 * presenter, sets up the athlete list and its listener, passes the group id from the intent, and
 * forwards every name edit to the presenter; onStart and onStop attach and detach the view. The
 * presenter answers through onGroupLoaded, onGroupNameIsInvalid or onGroupSavesSuccessfully, and
 * the save menu item hands it the adapter's live selection set.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.quadadex.coachjournal.R;

import java.util.Locale;

import javax.inject.Inject;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.mvp.BasePresenter;
import ua.in.iua.coachjournal.screen.DividerItemDecoration;

public class GroupEditActivity extends BaseActivity implements GroupEditView {

    @Inject
    public GroupEditPresenter mPresenter;

    private EditText mEditTextGroupName;
    private GroupAthleteListAdapter mAdapter = new GroupAthleteListAdapter();
    private TextInputLayout mTextInputLayoutGroupName;

    /**
     * Puts the group id under "_id", which onCreate passes to the presenter, and the gymnasium id
     * under "gymnasium_id".
     */
    public static Intent newIntent(Context packageContext, long id, long gymnasiumId) {
        Intent intent = new Intent(packageContext, GroupEditActivity.class);
        intent.putExtra("_id", id);
        intent.putExtra("gymnasium_id", gymnasiumId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        initToolbar();
        // Injection has to happen before any use of mPresenter below. A new component is built on
        // each onCreate, so a recreated activity gets a new presenter, which loads the group
        // again.
        DaggerGroupEditComponent.builder()
                .appComponent(CJApplication.getAppComponent())
                .groupEditModule(new GroupEditModule())
                .build().inject(this);
        mTextInputLayoutGroupName = (TextInputLayout) findViewById(R.id.textInputLayoutFullName);

//      init athletes recyclerview
        RecyclerView rvAthletes = (RecyclerView) findViewById(R.id.rvAthletes);
        rvAthletes.setNestedScrollingEnabled(false);
        rvAthletes.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_with_padding_16));
        rvAthletes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvAthletes.setAdapter(mAdapter);
        // Every tap in the list refreshes the selected/total counter in the title.
        mAdapter.setAdapterListener(new GroupAthleteListAdapter.AdapterListener() {
            @Override
            public void onSelectedAthletesChanged(int newCount) {
                updateTitle();
            }
        });
        Bundle extras = getIntent().getExtras();
        // With no extras the presenter keeps INVALID_ITEM_ID; with extras but no "_id", that same
        // default is passed explicitly.
        if (extras != null) {
            mPresenter.setGroupId(extras.getLong("_id", BasePresenter.INVALID_ITEM_ID));
        }
        mEditTextGroupName = (EditText) findViewById(R.id.editTextFullName);
        mEditTextGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit reaches the presenter at once, so save always sees the current text; each
            // edit also clears an empty-name error shown earlier.
            @Override
            public void afterTextChanged(Editable s) {
                mPresenter.setGroupName(s.toString());
                mTextInputLayoutGroupName.setError(null);
                mTextInputLayoutGroupName.setErrorEnabled(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first attach makes the presenter load the group; a return to the foreground keeps
        // the name and selection the screen holds.
        mPresenter.onViewAttached(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onViewDetached();
    }

    /**
     * Example: with 2 of 10 rows ticked, the title reads the screen title followed by " (2/10)".
     */
    private void updateTitle() {
        String title = String.format(Locale.getDefault(), "%s (%d/%d)",
                getString(R.string.title_activity_group_edit),
                mAdapter.getSelectedAthletes().size(),
                mAdapter.getItemCount());
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without saving; after save, the screen stays open until the
        // presenter reports success.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menuSave) {
            mPresenter.save(mAdapter.getSelectedAthletes());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_group_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onGroupLoaded(GroupForEditResult groupForEditResult) {
        // setText fires the TextWatcher, so the loaded name is written back into the presenter and
        // any error is cleared before the list is filled.
        mEditTextGroupName.setText(groupForEditResult.getGroup().getFullName());
        mAdapter.setAthletes(groupForEditResult.getAthletes(), groupForEditResult.getAthletesInGroup());
        updateTitle();
    }

    @Override
    public void onGroupNameIsInvalid() {
        mTextInputLayoutGroupName.setError(getString(R.string.dialog_empty_name));
        mTextInputLayoutGroupName.setErrorEnabled(true);
    }

    @Override
    public void onGroupSavesSuccessfully() {
        // RESULT_OK lets the calling screen know that the group was saved.
        setResult(RESULT_OK);
        finish();
    }
}
