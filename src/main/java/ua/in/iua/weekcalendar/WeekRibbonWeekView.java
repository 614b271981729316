/*
 * Shows one week as a month-and-year title over seven day cells taken from the layout in order.
 * setDate moves to the locale's first day of the week, fills each cell, flags today and attaches a
 * tap handler to each day. A selection takes two steps: clearSelection, then updateSelection,
 * which stores the date and marks the cell with the same day, month and year. Taps run the same
 * two steps and then notify the listener.
 */
package ua.in.iua.weekcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WeekRibbonWeekView extends RelativeLayout {

    private TextView mTextViewWeekTitle;

    /**
     * Filled in init from day_0 to day_6, and setDate assigns consecutive days in this order.
     */
    private WeekRibbonDayView[] mWeekRibbonDayViews = new WeekRibbonDayView[7];

    /**
     * Stays null until a selection is made, and it is kept even when it lies outside this week.
     */
    private Date mSelectedDate = null;
    private Date mDate;

    /**
     * getMonths is indexed by Calendar.MONTH, which starts at 0.
     */
    private String[] mMonthNames = new DateFormatSymbols(Locale.getDefault()).getMonths();

    private OnDateSelectedListener mOnDateSelectedListener;

    public WeekRibbonWeekView(Context context) {
        super(context);
        init();
    }

    public WeekRibbonWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekRibbonWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekRibbonWeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public OnDateSelectedListener getOnDateSelectedListener() {
        return mOnDateSelectedListener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        mOnDateSelectedListener = onDateSelectedListener;
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Unmarks the earlier day and marks the matching one if it falls in this week; the date is
     * stored either way.
     */
    public void setSelectedDate(Date selectedDate) {
        Calendar selectedDay = Calendar.getInstance();
        selectedDay.setTime(selectedDate);
        clearSelection();
        updateSelection(selectedDay);
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;

        // Find out current date and pick a week then it's day
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Moves to the first day of the same week for the locale, so a Wednesday goes back to
        // Monday where weeks start on Monday. The title then uses that day's month, so a week
        // spanning two months is named after the earlier one.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        // Set title of the week (aka month name and year)
        setWeekTitle(String.format(Locale.getDefault(), "%s %d",
                mMonthNames[calendar.get(Calendar.MONTH)], calendar.get(Calendar.YEAR)));

        // Loop all day in a week to setup each day
        for(int d = 0; d < 7; d++) {
            // Each day gets its own Calendar copy because calendar keeps advancing, and the tap
            // handler below captures this copy.
            Calendar dayDate = Calendar.getInstance();
            dayDate.setTime(calendar.getTime());
            mWeekRibbonDayViews[d].setDate(dayDate);

            // DateUtils.isToday is skipped in the editor preview.
            if(!isInEditMode()) {
                mWeekRibbonDayViews[d].setToday(DateUtils.isToday(calendar.getTime().getTime()));
            }

            // Clears marks left from an earlier week, but mSelectedDate itself is not changed
            // here.
            mWeekRibbonDayViews[d].setSelected(false);
            mWeekRibbonDayViews[d].updateStyle();

            mWeekRibbonDayViews[d].setOnDayClickListener(new WeekRibbonDayView.OnClickListener() {
                @Override
                public void onClick(WeekRibbonDayView dayView) {
                    clearSelection();
                    updateSelection(dayDate);

                    if(mOnDateSelectedListener != null) {
                        mOnDateSelectedListener.onDateSelected(mSelectedDate);
                    }
                }
            });

            // Adding to DAY_OF_MONTH rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Only the marks are cleared, and mSelectedDate keeps its value.
     */
    public void clearSelection() {
        for(int d = 0; d < 7; d++) {
            mWeekRibbonDayViews[d].setSelected(false);
            mWeekRibbonDayViews[d].updateStyle();
        }
    }

    private void updateSelection(Calendar date) {
        mSelectedDate = date.getTime();

        for(int d = 0; d < 7; d++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mWeekRibbonDayViews[d].getDate());

            // Calendar fields are compared instead of instants, so the time of day in either date
            // does not matter.
            if(calendar.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                    calendar.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
                mWeekRibbonDayViews[d].setSelected(true);
            }

            mWeekRibbonDayViews[d].updateStyle();
        }
    }

    private void init() {
        inflate(getContext(), R.layout.week_calendar_week_view, this);

        mTextViewWeekTitle = (TextView) findViewById(R.id.tvWeekTitle);

        // Gives the layout editor preview a placeholder title.
        if(isInEditMode()) {
            setWeekTitle("November 2016");
        }

        mWeekRibbonDayViews[0] = (WeekRibbonDayView) findViewById(R.id.day_0);
        mWeekRibbonDayViews[1] = (WeekRibbonDayView) findViewById(R.id.day_1);
        mWeekRibbonDayViews[2] = (WeekRibbonDayView) findViewById(R.id.day_2);
        mWeekRibbonDayViews[3] = (WeekRibbonDayView) findViewById(R.id.day_3);
        mWeekRibbonDayViews[4] = (WeekRibbonDayView) findViewById(R.id.day_4);
        mWeekRibbonDayViews[5] = (WeekRibbonDayView) findViewById(R.id.day_5);
        mWeekRibbonDayViews[6] = (WeekRibbonDayView) findViewById(R.id.day_6);
    }

    public void setWeekTitle(String title) {
        mTextViewWeekTitle.setText(title);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

}
