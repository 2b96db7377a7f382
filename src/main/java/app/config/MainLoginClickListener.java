/*
 * Form-page counterpart of InfoLoginClickListener. It picks LoginedActivity or LoginActivity from
 * AppConfig.loggedIn as it stands at the moment of each click, so no state is kept between clicks.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.LoginedActivity;

// 主页面登录按钮事件：根据登录状态决定跳转到登录页或已登录页
public final class MainLoginClickListener implements View.OnClickListener {
    public final FormFragment mainFragment;
    
    public MainLoginClickListener(FormFragment t) {
        mainFragment = t;
    }

    @Override
    public final void onClick(View view) {
        // 判断登录状态，根据状态跳转页面
        if (AppConfig.loggedIn) {
            // 已登录状态，跳转到登录后页面
            Intent intent = new Intent(mainFragment.requireContext(), LoginedActivity.class);
            mainFragment.requireContext().startActivity(intent);
        } else {
            // 未登录状态，跳转到登录页面
            Intent intent = new Intent(mainFragment.requireContext(), LoginActivity.class);
            mainFragment.requireContext().startActivity(intent);
        }
    }
}
