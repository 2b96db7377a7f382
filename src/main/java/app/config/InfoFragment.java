/*
 * Page that shows an HTML asset in a transparent WebView with JavaScript on, plus four buttons
 * that open other activities. updateHtml pushes a title and body into that page by calling its
 * setHtml script function. It can run only after onCreateView has set webView and the page has
 * loaded.
 */
package app.config;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelvodex.zybbname.InfoBackListener;
import com.pelvodex.zybbname.R;

// 资料页面
public final class InfoFragment extends Fragment {
    public WebView webView;
    public Button infoButton, backButton;
    public Button loginButton, setupButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info, container, false);

        webView = view.findViewById(R.id.webView);
        infoButton = view.findViewById(R.id.helpButton);
        backButton = view.findViewById(R.id.backButton);
        
        // The prev and next button ids are used as the login and setup buttons.
        loginButton = view.findViewById(R.id.prevButton);
        setupButton = view.findViewById(R.id.nextButton);
        
        // The transparent colour plus zero background alpha let the layout behind show through the
        // page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/bz.html");
        
        loginButton.setOnClickListener(new InfoLoginClickListener(this));
        setupButton.setOnClickListener(new InfoSetupClickListener(this));
        infoButton.setOnClickListener(new InfoJbxxClickListener(this));
        backButton.setOnClickListener(new InfoBackListener(this));

        return view;
    }
    
    // 在网页中显示标题和内容
    public final void updateHtml(String title, String body) {
        // Plain apostrophes become ’ so they cannot end the single-quoted JavaScript string
        // literals built below.
        title = title.replace("'", "’");

        body = body.replace("'", "’");
        // CR is removed before LF is turned into a break, so "a\r\nb" becomes "a<br/>b" with one
        // break.
        body = body.replace("\r", "");
        body = body.replace("\n", "<br/>");
        
        webView.loadUrl("javascript:setHtml('" + title + "','" + body + "')");
    }
}
