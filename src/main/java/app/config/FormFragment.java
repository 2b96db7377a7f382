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
    public EditText nameInput;
    public EditText fixedInput;
    public RadioButton solarRadio;
    public CheckBox leapCheckBox;
    public RadioGroup calendarGroup;
    public MyCalendarView calendarView;
    public Spinner hourSpinner;
    public Spinner minuteSpinner;
    public Spinner daySpinner;
    public Spinner typeSpinner;
    public Button resetButton;
    public Button cancelButton;
    public Button submitButton;
    public TextView backCallView;
    public RadioButton typeOneRadio;
    public RadioButton typeTwoRadio;
    public Spinner secondaryHourSpinner;
    public Spinner secondaryMinuteSpinner;
    public RadioGroup typeGroup;
    public TextView labelOneView;
    public TextView labelTwoView;
    public ConstraintLayout advancedLayout;
    public ConstraintLayout advancedLayoutTwo;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_form, container, false);

        // 绑定控件
        resetButton = rootView.findViewById(R.id.main_login);
        cancelButton = rootView.findViewById(R.id.main_setup);
        nameInput = rootView.findViewById(R.id.xingming);
        solarRadio = rootView.findViewById(R.id.solar);
        RadioButton lunarRadio = rootView.findViewById(R.id.lunar);
        calendarGroup = rootView.findViewById(R.id.radioGroup1);
        typeSpinner = rootView.findViewById(R.id.spinner1);
        calendarView = rootView.findViewById(R.id.calendarView);
        backCallView = rootView.findViewById(R.id.backcallTextView);
        // The calendar view is handed the text view it reports into, so backCallView must be bound
        // first.
        calendarView.setBackCallTextView(backCallView);
        hourSpinner = rootView.findViewById(R.id.spinner2);
        minuteSpinner = rootView.findViewById(R.id.spinner3);
        daySpinner = rootView.findViewById(R.id.spinner4);
        fixedInput = rootView.findViewById(R.id.guding);
        submitButton = rootView.findViewById(R.id.qiming);
        secondaryHourSpinner = rootView.findViewById(R.id.spinner5);
        secondaryMinuteSpinner = rootView.findViewById(R.id.spinner6);
        typeOneRadio = rootView.findViewById(R.id.type_1);
        typeTwoRadio = rootView.findViewById(R.id.type_2);
        typeGroup = rootView.findViewById(R.id.radioGroup2);
        labelOneView = rootView.findViewById(R.id.textView11);
        labelTwoView = rootView.findViewById(R.id.textView12);

        // 初始化控件
        secondaryHourSpinner.setEnabled(false);
        secondaryMinuteSpinner.setEnabled(false);
        leapCheckBox = rootView.findViewById(R.id.leap);
        advancedLayout = rootView.findViewById(R.id.advanced_layout);
        advancedLayoutTwo = rootView.findViewById(R.id.advanced_layout_two);
        // The advanced sections are shown only for this exact retryCount value.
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
            typeSpinner.setSelection(1, true);  // 默认选中第二项
        } else {
            // 加载已保存数据
            nameInput.setText(AppConfig.userName);
            fixedInput.setText(AppConfig.unusedText);

            // 恢复单选组的选中项
            if (AppConfig.gender == 1) {
                calendarGroup.check(R.id.lunar);
            } else {
                calendarGroup.check(R.id.solar);
            }

            // 设置 typeSpinner、calendarView、hourSpinner 等
            if (AppConfig.formSelection >= 0) {
                typeSpinner.setSelection(AppConfig.formSelection, true);
            } else {
                typeSpinner.setSelection(1, true);
            }
            if (AppConfig.birthYear >= 0 && AppConfig.birthMonth >= 0 && AppConfig.birthDay >= 0) {
                calendarView.setDate(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay);
            }
            if (AppConfig.hourIndex >= 0) {
                hourSpinner.setSelection(AppConfig.hourIndex, true);
            }
            if (AppConfig.minuteIndex >= 0) {
                minuteSpinner.setSelection(AppConfig.minuteIndex, true);
            }
            if (AppConfig.pendingIndex >= 0) {
                daySpinner.setSelection(AppConfig.pendingIndex, true);
            }

            // 设置 typeOneRadio 和 typeTwoRadio
            if (AppConfig.unusedIndexK == 1) {
                typeOneRadio.setChecked(true);
                labelOneView.setTextColor(this.getResources().getColor(R.color.optionsOff));
                labelTwoView.setTextColor(this.getResources().getColor(R.color.optionsOff));
                secondaryHourSpinner.setEnabled(false);
                secondaryMinuteSpinner.setEnabled(false);
            }
            if (AppConfig.unusedIndexK == 2) {
                typeTwoRadio.setChecked(true);
                labelOneView.setTextColor(this.getResources().getColor(R.color.optionsOn));
                labelTwoView.setTextColor(this.getResources().getColor(R.color.optionsOn));
                secondaryHourSpinner.setEnabled(true);
                secondaryMinuteSpinner.setEnabled(true);
            }

            // Restored without a range check; the saved index must fit the spinner's entries.
            secondaryHourSpinner.setSelection(AppConfig.unusedIndexL);
            secondaryMinuteSpinner.setSelection(AppConfig.unusedIndexM);

        }

        // 设置监听器和逻辑
        resetButton.setOnClickListener(new MainLoginClickListener(this));
        cancelButton.setOnClickListener(new MainSetupClickListener(this));
        backCallView.setOnClickListener(new QueryClickListener(this));
        leapCheckBox.setOnCheckedChangeListener(new ScoreFilterCheckListener(this));
        typeGroup.setOnCheckedChangeListener(new ModeRadioListener(this));
        secondaryHourSpinner.setOnItemSelectedListener(new WuxingSpinnerListener(this));
        secondaryMinuteSpinner.setOnItemSelectedListener(new NameSpinnerListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));

        return rootView;
    }

}
