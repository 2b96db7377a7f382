/*
 * Click handler that starts SetupActivity from the FormFragment's context; requireContext throws
 * if the fragment has been detached.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.SetupActivity;

// 主页面设置按钮事件：启动设置页面
public final class MainSetupClickListener implements View.OnClickListener {
    public final FormFragment mainFragment;
    
    public MainSetupClickListener(FormFragment t) {
        mainFragment = t;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(mainFragment.requireContext(), SetupActivity.class);
        mainFragment.requireContext().startActivity(intent);
    }
}
