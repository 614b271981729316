/*
 * Shows each athlete as a row with a checkbox and keeps the checked ones as a set of athlete ids.
 * setAthletes replaces the list and seeds the set from the athletes already in the group, bind
 * reads the set to tick each row, and a tap flips the id in the set and reports the new count to
 * the listener. Because selection is held by id rather than by position, it does not depend on row
 * order.
 */
package ua.in.iua.coachjournal.screen.group.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.AthleteWithGroups;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupAthleteListAdapter extends RecyclerView.Adapter<GroupAthleteListAdapter.ViewHolder> {
    private List<AthleteWithGroups> mAthletes = new ArrayList<>();
    /**
     * The only source of the checkbox states, and the same live object that getSelectedAthletes
     * hands out; it is cleared in place, never replaced, so a reference held by a caller stays
     * current.
     */
    private final Set<Long> mSelectedAthletes = new HashSet<>();
    private AdapterListener mAdapterListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group_athlete, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mAthletes.get(position));
    }

    public List<AthleteWithGroups> getAthletes() {
        return mAthletes;
    }

    /**
     * The list reference is stored, not copied, and the selection is rebuilt from athletesInGroup;
     * for example, group members with ids 3 and 7 give the set {3, 7}, however many rows athletes
     * has.
     */
    public void setAthletes(List<AthleteWithGroups> athletes, List<Athlete> athletesInGroup) {
        mAthletes = athletes;
        mSelectedAthletes.clear();
        for (Athlete athlete : athletesInGroup) {
            mSelectedAthletes.add(athlete.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live set rather than a copy, so it always reflects the latest taps and is what
     * save receives.
     */
    public Set<Long> getSelectedAthletes() {
        return mSelectedAthletes;
    }

    @Override
    public int getItemCount() {
        return mAthletes.size();
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        mAdapterListener = adapterListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox mCheckBox;
        private TextView mTextViewFullName;
        private TextView mTextViewGroups;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBoxAthlete);
            mTextViewFullName = (TextView) itemView.findViewById(R.id.labelAthleteFullName);
            mTextViewGroups = (TextView) itemView.findViewById(R.id.labelGroup);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by id and sets the checkbox directly instead of rebinding the row.
                    // Right after the list is reset the row has no position until the next layout.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Example: tapping the row for id 5 while the set is {3, 5} leaves {3},
                    // unticks the box and reports 1 to the listener.
                    AthleteWithGroups athleteWithGroups = mAthletes.get(position);
                    if (mSelectedAthletes.contains(athleteWithGroups.getId())) {
                        mSelectedAthletes.remove(athleteWithGroups.getId());
                        mCheckBox.setChecked(false);
                    } else {
                        mSelectedAthletes.add(athleteWithGroups.getId());
                        mCheckBox.setChecked(true);
                    }
                    // The listener is optional; without one the toggle still happens but no count
                    // is reported.
                    if (mAdapterListener != null) {
                        mAdapterListener.onSelectedAthletesChanged(mSelectedAthletes.size());
                    }
                }
            });
        }

        public void bind(AthleteWithGroups athleteWithGroups) {
            mTextViewFullName.setText(athleteWithGroups.getFullName());
            mTextViewGroups.setText(athleteWithGroups.getGroupsList());
            // The tick is reset on every bind because row views are recycled; without this, a
            // reused row would keep the previous athlete's state.
            mCheckBox.setChecked(mSelectedAthletes.contains(athleteWithGroups.getId()));
        }
    }


    public interface AdapterListener {
        void onSelectedAthletesChanged(int newCount);
    }
}
