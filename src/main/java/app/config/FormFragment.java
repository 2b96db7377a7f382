/*
 * Builds the naming form, binds its widgets to public fields that the listener objects read, and
 * fills the form either from the current time or from the values in AppConfig. SubmitClickListener
 * reads these same widgets back into AppConfig, so the restore branch here mirrors what it writes.
 * The widget fields stay null until onCreateView runs, so the listeners attached at its end can
 * only act on a built view.
 */
package app.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.pelvodex.zybbname.MyCalendarView;
import com.pelvodex.zybbname.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Naming input form. It restores from AppConfig once a user name has been saved, and otherwise
 * defaults to the current time.
 */
public final class FormFragment extends Fragment {
    /**
     * Surname field. On submit it is trimmed, cut to two characters and checked to be Chinese.
     */
    public EditText nameInput;
    /**
     * Fixed-character text, which submit requires to be Chinese-only.
     */
    public EditText fixedInput;
    /**
     * Bound to the solar id. When checked, submit stores gender 0.
     */
    public RadioButton maleRadio;
    public CheckBox scoreFilterCheckBox;
    public RadioGroup genderGroup;
    public MyCalendarView calendarView;
    public Spinner hourSpinner;
    public Spinner minuteSpinner;
    public Spinner fixedPositionSpinner;
    /**
     * Position 0 makes submit force the second element to 0. Position 1 is the default for a fresh
     * form or a negative saved index.
     */
    public Spinner nameLengthSpinner;
    public Button loginButton;
    public Button setupButton;
    public Button submitButton;
    public TextView backCallView;
    /**
     * Element mode radios: submit stores 1 for autoElementRadio and 2 for chosenElementRadio.
     */
    public RadioButton autoElementRadio;
    public RadioButton chosenElementRadio;
    /**
     * Element spinners are usable only in mode 2. Otherwise they stay disabled.
     */
    public Spinner firstElementSpinner;
    public Spinner secondElementSpinner;
    public RadioGroup elementModeGroup;
    public TextView firstElementLabel;
    public TextView secondElementLabel;
    public ConstraintLayout advancedLayout;
    public ConstraintLayout advancedLayoutTwo;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_form, container, false);

        // 绑定控件
        loginButton = rootView.findViewById(R.id.main_login);
        setupButton = rootView.findViewById(R.id.main_setup);
        nameInput = rootView.findViewById(R.id.xingming);
        maleRadio = rootView.findViewById(R.id.solar);
        genderGroup = rootView.findViewById(R.id.radioGroup1);
        nameLengthSpinner = rootView.findViewById(R.id.spinner1);
        calendarView = rootView.findViewById(R.id.calendarView);
        backCallView = rootView.findViewById(R.id.backcallTextView);
        calendarView.setBackCallTextView(backCallView);
        hourSpinner = rootView.findViewById(R.id.spinner2);
        minuteSpinner = rootView.findViewById(R.id.spinner3);
        fixedPositionSpinner = rootView.findViewById(R.id.spinner4);
        fixedInput = rootView.findViewById(R.id.guding);
        submitButton = rootView.findViewById(R.id.qiming);
        firstElementSpinner = rootView.findViewById(R.id.spinner5);
        secondElementSpinner = rootView.findViewById(R.id.spinner6);
        autoElementRadio = rootView.findViewById(R.id.type_1);
        chosenElementRadio = rootView.findViewById(R.id.type_2);
        elementModeGroup = rootView.findViewById(R.id.radioGroup2);
        firstElementLabel = rootView.findViewById(R.id.textView11);
        secondElementLabel = rootView.findViewById(R.id.textView12);

        // 初始化控件
        firstElementSpinner.setEnabled(false);
        secondElementSpinner.setEnabled(false);
        scoreFilterCheckBox = rootView.findViewById(R.id.leap);
        advancedLayout = rootView.findViewById(R.id.advanced_layout);
        advancedLayoutTwo = rootView.findViewById(R.id.advanced_layout_two);
        // Both advanced layouts are shown only when AppConfig.retryCount is exactly 189. Any other
        // value uses GONE, which also removes the space they would take.
        if (AppConfig.retryCount == 189) {
            advancedLayout.setVisibility(View.VISIBLE);
            advancedLayoutTwo.setVisibility(View.VISIBLE);
        } else {
            advancedLayout.setVisibility(View.GONE);
            advancedLayoutTwo.setVisibility(View.GONE);
        }

        // An empty saved name counts as a first visit; AppConfig.userName must not be null here.
        if (AppConfig.userName.length() == 0) {
            // 获取当前时间
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTime(new Date());

            // 设置时、分
            hourSpinner.setSelection(currentTime.get(Calendar.HOUR_OF_DAY), true);
            minuteSpinner.setSelection(currentTime.get(Calendar.MINUTE), true);
            nameLengthSpinner.setSelection(1, true);  // 默认选中第二项
        } else {
            // 加载已保存数据
            nameInput.setText(AppConfig.userName);
            fixedInput.setText(AppConfig.fixedText);

            // 恢复单选组的选中项
            if (AppConfig.gender == 1) {
                genderGroup.check(R.id.lunar);
            } else {
                genderGroup.check(R.id.solar);
            }

            // 设置 nameLengthSpinner、calendarView、hourSpinner 等
            if (AppConfig.formSelection >= 0) {
                nameLengthSpinner.setSelection(AppConfig.formSelection, true);
            } else {
                nameLengthSpinner.setSelection(1, true);
            }
            // The calendar keeps its own date unless all three saved parts are non-negative.
            if (AppConfig.birthYear >= 0 && AppConfig.birthMonth >= 0 && AppConfig.birthDay >= 0) {
                calendarView.setDate(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay);
            }
            // A negative saved index leaves the spinner at its layout default; in this branch it
            // is not set to the current time.
            if (AppConfig.hourIndex >= 0) {
                hourSpinner.setSelection(AppConfig.hourIndex, true);
            }
            if (AppConfig.minuteIndex >= 0) {
                minuteSpinner.setSelection(AppConfig.minuteIndex, true);
            }
            if (AppConfig.fixedPosition >= 0) {
                fixedPositionSpinner.setSelection(AppConfig.fixedPosition, true);
            }

            // 设置 autoElementRadio 和 chosenElementRadio
            if (AppConfig.elementMode == 1) {
                autoElementRadio.setChecked(true);
                firstElementLabel.setTextColor(this.getResources().getColor(R.color.optionsOff));
                secondElementLabel.setTextColor(this.getResources().getColor(R.color.optionsOff));
                firstElementSpinner.setEnabled(false);
                secondElementSpinner.setEnabled(false);
            }
            if (AppConfig.elementMode == 2) {
                chosenElementRadio.setChecked(true);
                firstElementLabel.setTextColor(this.getResources().getColor(R.color.optionsOn));
                secondElementLabel.setTextColor(this.getResources().getColor(R.color.optionsOn));
                firstElementSpinner.setEnabled(true);
                secondElementSpinner.setEnabled(true);
            }

            // Set regardless of mode, so a disabled spinner still shows the saved element.
            firstElementSpinner.setSelection(AppConfig.firstCharElement);
            secondElementSpinner.setSelection(AppConfig.secondCharElement);

        }

        // 设置监听器和逻辑
        loginButton.setOnClickListener(new MainLoginClickListener(this));
        setupButton.setOnClickListener(new MainSetupClickListener(this));
        backCallView.setOnClickListener(new FormCalendarClickListener(this));
        scoreFilterCheckBox.setOnCheckedChangeListener(new ScoreFilterCheckListener(this));
        elementModeGroup.setOnCheckedChangeListener(new ModeRadioListener(this));
        firstElementSpinner.setOnItemSelectedListener(new FirstElementSpinnerListener(this));
        secondElementSpinner.setOnItemSelectedListener(new SecondElementSpinnerListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));

        return rootView;
    }

}
