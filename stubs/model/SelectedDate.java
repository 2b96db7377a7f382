// Stand-in, written for this app, for SelectedDate of the month-calendar library the app was built
// on (no registry serves it). Only what MyCalendarView uses.
package model;

public class SelectedDate {

    /** {year, month 1-12, day}. */
    public int[] date;
    /** 1 when a day was tapped, 0 when the calendar shows a choice made elsewhere. */
    public int type;

    public SelectedDate(int[] date, int type) {
        this.date = date;
        this.type = type;
    }
}
