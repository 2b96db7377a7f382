package com.pelvodex.zybbname;

import android.view.View;

import app.config.InfoFragment;

// 返回按钮事件：资料页面的网页后退一页
public final class InfoBackListener implements View.OnClickListener {
    public final InfoFragment infoFragment;

    /**
     * Back steps through the web view's own history, not the fragment or activity back stack.
     */
    public InfoBackListener(InfoFragment t) {
        infoFragment = t;
    }

    @Override
    public final void onClick(View view) {
        // On the first page there is nothing to go back to, so the click does nothing.
        if (infoFragment.webView.canGoBack()) {
            infoFragment.webView.goBack();
        }
    }
}
