/*
 * Shows the current gymnasium's groups in a RecyclerView and routes row taps, long-press context
 * menu actions and the floating action button to the presenter. onCreateView builds the list and
 * injects the presenter. onStart attaches the view and asks for groups, and the presenter answers
 * through onGroupsLoaded, which fills the adapter. While started, the fragment listens on EventBus
 * for gymnasium loading or switching events and reloads the groups on each one. onStop unregisters
 * and detaches in reverse order.
 */
package ua.in.iua.coachjournal.screen.group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Group;
import com.quadadex.model.Gymnasium;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.event.GymnasiumSwitchedEvent;
import ua.in.iua.coachjournal.event.GymnasiumsWereLoaded;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BasePresenter;
import ua.in.iua.coachjournal.mvp.BaseView;
import ua.in.iua.coachjournal.screen.DividerItemDecoration;
import ua.in.iua.coachjournal.screen.group.edit.GroupEditActivity;
import ua.in.iua.coachjournal.screen.main.FABListener;
import ua.in.iua.coachjournal.screen.main.MainView;

public class GroupListFragment extends BaseFragment implements GroupListView, FABListener {

    /**
     * Set by injection in onCreateView, so it is ready before onStart calls it directly.
     */
    @Inject
    public GroupListPresenter mPresenter;

    private TextView mTextViewEmpty;
    private GroupsAdapter mGroupsAdapter;
    private RecyclerView mRecyclerView;
    private MainView mMainView;

    public static GroupListFragment newInstance() {
        return new GroupListFragment();
    }

    public GroupListFragment() {
    }

    /**
     * Only a MainView host gets these callbacks: it learns this fragment is active, shows the
     * floating button and sets the title. Any other host is ignored.
     */
    @Override
    protected void onAttached(BaseView view) {
        if (view instanceof MainView) {
            mMainView = (MainView) view;
            mMainView.onFragmentAttached(this);
            mMainView.showFAB(true);
            mMainView.setTitle(R.string.title_section_groups);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view is attached before loadGroups so the presenter's null check on its view passes
        // and the result is delivered.
        mPresenter.onViewAttached(this);
        mPresenter.loadGroups();

        // The guard is needed because EventBus throws when a subscriber that is already registered
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onGroupsLoaded(@NonNull List<Group> groups) {
        // An empty list shows the empty-state text and any other list hides it. The adapter gets
        // the list either way, so the old rows are replaced.
        if (groups.isEmpty()) {
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }else{
            mTextViewEmpty.setVisibility(View.GONE);
        }
        mGroupsAdapter.setGroupList(groups);
    }

    @Override
    public void onStop() {
        // Unregistering first stops event-driven reloads from reaching a presenter whose view is
        // about to be detached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        mPresenter.onViewDetached();

        super.onStop();
    }

    @Override
    public void showGroupEditDialog(@NonNull Group group, @NonNull Gymnasium currentGymnasium) {
        startActivity(GroupEditActivity.newIntent(getActivity(), group.getId(), currentGymnasium.getId()));
    }

    @Override
    public void showGroupEditDialog(@NonNull Gymnasium currentGymnasium) {
        // Passes INVALID_ITEM_ID where other callers pass a group id, so the edit screen opens
        // with no existing group in the current gymnasium.
        startActivity(GroupEditActivity.newIntent(getActivity(), BasePresenter.INVALID_ITEM_ID, currentGymnasium.getId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);

        mTextViewEmpty = (TextView) (view.findViewById(R.id.tvEmpty));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvGroups);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_padding_16));

        mGroupsAdapter = new GroupsAdapter();
        mGroupsAdapter.setAdapterListener(new GroupsAdapter.AdapterListener() {
            @Override
            public void onSelected(Group group) {
                mPresenter.shouldOpenEditGroupDialog(group);
            }
        });
        mRecyclerView.setAdapter(mGroupsAdapter);

        // This lets a long press on a row, through showContextMenu in the adapter, open the menu
        // built in onCreateContextMenu.
        registerForContextMenu(mRecyclerView);

        // Injection runs at the end of view creation, so mPresenter is set before onStart and
        // before any row can be tapped.
        DaggerGroupListComponent.builder()
                .appComponent(CJApplication.getAppComponent())
                .groupListModule(new GroupListModule())
                .build()
                .inject(this);
        return view;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.groups_list_context_menu, menu);

        menu.setHeaderTitle(R.string.group_context_menu_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentPositionForContextMenu;
        try {
            // The adapter records the position of the last long-pressed row. If reading it fails,
            // the item falls back to the default handling.
            currentPositionForContextMenu = ((GroupsAdapter) mRecyclerView.getAdapter()).getCurrentPositionForContextMenu();
        } catch (Exception e) {
            return super.onContextItemSelected(item);
        }

        boolean isConsumed;

        switch (item.getItemId()) {
            case R.id.action_edit:
                // Edit takes the same path as a plain tap on the row.
                mPresenter.shouldOpenEditGroupDialog(mGroupsAdapter.getGroupList().get(currentPositionForContextMenu));
                isConsumed = true;
                break;
            case R.id.action_delete:
                Group currentGroup = mGroupsAdapter.getGroupList().get(currentPositionForContextMenu);
                // Delete calls the application's repository directly, not the presenter.
                CJApplication.getInstance().getCJRepository().removeGroup(currentGroup);

                isConsumed = true;
                break;
            default:
                isConsumed = super.onContextItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * Both event handlers run on the main thread because loadGroups ends in view updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GymnasiumsWereLoaded event) {
        mPresenter.loadGroups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GymnasiumSwitchedEvent event) {
        mPresenter.loadGroups();
    }

    @Override
    public void onFABPressed() {
        mPresenter.shouldOpenNewGroupDialog();
    }
}
