/*
 * Click handler on the query page that opens JbxxActivity, but only while no query is running;
 * otherwise it shows a dialog.
 */
package app.config;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.JbxxActivity;

// 基本信息按钮事件
public final class SettingsGuardListener implements View.OnClickListener {
    public final QueryFragment fragment;
    
    public SettingsGuardListener(QueryFragment c) {
        fragment = c;
    }
    
    @Override
    public final void onClick(View view) {
        // Any nonzero queryState counts as running, so the page cannot be left mid-search through
        // this button.
        if (fragment.queryState != 0) {
            AlertHelper.show(new AlertDialog.Builder(fragment.requireContext()), "温馨提示",
                    "请在停止状态下再点设置!", "确定", null);
                
            return;
        } 
        
        Intent intent = new Intent();
        intent.setClass(fragment.requireContext(), JbxxActivity.class);
        fragment.requireContext().startActivity(intent);
    }
}
