/*
 * Tests the registration screen, opened from the main menu popup, against a MemberServer started
 * fresh for each test and stopped afterwards. submit fills the four inputs, clicks submit, waits
 * on the progress dialog if one was created and returns the latest dialog message. The tests cover
 * the order of the form checks, activation codes and the purchase links.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.config.AppConfig;
import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegTest {
    MemberServer server;
    RegActivity reg;

    @Before
    public void setUp() throws Exception {
        AppConfig.loggedIn = false;
        server = TestSupport.startServer();
        MainActivity main = TestSupport.startApp();
        main.menuPopup.regButton.performClick();
        reg = TestSupport.next(main, RegActivity.class);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        AppConfig.loggedIn = false;
    }

    String submit(String usr, String pwd, String pwd1, String code) throws Exception {
        reg.usernameInput.setText(usr);
        reg.passwordInput.setText(pwd);
        reg.confirmPasswordInput.setText(pwd1);
        reg.activationCodeInput.setText(code);
        reg.submitButton.performClick();
        // progressDialog stays null when the form is refused before any request, so the wait
        // happens only once a request has started.
        if (reg.progressDialog != null) TestSupport.await(reg.progressDialog);
        return TestSupport.dialogMessage();
    }

    @Test
    public void incompleteFormIsRefused() throws Exception {
        // Each call fixes one earlier field so the next check is reached. A password of one space
        // counts as empty, and an 11-character code fails the 12-character rule.
        assertEquals("请填写好用户名！", submit("", "", "", ""));
        assertEquals("请填写好密码！", submit("张三", " ", "", ""));
        assertEquals("两次输入的密码不一致！", submit("张三", "pw", "px", ""));
        assertEquals("请填写好12位的激活码！", submit("张三", "pw", "pw", "ABCDEFGHIJK"));
        assertNull(reg.progressDialog);
    }

    @Test
    public void onlyAKnownCodeRegistersAndLogsIn() throws Exception {
        // A code the server does not know is refused. Once addCode registers it for 30 days, a
        // password containing & registers and logs in.
        assertEquals("注册失败，激活码不存在或已被使用过，请重写!", submit("张三", "pw", "pw", "ABCDEFGHIJKL"));
        assertTrue(!AppConfig.loggedIn);
        server.addCode("ABCDEFGHIJKL", 30);
        submit("张三", "p&w", "p&w", "ABCDEFGHIJKL");
        assertTrue(AppConfig.loggedIn);
        // Adding a minute before dividing by a day absorbs the milliseconds spent since login: 30
        // days minus 5 ms plus 60000 ms still divides to 30.
        assertEquals(30, (AppConfig.startTime.getTime() - System.currentTimeMillis() + 60000) / 86400000);
        assertEquals("张三", AppConfig.sessionToken);
        LoginedActivity logined = TestSupport.next(reg, LoginedActivity.class);
        // Deleting the account needs the confirm dialog answered and its progress dialog finished
        // before the toast appears.
        logined.btnDelUsr.performClick();
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.await(logined.m_pDialog);
        assertEquals("注销会员成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyOpensThePurchaseLinks() throws Exception {
        reg.buyButton.performClick();
        RegSmActivity sm = TestSupport.next(reg, RegSmActivity.class);
        // With no package named com.taobao.taobao installed, that button opens a VIEW intent
        // directly and creates no progress dialog. The contact button opens a VIEW intent with
        // different data.
        sm.taobaoButton.performClick();
        assertNull(sm.progressDialog);
        Intent shop = shadowOf(sm).getNextStartedActivity();
        sm.contactButton.performClick();
        Intent contact = shadowOf(sm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + Intent.ACTION_VIEW, shop.getAction() + contact.getAction());
        assertNotEquals(shop.getData(), contact.getData());
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        taobao.applicationInfo = new ApplicationInfo();
        taobao.applicationInfo.packageName = taobao.packageName;
        // Once a package with that name is installed, the same button shows a progress dialog and
        // then views the server's /buy address.
        shadowOf(sm.getPackageManager()).installPackage(taobao);
        sm.taobaoButton.performClick();
        TestSupport.await(sm.progressDialog);
        Intent looked = shadowOf(sm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + server.getBaseUrl() + "/buy", looked.getAction() + " " + looked.getData());
    }
}
