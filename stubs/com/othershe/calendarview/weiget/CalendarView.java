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
 * A pager of month pages; page 0 is the first month g0. One day at a time is chosen: j0 holds its
 * page and day of month.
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
    public int[] g0;
    /** Last month {year, month}. */
    public int[] h0;
    /** Initial month {year, month}. */
    public int[] f0;
    public Attrs n0 = new Attrs();
    /** Number of months (pages). */
    public int i0_3;
    public CalendarPagerAdapter m0;
    /** Current page. */
    public int c0;
    /** {page, day of month} of the chosen day. */
    public int[] j0 = new int[2];
    /** Made by MyCalendarView for chooseType 1 only. */
    public HashSet<Integer> l0;
    public SparseArray<HashSet<Integer>> k0;

    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the date's month lies between g0 and h0. */
    public boolean x(int[] date) {
        int month = date[0] * 12 + date[1];
        return month >= g0[0] * 12 + g0[1] && month <= h0[0] * 12 + h0[1];
    }

    public void v(int page, boolean smooth) {
        setCurrentItem(page, smooth);
    }

    /** Redraws the chosen-day mark on the page; if the choice is there, tells the listener (type 0). */
    public void y(int page) {
        m0.mark(page);
        if (page == j0[0]) {
            notifyChoice(0);
        }
    }

    /** A tapped day (type 1). */
    public void choose(int page, int day) {
        j0[0] = page;
        j0[1] = day;
        m0.mark(page);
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
        int[] month = m0.monthOf(j0[0]);
        return new SelectedDate(new int[]{month[0], month[1], j0[1]}, 0);
    }
}
