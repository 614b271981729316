/*
 * Wraps a 24-hour TimePickerDialog in a DialogFragment and reports the outcome to a listener set
 * through setOnDateSetListener. The initial time is read from the Date passed under
 * DATETIME_DIALOG_ARGUMENTS_DATE. A confirmed pick delivers a Date carrying the chosen hour and
 * minute, while cancelling delivers null. Both paths clear the listener after calling it, so it
 * fires at most once.
 */
package com.quadadex.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.quadadex.coachjournal.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {
    public static final String DATETIME_DIALOG_ARGUMENTS_DATE = "date";

    private TimePickerFragmentOnDateSetListener listener;

    public interface TimePickerFragmentOnDateSetListener
    {
        void onTimeSet(Date date, String tag);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        if (listener != null)
        {
            // Starts from the current moment, so only the hour and minute come from the picker.
            // Picking 09:30 yields today at 09:30, with seconds and milliseconds taken from now.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            listener.onTimeSet(calendar.getTime(), getTag());
            // Cleared so that a later cancel can't report null after a time was already delivered.
            listener = null;
        }
    }

    public void setOnDateSetListener(TimePickerFragmentOnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // getArguments() must hold a Date under this key. The hour and minute are read from it in
        // the default time zone.
        calendar.setTime((Date)getArguments().getSerializable(DATETIME_DIALOG_ARGUMENTS_DATE));
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.AppTheme_DialogTheme, this, hours, minutes, true);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Going through cancel() makes this button end in onCancel, so the
                        // listener receives null.
                        timePickerDialog.cancel();
                    }
                });
        timePickerDialog.setCancelable(false);
        return timePickerDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
        {
            listener.onTimeSet(null, getTag());
            listener = null;
        }
    }
}
