/*
 * Runs on the thread that built it, the UI thread in QueryFragment, and turns the worker's
 * messages into UI work. Message 100 carries one name to score; message 200 marks the end of the
 * cursor.
 */
package app.config;

import android.os.Handler;
import android.os.Message;
import android.view.View;

// 查询消息处理器
public final class MessageHandler extends Handler {
    public final QueryFragment fragment;

    public MessageHandler(QueryFragment f) { 
        fragment = f; 
    }

    @Override
    public final void handleMessage(Message m) {
        // Names that arrive after Stop has set queryState to 0 are dropped, even if they were
        // queued before the click.
        if (m.what == 100 && fragment.queryState == 1) {
            String xm = m.getData().getString("xm");

            fragment.query(xm);
        } 
        
        // This mirrors the Stop branch of StartButtonListener but leaves running alone, since the
        // worker has already cleared it.
        if (m.what == 200) {
            fragment.queryState = 0;
            fragment.startButton.setText("开始");

            if (fragment.resultData.size() == 0) {
                fragment.idleLayout.setVisibility(View.VISIBLE);
                fragment.runningLayout.setVisibility(View.GONE);
            }
        }
    }
}
