/*
 * Dialog button handler that closes MainActivity's privacyDialog and records consent as agree=true
 * in the "privacy" preferences file.
 */
package app.config;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.pelvodex.zybbname.MainActivity;

// 隐私协议同意按钮事件
public final class PrivacyAgreeListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PrivacyAgreeListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first; the dismissal does not depend on the write below.
        activity.privacyDialog.dismiss();
        
        // 存储隐私协议同意
        SharedPreferences.Editor editor = activity.getSharedPreferences("privacy", 0).edit();

        editor.putBoolean("agree", true);
        // commit writes synchronously on the UI thread before this method returns.
        editor.commit();
    }
}
