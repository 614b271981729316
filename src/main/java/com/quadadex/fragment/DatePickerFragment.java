/*
 * Builds a DatePickerDialog that starts at an optional Date argument and is limited by optional
 * bounds. onCreateDialog reads the bounds, so setMinDate and setMaxDate must be called before the
 * dialog is created. A chosen date and a cancel both go to the single listener, which is cleared
 * after its first report, so later callbacks are dropped. The dialog is not cancelable, so back
 * and outside taps do nothing; its negative button calls cancel, which leads to onCancel and a
 * null date.
 */
package com.quadadex.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.quadadex.coachjournal.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A day/month/year picker, optionally bounded by a minimum and maximum date, that reports to its
 * listener at most once. A cancel reports null.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
    /**
     * Argument key under which onCreateDialog reads a Date with getSerializable.
     */
    public static final String DATETIME_DIALOG_ARGUMENTS_DATE = "date";

    private DatePickerFragmentOnDateSetListener listener;
    private Date mMinDate;
    private Date mMaxDate;

    public interface DatePickerFragmentOnDateSetListener
    {
        void onDateSet(Date date, String tag);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (listener != null)
        {
            // Only the day comes from the picker; the time of day is the current one.
            GregorianCalendar calendar = new GregorianCalendar();
            // set(year, month, day) keeps the current hour, minute and second; month is
            // zero-based, exactly as the picker passes it.
            calendar.set(year, month, day);
            listener.onDateSet(calendar.getTime(), getTag());
            // Clearing the listener makes a second onDateSet, or a cancel after it, reach no one.
            listener = null;
        }
    }

    public void setOnDateSetListener(DatePickerFragmentOnDateSetListener listener) {
        this.listener = listener;
    }

    /**
     * Read only when the dialog is built; a value set after that has no effect.
     */
    public void setMinDate(Date minDate) {
        mMinDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        mMaxDate = maxDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Without a date under DATETIME_DIALOG_ARGUMENTS_DATE the picker starts at today.
        Date date = getArguments() != null ? (Date) getArguments().getSerializable(DATETIME_DIALOG_ARGUMENTS_DATE) : null;
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar.MONTH is zero-based, which is what the dialog constructor expects.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppTheme_DialogTheme, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (mMinDate != null) {
            datePickerDialog.getDatePicker().setMinDate(mMinDate.getTime());
        }
        if (mMaxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(mMaxDate.getTime());
        }
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePickerDialog.cancel();
                    }
                });
        datePickerDialog.setCancelable(false);
        return datePickerDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
        {
            // The null date tells the listener that no date was picked; the tag tells it which
            // picker answered.
            listener.onDateSet(null, getTag());
            listener = null;
        }
    }
}
