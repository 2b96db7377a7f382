// Stand-in, written for this app, for OnPagerChangeListener of the month-calendar library the app
// was built on (no registry serves it). MyCalendarView implements it with no method.
package listener;

public interface OnPagerChangeListener {
}
