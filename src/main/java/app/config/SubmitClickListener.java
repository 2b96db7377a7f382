/*
 * Checks run in a fixed order: surname present, surname cut to two characters, surname Chinese,
 * fixed text Chinese, then the calendar date. Only the first failure is reported, and for the text
 * checks focus moves to the field at fault. On success every FormFragment widget is read into the
 * AppConfig fields that FormFragment restores from the next time it builds its view.
 */
package app.config;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvodex.zybbname.QimingActivity;

/**
 * Validates the naming form, copies it into AppConfig, then opens QimingActivity. Each failed check
 * shows a dialog and stops.
 */
public final class SubmitClickListener implements View.OnClickListener {
    /**
     * Source of every value. Its widget fields must be bound by onCreateView before a click
     * arrives.
     */
    public final FormFragment fragment;

    public SubmitClickListener(FormFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Input made only of whitespace counts as empty because of trim().
        if (this.fragment.nameInput.getText().toString().trim().length() == 0) {
            AlertHelper.show(new AlertDialog.Builder(this.fragment.requireContext()), "温馨提示", "请填写好姓氏，再开始取名!", "确定", null);
            this.fragment.nameInput.requestFocus();
        } else {
            // Longer surnames are cut to their first two characters, and the field is rewritten so
            // later reads see the shorter text. The cut happens before the Chinese check, so a
            // third character never reaches that check.
            if (this.fragment.nameInput.getText().toString().trim().length() > 2) {
                EditText nameInput = this.fragment.nameInput;
                String surname = nameInput.getText().toString().trim();
                nameInput.setText(surname.substring(0, 2));
            }

            if (!AppConfig.isChineseOnly(this.fragment.nameInput.getText().toString().trim())) {
                AlertHelper.show(new AlertDialog.Builder(this.fragment.requireContext()), "温馨提示", "姓氏必须为中文，请重新填写!", "确定", null);
                this.fragment.nameInput.requestFocus();
            } else if (!AppConfig.isChineseOnly(this.fragment.fixedInput.getText().toString().trim())) {
                AlertHelper.show(new AlertDialog.Builder(this.fragment.requireContext()), "温馨提示", "固定字必须为中文，请重填!!", "确定", null);
                this.fragment.fixedInput.requestFocus();
            } else {
                // Joined as year-month-day with no zero padding, so month 3 and day 7 appear as
                // -3-7. isValidDate receives exactly this string.
                String birthDate = new StringBuilder().append(this.fragment.calendarView.getYear()).append("-").append(this.fragment.calendarView.getMonth()).append("-").append(this.fragment.calendarView.getDay()).toString();
                if (!AppConfig.isValidDate(birthDate)) {
                    // Focus is not moved here, because the date comes from the calendar view
                    // rather than a text field.
                    AlertHelper.show(new AlertDialog.Builder(this.fragment.requireContext()), "温馨提示", "当前日期不合法，请重新填写!", "确定", null);
                } else {
                    // AppConfig is written only after all checks pass, so a rejected form leaves
                    // the previous values intact.
                    AppConfig.userName = this.fragment.nameInput.getText().toString().trim();
                    // Spinner positions are stored rather than item text, so FormFragment can
                    // restore them with setSelection.
                    AppConfig.formSelection = this.fragment.nameLengthSpinner.getSelectedItemPosition();
                    boolean maleChecked = this.fragment.maleRadio.isChecked();
                    // Stored as 0 when male is checked and 1 otherwise. FormFragment maps 1 back
                    // to the female radio.
                    int gender = 1;
                    if (maleChecked) {
                        gender = 0;
                    }

                    AppConfig.gender = gender;
                    AppConfig.birthYear = this.fragment.calendarView.getYear();
                    AppConfig.birthMonth = this.fragment.calendarView.getMonth();
                    AppConfig.birthDay = this.fragment.calendarView.getDay();
                    AppConfig.hourIndex = this.fragment.hourSpinner.getSelectedItemPosition();
                    AppConfig.minuteIndex = this.fragment.minuteSpinner.getSelectedItemPosition();
                    AppConfig.fixedPosition = this.fragment.fixedPositionSpinner.getSelectedItemPosition();
                    AppConfig.fixedText = this.fragment.fixedInput.getText().toString().trim();
                    // Stays 0 when neither element radio is checked. chosenElementRadio is checked
                    // last, so it wins if both are set.
                    AppConfig.elementMode = 0;
                    if (this.fragment.autoElementRadio.isChecked()) {
                        AppConfig.elementMode = 1;
                    }

                    if (this.fragment.chosenElementRadio.isChecked()) {
                        AppConfig.elementMode = 2;
                    }

                    AppConfig.firstCharElement = this.fragment.firstElementSpinner.getSelectedItemPosition();
                    AppConfig.secondCharElement = this.fragment.secondElementSpinner.getSelectedItemPosition();
                    // A single-character given name has no second character, so its element is
                    // forced to 0.
                    if (AppConfig.formSelection == 0) {
                        AppConfig.secondCharElement = 0;
                    }

                    // The intent carries no extras, so the form data reaches QimingActivity only
                    // through AppConfig.
                    Intent intent = new Intent();
                    intent.setClass(this.fragment.requireContext(), QimingActivity.class);
                    this.fragment.requireContext().startActivity(intent);
                }
            }

        }
    }
}
