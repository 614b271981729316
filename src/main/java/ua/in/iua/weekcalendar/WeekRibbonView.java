/*
 * Shows a week strip that can be swiped without end, using a three-page ViewPager whose pages are
 * the same three week views: the previous week, the pivotal date's week and the next week. When a
 * swipe settles, the date of the page in view becomes the new pivotal date. The adapter is then
 * reset so that week sits on the middle page again. The selected date is kept here and pushed into
 * each page as it is instantiated. Taps in the middle week and the Today button update it and
 * notify the listener.
 */
package ua.in.iua.weekcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.Date;

public class WeekRibbonView extends RelativeLayout {

    private OnDateSelectedListener mOnDateSelectedListener;
    /**
     * The middle page is built around this date, and pages 0 and 2 are one week before and after
     * it.
     */
    private Date mPivotalDate = new Date();
    /**
     * Created once in init and reused by every adapter reset, so the adapter may be set only after
     * all three exist.
     */
    private WeekRibbonWeekView[] mWeekRibbonWeekViews = new WeekRibbonWeekView[3];
    private Date mSelectedDate = new Date();
    private ViewPager vpWeek;

    public WeekRibbonView(Context context) {
        super(context);
        init();
    }

    public WeekRibbonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekRibbonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekRibbonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Re-setting the adapter rebuilds the three pages around the date, which page instantiation
     * reads along with the selection.
     */
    public void setSelectedDate(Date date) {
        // Both fields take the same date, so the middle page shows the selected week and marks the
        // day.
        mSelectedDate = date;
        mPivotalDate = date;
        vpWeek.setAdapter(mPagerAdapter);
        vpWeek.setCurrentItem(1, false);
        invalidate();
    }

    public OnDateSelectedListener getOnDateSelectedListener() {
        return mOnDateSelectedListener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        mOnDateSelectedListener = onDateSelectedListener;
    }

    private void init() {
        inflate(getContext(), R.layout.week_calendar_view, this);

        Button btnToday = (Button) findViewById(R.id.btnToday);

        // Handle Today button click
        btnToday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Date now = new Date();

                // Check which date is bigger - pivotal or current (then slide left)
                int select = 1;

                // Picks the page to slide to: 0 when now lies before the pivotal instant and 2
                // when after, so the pager moves toward today's side.
                if(now.before(mPivotalDate)) {
                    select = 0;
                }
                else if(now.after(mPivotalDate)) {
                    select = 2;
                }

                Calendar pivotalCalendar = Calendar.getInstance();
                pivotalCalendar.setTime(mPivotalDate);

                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTime(now);

                // Check if pivotal date is today
                if(pivotalCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH) &&
                        pivotalCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                        pivotalCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                    // The instant comparison above is strict, so an earlier time on the same
                    // calendar day would have chosen 0. This day check puts it back on the middle
                    // page.
                    select = 1;
                }

                // Clear all selections
                clearSelection(true);

                // Focus on current week and scrolling to current (today) week
                mSelectedDate = mPivotalDate = new Date();
                // Rewrites the target page to today's week before sliding to it, and once the
                // scroll goes idle the page-change listener makes today the pivot. For example,
                // with the pivot two weeks ahead, page 0 is rebuilt as the current week and the
                // pager slides left.
                mWeekRibbonWeekViews[select].setDate(mPivotalDate);
                mWeekRibbonWeekViews[select].setSelectedDate(mSelectedDate);
                vpWeek.setCurrentItem(select, true);

                if(mOnDateSelectedListener != null) {
                    mOnDateSelectedListener.onDateSelected(mSelectedDate);
                }
            }
        });

        mWeekRibbonWeekViews[0] = new WeekRibbonWeekView(getContext());
        mWeekRibbonWeekViews[1] = new WeekRibbonWeekView(getContext());
        mWeekRibbonWeekViews[2] = new WeekRibbonWeekView(getContext());

        // Only the middle page gets a tap listener, since each settled swipe moves the visible
        // week back to page 1.
        mWeekRibbonWeekViews[1].setOnDateSelectedListener(new WeekRibbonWeekView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The middle page has already redrawn its own selection, so only the side pages
                // are cleared.
                clearSelection(false);
                mSelectedDate = date;

                if(mOnDateSelectedListener != null) {
                    mOnDateSelectedListener.onDateSelected(date);
                }
            }
        });

        vpWeek = (ViewPager) findViewById(R.id.vpWeek);
        vpWeek.setAdapter(mPagerAdapter);
        vpWeek.setCurrentItem(1, false);
        vpWeek.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The current page is read before setAdapter because the reset re-instantiates all
                // three pages from mPivotalDate.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    mPivotalDate = mWeekRibbonWeekViews[vpWeek.getCurrentItem()].getDate();
                    vpWeek.setAdapter(mPagerAdapter);
                    vpWeek.setCurrentItem(1, true);
                }
            }
        });
    }

    /**
     * Passing false keeps the middle page's marks, as is needed when that page made the selection
     * itself.
     */
    private void clearSelection(boolean includingCurrent) {
        // Left
        mWeekRibbonWeekViews[0].clearSelection();

        // Middle
        if(includingCurrent) mWeekRibbonWeekViews[1].clearSelection();

        // Right
        mWeekRibbonWeekViews[2].clearSelection();
    }

    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached views are added and returned as they are, hence the identity test in
            // isViewFromObject. The selection is applied only after setDate because
            // setSelectedDate matches against the day views' new dates.
            container.addView(mWeekRibbonWeekViews[position]);

            // Example: a pivotal date in week W makes page 0 show week W-1 and page 2 show week
            // W+1.
            if(position == 0) {
                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(mPivotalDate);
                calendarDate.add(Calendar.WEEK_OF_YEAR, -1);
                mWeekRibbonWeekViews[position].setDate(calendarDate.getTime());
            }
            else if(position == 1) {
                // Focus on selected week
                mWeekRibbonWeekViews[position].setDate(mPivotalDate);
            }
            else {

                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(mPivotalDate);
                calendarDate.add(Calendar.WEEK_OF_YEAR, +1);
                mWeekRibbonWeekViews[position].setDate(calendarDate.getTime());
            }

            // Put selection after changing date
            mWeekRibbonWeekViews[position].setSelectedDate(mSelectedDate);
            return mWeekRibbonWeekViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three; moving further is done by shifting the pivot, not by adding pages.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

}
