/*
 * Shows athletes from a list supplied by the caller in a RecyclerView. The adapter keeps that list
 * reference, so changes the caller makes appear after a notify call. Each row shows name, phone, a
 * training count with the last training date, and a colored note about available trainings built
 * from HTML string resources. A tap passes the row's Athlete to an optional listener. A long press
 * stores the row's adapter position and opens the view's context menu, so the menu handler reads
 * getCurrentPositionForContextMenu afterwards. Listeners are attached on each bind and removed
 * when the row is recycled.
 */
package com.quadadex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import java.util.Date;
import java.util.List;

import ua.in.iua.coachjournal.util.DateHelper;

public class AthleteListAdapter extends RecyclerView.Adapter<AthleteListAdapter.ViewHolder> {

    private Context mContext;
    private List<Athlete> mAthleteList;
    /**
     * Holds the adapter position of the row that was last long-pressed. It is 0 until the first
     * long press and is never reset.
     */
    private int mCurrentPositionForContextMenu;
    private OnClickListener mOnClickListener;

    private final String hexColorRed;
    private final String hexColorGreen;

    public AthleteListAdapter(@NonNull Context context, @NonNull List<Athlete> athleteList) {
        this.mContext = context;
        this.mAthleteList = athleteList;
        // Color ints are ARGB, and toHexString drops leading zeros, so an opaque color such as
        // 0xFFE53935 gives "ffe53935". substring(2) removes the alpha byte, which gives "#e53935"
        // for use in the HTML font color.
        hexColorRed = "#" + Integer.toHexString(ActivityCompat.getColor(mContext, R.color.red_color)).substring(2);
        hexColorGreen = "#" + Integer.toHexString(ActivityCompat.getColor(mContext, R.color.green_color)).substring(2);
    }

    public int getCurrentPositionForContextMenu() {
        return mCurrentPositionForContextMenu;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the item layout's own layout params are not applied, and RecyclerView
        // supplies default params from its layout manager.
        return new ViewHolder(ViewGroup.inflate(mContext, R.layout.list_item_athlete, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Athlete athlete = mAthleteList.get(position);
        holder.mTextViewFullName.setText(athlete.getFullName());
        holder.mTextViewPhone.setText(athlete.getPhoneNumber());

        // A null last-training date is treated as no trainings at all. The count text becomes the
        // no-trainings message and the date line collapses.
        Date lastTrainingDate = athlete.getLastTrainingDate();

        if (lastTrainingDate != null) {
            holder.mTextViewTrainingsCount.setText(mContext.getString(R.string.athlete_adapter_trainings) + " " + String.valueOf(athlete.getTrainingsCount()));
            holder.mTextViewLastTrainingDate.setText(mContext.getString(R.string.athlete_adapter_last_training) + " " + DateHelper.stringFromDateForCell(lastTrainingDate));
            holder.mTextViewLastTrainingDate.setVisibility(View.VISIBLE);
        } else {
            holder.mTextViewTrainingsCount.setText(mContext.getString(R.string.athlete_adapter_has_no_trainings));
            // Clearing and hiding the date is needed because holders are reused. Without it, a
            // recycled row would keep showing another athlete's date.
            holder.mTextViewLastTrainingDate.setText(null);
            holder.mTextViewLastTrainingDate.setVisibility(View.GONE);
        }

        // baseText captures whichever text the branch above set, so the HTML note wraps either the
        // training count or the no-trainings message.
        String baseText = holder.mTextViewTrainingsCount.getText().toString();
        if (athlete.hasAvailableTrainings()) {
            // The format arguments go in this order: the base text, the green hex color, then the
            // available count. The red variant below takes only the base text and the color.
            holder.mTextViewTrainingsCount.setText(
                    Html.fromHtml(
                            String.format(
                                    mContext.getString(R.string.athlete_list_available_trainings_has_trainings),
                                    baseText,
                                    hexColorGreen,
                                    athlete.getAvailableTrainingsCount()
                            )
                    ),
                    TextView.BufferType.SPANNABLE
            );

        } else {
            holder.mTextViewTrainingsCount.setText(
                    Html.fromHtml(
                            String.format(
                                    mContext.getString(R.string.athlete_list_available_trainings_no_subscriptions),
                                    baseText,
                                    hexColorRed
                            )
                    ),
                    TextView.BufferType.SPANNABLE
            );
        }

        // Position is read at click time from the holder, because rows can shift after binding. A
        // row that is being removed or rebound has no position and ignores the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnClickListener.onClick(mAthleteList.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.itemView.setLongClickable(true);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is stored before the menu opens so the context-menu handler can
                // find the athlete. It can be RecyclerView.NO_POSITION (-1) if the row is being
                // changed, because it is not checked here.
                mCurrentPositionForContextMenu = holder.getAdapterPosition();
                v.showContextMenu();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // The listeners are removed here and attached again in onBindViewHolder on the next bind,
        // so a recycled holder holds no listener from its previous row.
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mAthleteList.size();
    }

    /**
     * Caches the four text views, which are looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewFullName;
        private TextView mTextViewPhone;
        private TextView mTextViewTrainingsCount;
        private TextView mTextViewLastTrainingDate;

        ViewHolder(View itemView) {
            super(itemView);
            mTextViewFullName = (TextView) itemView.findViewById(R.id.labelAthleteFullName);
            mTextViewPhone = (TextView) itemView.findViewById(R.id.labelAthletePhoneNumber);
            mTextViewTrainingsCount = (TextView) itemView.findViewById(R.id.textViewAthleteTrainingsCount);
            mTextViewLastTrainingDate = (TextView) itemView.findViewById(R.id.textViewAthleteLastTrainingDate);
        }
    }

    /**
     * Receives the athlete of a tapped row. It is called only for rows that still have an adapter
     * position.
     */
    public interface OnClickListener {
        void onClick(Athlete athlete);
    }
}
