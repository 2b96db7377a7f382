/*
 * Displays the help layout and closes itself when the back button is tapped; the listener finishes
 * currentActivity, which BaseActivity.onCreate set to this screen.
 */
package com.pelvodex.zybbname;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class HelpActivity extends BaseActivity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		Button backButton = findViewById(R.id.backBtn);
		 
        backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentActivity.finish();
			}
        });
	}

	 

}
