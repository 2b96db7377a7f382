/*
 * Dialog button handler that finishes the activity held in MainActivity's currentActivity field,
 * no matter which button or index triggered it.
 */
package app.config;

import android.content.DialogInterface;

import com.pelvodex.zybbname.MainActivity;

// 退出对话框按钮事件
public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.currentActivity.finish();   // 关闭窗口
    }
}
