/*
 * Click handler that starts JbxxActivity from the InfoFragment's context. requireContext throws if
 * the fragment is no longer attached.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.JbxxActivity;

// 帮助按钮事件：打开JbxxActivity页面
public final class InfoJbxxClickListener implements View.OnClickListener {
    public final InfoFragment infoFragment;

    public InfoJbxxClickListener(InfoFragment t) {
        infoFragment = t;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(infoFragment.requireContext(), JbxxActivity.class);
        infoFragment.requireContext().startActivity(intent);
    }
}
