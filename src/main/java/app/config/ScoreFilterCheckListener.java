package app.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import com.pelvodex.zybbname.LoginActivity;

// 分数筛选复选框事件：非会员时取消选中并提示登录
public final class ScoreFilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FormFragment mainFragment;
    
    public ScoreFilterCheckListener(FormFragment t) {
        mainFragment = t;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        // Members may change the box freely; for anyone else a tick is undone and shows the login
        // prompt. Undoing it fires this listener again, unchecked, which returns here.
        if (AppConfig.loggedIn || !isChecked) {
            return;
        }

        mainFragment.scoreFilterCheckBox.setChecked(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainFragment.requireContext());
        builder.setTitle("温馨提示");
        builder.setMessage("要使用分数筛选功能,可以点左上角头像登录会员!");
        builder.setNeutralButton("登录会员", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(android.content.DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setClass(mainFragment.requireContext(), LoginActivity.class);
                mainFragment.requireContext().startActivity(intent);
            }
        });
        builder.setNegativeButton("继续", null); 
        builder.show();
    }
}
