/*
 * Binds a list of release items into rows inflated from list_item_what_is_new. Each view holder
 * looks up its three text views once, so binding only sets text. The adapter keeps the list it was
 * given, so changes to that list appear only after the owner notifies the adapter.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;

import java.util.List;

/**
 * Shows each release with its version, date and description lines.
 */
class WhatIsNewAdapter extends RecyclerView.Adapter<WhatIsNewAdapter.ViewHolder> {

    private final List<WhatIsNewItem> mItems;

    WhatIsNewAdapter(List<WhatIsNewItem> items) {
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params, and the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_what_is_new, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WhatIsNewItem item = mItems.get(position);
        holder.mVersion.setText(item.getVersion());
        holder.mDate.setText(item.getDate());
        holder.mDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mVersion;
        final TextView mDate;
        final TextView mDescription;

        ViewHolder(View itemView) {
            super(itemView);
            mVersion = (TextView) itemView.findViewById(R.id.tvVersion);
            mDate = (TextView) itemView.findViewById(R.id.tvDate);
            mDescription = (TextView) itemView.findViewById(R.id.tvDescription);
        }
    }
}
