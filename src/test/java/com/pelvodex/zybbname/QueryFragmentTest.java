/*
 * Tests the query tab at pages[3], which lists names of a chosen form for the surname in AppConfig
 * on a worker thread. Static state is cleared through XiaoActivityTest's reset before and after
 * each test, and the row and runToEnd helpers come from that class. open starts the app, shortens
 * nameDelay and clicks the query tab. The tests cover a member's full listing, the non-member
 * limit and refusals, stopping the worker, leaving the page mid-run, and the navigation buttons.
 */
package com.pelvodex.zybbname;

import static com.pelvodex.zybbname.XiaoActivityTest.row;
import static com.pelvodex.zybbname.XiaoActivityTest.runToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.config.AppConfig;
import app.config.QueryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueryFragmentTest {
    private MainActivity main;

    @Before
    @After
    public void reset() {
        new XiaoActivityTest().reset();
    }

    private QueryFragment open() {
        main = TestSupport.startApp();
        AppConfig.nameDelay = 10;
        main.findViewById(R.id.main_tab_query).performClick();
        return (QueryFragment) main.pages[3];
    }

    // A member's run from the clear button lists every a1 name of tb_sm, scored, then returns the start button.
    @Test
    public void memberRunListsTheWholeForm() throws Exception {
        AppConfig.userName = "王";
        AppConfig.gender = 0;
        QueryFragment q = open();
        // The member flag is set only after the page opens and before the run starts.
        AppConfig.loggedIn = true;
        q.clearButton.performClick();
        assertEquals(View.VISIBLE, q.runningLayout.getVisibility());
        runToEnd(q.startButton);
        // A member run must list all 24 names, first in the expected order, and leave the running
        // layout visible.
        assertEquals(24, q.resultData.size());
        XiaoActivityTest.assertFirstA1Name(q.resultList);
        assertEquals(View.VISIBLE, q.runningLayout.getVisibility());
    }

    // No surname refuses; Jbxx sets it; a non-member gets 10 X儿 names (form 5 moved to 4); stop with none idles.
    @Test
    public void surnameRequiredAndNonMemberLimited() throws Exception {
        QueryFragment q = open();
        q.startButton.performClick();
        assertEquals("请设置好姓氏之后，再点开始!", TestSupport.dialogMessage());
        assertEquals(View.VISIBLE, q.idleLayout.getVisibility());
        q.infoButton.performClick();
        JbxxActivity j = TestSupport.next(main, JbxxActivity.class);
        j.nameEdit.setText("王");
        j.saveButton.performClick();
        assertEquals("王", AppConfig.userName);

        // Form position 4 is too long for a non-member. Start shows the toast and moves the
        // spinner back to 3 before running.
        q.modeSpinner.setSelection(1);
        q.nameSpinner.setSelection(4);
        q.startButton.performClick();
        assertEquals("未登录会员，每次只能查看10个小名!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, q.nameSpinner.getSelectedItemPosition());
        q.infoButton.performClick();
        // While a run is active, the settings button answers with a dialog instead of opening the
        // page.
        assertEquals("请在停止状态下再点设置!", TestSupport.dialogMessage());
        runToEnd(q.startButton);
        assertEquals(10, q.resultData.size());
        for (int i = 0; i < 10; i++)
            assertTrue(row(q.resultList, i, R.id.xm_tvName).matches(".儿"));

        // A 500 delay keeps the worker sleeping, and the loop waits until it is in TIMED_WAITING
        // before pressing clear again.
        AppConfig.nameDelay = 500;
        q.clearButton.performClick();
        while (q.workerThread.getState() != Thread.State.TIMED_WAITING) Thread.sleep(1);
        q.clearButton.performClick();
        Thread old = q.workerThread;
        q.clearButton.performClick();
        // By the third clear press the first worker must have ended. After the fourth press, the
        // join and a drained looper, the page must be idle with the 开始 label.
        assertTrue(!old.isAlive());
        q.clearButton.performClick();
        q.workerThread.join();
        ShadowLooper.idleMainLooper();
        assertEquals("开始", q.startButton.getText().toString());
        assertEquals(View.VISIBLE, q.idleLayout.getVisibility());
    }

    // Leaving the page mid-run keeps the app running; back on it the page is idle, and a new run lists the whole form.
    @Test
    public void leavingThePageDuringARun() throws Exception {
        AppConfig.userName = "王";
        AppConfig.gender = 0;
        QueryFragment q = open();
        AppConfig.loggedIn = true;
        q.startButton.performClick();
        // Switching to page 0 and back after 100 ms must find the page idle (label 开始, idle layout
        // 0 for VISIBLE). The join keeps the old worker from overlapping the new run.
        main.pageButtons[0].performClick();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        main.pageButtons[3].performClick();
        assertEquals("开始 0", q.startButton.getText() + " " + q.idleLayout.getVisibility());
        q.workerThread.join();
        q.startButton.performClick();
        runToEnd(q.startButton);
        assertEquals(24, q.resultData.size());
    }

    // prev opens the login page, or the member page once logged in; next opens the settings.
    @Test
    public void prevAndNextButtons() {
        QueryFragment q = open();
        // The same button opens LoginActivity when logged out and LoginedActivity once the member
        // flag is set.
        q.loginButton.performClick();
        TestSupport.next(main, LoginActivity.class);
        AppConfig.loggedIn = true;
        q.loginButton.performClick();
        TestSupport.next(main, LoginedActivity.class);
        q.setupButton.performClick();
        TestSupport.next(main, SetupActivity.class);
    }
}
