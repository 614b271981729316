/*
 * Lists an athlete's body-measurement records from a database cursor, one row per record. The
 * adapter starts with no cursor, so it shows nothing until a cursor is swapped in. For each row it
 * inflates a fixed layout, converts the cursor's current row into an AthleteDimensions object and
 * writes the formatted date and each measurement as text. getItem moves the same cursor to the
 * requested position and builds the same object.
 */
package com.quadadex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.AthleteDimensions;

import ua.in.iua.coachjournal.util.DateHelper;

public class AthleteDimensionsAdapter extends CursorAdapter {
    private final LayoutInflater mLayoutInflater;

    public AthleteDimensionsAdapter(Context context) {
        // A null cursor with flags 0 means no data yet, no automatic requery and no content
        // observer registered by the adapter.
        super(context, null, 0);
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is passed so the layout's own layout params are applied, and attachToRoot is
        // false because the list attaches the row itself.
        return mLayoutInflater.inflate(R.layout.list_item_athlete_dimensions, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textViewDateTime = (TextView) view.findViewById(R.id.textViewDimensionsDateTime);
        TextView textViewHeight = (TextView) view.findViewById(R.id.textViewDimensionsHeight);
        TextView textViewWeight = (TextView) view.findViewById(R.id.textViewDimensionsWeight);
        TextView textViewBreastVolume = (TextView) view.findViewById(R.id.textViewDimensionsBreastVolume);
        TextView textViewUnderBustVolume = (TextView) view.findViewById(R.id.textViewDimensionsUnderBustVolume);
        TextView textViewWaist = (TextView) view.findViewById(R.id.textViewDimensionsWaist);
        TextView textViewHipVolume = (TextView) view.findViewById(R.id.textViewDimensionsHipVolume);
        TextView textViewAssVolume = (TextView) view.findViewById(R.id.textViewDimensionsAssVolume);
        TextView textViewHandVolume = (TextView) view.findViewById(R.id.textViewDimensionsHandVolume);


        // The cursor is already positioned on this row when bindView runs, so fromCursor reads
        // that row.
        AthleteDimensions dimensions = AthleteDimensions.fromCursor(cursor);

        textViewDateTime.setText(DateHelper.stringFromDateForCell(dimensions.getDateTime()));
        textViewHeight.setText(String.valueOf(dimensions.getHeight()));
        textViewWeight.setText(String.valueOf(dimensions.getWeight()));
        textViewBreastVolume.setText(String.valueOf(dimensions.getBreastVolume()));
        textViewUnderBustVolume.setText(String.valueOf(dimensions.getUnderBustVolume()));
        textViewWaist.setText(String.valueOf(dimensions.getWaist()));
        textViewHipVolume.setText(String.valueOf(dimensions.getHipVolume()));
        textViewAssVolume.setText(String.valueOf(dimensions.getAssVolume()));
        textViewHandVolume.setText(String.valueOf(dimensions.getHandVolume()));

    }

    @Override
    public Object getItem(int position) {

        Cursor cursor = getCursor();

        // This moves the cursor that bindView also reads. When the position is outside the
        // cursor's rows, the method returns null.
        if (cursor.moveToPosition(position)) {
            return AthleteDimensions.fromCursor(cursor);
        }

        return null;
    }
}
