/*
 * Base for screens that share a toolbar with Up, a fragment container and one progress dialog that
 * is created lazily. initToolbar and openFragment look up R.id.toolbar and R.id.container, so
 * subclasses call them only after their layout is set. Pressing Up takes the same path as the back
 * button. The progress dialog is reused across show and hide calls and is dismissed in onDestroy.
 */
package ua.in.iua.coachjournal.mvp;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quadadex.coachjournal.R;

/**
 * Common screen behaviour: the toolbar as action bar with Up, the fragment container and a modal
 * progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Null until the first showModalProgressDialog, then reused for every later show.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Installs the layout's toolbar as the action bar, with Up enabled.
     */
    protected void initToolbar() {
        // findViewById finds the toolbar only once setContentView has put the layout in place.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the fragment in the container in place of the current one.
     */
    protected void openFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            // The null name means back pops this replace and brings the previous fragment back.
            transaction.addToBackStack(null);
        }
        // commit applies the change on a later pass of the main thread, and committing after the
        // activity's state is saved throws IllegalStateException.
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showModalProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
        }
        // Calling show again while the dialog is visible does nothing, so a single hide dismisses
        // it however many shows came before.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideModalProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        hideModalProgressDialog();
        super.onDestroy();
    }
}
