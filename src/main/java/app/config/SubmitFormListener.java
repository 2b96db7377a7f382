/*
 * Validates the form and, only when every check passes, copies its values into AppConfig and opens
 * ScqmS2Activity. Checks run in order and stop at the first failure: non-empty name, Chinese-only
 * name, then a real calendar date. Nothing is saved on failure, so AppConfig keeps the last good
 * submission.
 */
package app.config;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;


import com.pelvodex.zybbname.ScqmS2Activity;

public final class SubmitFormListener implements View.OnClickListener {
  public final PoemFormFragment fragment;
  public SubmitFormListener(PoemFormFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // Trimming first means a name made of spaces counts as empty; this check must come first
    // because isChineseOnly accepts an empty string.
    if (fragment.nameInput.getText().toString().trim().length()==0) {
      AlertHelper.show(new AlertDialog.Builder(fragment.requireContext()), "温馨提示", "请填写好姓氏，再点下一步!", "确定", null);
      fragment.nameInput.requestFocus();
      return;
    }
    if (!AppConfig.isChineseOnly(fragment.nameInput.getText().toString().trim())) {
      AlertHelper.show(new AlertDialog.Builder(fragment.requireContext()), "温馨提示", "姓氏必须为中文，请重新填写!", "确定", null);
      fragment.nameInput.requestFocus();
      return;
    }

    // The parts are joined without zero padding, as in 2001-3-7; the non-lenient yyyy-MM-dd parse
    // still accepts single digits but rejects impossible days.
    if (!AppConfig.isValidDate(fragment.calendarView.getYear()+"-"+fragment.calendarView.getMonth()+"-"+fragment.calendarView.getDay())) {
      AlertHelper.show(new AlertDialog.Builder(fragment.requireContext()), "温馨提示", "当前日期不合法，请重新填写!", "确定", null);
      return;
    }

    AppConfig.userName = fragment.nameInput.getText().toString().trim();
    // Spinner positions are saved rather than values, matching how PoemFormFragment restores them.
    AppConfig.formSelection = fragment.formSpinner.getSelectedItemPosition();
    if (fragment.maleRadio.isChecked()==true) AppConfig.gender = 0;
    else AppConfig.gender = 1;
    AppConfig.birthYear = fragment.calendarView.getYear();
    AppConfig.birthMonth = fragment.calendarView.getMonth();
    AppConfig.birthDay = fragment.calendarView.getDay();
    AppConfig.hourIndex = fragment.hourSpinner.getSelectedItemPosition();
    AppConfig.minuteIndex = fragment.minuteSpinner.getSelectedItemPosition();

    Intent intent = new Intent();
    intent.setClass(fragment.requireContext(), ScqmS2Activity.class);
    fragment.requireContext().startActivity(intent);
  }
}
