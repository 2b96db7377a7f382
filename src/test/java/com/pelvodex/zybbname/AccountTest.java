/*
 * Runs account flows end to end under Robolectric against a local member server. Each test starts
 * the server and the app, adds a member whose membership ends far in the future, and logs in
 * through TestSupport. It then drives the member page, password change, deletion or expiry
 * handling while reading dialogs and toasts. Static AppConfig login fields are reset before and
 * after each test because they outlive activities and would carry over between tests.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import app.config.AppConfig;
import app.config.FormFragment;
import app.config.PoemFormFragment;
import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    MemberServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Cleared before the app starts, so startup begins logged out.
        AppConfig.loggedIn = false;
        server = TestSupport.startServer();
        main = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        AppConfig.loggedIn = false;
        AppConfig.exitRequested = false;
        AppConfig.userName = "";
    }

    LoginedActivity loginAs(String usr) throws Exception {
        // Every member gets password pw and the end time 2099-03-04 05:06:07, which later
        // assertions match as text.
        server.addMember(usr, "pw", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-03-04 05:06:07"));
        return TestSupport.login(main, usr, "pw", false);
    }

    @Test
    public void loginedShowsTheMemberAndItsButtonsWork() throws Exception {
        LoginedActivity logined = loginAs("张三");
        // Both TextViews are joined with a space so one assertion covers the greeting and the end
        // time.
        assertEquals("欢迎您，张三 至 2099-03-04 05:06:07 结束", logined.tvMsg.getText() + " " + logined.tvTimeOut.getText());
        logined.btnRegal.performClick();
        TestSupport.next(logined, ChgActivity.class);
        logined.btnSetup.performClick();
        TestSupport.next(logined, SetupActivity.class);
        logined.btnLogout.performClick();
        // Logout asks first; the positive answer clears loggedIn and leads to the login page.
        assertEquals("是否确定要退出会员登录?", TestSupport.dialogMessage());
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(!AppConfig.loggedIn);
        TestSupport.next(logined, LoginActivity.class);
        // The exit button is checked only through the exitRequested flag, which
        // MainActivity.onResume reads.
        logined.btnExit.performClick();
        assertTrue(AppConfig.exitRequested);
    }

    @Test
    public void deleteAsksPostsAndLogsOut() throws Exception {
        LoginedActivity logined = loginAs("张三");
        logined.btnDelUsr.performClick();
        assertTrue(TestSupport.dialogMessage().contains("有效期至 2099-03-04 05:06:07 结束"));
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Awaiting the progress dialog lets the delete request finish before the toast is read.
        TestSupport.await(logined.m_pDialog);
        assertEquals("注销会员成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(!AppConfig.loggedIn);
        TestSupport.next(logined, LoginActivity.class);
    }

    @Test
    public void passwordChangeChecksShowsRepliesAndKeepsTheNewPassword() throws Exception {
        LoginedActivity logined = loginAs("张三");
        logined.btnRegal.performClick();
        ChgActivity chg = TestSupport.next(logined, ChgActivity.class);
        // Each row holds old, new and confirm passwords plus the expected text. The first three
        // fail before any request; a blank new password such as a single space is rejected before
        // it is compared with confirm. The last three get the server's answer.
        String[][] cases = {{"", "n1", "n1", "请填写好旧密码!"}, {"pw", " ", "", "请填写好新密码!"}, {"pw", "n1", "n2", "确认密码和新密码不一致!"},
                {"bad", "n1", "n1", "修改密码失败，旧密码错误！"}, {"pw", "n*", "n*", "修改密码失败，请不要包含*,%等符号！"},
                {"pw", "n&1", "n&1", "成功修改密码，请记住新密码！"}};
        for (String[] c : cases) {
            chg.oldPasswordEdit.setText(c[0]);
            chg.newPasswordEdit.setText(c[1]);
            chg.confirmPasswordEdit.setText(c[2]);
            chg.submitButton.performClick();
            // A null progressDialog means no request was sent, so the answer is a dialog rather
            // than a toast. That is why the locally rejected rows come first.
            if (chg.progressDialog == null) {
                assertEquals(c[3], TestSupport.dialogMessage());
            } else {
                TestSupport.await(chg.progressDialog);
                assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            }
        }
        // Deleting the member still succeeds after the last password change.
        logined.btnDelUsr.performClick();
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.await(logined.m_pDialog);
        assertEquals("注销会员成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passedMembershipEndLogsOutWhenNaming() throws Exception {
        loginAs("张三");
        // A time one second in the past makes the naming pages treat the membership as ended. They
        // log out, show the toast and leave the score at 0.
        AppConfig.startTime = new Date(System.currentTimeMillis() - 1000);
        FormFragment form = (FormFragment) main.pages[0];
        form.nameInput.setText("张");
        form.submitButton.performClick();
        QimingActivity qiming = TestSupport.next(main, QimingActivity.class);
        assertEquals("当前时间已超过会员有效期，已自动退出登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("false 0", AppConfig.loggedIn + " " + qiming.scoreEdit.getText());
        // Logged in again by the flag alone, so the poem path is checked on its own.
        AppConfig.loggedIn = true;
        main.pageButtons[2].performClick();
        ShadowLooper.idleMainLooper();
        PoemFormFragment poem = (PoemFormFragment) main.pages[2];
        poem.nameInput.setText("张");
        poem.submitButton.performClick();
        ScqmS2Activity s2 = TestSupport.next(main, ScqmS2Activity.class);
        // On this path the check shows on the third step, where s3 has score 0 and the user is
        // logged out.
        s2.nextButton.performClick();
        ScqmS3Activity s3 = TestSupport.next(s2, ScqmS3Activity.class);
        assertEquals("false 0", AppConfig.loggedIn + " " + s3.scoreInput.getText());
    }
}
