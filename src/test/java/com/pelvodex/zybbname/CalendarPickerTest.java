/*
 * Tests the date picker in JbxxActivity, reached through the info page's help button. It drives
 * the year, month and day spinners, the month and year arrows, day cells, and the confirm and
 * cancel buttons. The pager position counts months from January 1901, as (year - 1901) * 12 +
 * month - 1, and the arrow test checks it stays within 0 to 1799.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerTest {
    private JbxxActivity form;
    private MyCalendarView cv;

    private void open() {
        // Cleared so the app starts without a stored user name.
        AppConfig.userName = "";
        MainActivity main = TestSupport.startApp();
        main.findViewById(R.id.main_tab_info).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.helpButton).performClick();
        form = TestSupport.next(main, JbxxActivity.class);
        cv = form.calendarView;
    }

    private void pick(int y, int m, int d) {
        // Spinner positions are zero-based from 1901, January and day 1, so 2021-2-3 selects 120,
        // 1 and 2.
        cv.yearSpinner.setSelection(y - 1901);
        cv.monthSpinner.setSelection(m - 1);
        cv.daySpinner.setSelection(d - 1);
        // Idling lets queued selection callbacks run before anything is checked.
        ShadowLooper.idleMainLooper();
    }

    private void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String spinners() {
        // The selected items concatenate to text like 2021年2月3日, so each spinner item carries its
        // own 年, 月 or 日.
        return cv.yearSpinner.getSelectedItem() + "" + cv.monthSpinner.getSelectedItem() + cv.daySpinner.getSelectedItem();
    }

    private View day(int d) {
        // Day cells are found on the page at currentPosition by an Integer tag equal to the day
        // number.
        return cv.calendarView.adapter.pages.get(cv.calendarView.currentPosition).findViewWithTag(d);
    }

    // Date text shows the picker; a tapped day on the next month moves title and spinners; confirm writes it back.
    @Test
    public void tapDayThenConfirm() {
        open();
        click(form.dateTextView);
        assertEquals(View.VISIBLE, cv.getVisibility());
        click(cv.nextMonthView);
        click(day(15));
        Calendar c = Calendar.getInstance();
        // The expected month comes from today plus one month, so the test follows the clock, and
        // December rolls into January of the next year.
        c.add(Calendar.MONTH, 1);
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1;
        assertEquals(y + " 年 " + m + " 月", cv.titleView.getText().toString());
        assertEquals(y + "年" + m + "月15日", spinners());
        assertTrue(day(15).isSelected());
        click(cv.confirmButton);
        assertEquals(View.INVISIBLE, cv.getVisibility());
        assertEquals(y + " 年 " + m + " 月 15 日", form.dateTextView.getText().toString());
        // Confirm writes two forms: display text with spaces and units, and a hint as y.m.d
        // without zero padding.
        assertEquals(y + "." + m + ".15", form.dateTextView.getHint().toString());
        // Packing the values as year*10000 + month*100 + day compares all three in one assertion.
        assertEquals(y * 10000 + m * 100 + 15, cv.getYear() * 10000 + cv.getMonth() * 100 + cv.getDay());
    }

    // Spinners move the calendar and choose the day; 2021-2-30 is ignored.
    @Test
    public void spinnersChooseDay() {
        open();
        pick(2021, 2, 3);
        // For February 2021 that is 120 * 12 + 1 = 1441, and both the view's field and the pager
        // item must agree.
        assertEquals(1441, cv.calendarView.currentPosition);
        assertEquals(1441, cv.calendarView.getCurrentItem());
        assertEquals("2021 年 2 月", cv.titleView.getText().toString());
        assertTrue(day(3).isSelected());
        // Position 29 is day 30, which February 2021 lacks. The page stays at 1441 and the chosen
        // day stays the 3rd.
        cv.daySpinner.setSelection(29);
        ShadowLooper.idleMainLooper();
        assertEquals(1441, cv.calendarView.currentPosition);
        assertEquals("2021.2.3", cv.getSelectedYear() + "." + cv.getSelectedMonth() + "." + cv.getSelectedDay());
    }

    // Month and year arrows go no further than 1901.1 and 2050.12.
    @Test
    public void arrowsStopAtEnds() {
        open();
        pick(1901, 2, 1);
        // From position 1, a year back would pass January 1901, and the position stays 1.
        click(cv.prevYearView);
        assertEquals(1, cv.calendarView.currentPosition);
        // The first step back reaches 0 and the second is ignored. Both counters are non-negative,
        // so a sum of 0 proves both are 0.
        click(cv.prevMonthView);
        click(cv.prevMonthView);
        assertEquals(0, cv.calendarView.getCurrentItem() + cv.calendarView.currentPosition);
        click(cv.nextYearView);
        assertEquals(12, cv.calendarView.currentPosition);
        pick(2050, 1, 1);
        // From January 2050 at 1788, a year forward would be 1800, past the end, and lands on 1799
        // instead.
        click(cv.nextYearView);
        assertEquals(1799, cv.calendarView.currentPosition);
        // At the last month, both forward arrows leave the position unchanged.
        click(cv.nextMonthView);
        click(cv.nextYearView);
        assertEquals(1799, cv.calendarView.currentPosition);
        assertEquals(1799, cv.calendarView.getCurrentItem());
        click(cv.prevMonthView);
        assertEquals(1798, cv.calendarView.getCurrentItem());
    }

    // Cancel hides the picker and leaves the date text as it was.
    @Test
    public void cancelWritesNothing() {
        open();
        // The snapshot is taken before the picker opens, so any write caused by the spinner pick
        // would show as a difference.
        CharSequence text = form.dateTextView.getText().toString(), hint = form.dateTextView.getHint();
        click(form.dateTextView);
        pick(2021, 5, 3);
        click(cv.cancelButton);
        assertEquals(View.INVISIBLE, cv.getVisibility());
        assertEquals(text, form.dateTextView.getText().toString());
        assertEquals(hint.toString(), form.dateTextView.getHint().toString());
    }
}
