/*
 * Reacts to the element-mode radio group on the form. Choosing the automatic option disables both
 * element spinners; for non-members it also clears the group and shows a login dialog. Choosing
 * the manual option turns the spinners and labels back on. Any other id, such as the -1 that
 * clearCheck reports, matches neither branch and changes nothing.
 */
package app.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;

import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.R;

// 排盘模式单选按钮事件
public final class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final FormFragment mainFragment;
    
    public ModeRadioListener(FormFragment t) {
        mainFragment = t;
    }
    
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
        // The first option disables both element spinners and greys their labels; the second
        // re-enables them.
        if (mainFragment.autoElementRadio.getId() == radioButtonID) {
            // Labels are greyed before the member check, so a cleared group leaves the spinners
            // disabled and grey until the manual option is picked.
            mainFragment.firstElementLabel.setTextColor(mainFragment.getResources().getColor(R.color.optionsOff));
            mainFragment.secondElementLabel.setTextColor(mainFragment.getResources().getColor(R.color.optionsOff));
            mainFragment.firstElementSpinner.setEnabled(false);
            mainFragment.secondElementSpinner.setEnabled(false);
            
            // 会员才能使用自动喜用神
            if (AppConfig.loggedIn == false) {
                // clearCheck calls this listener again with id -1, which falls through both
                // branches, so the dialog appears only once.
                if (mainFragment.autoElementRadio.isChecked() == true) {
                    mainFragment.elementModeGroup.clearCheck();
                }
                
                // The dialog's neutral button opens LoginActivity; the negative button has a null
                // listener and only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainFragment.requireContext());
                builder.setTitle("温馨提示");
                builder.setMessage("要使用自动喜用神功能,可以点左上角头像登录会员!");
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
        } else if (mainFragment.chosenElementRadio.getId() == radioButtonID) {
            mainFragment.firstElementLabel.setTextColor(mainFragment.getResources().getColor(R.color.optionsOn));
            mainFragment.secondElementLabel.setTextColor(mainFragment.getResources().getColor(R.color.optionsOn));
            mainFragment.firstElementSpinner.setEnabled(true);
            mainFragment.secondElementSpinner.setEnabled(true);
        }
    }
}
