/*
 * Collects a surname, a given name, a gender, a birth date and a birth hour and minute, checks
 * them, and then opens ShowActivity. The birth date comes from the embedded MyCalendarView, which
 * is bound to the birthday TextView and pops up when that view is tapped. On submit the surname,
 * gender, date and spinner positions are stored in AppConfig static fields, while the given name
 * travels only in the intent extra "sn". An empty stored surname makes the form start with the
 * current time. Otherwise the stored values are put back into the form.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.config.AlertHelper;

import app.config.AppConfig;

import java.util.Calendar;
import java.util.Date;

public class PingActivity extends BaseActivity {
    public RadioGroup genderGroup;
    public EditText familyNameInput;
    public EditText givenNameInput;
    public Button submitButton;
    public Button cancelButton;
    public TextView birthdayView;
    public RadioButton maleRadio;

    public MyCalendarView calendarView;

    public Spinner hourSpinner;
    public Spinner minuteSpinner;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);

        familyNameInput = findViewById(R.id.et_familyname);
        givenNameInput = findViewById(R.id.et_name);

        maleRadio = findViewById(R.id.rb_male);
        genderGroup = findViewById(R.id.rg_gender);

        calendarView = findViewById(R.id.myCalendarView);
        birthdayView = findViewById(R.id.tvBirthday);
        // Binding has to come before setDate below, because setDate does nothing without a target
        // TextView. Binding also fills birthdayView from the calendar right away.
        calendarView.setBackCallTextView(birthdayView);

        hourSpinner = findViewById(R.id.sp_hour);
        minuteSpinner = findViewById(R.id.sp_minute);

        submitButton = findViewById(R.id.bt_submit);
        cancelButton = findViewById(R.id.bt_cancel);

        // An empty stored surname selects first-time defaults.
        if (AppConfig.userName.length() == 0) {
            //初始化时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The current hour and minute are used directly as spinner positions, so each item's
            // position is taken as its value.
            hourSpinner.setSelection(hour, true);
            minuteSpinner.setSelection(minute, true);
        } else {
            familyNameInput.setText(AppConfig.userName);
            // Gender 0 checks male and anything else checks female, matching how submit stores it.
            if (AppConfig.gender == 0) {
                genderGroup.check(R.id.rb_male);
            } else {
                genderGroup.check(R.id.rb_female);
            }

            // The stored birth date is put back only when all three parts are non-negative. A
            // negative part leaves the date the calendar filled in.
            if (AppConfig.birthYear >= 0 && AppConfig.birthMonth >= 0 && AppConfig.birthDay >= 0) {
                calendarView.setDate(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay);
            }

            if (AppConfig.hourIndex >= 0) {
                // hourIndex and minuteIndex are spinner positions saved on submit, not clock
                // values.
                hourSpinner.setSelection(AppConfig.hourIndex, true);
            }

            if (AppConfig.minuteIndex >= 0) {
                minuteSpinner.setSelection(AppConfig.minuteIndex, true);
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentActivity.finish();
            }
        });

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.showWithAnimation();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: surname present, given name present, each Chinese-only,
                // then a valid date. The first one that fails shows an alert, focuses its field if
                // there is one, and stops the submit.
                String userName = familyNameInput.getText().toString().trim();
                if (userName.length() == 0) {
                    AlertHelper.show(new AlertDialog.Builder(PingActivity.this), "温馨提示", "请填写好姓氏，再测名评分!", "确定", null);
                    familyNameInput.requestFocus();
                    return;
                }

                userName = givenNameInput.getText().toString().trim();
                if (userName.length() == 0) {
                    AlertHelper.show(new AlertDialog.Builder(PingActivity.this), "温馨提示", "请填写好名字，再测名评分!", "确定", null);
                    givenNameInput.requestFocus();
                    return;
                }

                if (!AppConfig.isChineseOnly(familyNameInput.getText().toString().trim())) {
                    AlertHelper.show(new AlertDialog.Builder(PingActivity.this), "温馨提示", "姓氏必须为中文，请重新填写!", "确定", null);
                    familyNameInput.requestFocus();
                    return;
                }
                if (!AppConfig.isChineseOnly(givenNameInput.getText().toString().trim())) {
                    AlertHelper.show(new AlertDialog.Builder(PingActivity.this), "温馨提示", "名字必须为中文，请重新填写!", "确定", null);
                    givenNameInput.requestFocus();
                    return;
                }

                // The date is read back from the birthday view's hint through the calendar's
                // getters, so an unconfirmed calendar selection is not used.
                String shortDate = "" + calendarView.getYear() + "-" + calendarView.getMonth() + "-" + calendarView.getDay();
                if (!AppConfig.isValidDate(shortDate)) {
                    AlertHelper.show(new AlertDialog.Builder(PingActivity.this), "温馨提示", "当前日期不合法，请重新填写!", "确定", null);
                    return;
                }


                // Only the surname goes into userName, so a non-empty userName brings back these
                // values the next time the form opens.
                AppConfig.userName = familyNameInput.getText().toString().trim();
                if (maleRadio.isChecked()) {
                    AppConfig.gender = 0;
                } else {
                    AppConfig.gender = 1;
                }

                AppConfig.birthYear = calendarView.getYear();
                AppConfig.birthMonth = calendarView.getMonth();
                AppConfig.birthDay = calendarView.getDay();

                AppConfig.hourIndex = hourSpinner.getSelectedItemPosition();
                AppConfig.minuteIndex = minuteSpinner.getSelectedItemPosition();

                Intent intent = new Intent();
                intent.putExtra("sn", givenNameInput.getText().toString().trim());
                intent.setClass(PingActivity.this, ShowActivity.class);

                // This activity stays open, so going back returns to the filled form.
                startActivity(intent);
            }
        });
    }
}
