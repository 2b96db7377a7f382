/*
 * Second step of a multi-screen form: collects a surname, gender, category, birth date from
 * MyCalendarView, and an hour and minute. The values are kept in AppConfig static fields, which
 * carry them between steps. On open, an empty AppConfig.userName means nothing has been entered
 * yet, so the spinners default to the current time and category position 1; otherwise the saved
 * values are restored. The next button validates, writes every field back to AppConfig and starts
 * ScqmS3Activity, passing on the "ischeck" and "poeid" extras this screen received.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ScqmS2Activity extends BaseActivity {

	public EditText      nameInput;
    public RadioButton   maleRadio;
	public RadioGroup    genderGroup;
    public Spinner       categorySpinner;
    public MyCalendarView  birthdayCalendar;
    public TextView      birthdayLabel;
    public Spinner       hourSpinner;
    public Spinner       minuteSpinner;
    
    public Button        cancelButton;
    public Button        nextButton;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getchname2);
		
		nameInput = findViewById(R.id.et_name);
        maleRadio   = findViewById(R.id.rb_male);
		genderGroup = findViewById(R.id.rg_gender);
		categorySpinner = findViewById(R.id.sp_categery);
		birthdayCalendar = findViewById(R.id.myCal);
		birthdayLabel = findViewById(R.id.tv_date);
		// Hands the date label to the calendar view; tapping that label (listener below) shows the
		// calendar.
		birthdayCalendar.setBackCallTextView(birthdayLabel);
		hourSpinner = findViewById(R.id.sp_hour);
		minuteSpinner = findViewById(R.id.sp_minute);
		
	    cancelButton = findViewById(R.id.reg_cancel);
	    nextButton = findViewById(R.id.bt_next);
	    
		if( AppConfig.userName.length() == 0 ) {
			
			Calendar calendar = Calendar.getInstance();  
			calendar.setTime( new Date());
			// Spinner positions are treated as the values themselves: at 14:05 the hour spinner
			// selects position 14 and the minute spinner position 5.
			int hour   = calendar.get(Calendar.HOUR_OF_DAY); 
			int minute = calendar.get(Calendar.MINUTE);
			hourSpinner.setSelection(hour,true);
			minuteSpinner.setSelection(minute,true);
			
			categorySpinner.setSelection(1,true);

		}
		else {
			
			 nameInput.setText(AppConfig.userName);
			 
			 if( AppConfig.gender == 0 )
                genderGroup.check(R.id.rb_male);
		     else
                genderGroup.check(R.id.rb_female);
			 
			 // Negative saved values mean unset; those controls keep their layout defaults, except
			 // the category, which falls back to position 1.
			 if( AppConfig.formSelection >= 0 )
				 categorySpinner.setSelection(AppConfig.formSelection,true);
		     else
			     categorySpinner.setSelection(1,true);
			 
			 // All three saved date parts must be non-negative, or the calendar keeps its own
			 // date.
			 if( AppConfig.birthYear>=0 && AppConfig.birthMonth>=0 && AppConfig.birthDay>=0 )
				birthdayCalendar.setDate(AppConfig.birthYear,AppConfig.birthMonth,AppConfig.birthDay);
			 
			 if( AppConfig.hourIndex >= 0 )
				 hourSpinner.setSelection(AppConfig.hourIndex,true);
			 
			 if( AppConfig.minuteIndex >= 0 )
				 minuteSpinner.setSelection(AppConfig.minuteIndex,true);
			    
		 }
	    
	    cancelButton.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				currentActivity.finish();
			}
		});
	    
	    birthdayLabel.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				birthdayCalendar.showWithAnimation();
			}
		});
	    
	    nextButton.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				
				  // Validation stops at the first failure, in this order: empty name, a name that
				  // is not Chinese only, then an invalid date.
				  if( nameInput.getText().toString().trim().length() == 0 ) {
					  AlertHelper.show(new AlertDialog.Builder(ScqmS2Activity.this),
					    "温馨提示", "请填写好姓氏，再点下一步!", "确定", 
					    		null);    
					  nameInput.requestFocus();
					  return;
				  }
				  
				  if( AppConfig.isChineseOnly(nameInput.getText().toString().trim()) == false ) {
					  AlertHelper.show(new AlertDialog.Builder(ScqmS2Activity.this),
					    "温馨提示", "姓氏必须为中文，请重新填写!", "确定", 
					    		null);  
					  nameInput.requestFocus();
					  return;
				  }
				  
				  // For example year 2000, month 2 and day 30 give "2000-2-30", passed to
				  // isValidDate without zero padding.
				  String dt = birthdayCalendar.getYear() + "-" + birthdayCalendar.getMonth() + "-" + birthdayCalendar.getDay();
				  if( AppConfig.isValidDate(dt) == false ) {
					  AlertHelper.show(new AlertDialog.Builder(ScqmS2Activity.this),
					    "温馨提示", "当前日期不合法，请重新填写!", "确定", 
					    		null); 
					  return;
				  }
				  
				  AppConfig.userName = nameInput.getText().toString().trim();
				  AppConfig.formSelection = categorySpinner.getSelectedItemPosition();
				  // Gender is 0 only when the male radio is checked; any other state, including
				  // neither button checked, stores 1.
				  if( maleRadio.isChecked() )
					  AppConfig.gender = 0;
				  else
					  AppConfig.gender = 1;
				  
				  AppConfig.birthYear = birthdayCalendar.getYear();
				  AppConfig.birthMonth = birthdayCalendar.getMonth();
				  AppConfig.birthDay = birthdayCalendar.getDay();
				  AppConfig.hourIndex = hourSpinner.getSelectedItemPosition();
				  AppConfig.minuteIndex = minuteSpinner.getSelectedItemPosition();
				  
				  Intent intent = new Intent(); 
			      // Both extras are passed on unchanged; a missing ischeck becomes false and a
			      // missing poeid becomes null.
			      boolean ischeck = getIntent().getBooleanExtra("ischeck", false); 
			      intent.putExtra("ischeck",ischeck);
			      String poeid = getIntent().getStringExtra("poeid");  
			      intent.putExtra("poeid",poeid);
			      intent.setClass(ScqmS2Activity.this,ScqmS3Activity.class);
			      startActivity(intent);
			}
		});
		 
	}
}
