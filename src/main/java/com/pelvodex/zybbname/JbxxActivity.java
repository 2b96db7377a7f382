/*
 * Edits the user's basic details: surname, gender, birth date, and birth hour and minute. onCreate
 * prefills the form from the static AppConfig fields, or preselects the current hour and minute
 * when no name has been saved yet. Saving validates the surname and date, writes every field back
 * into AppConfig and closes the screen. The date is picked through MyCalendarView, which opens
 * when the date label is tapped.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;

import java.util.Calendar;
import java.util.Date;

public class JbxxActivity extends BaseActivity {
	public EditText nameEdit;
	public MyCalendarView calendarView;
	public TextView dateTextView;
	public Spinner hourSpinner;
	public Spinner minuteSpinner;
	public RadioGroup genderGroup;
	public RadioButton maleRadio;
	public Button saveButton;
	public Button backButton;
	
	/** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jbxx);
        
        nameEdit = findViewById(R.id.nameEdit);
        genderGroup = findViewById(R.id.genderGroup);
        maleRadio = findViewById(R.id.maleRadioBtn);
        calendarView = findViewById(R.id.calendarView);
        dateTextView = findViewById(R.id.CalentextViewDate);
        calendarView.setBackCallTextView(dateTextView);
        hourSpinner = findViewById(R.id.spHour);
        minuteSpinner = findViewById(R.id.spMinute);
        saveButton = findViewById(R.id.saveBtn);
        backButton = findViewById(R.id.backBtn);
        
        // 判断之前是否保存过数据；若保存过，则显示已保存的数据
        if (AppConfig.userName.length() == 0) {
        	// 获取当前时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // 获取小时和分钟
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // 设置当前时间对应的下拉列表位置
            hourSpinner.setSelection(currentHour, true);
            minuteSpinner.setSelection(currentMinute, true);
        } else {
        	nameEdit.setText(AppConfig.userName);
        	// gender 0 checks the male button and any other value the female one, matching the 0/1
        	// written on save.
        	if (AppConfig.gender == 0)
        		genderGroup.check(R.id.maleRadioBtn);
        	else
        		genderGroup.check(R.id.femaleRadioBtn);
        	
        	// A negative year, month, day, hour index or minute index counts as unset and leaves
        	// that control at its default.
        	if (AppConfig.birthYear >= 0 && AppConfig.birthMonth >= 0 && AppConfig.birthDay >= 0)
        		calendarView.setDate(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay);
        	
        	if (AppConfig.hourIndex >= 0)
        		hourSpinner.setSelection(AppConfig.hourIndex, true);
        	
        	if (AppConfig.minuteIndex >= 0)
        		minuteSpinner.setSelection(AppConfig.minuteIndex, true);
        	
        }
        
        backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentActivity.finish();
			}
        });
        
		dateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.showWithAnimation();
			}
        });
		
		// Checks run in order: empty surname, non-Chinese surname, invalid date. The first failure
		// shows a dialog and returns without saving anything.
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拒绝空姓氏
				if (nameEdit.getText().toString().trim().length() == 0) {
					new AlertDialog.Builder(JbxxActivity.this)
			    	.setTitle("温馨提示")
			    	.setMessage("请填写好姓氏，再保存设置!")
			    	.setPositiveButton("确定", null)
			    	.create().show();
					
					nameEdit.requestFocus();
					return;
				}
				
				// 拒绝输入非中文
				if (AppConfig.isChineseOnly(nameEdit.getText().toString().trim()) == false) {
					new AlertDialog.Builder(JbxxActivity.this)
			    	.setTitle("温馨提示")
			    	.setMessage("姓氏必须为中文，请重新填写!")
			    	.setPositiveButton("确定", null)
			    	.create().show();
					
					nameEdit.requestFocus();
					return;
				}
				
				// 拒绝提交非法日期
				String strDate = calendarView.getYear() + "-" + calendarView.getMonth() + "-" + calendarView.getDay();
				// The string is built from the calendar's getters with no zero padding; for
				// example, year 1990, month 3 and day 7 give "1990-3-7". No field gets focus on
				// failure because the date has no edit box.
				if (AppConfig.isValidDate(strDate) == false) {
					new AlertDialog.Builder(JbxxActivity.this)
			    	.setTitle("温馨提示")
			    	.setMessage("当前日期不合法，请重新填写!")
			    	.setPositiveButton("确定", null)
			    	.create().show();
					
					return;
				}
				
				// Saved text is trimmed, and hour and minute are stored as spinner positions,
				// which onCreate feeds back to setSelection the next time the screen opens.
				AppConfig.userName = nameEdit.getText().toString().trim();
				if (maleRadio.isChecked())
					AppConfig.gender = 0;
				else
					AppConfig.gender = 1;
				
				AppConfig.birthYear = calendarView.getYear();
				AppConfig.birthMonth = calendarView.getMonth();
				AppConfig.birthDay = calendarView.getDay();
				
				AppConfig.hourIndex = hourSpinner.getSelectedItemPosition();
				AppConfig.minuteIndex = minuteSpinner.getSelectedItemPosition();
				
				Toast.makeText(currentActivity, "基本信息保存成功！", Toast.LENGTH_SHORT).show();
				
				currentActivity.finish();
			}
        });
    }

}
