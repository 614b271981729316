/*
 * Shows a list of title-value pairs, one Statistics item per RecyclerView row. Each row's two
 * labels are looked up once in the ViewHolder and filled in on bind.
 */
package ua.in.iua.coachjournal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Statistics;

import java.util.ArrayList;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so items added to or removed from it later show up
     * only after the adapter is notified.
     */
    private final ArrayList<Statistics> mStatistics;

    public StatisticsAdapter(ArrayList<Statistics> statistics) {
        this.mStatistics = statistics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_statistics, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Statistics statistics = mStatistics.get(position);
        holder.mTextViewTitle.setText(statistics.getTitle());
        holder.mTextViewValue.setText(statistics.getValue());
    }

    @Override
    public int getItemCount() {
        return mStatistics.size();
    }

    /**
     * Caching the two label views here spares a findViewById on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewTitle;
        private TextView mTextViewValue;

        ViewHolder(View itemView) {
            super(itemView);
            this.mTextViewTitle = (TextView) itemView.findViewById(R.id.labelStatisticsTitle);
            this.mTextViewValue = (TextView) itemView.findViewById(R.id.labelStatisticsValue);
        }
    }

}
