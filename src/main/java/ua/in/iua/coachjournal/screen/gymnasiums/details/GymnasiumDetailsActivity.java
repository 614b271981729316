/*
 * Shows one gymnasium on a tabbed pager. The gymnasium id arrives in the intent built by
 * newIntent. onCreate looks the gymnasium up in the session manager and only attaches the pager
 * adapter and tab strip when it is found, so an unknown id leaves an empty pager. The inner
 * adapter offers a single tab that holds the gymnasium's trainings fragment.
 */
package ua.in.iua.coachjournal.screen.gymnasiums.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.GymnasiumTrainingsFragment;
import com.quadadex.model.Gymnasium;

import java.util.Locale;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;

public class GymnasiumDetailsActivity extends BaseActivity {

    public static final String ARG_GYMNASIUM_ID = "arg_gymnasium_id";

    /**
     * Callers should start this screen through this method so that the id is stored under the key
     * onCreate reads back.
     */
    public static Intent newIntent(@NonNull Context context, long gymnasiumId) {
        Intent intent = new Intent(context, GymnasiumDetailsActivity.class);
        intent.putExtra(ARG_GYMNASIUM_ID, gymnasiumId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymnasium_details);
        initToolbar();

        if (getIntent().getExtras() != null) {
            // A missing extra falls back to 0, which the session manager lookup then has to
            // resolve. It returns null for an id it does not know, and in that case no tabs are
            // set up.
            long gymnId = getIntent().getLongExtra(ARG_GYMNASIUM_ID, 0);
            Gymnasium gymnasium = CJApplication.getInstance().getSessionManager().getGymnasiumById(gymnId);
            if (gymnasium != null) {
                initTabs(new GymnasiumDetailsPagerAdapter(getSupportFragmentManager(), gymnasium));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes this screen. Other items go on to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initTabs(FragmentStatePagerAdapter fragmentPagerAdapter) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(fragmentPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the page titles of the adapter that was set just
        // before.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The adapter is a non-static inner class so that getPageTitle can call the activity's
     * getString.
     */
    public class GymnasiumDetailsPagerAdapter extends FragmentStatePagerAdapter {

        private final Gymnasium mGymnasium;

        public GymnasiumDetailsPagerAdapter(FragmentManager fm, Gymnasium gymnasium) {
            super(fm);
            mGymnasium = gymnasium;
        }

        @Override
        public int getCount() {
            // There is exactly one page, so position 0 is the only position the pager requests.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields null, so getCount must stay in step with the cases
            // below.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = GymnasiumTrainingsFragment.newInstance(mGymnasium);
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called, instead of keeping the fragments it already has.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            // The tab title is upper-cased with the device's default locale, as tab strips usually
            // show.
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    title = getString(R.string.gymnasium_details_tab_name_trainings).toUpperCase(locale);
                    break;

            }
            return title;
        }
    }
}
