// Stand-in, written for this app, for CalendarPagerAdapter of the month-calendar library the app
// was built on (no registry serves it). Only what MyCalendarView uses.
package pager;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.othershe.calendarview.weiget.CalendarView;

import java.util.Calendar;

/**
 * Each page is one month: a week header row, then rows of seven day cells (Sunday first). A day
 * cell's tag is its day of month; tapping it chooses that day, shown selected on a blue ground.
 */
public class CalendarPagerAdapter extends PagerAdapter {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int CHOSEN_COLOR = 0xFF2F6FD0;

    private final int count;
    public CalendarView.Attrs attrs;
    public int startPosition;
    /** The pages built so far, by position. */
    public final SparseArray<LinearLayout> pages = new SparseArray<>();
    private CalendarView calendarView;

    public CalendarPagerAdapter(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** {year, month} shown at the position. */
    public int[] monthOf(int position) {
        int months = attrs.startDate[0] * 12 + attrs.startDate[1] - 1 + position - startPosition;
        return new int[]{months / 12, months % 12 + 1};
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        calendarView = (CalendarView) container;
        Context context = container.getContext();
        int[] month = monthOf(position);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(month[0], month[1] - 1, 1);
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        // Cells -7..-1 are the week header.
        for (int cell = -7; cell < (blanks + days + 6) / 7 * 7; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(context);
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            final int day = cell - blanks + 1;
            if (cell < 0) {
                view.setText(WEEK[cell + 7]);
                view.setTextColor(Color.GRAY);
            } else if (day >= 1 && day <= days) {
                view.setText(String.valueOf(day));
                view.setTag(day);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendarView.choose(position, day);
                    }
                });
            }
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        container.addView(page);
        pages.put(position, page);
        mark(position);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    /** Marks the chosen day on the page, if the page is built, and unmarks the other days. */
    public void mark(int position) {
        LinearLayout page = pages.get(position);
        if (page == null) {
            return;
        }
        for (int r = 1; r < page.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) page.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                boolean chosen = cell.getTag() != null && calendarView.chosenDay[0] == position
                        && calendarView.chosenDay[1] == (Integer) cell.getTag();
                cell.setSelected(chosen);
                cell.setBackgroundColor(chosen ? CHOSEN_COLOR : Color.TRANSPARENT);
                cell.setTextColor(chosen ? Color.WHITE : Color.BLACK);
            }
        }
    }
}
