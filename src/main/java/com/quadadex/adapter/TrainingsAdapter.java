/*
 * Shows trainings from a cursor as list rows. newView inflates a row, and bindView turns the
 * cursor's current row into a Training and fills in the date, athlete count, note and a kind
 * label. getItem moves the cursor to a position and returns a Training from it. The cursor starts
 * as null and is supplied later through CursorAdapter's swap or change methods.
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
import com.quadadex.model.Training;

import ua.in.iua.coachjournal.util.DateHelper;

public class TrainingsAdapter extends CursorAdapter {

    private final LayoutInflater mLayoutInflater;
    /**
     * Chooses between DateHelper.stringFromDateForCell and DateHelper.stringTimeFormat for the
     * date label.
     */
    private final boolean mShowFullDate;

    public TrainingsAdapter(Context context, boolean showFullDate) {
        // Starts with no cursor and flags 0, so CursorAdapter neither requeries automatically nor
        // registers a content observer.
        super(context, null, 0);
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mShowFullDate = showFullDate;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the row itself; parent only
        // supplies layout params.
        View view = mLayoutInflater.inflate(R.layout.list_item_training, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView textViewDateTime = (TextView) view.findViewById(R.id.labelTrainingDate);
        TextView textViewAthletesCount = (TextView) view.findViewById(R.id.labelTrainingAthletesCount);
        TextView textViewNote = (TextView) view.findViewById(R.id.labelTrainingNote);
        TextView textViewLabel = (TextView) view.findViewById(R.id.tvLabel);

        Training training = Training.fromCursor(cursor);

        textViewDateTime.setText(mShowFullDate ?
                DateHelper.stringFromDateForCell(training.getDateTime()) :
                DateHelper.stringTimeFormat(training.getDateTime()));
        // The count is prefixed with a space, so 3 becomes " 3".
        textViewAthletesCount.setText(String.format(" %s", String.valueOf(training.getAthletesCount())));
        // An empty note shows the no-description string instead.
        textViewNote.setText(training.getNote().isEmpty() ? context.getString(R.string.trainings_list_no_description) : training.getNote());

        // The label follows the athlete count: 0 is a draft, more than 1 is a group, and any other
        // count falls through to personal.
        if (training.getAthletesCount() == 0) {
            textViewLabel.setBackgroundResource(R.drawable.label_draft_background);
            textViewLabel.setText(R.string.label_training_draft);
        } else if (training.getAthletesCount() > 1) {
            textViewLabel.setBackgroundResource(R.drawable.label_group_background);
            textViewLabel.setText(R.string.label_training_group);
        } else {
            textViewLabel.setBackgroundResource(R.drawable.label_personal_background);
            textViewLabel.setText(R.string.label_training_personal);
        }
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // Moves the shared cursor and returns null when the position cannot be reached.
        return cursor.moveToPosition(position) ? Training.fromCursor(cursor) : null;
    }
}
