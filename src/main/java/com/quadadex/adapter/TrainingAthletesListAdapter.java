/*
 * Runs the attendance checklist for one training; each row toggles whether an athlete takes part.
 * The selection lives in mTrainedAthletes, keyed by athlete id. It is seeded from the training's
 * existing records in the constructor and read back through getSelectedItems. Tapping an unchecked
 * athlete who has trainings left selects them with their first available subscription. Otherwise
 * the adapter asks the hosting Context, if it implements the listener interface, to add a
 * subscription, and the same interface receives athleteChecked after every tap. The three-id
 * selectAthlete records attendance paid from another athlete's subscription, and the row then
 * shows whose subscription was used.
 */
package com.quadadex.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ua.in.iua.coachjournal.CJApplication;

public class TrainingAthletesListAdapter extends BaseAdapter {

    private final Context mContext;
    private final Training mTraining;

    /**
     * Maps athlete id to attendance record, and a key that is present means the row is checked.
     * getView derives each checkbox from this map, so the map, not the checkbox, decides the
     * state.
     */
    private final Map<Long, TrainingAthlete> mTrainedAthletes = new HashMap<>();
    private List<Athlete> mAthletes = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;

    public TrainingAthletesListAdapter(Context context, Training training, List<Athlete> athletes) {
        this.mContext = context;
        this.mTraining = training;
        this.mAthletes = athletes;

        // setSelectedItems does not use the inflater, so calling it before the inflater is
        // assigned is fine.
        setSelectedItems(mTraining.getAthletes());

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mAthletes.size();
    }

