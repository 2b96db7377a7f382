/*
 * Tapping the date text pops up the form's calendar with its animation; SubmitFormListener reads
 * the chosen date later.
 */
package app.config;

import android.view.View;

public final class ShowCalendarListener implements View.OnClickListener {
  public final PoemFormFragment fragment;
  public ShowCalendarListener(PoemFormFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.calendarView.showWithAnimation();
  }
}
