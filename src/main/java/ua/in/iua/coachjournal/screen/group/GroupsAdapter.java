/*
 * Binds a list of groups to rows that show the name, its initials and the athlete count, and
 * reports row taps through AdapterListener. A long press records the row's position and opens the
 * context menu, and the fragment then reads getCurrentPositionForContextMenu to learn which group
 * was chosen. setGroupList replaces the whole list and redraws every row.
 */
package ua.in.iua.coachjournal.screen.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Group;

import java.util.ArrayList;
import java.util.List;

import ua.in.iua.coachjournal.util.NameHelper;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {

    private AdapterListener mAdapterListener;

    /**
     * Starts empty, so getItemCount is zero before the first setGroupList.
     */
    private List<Group> mGroupList = new ArrayList<>();
    /**
     * Holds the last long-pressed position and stays at 0 until the first long press.
     */
    private int mCurrentPositionForContextMenu;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Group group = mGroupList.get(position);
        holder.mTextViewTitle.setText(group.getFullName());
        holder.mTextViewLogo.setText(NameHelper.getInitials(group.getFullName()));
        // A null athlete count shows as an empty string, not the text "null"; a count of 3 shows
        // as "3".
        holder.mTextViewAthletesCount.setText(group.getAthletesCount() != null ? String.valueOf(group.getAthletesCount()) : "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, a tap does nothing.
                if (mAdapterListener != null) {
                    mAdapterListener.onSelected(group);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                // getAdapterPosition is read at press time because the bound position can be stale
                // if the list changed without rebinding this row.
                mCurrentPositionForContextMenu = holder.getAdapterPosition();
                v.showContextMenu();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public List<Group> getGroupList() {
        return mGroupList;
    }

    public void setGroupList(List<Group> groupList) {
        // Stores the caller's list itself, not a copy, so getGroupList returns that same list.
        mGroupList = groupList;
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        mAdapterListener = adapterListener;
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    public int getCurrentPositionForContextMenu() {
        return mCurrentPositionForContextMenu;
    }

    public class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        private TextView mTextViewLogo;
        private TextView mTextViewTitle;
        private TextView mTextViewAthletesCount;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mTextViewLogo = (TextView) itemView.findViewById(R.id.tvLogo);
            mTextViewAthletesCount = (TextView) itemView.findViewById(R.id.textViewAthletesCount);
        }
    }

    public interface AdapterListener {
        void onSelected(Group group);
    }
}
