/*
 * Base for the app's screens. Each subclass that calls super.onCreate is added to the static
 * activityStack, removed again in onDestroy, gets currentActivity pointing at itself, and has its
 * system bars drawn translucent. getResources pins the font scale to 1.0, so the system font size
 * setting does not resize text.
 */
package com.pelvodex.zybbname;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedList;

/**
 * 基类Activity，管理多个Activity的状态
 */
public class BaseActivity extends FragmentActivity {
	
	public static LinkedList activityStack = new LinkedList();
	public BaseActivity currentActivity;

	@Override
	public final Resources getResources() {
	    Resources resources = super.getResources();
	    // The configuration is rewritten only when the scale differs from 1.0. For example, a
	    // system scale of 1.3 is reset to 1.0 and the resources are updated in place before being
	    // returned.
	    if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
	        Configuration configuration = resources.getConfiguration();
	        configuration.fontScale = 1.0f;
	        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	    }
	    return resources;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityStack.add(this);		
		currentActivity = this;
		
	    // From Lollipop on, the status bar gets an explicit colour, which needs
	    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; older versions can only use the translucent flags.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        
	        // 设置状态栏的颜色为半透明黑色
	        window.setStatusBarColor(Color.parseColor("#65000000"));
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }else{
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明化状态栏
	    	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  // 透明化导航栏
	    }
		
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		activityStack.remove(this);
		
	}
}
