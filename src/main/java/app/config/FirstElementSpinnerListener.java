/*
 * Keeps non-members from picking an element for the first character. Any choice other than the
 * first entry is reset to it, and a dialog offers to open LoginActivity or to carry on. Members'
 * choices pass through untouched.
 */
package app.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvodex.zybbname.LoginActivity;

// 第一个字五行选择事件：非会员不能指定五行
public final class FirstElementSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final FormFragment mainFragment;
    
    public FirstElementSpinnerListener(FormFragment t) {
        mainFragment = t;
    }
    
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is never checked, so the reset to 0 below fires this listener again and
        // returns here without a second dialog.
        if (position == 0) {
            return;
        }

        if (AppConfig.loggedIn == false) {
            mainFragment.firstElementSpinner.setSelection(0);

            AlertDialog.Builder builder = new AlertDialog.Builder(mainFragment.requireContext());
            builder.setTitle("温馨提示");
            builder.setMessage("要指定汉字的五行,可以点左上角头像登录会员!");
            // Only the neutral button does anything; the negative button has a null listener, so
            // it just closes the dialog.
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
