/*
 * Lists athletes from a cursor, showing the name and phone number in the SMS item layout with its
 * checkbox hidden. The adapter starts with no cursor. bindView and getItem both build the Athlete
 * with fromCursor(cursor, false), and getItem first moves the shared cursor to the requested
 * position.
 */
package com.quadadex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

public class AthletesBirthdayAdapter extends CursorAdapter {
    private final LayoutInflater mLayoutInflater;

    public AthletesBirthdayAdapter(Context context) {
        super(context, null, 0);
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.list_item_athlete_sms, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textViewFullName = (TextView) view.findViewById(R.id.labelAthleteFullName);
        TextView textViewPhone = (TextView) view.findViewById(R.id.labelAthletePhoneNumber);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxAthlete);

        // The layout includes a checkbox that this list does not use. It is hidden on every bind,
        // so every row, reused or new, stays without it.
        checkBox.setVisibility(View.GONE);

        Athlete athlete = Athlete.fromCursor(cursor, false);

        textViewFullName.setText(athlete.getFullName());
        textViewPhone.setText(athlete.getPhoneNumber());

    }

    @Override
    public Athlete getItem(int position) {

        Cursor cursor = getCursor();

        // When the cursor cannot move to the position, the method falls through and returns null.
        if (cursor.moveToPosition(position)) {
            return Athlete.fromCursor(cursor, false);
        }

        return null;
    }
}
