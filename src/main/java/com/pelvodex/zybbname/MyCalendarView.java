/*
 * A pop-up date picker that keeps a paged month calendar and year, month and day spinners in step,
 * then writes the chosen date into a TextView the caller supplies. The constructor inflates the
 * layout, sets the calendar's pager adapter over a fixed month range and attaches the listeners. A
 * spinner change goes through updateDateFromSpinners to move the calendar page and chosen day, and
 * a single-choose event on the calendar moves the title and, for type 1, the spinners. Month pages
 * are indexed by months counted from the calendar's startDate. The view starts hidden:
 * showWithAnimation reveals it, and confirm writes the calendar's single date into the TextView as
 * display text plus a dot-separated hint, which getYear, getMonth and getDay parse back.
 */
package com.pelvodex.zybbname;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.othershe.calendarview.weiget.CalendarView;

import app.config.AppConfig;

import listener.OnPagerChangeListener;
import listener.OnSingleChooseListener;

import model.SelectedDate;

import pager.CalendarPageChangeListener;
import pager.CalendarPagerAdapter;

import util.DateUtil;

import java.util.Calendar;
import java.util.HashSet;

public class MyCalendarView extends ConstraintLayout {

    public CalendarView calendarView;
    public TextView titleView;
    public ImageView prevYearView;
    public ImageView nextYearView;
    public ImageView prevMonthView;
    public ImageView nextMonthView;
    public Button cancelButton;
    public Button confirmButton;

    public Spinner yearSpinner;
    public Spinner monthSpinner;
    public Spinner daySpinner;

    /**
     * Target TextView for the result. While it is null the plain getters return fixed defaults and
     * setDate and refreshDateText do nothing.
     */
    public TextView dateView = null;

    public static final int INITIAL_VALUE = 0;
    /**
     * Year, one-based month and day of month, read once at construction. Calendar.MONTH is
     * zero-based, hence the +1.
     */
    public int[] today;

