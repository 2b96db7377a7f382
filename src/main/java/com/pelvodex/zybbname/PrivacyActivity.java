/*
 * Shows the privacy page bundled in the app assets in a WebView with a transparent background, and
 * closes when its button is pressed.
 */
package com.pelvodex.zybbname;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PrivacyActivity extends BaseActivity {

    public WebView webView;
    public Button closeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        webView = findViewById(R.id.wv_view);
        closeButton = findViewById(R.id.bt_cancel);

        webView.setBackgroundColor(0); // 设置背景色
        webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        // JavaScript is enabled for the local page loaded below.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/privacy.html");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentActivity.finish();
            }
        });
    }
}
