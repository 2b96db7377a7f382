package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 字符串拼接和提示框的静态辅助方法
 */
public final class i_2 {

    // 拼接两个字符串
    public static String a(String first, String second) {
        return first + second;
    }

    // 返回以指定字符串开头的StringBuilder
    public static StringBuilder c(String start) {
        return new StringBuilder(start);
    }

    // 设置标题、内容和确定按钮，然后显示提示框
    public static void d(AlertDialog.Builder builder, String title, String message, String button, DialogInterface.OnClickListener listener) {
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(button, listener)
            .create().show();
    }
}
