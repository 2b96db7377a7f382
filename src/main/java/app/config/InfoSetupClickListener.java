/*
 * Click handler that starts SetupActivity from the InfoFragment's context, which must still be
 * attached for requireContext to succeed.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.SetupActivity;

// 设置按钮事件：跳转到设置页面
public final class InfoSetupClickListener implements View.OnClickListener {
    public final InfoFragment infoFragment;

    public InfoSetupClickListener(InfoFragment t) {
        infoFragment = t;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(infoFragment.requireContext(), SetupActivity.class);
        infoFragment.requireContext().startActivity(intent);
    }
}
