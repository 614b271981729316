/*
 * Supplies a ListView with athletes from a fixed list; each row shows the full name and the number
 * of valid subscriptions. A new row is inflated only when convertView is null. Its text views are
 * cached in a ViewHolder stored as the view's tag, and later binds of the reused view read that
 * tag back.
 */
package com.quadadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import java.util.List;

public class AthleteWithSubscriptionsAdapter extends BaseAdapter {
    private final List<Athlete> mAthletes;
    private final LayoutInflater mLayoutInflater;

    public AthleteWithSubscriptionsAdapter(Context context, List<Athlete> athletes) {
        this.mAthletes = athletes;
        this.mLayoutInflater = LayoutInflater.from(context);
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
        // Item ids are the athletes' own ids rather than positions, so an id stays with its
        // athlete if the list order changes.
        return mAthletes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_athlete_with_subscriptions, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.textViewName = (TextView) view.findViewById(R.id.textViewFullName);
            holder.textViewCount = (TextView) view.findViewById(R.id.textViewAthletesCount);

            view.setTag(holder);
        }

        Athlete athlete = getItem(position);
        // The tag is set only where this adapter inflates a row. A convertView must therefore come
        // from this adapter for the cast to succeed.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.textViewName.setText(athlete.getFullName());
        // Converting to String keeps a numeric count from being taken as a string resource id by
        // setText(int).
        holder.textViewCount.setText(String.valueOf(athlete.getValidSubscriptionsCount()));

        return view;
    }

    private static class ViewHolder {
        public TextView textViewName;
        public TextView textViewCount;
    }
}
