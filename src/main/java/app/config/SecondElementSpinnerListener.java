/*
 * Guards the second-character element spinner on the form. Any choice other than the first entry
 * is undone, either when the name-length spinner is at its first position (single-character name)
 * or when the user is not a member. Each case shows its own dialog, and the length check comes
 * first.
 */
package app.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvodex.zybbname.LoginActivity;

// 第二个字五行选择事件：单字名不能指定，非会员不能指定
public final class SecondElementSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final FormFragment mainFragment;
    
    public SecondElementSpinnerListener(FormFragment t) {
        mainFragment = t;
    }
    
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is never checked, so each reset to 0 below fires this listener again and
        // returns at once.
        if (position == 0) {
            return;
        }

        // 取单字名时，没有第二个字可以指定五行
        if (mainFragment.nameLengthSpinner.getSelectedItemPosition() == 0) {
            mainFragment.secondElementSpinner.setSelection(0);
            
            AlertHelper.show(new AlertDialog.Builder(mainFragment.requireContext()), "温馨提示",
                    "取单字名,名字没有第二个字可以指定五行!", "确定", null);
                
            return;
        }

        // The reset comes before the dialog is shown; its neutral button opens LoginActivity and
        // its negative button only closes it.
        if (AppConfig.loggedIn == false) {
            mainFragment.secondElementSpinner.setSelection(0);

            AlertDialog.Builder builder = new AlertDialog.Builder(mainFragment.requireContext());
            builder.setTitle("温馨提示");
            builder.setMessage("要指定汉字的五行,可以点左上角头像登录会员!");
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

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
