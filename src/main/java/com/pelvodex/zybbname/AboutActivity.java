/*
 * Shows the about screen: it inflates the about layout, writes the app version name from AppConfig
 * into the version label with a "v" prefix, and closes itself when the back button is tapped.
 */
package com.pelvodex.zybbname;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;

public class AboutActivity extends BaseActivity {
    public TextView versionText;			// 版本号文本视图
    public Button backButton;				// 返回按钮
   
    @Override
	public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        versionText = findViewById(R.id.tvVersion);
        backButton = findViewById(R.id.backBtn);
        
        // 设置当前版本号
        versionText.setText("当前版本：v" + AppConfig.getAppVersionName(this));
        
        // 返回按钮点击事件
        backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentActivity is set to this activity in BaseActivity.onCreate, so this
				// finishes the about screen itself.
				currentActivity.finish();
			}
        });
    }
   
}
