// Stand-in, written for this app, for CalendarPageChangeListener of the month-calendar library the
// app was built on (no registry serves it). Only what MyCalendarView uses.
package pager;

import androidx.viewpager.widget.ViewPager;

import com.othershe.calendarview.weiget.CalendarView;

/**
 * Keeps the calendar's current page currentPosition and the shown page's chosen-day mark in step.
 */
public class CalendarPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final CalendarView calendarView;

    public CalendarPageChangeListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void onPageSelected(int position) {
        calendarView.currentPosition = position;
        calendarView.refreshPage(position);
    }
}
