/*
 * Lists gymnasiums in a RecyclerView, each row showing the title and its initials as a logo. A tap
 * hands the bound gymnasium to the AdapterListener, if one is set. A long press records the row's
 * position and opens the view's context menu, so whoever handles the menu can learn the row
 * through getCurrentPositionForContextMenu.
 */
package ua.in.iua.coachjournal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Gymnasium;

import java.util.List;

import ua.in.iua.coachjournal.util.NameHelper;

public class GymnasiumsAdapter extends RecyclerView.Adapter<GymnasiumsAdapter.ViewHolder> {
    public interface AdapterListener {
        void onSelect(Gymnasium gymnasium);
    }

    private List<Gymnasium> mGymnasiumList;
    /**
     * Stays -1 until the first long press, then keeps the last long-pressed position.
     */
    private int mCurrentPositionForContextMenu = -1;
    private AdapterListener mAdapterListener;

    public GymnasiumsAdapter(List<Gymnasium> gymnasiumList) {
        // The list is kept as passed, not copied.
        mGymnasiumList = gymnasiumList;
    }

    public int getCurrentPositionForContextMenu() {
        return mCurrentPositionForContextMenu;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewTitle;
        private TextView mTextViewLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mTextViewTitle = (TextView) itemView.findViewById(R.id.labelGymnasiumTitle);
            this.mTextViewLogo = (TextView) itemView.findViewById(R.id.tvLogo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gymnasium, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The tap listener captures the gymnasium bound here. The long-press listener asks the
        // holder for its position at press time, which stays right if rows move without a rebind
        // but is -1 while the adapter has pending changes.
        final Gymnasium gymnasium = mGymnasiumList.get(position);
        holder.mTextViewTitle.setText(gymnasium.getTitle());
        holder.mTextViewLogo.setText(NameHelper.getInitials(gymnasium.getTitle()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterListener != null) {
                    mAdapterListener.onSelect(gymnasium);
                }
            }
        });

        holder.itemView.setLongClickable(true);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mCurrentPositionForContextMenu = holder.getAdapterPosition();
                v.showContextMenu();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public List<Gymnasium> getGymnasiumList() {
        return mGymnasiumList;
    }

    public void setGymnasiumList(List<Gymnasium> gymnasiumList) {
        mGymnasiumList = gymnasiumList;
        // Without this notify the RecyclerView would keep showing rows from the old list.
        this.notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.mAdapterListener = adapterListener;
    }

    @Override
    public int getItemCount() {
        return mGymnasiumList.size();
    }
}