    public MyCalendarView(Context context) {
        this(context, null);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar calendar = Calendar.getInstance();
        today = new int[]{calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.my_calendar_view, this);
        calendarView = findViewById(R.id.cv_observation);
        titleView = findViewById(R.id.tv_date);
        prevMonthView = findViewById(R.id.iv_pre_month);
        nextMonthView = findViewById(R.id.iv_next_month);
        prevYearView = findViewById(R.id.iv_pre_year);
        nextYearView = findViewById(R.id.iv_next_year);
        cancelButton = findViewById(R.id.bt_cancel);
        confirmButton = findViewById(R.id.bt_confirm);
        yearSpinner = findViewById(R.id.sp_year);
        monthSpinner = findViewById(R.id.sp_month);
        daySpinner = findViewById(R.id.sp_day);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar's current single date is copied into dateView before the view
                // hides, so confirming is what publishes the choice.
                refreshDateText();

                Animation closeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide);
                // INVISIBLE keeps the view in the layout, so the hide animation still has
                // something to play on.
                setVisibility(View.INVISIBLE);
                startAnimation(closeAnim);
            }
        });


        //关闭
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation closeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide);
                setVisibility(View.INVISIBLE);
                startAnimation(closeAnim);
            }
        });

        // Hidden until showWithAnimation is called.
        setVisibility(View.INVISIBLE);

        //设置日期范围(1901.1 - 2050.12)，初始月份和选中日期为今天
        calendarView.startDate = DateUtil.parseDate("1901.1");
        calendarView.endDate = DateUtil.parseDate("2050.12");
        // The adapter gets attrs below, so attrs.startDate has to match startDate before the
        // adapter is built.
        calendarView.attrs.startDate = calendarView.startDate;
        calendarView.initDate = DateUtil.parseDate(today[0] + "." + today[1]);
        int[] singleDate = DateUtil.parseDate(today[0] + "." + today[1] + "." + today[2]);
        // Today is preselected only when it falls inside the range. Otherwise singleDate stays
        // null and no chosen day is set below.
        calendarView.attrs.singleDate = calendarView.isInRange(singleDate) ? singleDate : null;
        int[] endDate = calendarView.endDate;
        int[] startDate = calendarView.startDate;
        // Month count is inclusive. Start 1901.1 and end 2050.12 give (2050-1901)*12 + 12 - 1 + 1
        // = 1800 pages, numbered 0 to 1799.
        int count = calendarView.monthCount = (endDate[0] - startDate[0]) * 12 + endDate[1] - startDate[1] + 1;
        CalendarPagerAdapter adapter = new CalendarPagerAdapter(count);
        calendarView.adapter = adapter;
        adapter.attrs = calendarView.attrs;
        adapter.startPosition = 0;
        calendarView.setAdapter(adapter);
        int[] initDate = calendarView.initDate;
        // Page index is months since startDate, counted from zero. For example 1903.2 gives
        // (1903-1901)*12 + 2 - 1 = 25.
        calendarView.currentPosition = (initDate[0] - startDate[0]) * 12 + initDate[1] - startDate[1];
        int chooseType = calendarView.attrs.chooseType;
        // Choose type 0 stores the chosen day as [page index, day of month]. Type 1 gets fresh
        // empty collections instead.
        if (chooseType == 0) {
            int[] chosenDate = calendarView.attrs.singleDate;
            if (chosenDate != null) {
                calendarView.chosenDay[0] = (chosenDate[0] - startDate[0]) * 12 + chosenDate[1] - startDate[1];
                calendarView.chosenDay[1] = chosenDate[2];
            }
        }
        if (chooseType == 1) {
            calendarView.chosenDays = new HashSet<>();
            calendarView.chosenDaysByPage = new SparseArray<>();
        }
        // This jump happens before CalendarPageChangeListener is added on the next line, so that
        // listener does not see the initial page.
        calendarView.setCurrentItem(calendarView.currentPosition, false);
        calendarView.addOnPageChangeListener(new CalendarPageChangeListener(calendarView));

        titleView.setText(today[0] + " 年 "
                + today[1] + " 月");

        // Each arrow sets currentPosition itself and then jumps without smooth scrolling. Previous
        // month stops at page 0.
        prevMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = calendarView.currentPosition;
                if (position > 0) {
                    position--;
                    calendarView.currentPosition = position;
                    calendarView.setCurrentItem(position, false);
                }
            }
        });
        nextMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = calendarView.currentPosition;
                // Next month stops at the last page, monthCount - 1.
                if (position < calendarView.monthCount - 1) {
                    position++;
                    calendarView.currentPosition = position;
                    calendarView.setCurrentItem(position, false);
                }
            }
        });
        prevYearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Year arrows move 12 pages at a time. From page 5, previous year would give -7,
                // so the click is ignored.
                int position = calendarView.currentPosition - 12;
                if (position >= 0) {
                    calendarView.currentPosition = position;
                    calendarView.setCurrentItem(position, false);
                }
            }
        });
        nextYearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = calendarView.currentPosition + 12;
                if (position <= calendarView.monthCount) {
                    calendarView.currentPosition = position;
                    calendarView.setCurrentItem(position, false);
                }
            }
        });


        // Spinner positions are offsets from the values: year position is year - 1901, and month
        // and day positions are each one less than the value. They are set before the listeners
        // below are attached.
        yearSpinner.setSelection(today[0] - 1901);
        monthSpinner.setSelection(today[1] - 1);
        daySpinner.setSelection(today[2] - 1);

        // Each spinner rebuilds the whole date from all three spinners, not just its own value.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDateFromSpinners(MyCalendarView.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDateFromSpinners(MyCalendarView.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDateFromSpinners(MyCalendarView.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
        });
        // Tapping a day retitles the header to that day's month. The spinners follow only when the
        // event type is 1, and moving them can in turn trigger their listeners.
        calendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(SelectedDate date) {
                titleView.setText(date.date[0]
                        + " 年 " + date.date[1]
                        + " 月");
                if (date.type == 1) {
                    int year = date.date[0];
                    int month = date.date[1];
                    int day = date.date[2];
                    yearSpinner.setSelection(year - 1901);
                    monthSpinner.setSelection(month - 1);
                    daySpinner.setSelection(day - 1);
                }
            }
        });
    }

    /**
     * Undoes the spinner offsets set in the constructor and goes on only when
     * AppConfig.isValidDate accepts the "year-month-day" string and the date is inside the
     * calendar's range. It then marks the day on its month page and either refreshes that page or
     * jumps to it. Static, so it takes the view to act on as a parameter.
     */
    public static void updateDateFromSpinners(MyCalendarView calendarView) {
        int year = calendarView.yearSpinner.getSelectedItemPosition() + 1901;
        int month = calendarView.monthSpinner.getSelectedItemPosition() + 1;
        int day = calendarView.daySpinner.getSelectedItemPosition() + 1;

        String dateStr = "" + year + "-" + month + "-" + day;
        if (AppConfig.isValidDate(dateStr)) {
            CalendarView calendar = calendarView.calendarView;
            //跳转到选中日期所在的月份
            if (calendar.isInRange(new int[]{year, month, day})) {
                int[] startDate = calendar.startDate;
                // Same months-since-start index used for the calendar pages. For example 1901.3
                // gives page 2.
                int position = (year - startDate[0]) * 12 + month - startDate[1];
                // day is 0 only when the day spinner reports no selection (position -1). In that
                // case, or when switchChoose is set, the chosen page is left unchanged.
                if (!calendar.attrs.switchChoose && day != 0) {
                    calendar.chosenDay[0] = position;
                }
                int[] lastClickDate = calendar.chosenDay;
                // Keeps the previously chosen day when no day is selected.
                lastClickDate[1] = day == 0 ? lastClickDate[1] : day;
                // When the target page is already current it is refreshed in place. Otherwise the
                // calendar jumps to it without animation.
                if (position == calendar.currentPosition) {
                    calendar.refreshPage(position);
                } else {
                    calendar.setCurrentItem(position, false);
                }
            }
        }

    }

    /**
     * Reads the third field of the "year.month.day" hint written by setDate or refreshDateText.
     * Returns 1 when there is no target view.
     */
    public int getDay() {
        if (dateView == null) {
            return 1;
        }
        String[] parts = (dateView.getHint() + "").split("\\.");
        return Integer.parseInt(parts[2]);
    }

    /**
     * Second field of the same hint, or 1 when there is no target view.
     */
    public int getMonth() {
        if (dateView == null) {
            return 1;
        }
        String[] parts = (dateView.getHint() + "").split("\\.");
        return Integer.parseInt(parts[1]);
    }

    /**
     * The getSelected methods read the calendar's live single date, not the hint in dateView, so
     * they can differ from the getters until confirm is pressed.
     */
    public int getSelectedDay() {
        return calendarView.getSingleDate().date[2];
    }

    public int getSelectedMonth() {
        return calendarView.getSingleDate().date[1];
    }

    public int getSelectedYear() {
        return calendarView.getSingleDate().date[0];
    }

    /**
     * First field of the hint, or a fixed default year when there is no target view.
     */
    public int getYear() {
        if (dateView == null) {
            return 2021;
        }
        String[] parts = (dateView.getHint() + "").split("\\.");
        return Integer.parseInt(parts[0]);
    }

    /**
     * Writes the same text and hint formats as refreshDateText, so the getters can read the values
     * back. It changes only dateView and leaves the calendar and spinners as they are.
     */
    public final void setDate(int year, int mon, int day) {
        if (dateView == null) {
            return;
        }
        dateView.setText(year + " 年 " + mon + " 月 " + day + " 日");
        dateView.setHint(year + "." + mon + "." + day);
    }

    /**
     * A null argument is ignored and any earlier target is kept. A new target is filled at once
     * from the calendar.
     */
    public void setBackCallTextView(TextView dateView) {
        if (dateView == null) {
            return;
        }
        this.dateView = dateView;
        refreshDateText();
    }

    public final void showWithAnimation() {
        Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show);
        // Visible is set first so the show animation plays on a drawn view.
        setVisibility(View.VISIBLE);
        startAnimation(showAnim);
    }

    public final void refreshDateText() {
        if (dateView == null) {
            return;
        }
        SelectedDate date = calendarView.getSingleDate();
        dateView.setText(date.date[0]
                + " 年 " + date.date[1] + " 月 "
                + date.date[2] + " 日");
        // The hint holds the dot-separated form that getYear, getMonth and getDay split on.
        dateView.setHint(date.date[0]
                + "." + date.date[1]
                + "." + date.date[2]);
    }
}
