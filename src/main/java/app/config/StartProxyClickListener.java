/*
 * Clicks on this view are turned into a performClick on the query fragment's Start/Stop button, so
 * both buttons share one toggle.
 */
package app.config;

import android.view.View;

// 清除按钮事件代理：在点击清除按钮时，实际触发开始按钮的点击事件，实现两个按钮功能的复用
public final class StartProxyClickListener implements View.OnClickListener {
    public final QueryFragment startButton;

    public StartProxyClickListener(QueryFragment b) {
        startButton = b;
    }

    @Override
    public final void onClick(View view) {
        startButton.startButton.performClick();  // 模拟点击开始按钮
    }
}
