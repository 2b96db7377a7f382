/*
 * Tests of the naming form on the first page. They cover the validation dialogs, storing the form
 * into AppConfig and starting QimingActivity, restoring the form on a new start, and member-only
 * controls that refuse a non-member and keep their value for a member. setUp and tearDown clear
 * userName, fixedText and the login flag, because a new start restores the form from those values.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RadioButton;

import app.config.AppConfig;
import app.config.FormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NamingFormTest {
    private MainActivity main;
    private FormFragment f;

    @Before
    public void setUp() {
        AppConfig.userName = "";
        AppConfig.loggedIn = false;
        open();
    }

    @After
    public void tearDown() {
        AppConfig.userName = "";
        AppConfig.fixedText = "";
        AppConfig.loggedIn = false;
    }

    /**
     * Starts a fresh MainActivity and points f at its form. Calling it again partway through a
     * test checks what a new start restores.
     */
    private void open() {
        main = TestSupport.startApp();
        f = (FormFragment) main.pages[0];
    }

    private String submit(String surname, String fixed) {
        f.nameInput.setText(surname);
        f.fixedInput.setText(fixed);
        f.submitButton.performClick();
        return TestSupport.dialogMessage();
    }

    /**
     * Idles the main looper after the selection, so the spinner's item-selected listener has run
     * before the test reads state or dialogs.
     */
    private void pick(android.widget.Spinner s, int position) {
        s.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rejectsEmptyOrNonChineseInputAndInvalidDate() {
        // The surname is checked before the fixed character, so "李" with "a" reaches the
        // fixed-character message.
        assertEquals("请填写好姓氏，再开始取名!", submit(" ", ""));
        assertEquals("姓氏必须为中文，请重新填写!", submit("Li", ""));
        assertEquals("固定字必须为中文，请重填!!", submit("李", "a"));
        // setDate takes a 1-based month, as 1990, 5, 3 in PoemNamingTest shows, so this sets 30
        // February, which the date check refuses.
        f.calendarView.setDate(1990, 2, 30);
        assertEquals("当前日期不合法，请重新填写!", submit("李", ""));
        // Refused input starts no activity and stores no surname.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", AppConfig.userName);
    }

    @Test
    public void storesFormOpensGeneratorAndRestoresIt() {
        // Spinner positions are zero-based offsets. Year position 89 becomes 1990, month 4 becomes
        // 5 and day 2 becomes 3, as the assertion below shows. The date only applies once
        // confirmButton is clicked.
        pick(f.calendarView.yearSpinner, 89);
        pick(f.calendarView.monthSpinner, 4);
        pick(f.calendarView.daySpinner, 2);
        f.calendarView.confirmButton.performClick();
        pick(f.hourSpinner, 14);
        pick(f.minuteSpinner, 30);
        pick(f.fixedPositionSpinner, 1);
        // The radio button with id lunar is labelled 女, and choosing it sets AppConfig.gender to
        // 1.
        main.findViewById(R.id.lunar).performClick();
        f.nameInput.setText("欧阳修");
        f.fixedInput.setText("明");
        f.submitButton.performClick();
        assertEquals(QimingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Of the three characters entered, only "欧阳" is stored as userName. The fixed character
        // and its spinner position 1 are stored as they are.
        assertEquals("欧阳|1|1990-5-3 14:30|明 1", AppConfig.userName + "|" + AppConfig.formSelection + "|" + AppConfig.birthYear + "-"
                + AppConfig.birthMonth + "-" + AppConfig.birthDay + " " + AppConfig.hourIndex + ":" + AppConfig.minuteIndex + "|"
                + AppConfig.fixedText + " " + AppConfig.fixedPosition);
        assertEquals("女", ((RadioButton) main.findViewById(R.id.lunar)).getText().toString());
        assertEquals(1, AppConfig.gender);
        open();
        // A new start restores the surname, the fixed character, the date as the hint "1990.5.3",
        // the time spinners and the gender choice.
        assertEquals("欧阳 明 1990.5.3 14:30 1", f.nameInput.getText() + " " + f.fixedInput.getText() + " " + f.backCallView.getHint() + " "
                + f.hourSpinner.getSelectedItemPosition() + ":" + f.minuteSpinner.getSelectedItemPosition() + " " + f.fixedPositionSpinner.getSelectedItemPosition());
        assertTrue(((RadioButton) main.findViewById(R.id.lunar)).isChecked());
    }

    @Test
    public void memberOnlyControlsPromptNonMemberAndStayForMember() {
        // For a non-member each member-only control undoes the click and shows a dialog that says
        // to log in.
        f.scoreFilterCheckBox.performClick();
        assertFalse(f.scoreFilterCheckBox.isChecked());
        assertEquals("要使用分数筛选功能,可以点左上角头像登录会员!", TestSupport.dialogMessage());
        f.autoElementRadio.performClick();
        assertFalse(f.autoElementRadio.isChecked());
        assertEquals("要使用自动喜用神功能,可以点左上角头像登录会员!", TestSupport.dialogMessage());
        // Both element spinners snap back to position 0, and the last dialog is the one for
        // choosing a character's element.
        pick(f.firstElementSpinner, 2);
        pick(f.secondElementSpinner, 3);
        assertEquals("0 0", f.firstElementSpinner.getSelectedItemPosition() + " " + f.secondElementSpinner.getSelectedItemPosition());
        assertEquals("要指定汉字的五行,可以点左上角头像登录会员!", TestSupport.dialogMessage());
        // The dialog's neutral button opens LoginActivity.
        TestSupport.answerDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With a valid membership the same clicks and selections stick.
        AppConfig.loggedIn = true;
        AppConfig.startTime = new Date(System.currentTimeMillis() + 86400000L);
        f.scoreFilterCheckBox.performClick();
        f.autoElementRadio.performClick();
        pick(f.firstElementSpinner, 2);
        pick(f.secondElementSpinner, 3);
        assertEquals("true true 2 3", f.scoreFilterCheckBox.isChecked() + " " + f.autoElementRadio.isChecked() + " "
                + f.firstElementSpinner.getSelectedItemPosition() + " " + f.secondElementSpinner.getSelectedItemPosition());
    }
}
