/*
 * Shows the current gymnasium's athletes in tabs by group, with a leading tab for all groups. Each
 * onStart, and each GymnasiumSwitchedEvent while the fragment is started, reloads the groups from
 * the repository and rebuilds the pager; each page is an AthleteSubListFragment for one group. The
 * selected group follows page changes, is saved in the instance state and is reselected after each
 * rebuild. The floating button adds an athlete in that group, and onAttached registers this
 * fragment with the main view and sets the title and button.
 */
package com.quadadex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadadex.activity.AthleteEditActivity;
import com.quadadex.coachjournal.R;
import com.quadadex.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.event.GymnasiumSwitchedEvent;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BaseView;
import ua.in.iua.coachjournal.screen.main.FABListener;
import ua.in.iua.coachjournal.screen.main.MainView;

public class AthleteListFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        FABListener {

    private static final Integer ACTIVITY_ATHLETE_ADD = 1;
    private static final String STATE_SELECTED_GROUP = "state_selected_group";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Index 0 is the all-groups entry, followed by the repository's groups in the order they were
     * returned.
     */
    private List<Group> mGroups;
    /**
     * Set by loadGroups, by page selection and by restored state; onFABPressed reads it for the
     * new athlete's group.
     */
    private Group mSelectedGroup;
    private MainView mMainView;


    public AthleteListFragment() {
    }

    public static AthleteListFragment newInstance() {
        return new AthleteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_athletes_list, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Group is Parcelable, so the selection survives recreation; it is null if saved before
        // loadGroups ran.
        outState.putParcelable(STATE_SELECTED_GROUP, mSelectedGroup);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Group group = savedInstanceState.getParcelable(STATE_SELECTED_GROUP);
            if (group != null) {
                // A null entry keeps the current selection.
                mSelectedGroup = group;
            }
        }
    }

    private long getCurrentGymnasiumId() {
        // Reads the gymnasium from the session on every call, so a switch takes effect on the next
        // call.
        return CJApplication.getAppComponent().getSessionManager().getCurrentGymnasium().getId();
    }

    private void loadGroups() {
        List<Group> groups = CJApplication.getInstance().getCJRepository()
                .getAllGroupsUnwrapped(getCurrentGymnasiumId());
        mGroups = new ArrayList<>();
        // Id 0 stands for all groups, and that id reaches AthleteEditActivity when this tab is
        // selected.
        Group groupAll = new Group(0);
        groupAll.setFullName(getString(R.string.show_all_groups));
        groupAll.setGymnasiumId(getCurrentGymnasiumId());
        // Defaults to the all-groups tab when nothing is selected yet or the selection is not one
        // of this gymnasium's groups, for example after a gymnasium switch. A restored selection
        // wins.
        if (mSelectedGroup == null || !groups.contains(mSelectedGroup)) mSelectedGroup = groupAll;
        mGroups.add(groupAll);
        mGroups.addAll(groups);
        setupPages();
    }

    @Override
    protected void onAttached(BaseView view) {
        if (view instanceof MainView) {
            mMainView = (MainView) view;
            mMainView.onFragmentAttached(this);
            mMainView.showFAB(true);
            mMainView.setTitle(R.string.title_section_athletes);
        }
    }

    public void setupPages() {
        // A new adapter is built on each rebuild; setting null first detaches the old one before
        // the new group list is installed.
        mViewPager.setAdapter(null);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The state adapter destroys and recreates pages away from the current one through
                // this method, so it must work from mGroups alone.
                return AthleteSubListFragment.newInstance(getCurrentGymnasiumId(), mGroups.get(position));
            }

            @Override
            public int getCount() {
                return mGroups.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mGroups.get(position).getFullName();
            }
        });
        // Clearing first keeps repeated rebuilds from adding this fragment as a listener more than
        // once.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.removeAllTabs();
        // Removing the old tabs and calling setupWithViewPager creates one tab per page, titled by
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        // indexOf relies on Group.equals. It gives -1 when the selection is not in the new list;
        // getTabAt then returns null and the default tab stays.
        TabLayout.Tab tabAt = mTabLayout.getTabAt(mGroups.indexOf(mSelectedGroup));
        if (tabAt != null) tabAt.select();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Tab taps and swipes both end here, which keeps the selection in step with the pager.
        mSelectedGroup = mGroups.get(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Launches {@link AthleteEditActivity} activity with -1 as athleteId
     * It means that it's a new athlete
     */
    @Override
    public void onFABPressed() {
        startActivityForResult(AthleteEditActivity.newIntent(getActivity(), -1, getCurrentGymnasiumId(), mSelectedGroup.getId()),
                ACTIVITY_ATHLETE_ADD);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is checked in both directions so repeated start and stop calls don't
        // register twice; events arrive only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Reloading on each start picks up groups that changed while another screen was showing.
        loadGroups();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GymnasiumSwitchedEvent event) {
        // Runs on the main thread because it rebuilds views. When the old selection is not among
        // the new gymnasium's groups, loadGroups falls back to all groups.
        loadGroups();
    }
}
