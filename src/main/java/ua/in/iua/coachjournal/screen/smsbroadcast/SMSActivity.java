/*
 * Screen that lists a group's athletes so the user can pick some and open a messaging app
 * addressed to their phones. onCreate reads the gym and group ids from the launching intent, then
 * either reuses a presenter retained across a configuration change or builds a new one through the
 * Dagger component. It then attaches itself as the view, and the presenter calls back
 * onAthletesLoaded and onDataSetHasBeenChanged. Selection state goes through the presenter on save
 * and restore, and the view is detached in onDestroy.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.quadadex.coachjournal.R;

import java.util.List;

import javax.inject.Inject;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.adapter.AthletesSMSAdapter;
import ua.in.iua.coachjournal.mvp.AppComponent;
import ua.in.iua.coachjournal.mvp.BaseActivity;

public class SMSActivity extends BaseActivity implements SMSActivityView {

    private static final String ARG_GYMNASIUM_ID = "arg_gym_id";
    private static final String ARG_GROUP_ID = "arg_group_id";

    /**
     * Stays -1 only when the intent carries no extras at all; if there are extras but no such key,
     * getLong yields 0.
     */
    private long mGymnasiumId = -1;
    private long mGroupId = -1;
    @Inject public SMSActivityPresenter mPresenter;
    private AthletesSMSAdapter mAthletesSMSAdapter;

    /**
     * Builds the launch intent; onCreate reads both ids back from these extras.
     */
    public static Intent newIntent(Context context, long gymId, long groupId){
        Intent i = new Intent(context, SMSActivity.class);
        i.putExtra(ARG_GYMNASIUM_ID, gymId);
        i.putExtra(ARG_GROUP_ID, groupId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        initToolbar();
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            mGymnasiumId = extras.getLong(ARG_GYMNASIUM_ID);
            mGroupId = extras.getLong(ARG_GROUP_ID);
        }
        // A presenter handed back by onRetainCustomNonConfigurationInstance after a rotation keeps
        // its loaded list and selection, so the graph is built, and the data loaded, only on a
        // first start.
        mPresenter = (SMSActivityPresenter) getLastCustomNonConfigurationInstance();
        if (mPresenter == null){
            AppComponent appComponent = CJApplication.getAppComponent();

            // inject assigns mPresenter through the members injector, so mPresenter is non-null by
            // the next line on either path.
            DaggerSMSActivityPresenterComponent.builder()
                    .appComponent(appComponent)
                    .sMSActivityPresenterModule(new SMSActivityPresenterModule(mGymnasiumId, mGroupId))
                    .build().inject(this);
        }
        // If the load already finished, attaching makes the presenter deliver its kept model at
        // once.
        mPresenter.onViewAttached(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPresenter.onRestoreState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        mPresenter.onViewDetached();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sms_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_call_sms_intent) {
            List<String> phones = mPresenter.getSelectedAthletes();
            if (phones.size() == 0){
                Toast.makeText(this, R.string.should_select_athlete, Toast.LENGTH_LONG).show();
            } else {
                // Example: phones "111" and "222" give the URI "sms:111;222;", sent as an
                // ACTION_VIEW intent that a messaging app can open with both recipients.
                StringBuilder numbers = new StringBuilder();
                numbers.append("sms:");
                for (String phoneNumber : phones) {
                    numbers.append(phoneNumber).append(";");
                }

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(numbers.toString()));
                startActivity(sendIntent);
            }
        } else if (id == R.id.action_select_all) {
            // Acts as a toggle. It selects everyone, or clears the selection when every loaded
            // athlete is already selected.
            mPresenter.selectAll();
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onAthletesLoaded(SMSAthleteModel sourceModel) {
        // Each delivery replaces the adapter with one built on the delivered model, so the list
        // shows the model the presenter last sent.
        final ListView listViewAthletes = (ListView) findViewById(R.id.listViewAthletes);
        mAthletesSMSAdapter = new AthletesSMSAdapter(this, sourceModel);
        listViewAthletes.setAdapter(mAthletesSMSAdapter);
    }

    @Override
    public void onDataSetHasBeenChanged() {
        // No adapter until the athletes are loaded.
        if (mAthletesSMSAdapter != null) {
            mAthletesSMSAdapter.notifyDataSetChanged();
        }
    }
}
