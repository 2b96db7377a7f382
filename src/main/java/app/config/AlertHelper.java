/*
 * Sets title, message and one positive button on a caller-supplied builder, then creates and shows
 * the dialog in a single chained call.
 */
package app.config;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示框的静态辅助方法
 */
public final class AlertHelper {

    // 设置标题、内容和确定按钮，然后显示提示框
    public static void show(AlertDialog.Builder builder, String title, String message, String button, DialogInterface.OnClickListener listener) {
        // The setters change the builder itself, so a reused builder keeps these values.
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(button, listener)
            .create().show();
    }
}