    @Override
    public Athlete getItem(int position) {
        return mAthletes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_training_athlete, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxAthlete);
            holder.textViewFullName = (TextView) view.findViewById(R.id.labelTrainingAthleteFullName);
            holder.textViewAvailableTrainingCount = (TextView) view.findViewById(R.id.labelTrainingAthleteAvailableTrainingsCount);
            holder.textViewSubscriptionFrom = (TextView) view.findViewById(R.id.labelTrainingAthleteSubscriptionFrom);
            holder.textViewGroup = (TextView) view.findViewById(R.id.labelTrainingAthleteGroup);
            view.setTag(holder);
        }
        final Athlete athlete = getItem(position);
        final ViewHolder holder = (ViewHolder) view.getTag();

        // A new listener is set on each getView because a reused row may now show a different
        // athlete. The closure captures this call's athlete and holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    mTrainedAthletes.remove(athlete.getId());
                    // The refresh redraws rows, so this row also loses its "subscription from"
                    // line.
                    notifyDataSetChanged();
                } else {
                    // If a record exists while the box shows unchecked, that record is kept and
                    // the box is checked again without creating a new record.
                    TrainingAthlete trainingAthlete = mTrainedAthletes.get(athlete.getId());
                    if (trainingAthlete == null) {
                        // Selection needs both a non-null subscription list and a positive
                        // training count. Otherwise nothing is selected and the host is asked to
                        // add a subscription.
                        if (athlete.getAvailableSubscriptions() != null && athlete.getAvailableTrainingsCount() > 0) {
                            selectAthlete(athlete);
                            holder.checkBox.setChecked(true);
                        } else {

                            if (mContext instanceof TrainingAthletesListAdapterListener) {
                                ((TrainingAthletesListAdapterListener) mContext).subscriptionAddingRequested(athlete.getId());
                            }
                        }
                    } else {
                        mTrainedAthletes.put(athlete.getId(), trainingAthlete);
                        holder.checkBox.setChecked(true);
                    }
                }

                if (mContext instanceof TrainingAthletesListAdapterListener) {
                    ((TrainingAthletesListAdapterListener) mContext).athleteChecked();
                }
            }
        });

        holder.textViewFullName.setText(athlete.getFullName());
        // Setting the check state from the map on every bind keeps reused rows from showing a
        // previous athlete's state.
        holder.checkBox.setChecked(mTrainedAthletes.keySet().contains(athlete.getId()));
        // The line is hidden by default and shown below only when the record's subscription
        // belongs to a different athlete.
        holder.textViewSubscriptionFrom.setVisibility(View.GONE);

        // The name and count turn green when any available subscription exists. Otherwise both use
        // the default color and the count is cleared, because the row may be reused.
        if (athlete.getAvailableSubscriptions() != null && athlete.getAvailableSubscriptions().size() > 0) {
            holder.textViewAvailableTrainingCount.setText(String.valueOf(athlete.getAvailableTrainingsCount()));
            holder.textViewFullName.setTextColor(ActivityCompat.getColor(mContext, R.color.green_color));
            holder.textViewAvailableTrainingCount.setTextColor(ActivityCompat.getColor(mContext, R.color.green_color));
        } else {
            holder.textViewFullName.setTextColor(ActivityCompat.getColor(mContext, android.R.color.primary_text_light));
            holder.textViewAvailableTrainingCount.setTextColor(ActivityCompat.getColor(mContext, android.R.color.primary_text_light));
            holder.textViewAvailableTrainingCount.setText(null);
        }

        TrainingAthlete trainingAthlete = mTrainedAthletes.get(athlete.getId());

        if (trainingAthlete != null) {
            Athlete subscriptionFrom = trainingAthlete.getSubscriptionFrom();

            // For example, athlete 5 attending on athlete 9's subscription shows the label
            // followed by athlete 9's full name. A record using the athlete's own subscription
            // shows nothing extra.
            if (subscriptionFrom != null && subscriptionFrom.getId() != athlete.getId()) {
                holder.textViewSubscriptionFrom.setVisibility(View.VISIBLE);
                holder.textViewSubscriptionFrom.setText(String.format(
                        "%s %s",
                        mContext.getString(R.string.subscription_from_item),
                        subscriptionFrom.getFullName())
                );
            }
        }

        return view;
    }

    public void selectAthlete(Athlete athlete) {
        // The first subscription in list order is used, and nothing happens when the list is
        // empty. The list must not be null, because it is dereferenced without a check.
        if (athlete.getAvailableSubscriptions().size() > 0) {
            Subscription subscription = athlete.getAvailableSubscriptions().get(0);
            selectAthlete(athlete.getId(), subscription.getId(), athlete.getId());
            notifyDataSetChanged();
        }
    }

    public Set<TrainingAthlete> getSelectedItems() {
        // A new set is returned, so adding or removing through it does not change the map. The
        // records in it are the same objects the map holds.
        return new HashSet<>(mTrainedAthletes.values());
    }

    /**
     * Records are added or replaced by athlete id and existing ones are never removed; a null set
     * is ignored. If two records share an athlete id, the one iterated last wins.
     */
    public void setSelectedItems(Set<TrainingAthlete> newItems) {
        if (newItems != null) {
            for (TrainingAthlete trainingAthlete : newItems) {
                mTrainedAthletes.put(trainingAthlete.getAthleteId(), trainingAthlete);
            }
        }
    }

    /**
     * Builds a fresh record for this training and replaces any earlier record for the athlete. The
     * subscription owner is fetched from the app repository while the record is built. Unlike the
     * one-argument overload, this method does not call notifyDataSetChanged, so a caller must
     * refresh the list itself.
     */
    public void selectAthlete(long athleteId, long subscriptionId, long subscriptionAthleteId) {


        TrainingAthlete trainingAthlete = new TrainingAthlete();
        trainingAthlete.setId(-1L);
        trainingAthlete.setSubscriptionId(subscriptionId);
        trainingAthlete.setAthleteId(athleteId);
        trainingAthlete.setTrainingId(mTraining.getId());
        trainingAthlete.setSubscriptionFrom(CJApplication.getInstance().getCJRepository().fetchAthleteById(subscriptionAthleteId));

        mTrainedAthletes.put(athleteId, trainingAthlete);

    }

    /**
     * The adapter tests mContext with instanceof, so a context that does not implement this
     * interface receives no callbacks.
     */
    public interface TrainingAthletesListAdapterListener {

        void athleteChecked();

        void subscriptionAddingRequested(long athleteId);
    }

    /**
     * Holds the row views, which are looked up once when the row is inflated and stored as the
     * view's tag.
     */
    private static class ViewHolder {
        TextView textViewFullName = null;
        TextView textViewAvailableTrainingCount = null;
        TextView textViewSubscriptionFrom = null;
        TextView textViewGroup = null;
        CheckBox checkBox = null;
    }
}
