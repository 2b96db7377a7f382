/*
 * Tests of the name-scoring screen PingActivity and the basic-info screen JbxxActivity. rejects
 * feeds each screen rows of invalid input and expects a dialog for each, with nothing saved or
 * started. The second test saves basic info from JbxxActivity and checks that the naming form and
 * the poem form both show it when shown again. reset runs before and after each test, so the
 * shared AppConfig fields start out empty.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.FormFragment;
import app.config.InfoFragment;
import app.config.PoemFormFragment;
import app.config.QueryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PingJbxxTest {
    @Before
    @After
    public void reset() {
        AppConfig.userName = "";
        // The chained assignment sets these four fields to -1. birthMonth and birthDay are not
        // reset here.
        AppConfig.gender = AppConfig.birthYear = AppConfig.hourIndex = AppConfig.minuteIndex = -1;
    }

    // Each row: surname, given name (null: the form has none), the dialog it must show; the date field holds 1990.2.30.
    static void rejects(BaseActivity form, TextView fn, TextView sn, TextView date, Button submit, String[]... cases) {
        // The hint holds 30 February, so a row whose names pass every check still fails on the
        // date, which is the last case in each list.
        date.setHint("1990.2.30");
        for (String[] c : cases) {
            fn.setText(c[0]);
            // JbxxActivity has a single name field, so its rows pass a null given name and the
            // second field is skipped.
            if (sn != null)
                sn.setText(c[1]);
            submit.performClick();
            assertEquals(c[2], TestSupport.dialogMessage());
        }
        // After all rows the screen has started nothing, stored no surname, and stays open.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("", AppConfig.userName);
        assertFalse(form.isFinishing());
    }

    @Test
    public void pingAndJbxxRejectEmptyOrNonChineseNamesAndInvalidDate() {
        MainActivity main = TestSupport.startApp();
        // The ping button is clicked directly on the popup's content, without opening the popup.
        main.menuPopup.pingButton.performClick();
        PingActivity p = TestSupport.next(main, PingActivity.class);
        rejects(p, p.familyNameInput, p.givenNameInput, p.birthdayView, p.submitButton,
                new String[]{" ", "明远", "请填写好姓氏，再测名评分!"}, new String[]{"李", "", "请填写好名字，再测名评分!"},
                new String[]{"Li", "明远", "姓氏必须为中文，请重新填写!"}, new String[]{"李", "明a", "名字必须为中文，请重新填写!"},
                new String[]{"李", "明远", "当前日期不合法，请重新填写!"});
        // pageButtons[3] shows the query page, whose info button opens JbxxActivity.
        main.pageButtons[3].performClick();
        ((QueryFragment) main.pages[3]).infoButton.performClick();
        JbxxActivity j = TestSupport.next(main, JbxxActivity.class);
        rejects(j, j.nameEdit, null, j.dateTextView, j.saveButton, new String[]{"", null, "请填写好姓氏，再保存设置!"},
                new String[]{"李1", null, "姓氏必须为中文，请重新填写!"}, new String[]{"李", null, "当前日期不合法，请重新填写!"});
    }

    @Test
    public void jbxxFromInfoSavesWhatTheNamingAndPoemPagesShowWhenShownAgain() {
        MainActivity main = TestSupport.startApp();
        // The poem page is shown once before the save, so the test proves it refreshes when shown
        // again and not only when first created.
        main.pageButtons[2].performClick();
        main.pageButtons[4].performClick();
        ((InfoFragment) main.pages[4]).infoButton.performClick();
        JbxxActivity j = TestSupport.next(main, JbxxActivity.class);
        j.nameEdit.setText("欧阳");
        j.findViewById(R.id.femaleRadioBtn).performClick();
        ShowActivityTest.pickDate(j.calendarView, 1995, 7, 21);
        // Spinner positions 16 and 40 are stored as-is in hourIndex and minuteIndex.
        j.hourSpinner.setSelection(16);
        j.minuteSpinner.setSelection(40);
        j.saveButton.performClick();
        assertEquals("欧阳,1,1995,7,21,16,40", AppConfig.userName + "," + AppConfig.gender + "," + AppConfig.birthYear + ","
                + AppConfig.birthMonth + "," + AppConfig.birthDay + "," + AppConfig.hourIndex + "," + AppConfig.minuteIndex);
        // A successful save shows a toast and finishes the screen.
        assertEquals("基本信息保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(j.isFinishing());
        main.pageButtons[0].performClick();
        FormFragment f = (FormFragment) main.pages[0];
        // The naming form shows the date as "1995 年 7 月 21 日". The saved female choice checks
        // R.id.lunar on this form but R.id.femaleRadio on the poem form.
        assertEquals("欧阳 1995 年 7 月 21 日 16:40", f.nameInput.getText() + " " + f.backCallView.getText() + " "
                + f.hourSpinner.getSelectedItemPosition() + ":" + f.minuteSpinner.getSelectedItemPosition());
        assertEquals(R.id.lunar, f.genderGroup.getCheckedRadioButtonId());
        main.pageButtons[2].performClick();
        PoemFormFragment p = (PoemFormFragment) main.pages[2];
        assertEquals("欧阳 1995 年 7 月 21 日 16:40", p.nameInput.getText() + " " + p.dateTextView.getText() + " "
                + p.hourSpinner.getSelectedItemPosition() + ":" + p.minuteSpinner.getSelectedItemPosition());
        assertEquals(R.id.femaleRadio, p.genderGroup.getCheckedRadioButtonId());
    }
}
