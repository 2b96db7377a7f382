// Stand-in, written for this app, for CalendarView of the month-calendar library the app was built
// on (no registry serves it). Only what MyCalendarView uses; the paging is androidx's ViewPager.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.viewpager.widget.ViewPager;

import listener.OnPagerChangeListener;
import listener.OnSingleChooseListener;

import model.SelectedDate;

import pager.CalendarPagerAdapter;

import java.util.HashSet;

/**
 * A pager of month pages; page 0 is the first month startDate. One day at a time is chosen:
 * chosenDay holds its page and day of month.
 */
public class CalendarView extends ViewPager {

    /** Settings shared with the adapter. */
    public static class Attrs {
        public int[] startDate;
        /** {year, month, day} chosen at start, or null. */
        public int[] singleDate;
        /** 0 chooses one day; 1 (several days) is not used by this app. */
        public int chooseType;
        /** Read by MyCalendarView; false keeps the chosen day on its own month. */
        public boolean switchChoose;
    }

    /** First month {year, month}. */
    public int[] startDate;
    /** Last month {year, month}. */
    public int[] endDate;
    /** Initial month {year, month}. */
    public int[] initDate;
    public Attrs attrs = new Attrs();
    /** Number of months (pages). */
    public int monthCount;
    public CalendarPagerAdapter adapter;
    /** Current page. */
    public int currentPosition;
    /** {page, day of month} of the chosen day. */
    public int[] chosenDay = new int[2];
    /** Made by MyCalendarView for chooseType 1 only. */
    public HashSet<Integer> chosenDays;
    public SparseArray<HashSet<Integer>> chosenDaysByPage;

    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the date's month lies between startDate and endDate. */
    public boolean isInRange(int[] date) {
        int month = date[0] * 12 + date[1];
        return month >= startDate[0] * 12 + startDate[1] && month <= endDate[0] * 12 + endDate[1];
    }

    /** Redraws the chosen-day mark on the page; if the choice is there, tells the listener (type 0). */
    public void refreshPage(int page) {
        adapter.mark(page);
        if (page == chosenDay[0]) {
            notifyChoice(0);
        }
    }

    /** A tapped day (type 1). */
    public void choose(int page, int day) {
        chosenDay[0] = page;
        chosenDay[1] = day;
        adapter.mark(page);
        notifyChoice(1);
    }

    private void notifyChoice(int type) {
        if (singleChooseListener != null) {
            SelectedDate date = getSingleDate();
            date.type = type;
            singleChooseListener.onSingleChoose(date);
        }
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }

    public SelectedDate getSingleDate() {
        int[] month = adapter.monthOf(chosenDay[0]);
        return new SelectedDate(new int[]{month[0], month[1], chosenDay[1]}, 0);
    }
}
