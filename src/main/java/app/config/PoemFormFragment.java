/*
 * Builds the input form and fills it either with defaults or with the values AppConfig kept from
 * the last successful submit. An empty AppConfig.userName marks a first visit: the time spinners
 * jump to the current clock time and the form spinner to position 1. Otherwise each saved field is
 * restored only when it holds a usable value. Four listeners are wired at the end, and
 * SubmitFormListener writes the validated fields back to AppConfig, closing the loop.
 */
package app.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvodex.zybbname.MyCalendarView;
import com.pelvodex.zybbname.R;

import java.util.Calendar;
import java.util.Date;

public final class PoemFormFragment extends Fragment {
    public EditText nameInput;
    public RadioGroup genderGroup;
    public RadioButton maleRadio;
    public Spinner formSpinner;
    public MyCalendarView calendarView;
    public TextView dateTextView;
    public Spinner hourSpinner;
    public Spinner minuteSpinner;
    public Button loginButton;
    public Button setupButton;
    public Button submitButton;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.zxqmdebug_form, container, false);
    loginButton = view.findViewById(R.id.btnNext); //找到“会员登录”命令按钮
    setupButton = view.findViewById(R.id.btnCancel); //找到“设置”命令按钮
    nameInput = view.findViewById(R.id.tbXs);
    genderGroup = view.findViewById(R.id.genderGroup);
    maleRadio = view.findViewById(R.id.maleRadio);
    formSpinner = view.findViewById(R.id.spForm);
    calendarView = view.findViewById(R.id.myCalendarView);
    dateTextView = view.findViewById(R.id.tvShowDateBack);
    calendarView.setBackCallTextView(dateTextView);
    hourSpinner = view.findViewById(R.id.spHour);
    minuteSpinner = view.findViewById(R.id.spMinute);
    submitButton = view.findViewById(R.id.btSubmit); //找到“提交”命令按钮

    if (AppConfig.userName.length()==0) { //尚未填写过姓氏
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date()); //获取当前的系统时间
      int hour = calendar.get(Calendar.HOUR_OF_DAY); //返回当前的小时数
      int min = calendar.get(Calendar.MINUTE); //返回当前的分钟数
      // Positions equal clock values, so 14:05 selects hour position 14 and minute position 5; the
      // spinners must list 0-23 and 0-59 in order from zero.
      hourSpinner.setSelection(hour, true); //选中当前小时数
      minuteSpinner.setSelection(min, true); //显示当前分钟数
      formSpinner.setSelection(1,true);
    }
    else {
      nameInput.setText(AppConfig.userName);
      // Gender 0 checks the male button; any other value, including -1, checks the female button.
      if (AppConfig.gender==0) genderGroup.check(R.id.maleRadio);
      else genderGroup.check(R.id.femaleRadio);
      // A saved -1 means no position was stored, so the default position 1 is used.
      if (AppConfig.formSelection>=0) formSpinner.setSelection(AppConfig.formSelection,true); //显示所选择的格式
      else formSpinner.setSelection(1,true);
      // The date is restored only if all three parts were saved; otherwise the calendar keeps its
      // own starting date.
      if (AppConfig.birthYear>=0 && AppConfig.birthMonth>=0 && AppConfig.birthDay>=0)
        calendarView.setDate(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay); //将指定的日期显示出来
      if (AppConfig.hourIndex>=0) hourSpinner.setSelection(AppConfig.hourIndex,true); //显示所选择的小时数
      if (AppConfig.minuteIndex>=0) minuteSpinner.setSelection(AppConfig.minuteIndex,true); //显示所选择的分钟数
    }

    // Each listener holds this fragment and reads its public view fields when clicked, so these
    // fields must be assigned before a click can arrive.
    loginButton.setOnClickListener(new LoginClickListener(this)); //监听“会员登录”按钮
    setupButton.setOnClickListener(new SetupClickListener(this)); //监听“设置”按钮
    dateTextView.setOnClickListener(new ShowCalendarListener(this)); //点击文本框显示日期
    submitButton.setOnClickListener(new SubmitFormListener(this)); //监听“提交”按钮

    return view;
  }
}
