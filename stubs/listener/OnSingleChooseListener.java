// Stand-in, written for this app, for OnSingleChooseListener of the month-calendar library the app
// was built on (no registry serves it). Only what MyCalendarView uses.
package listener;

import model.SelectedDate;

public interface OnSingleChooseListener {

    void onSingleChoose(SelectedDate date);
}
