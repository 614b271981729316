/*
 * Shows one day cell of the week ribbon, built from a layout in every constructor: a short weekday
 * name, a day-of-month number and a highlighter bar. The owning week view calls setDate to fill
 * the texts, then setSelected and setToday, and then updateStyle. The two setters only store
 * flags, and updateStyle turns those flags into colors. Taps on the inner click area are passed on
 * to the day listener with this view as the argument.
 */
package ua.in.iua.weekcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeekRibbonDayView extends FrameLayout {

    private TextView mTextViewDayName;
    private TextView mTextViewDayNumber;
    private View mViewHighlighter;

    private int mNormalTextColor;
    private int mNormalBackgroundColor;
    private int mSelectedTextColor;
    private int mTodayTextColor;

    private Date mDate;
    private boolean mSelected;
    private boolean mToday;

    /**
     * getShortWeekdays is indexed by the Calendar weekday constants (1 to 7, index 0 unused), so
     * setDate can use DAY_OF_WEEK directly.
     */
    private String[] mDayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
    private OnClickListener mOnClickListener;

    public WeekRibbonDayView(Context context) {
        super(context);
        init();
    }

    public WeekRibbonDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekRibbonDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekRibbonDayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * This OnClickListener is the nested interface, which receives the day view itself.
     */
    public void setOnDayClickListener(@NonNull OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Only records the flag; nothing is redrawn until updateStyle runs, and View's own selected
     * state is not touched.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Like setSelected, this only stores the flag for updateStyle.
     */
    public void setToday(boolean today) {
        mToday = today;
    }

    /**
     * Selection takes precedence over today, so a day that is both gets the selected color. Only a
     * selected day paints the highlighter; otherwise the highlighter takes the week background
     * color.
     */
    public void updateStyle() {
        if(mSelected) {
            mTextViewDayName.setTextColor(mSelectedTextColor);
            mTextViewDayNumber.setTextColor(mSelectedTextColor);
            mViewHighlighter.setBackgroundColor(mSelectedTextColor);
        }
        else if(mToday) {
            mTextViewDayName.setTextColor(mTodayTextColor);
            mTextViewDayNumber.setTextColor(mTodayTextColor);
            mViewHighlighter.setBackgroundColor(mNormalBackgroundColor);
        }
        else {
            mTextViewDayName.setTextColor(mNormalTextColor);
            mTextViewDayNumber.setTextColor(mNormalTextColor);
            mViewHighlighter.setBackgroundColor(mNormalBackgroundColor);
        }
    }

    private void init() {
        // Colors are resolved once here from resources, so updateStyle needs no context lookups.
        mNormalTextColor = ActivityCompat.getColor(getContext(), R.color.week_day_text_color);
        mNormalBackgroundColor = ActivityCompat.getColor(getContext(), R.color.week_background);
        mSelectedTextColor = ActivityCompat.getColor(getContext(), R.color.week_day_highlight_text);
        mTodayTextColor = ActivityCompat.getColor(getContext(), R.color.week_day_today_text);

        inflate(getContext(), R.layout.week_calendar_day_view, this);

        mTextViewDayName = (TextView) findViewById(R.id.tvName);
        mTextViewDayNumber = (TextView) findViewById(R.id.tvNumber);
        mViewHighlighter = findViewById(R.id.vHighlighter);

        // Clicks on the click area are re-sent with this day view as the argument; they are
        // ignored until setOnDayClickListener is called.
        findViewById(R.id.vClickArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener != null) {
                    mOnClickListener.onClick(WeekRibbonDayView.this);
                }
            }
        });

        // In the layout editor preview the cell shows placeholder text instead of a real date.
        if(isInEditMode()) {
            setDayName("MON");
            setDayNumber(99);
            setSelected(true);
        }
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Stores the instant and fills both texts. For example, a calendar on a Monday yields
     * DAY_OF_WEEK 2, which picks mDayNames[2].
     */
    public void setDate(Calendar calendar) {
        mDate = calendar.getTime();
        setDayNumber(calendar.get(Calendar.DAY_OF_MONTH));
        setDayName(mDayNames[calendar.get(Calendar.DAY_OF_WEEK)]);
    }

    private void setDayName(String name) {
        mTextViewDayName.setText(name);
    }

    private void setDayNumber(int number) {
        mTextViewDayNumber.setText(String.valueOf(number));
    }

    /**
     * Receives the day view rather than the inner clicked view, so a listener can read getDate
     * from it.
     */
    public interface OnClickListener {
        void onClick(WeekRibbonDayView dayView);
    }

}
