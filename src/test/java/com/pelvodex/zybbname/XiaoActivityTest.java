/*
 * Robolectric tests that reach XiaoActivity through the main screen's menu, as a user would, and
 * check its name runs: the full list for a member, the 20-name limit for a non-member, the surname
 * check and start/stop toggling. AppConfig's static fields hold the login, surname, gender and
 * delay between names, so every test starts from and leaves the same values. Each run is polled on
 * the main looper until the start button returns.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XiaoActivityTest {
    /**
     * Runs both before and after each test, because AppConfig's static fields would otherwise
     * carry one test's login or surname into the next in the same JVM.
     */
    @Before
    @After
    public void reset() {
        AppConfig.loggedIn = false;
        AppConfig.userName = "";
        AppConfig.gender = -1;
        AppConfig.nameDelay = 100;
    }

    private XiaoActivity open() {
        MainActivity main = TestSupport.startApp();
        // A delay shorter than reset's 100 lets a whole run of names finish well within runToEnd's
        // wait.
        AppConfig.nameDelay = 10;
        main.findViewById(R.id.main_tab_menu).performClick();
        main.menuPopup.xiaoButton.performClick();
        return TestSupport.next(main, XiaoActivity.class);
    }

    /**
     * Builds row i afresh from the adapter, with no recycled view, so it can be read without the
     * list being laid out.
     */
    static String row(ListView list, int i, int id) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void runToEnd(TextView start) throws InterruptedException {
        // The button reads 停止 while a run goes; at most 3000 polls of 10 ms (30 s), each idling
        // the main looper so posted list and button updates land.
        for (int i = 0; i < 3000 && start.getText().equals("停止"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("开始", start.getText().toString());
    }

    static void assertFirstA1Name(ListView list) {
        assertEquals("乐乐", row(list, 0, R.id.xm_tvName));
        assertEquals("lè lè  火火  15+15=30", row(list, 0, R.id.xm_tvInfo));
        assertTrue(row(list, 0, R.id.xm_tvInfo2).startsWith("(大凶) 总格34数"));
    }

    // A member's run lists all 24 a1 names of tb_sm, scored for 王 (4+15+15: 总格34), then returns the start button.
    @Test
    public void memberRunListsTheWholeForm() throws Exception {
        AppConfig.userName = "王";
        AppConfig.gender = 0;
        XiaoActivity x = open();
        AppConfig.loggedIn = true;
        x.startImageButton.performClick();
        assertEquals(View.VISIBLE, x.resultLayout.getVisibility());
        runToEnd(x.startButton);
        assertEquals(24, x.results.size());
        assertFirstA1Name(x.resultList);
        assertEquals(View.VISIBLE, x.resultLayout.getVisibility());
    }

    // No surname refuses; Jbxx sets it; a non-member gets 20 X儿 names (form 5 moved to 4); stop with none idles.
    @Test
    public void surnameRequiredAndNonMemberLimited() throws Exception {
        XiaoActivity x = open();
        x.startButton.performClick();
        assertEquals("请设置好姓氏之后，再点开始!", TestSupport.dialogMessage());
        assertEquals(View.VISIBLE, x.hintLayout.getVisibility());
        x.settingsButton.performClick();
        JbxxActivity j = TestSupport.next(x, JbxxActivity.class);
        j.nameEdit.setText("王");
        j.saveButton.performClick();
        assertEquals("王", AppConfig.userName);

        x.sourceSpinner.setSelection(1);
        x.positionSpinner.setSelection(4);
        x.startImageButton.performClick();
        assertEquals("未登录会员，每次只能查看20个小名!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, x.positionSpinner.getSelectedItemPosition());
        x.settingsButton.performClick();
        assertEquals("请在停止状态下再点设置!", TestSupport.dialogMessage());
        runToEnd(x.startButton);
        assertEquals(20, x.results.size());
        for (int i = 0; i < 20; i++)
            assertTrue(row(x.resultList, i, R.id.xm_tvName).matches(".儿"));

        AppConfig.nameDelay = 500;
        x.startButton.performClick();
        while (x.worker.getState() != Thread.State.TIMED_WAITING) Thread.sleep(1);
        x.startButton.performClick();
        Thread old = x.worker;
        // Starting again must not leave the stopped run's thread alive beside the new one.
        x.startButton.performClick();
        assertTrue(!old.isAlive());
        x.startButton.performClick();
        // Joining the stopped worker first lets the looper pass below see the button's final text.
        x.worker.join();
        ShadowLooper.idleMainLooper();
        assertEquals("开始", x.startButton.getText().toString());
        assertEquals(View.VISIBLE, x.hintLayout.getVisibility());
    }
}
