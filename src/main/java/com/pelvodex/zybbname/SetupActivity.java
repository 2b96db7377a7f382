/*
 * Runs the settings screen. It loads the current values from static AppConfig fields into a mode
 * spinner, a speed seek bar, a toggle and two text fields. On save it writes them to row setupID=1
 * of tb_setup and also back into AppConfig, so other screens that read AppConfig see the new
 * values without reloading the database. A dialog then confirms the save, and its button closes
 * the screen. The remaining buttons close the screen, open the help, privacy or about screens, or
 * show a fixed notice.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import app.config.AlertHelper;

import app.config.AppConfig;

public class SetupActivity extends BaseActivity
{
	public Button saveButton,aboutButton,helpButton,privacyButton,logoutButton,cancelButton;
	public Spinner modeSpinner;
	public ToggleButton autoLoginToggle;
	public EditText userEdit,passwordEdit;
	public SeekBar speedSeekBar;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		
		saveButton= findViewById(R.id.buttonSave);
		modeSpinner= findViewById(R.id.qm_mode);
		autoLoginToggle= findViewById(R.id.qm_gd_autoLoginTgb);
		userEdit= findViewById(R.id.qm_gd_usr);
		passwordEdit= findViewById(R.id.qm_gd_pwd);
		speedSeekBar= findViewById(R.id.qm_gd_speedsb);
		cancelButton= findViewById(R.id.buttonBack);
		privacyButton= findViewById(R.id.buttonPrivacy);
		aboutButton= findViewById(R.id.buttonAbout);
		helpButton= findViewById(R.id.buttonHelp);
		logoutButton= findViewById(R.id.buttonLogout);
		
		// The spinner position is the same index that save stores as mzk and uses to pick
		// charSetColumn, so spinner entries and arrType must stay in the same order.
		modeSpinner.setSelection(AppConfig.formSelection,true);
		// The seek bar is inverted: progress = 210 - nameDelay, so nameDelay 150 shows as progress
		// 60. nameDelay is the delay in milliseconds between generated names, so a higher progress
		// means faster output.
		speedSeekBar.setProgress(210-AppConfig.nameDelay);
		autoLoginToggle.setChecked(AppConfig.debugMode);
		userEdit.setText(AppConfig.lastMessage);
		passwordEdit.setText(AppConfig.cachedPayload);
		
		saveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The path is a plain string concatenation, so databaseDir has to end with a
					// path separator for the file name to land inside it.
					SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(AppConfig.databaseDir+AppConfig.databaseFileName,null);
					ContentValues params=new ContentValues();
					params.put("mzk",modeSpinner.getSelectedItemPosition());
					// Inverts the seek bar back into a delay, so progress 60 is stored as nspeed
					// 150, the value onCreate turned into 60.
					params.put("nspeed",210-speedSeekBar.getProgress());
					params.put("isAutoLogin",autoLoginToggle.isChecked());
					params.put("dusr",userEdit.getText().toString());
					params.put("dpwd",passwordEdit.getText().toString());
					// Only an existing row with setupID=1 is changed. If that row is absent
					// nothing is written, yet AppConfig below is still updated.
					db.update("tb_setup",params,"setupID=1",new String[]{});
					db.close();
					
					// The spinner position indexes this array: 0 gives "uc", 1 gives "us", 2 gives
					// an empty column name. The index is only in range for positions 0 to 2.
					String[] arrType={"uc","us",""};
					
					// AppConfig is updated after the database write, so the in-memory settings
					// match what was just stored.
					AppConfig.formSelection=modeSpinner.getSelectedItemPosition();
					AppConfig.charSetColumn=arrType[modeSpinner.getSelectedItemPosition()];
					AppConfig.nameDelay=210-speedSeekBar.getProgress();
					AppConfig.debugMode=autoLoginToggle.isChecked();
					AppConfig.lastMessage=userEdit.getText().toString();
					AppConfig.cachedPayload=passwordEdit.getText().toString();
					
					AlertDialog.Builder builder=new android.app.AlertDialog.Builder(SetupActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("所有设置保存成功！!");
					// Only this button finishes the activity. Dismissing the dialog another way
					// leaves the settings screen open.
					builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialoginterface,int i)
							{
								SetupActivity.this.finish();
							}
						});
					builder.show();
				}
			});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					currentActivity.finish();
				}
			});
		
		helpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent=new Intent(SetupActivity.this,HelpActivity.class);
					startActivity(intent);
				}
			});
		
		privacyButton.setOnClickListener(new View.OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{
					Intent intent=new Intent(SetupActivity.this,PrivacyActivity.class);
					startActivity(intent);
				}
			});
			
		aboutButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent=new Intent(SetupActivity.this,AboutActivity.class);
					startActivity(intent);
				}
			});
			
		logoutButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only shows a notice. Nothing is deleted or changed here.
					AlertHelper.show(new AlertDialog.Builder(SetupActivity.this),
						"温馨提示",
						"您好，用户注销会在系统删除掉所有您的用户信息，请谨慎操作。确定要注销用户，请联系客服，并把用户名告知客服进行处理！!",
						"确定",null);
				}
			});
	}

}
