/*
 * Click handler that shows the form's calendar view with its animation; calendarView is read at
 * click time, so it must be set by then.
 */
package app.config;

import android.view.View;

// 排盘按钮事件
public final class FormCalendarClickListener implements View.OnClickListener {
    public final FormFragment mainFragment;

    public FormCalendarClickListener(FormFragment c) {
        this.mainFragment = c;
    }

    @Override
    public final void onClick(View view) {
        mainFragment.calendarView.showWithAnimation();
    }
}
