/*
 * Tests of the login screen against a local MemberServer that TestSupport starts before each test
 * and stops after it. setUp opens LoginActivity from the form page's login button. submit fills in
 * the two fields, clicks login, waits for the progress dialog when a request was started, and
 * returns the latest dialog message. The cases cover local validation, refusals from the server, a
 * successful login that saves auto-login data to tb_setup, auto-login on the next start, and
 * network failures reported by toast codes.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import app.config.AppConfig;
import app.config.FormFragment;
import com.sun.net.httpserver.HttpServer;
import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    MemberServer server;
    LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The flag is cleared before the app starts, so each test begins as a non-member.
        AppConfig.loggedIn = false;
        server = TestSupport.startServer();
        MainActivity main = TestSupport.startApp();
        ((FormFragment) main.pages[0]).loginButton.performClick();
        login = TestSupport.next(main, LoginActivity.class);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        AppConfig.loggedIn = false;
        AppConfig.debugMode = false;
    }

    /**
     * m_pDialog stays null when validation refuses the input before any request, and then there is
     * nothing to wait for. For network failures the result is shown as a toast, so those checks
     * read ShadowToast and not the value returned here.
     */
    String submit(String usr, String pwd) throws Exception {
        login.edtUsr.setText(usr);
        login.edtPwd.setText(pwd);
        login.btnLogin.performClick();
        if (login.m_pDialog != null) TestSupport.await(login.m_pDialog);
        return TestSupport.dialogMessage();
    }

    @Test
    public void incompleteFormIsRefused() throws Exception {
        // The privacy checkbox is checked before the user name or password, so even a valid name
        // is refused until it is ticked.
        assertEquals("请先阅读并勾选“我已阅读《隐私政策》和《用户协议》”！", submit("张三", "pw"));
        login.chkPrivacy.setChecked(true);
        assertEquals("请填写好用户名！", submit(" ", "pw"));
        assertEquals("请填写好密码！", submit("张三", ""));
        // None of the refused submissions created a progress dialog, so no request was sent.
        assertEquals(null, login.m_pDialog);
    }

    @Test
    public void failedRepliesShowTheirDialogs() throws Exception {
        login.chkPrivacy.setChecked(true);
        // The end date is one minute in the past, which makes this a known but expired member.
        server.addMember("老会员", "pw", new Date(System.currentTimeMillis() - 60000));
        // An unknown name and a wrong password give the same message. Only a correct password for
        // the expired member reaches the expiry message.
        assertEquals("登录失败，用户名或者密码错误!", submit("张三", "pw"));
        assertEquals("登录失败，用户名或者密码错误!", submit("老会员", "wrong"));
        assertEquals("登录失败，会员已过期了!", submit("老会员", "pw"));
        assertEquals("登录失败，输入含有非法字符!", submit("张*三", "pw"));
        assertTrue(!AppConfig.loggedIn);
    }

    @Test
    public void memberLogsInAndAutoLoginIsSaved() throws Exception {
        // A fixed date parsed with the default time zone lets the exact Date be compared with
        // AppConfig.startTime after the round trip.
        Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-03-04 05:06:07");
        server.addMember("张三", "pw", end);
        login.chkPrivacy.setChecked(true);
        login.chkAutoLogin.setChecked(true);
        submit("张三", "pw");
        assertTrue(AppConfig.loggedIn);
        assertEquals(end, AppConfig.startTime);
        TestSupport.next(login, LoginedActivity.class);
        // With auto-login checked, a successful login stores flag 1 and the entered name and
        // password in row setupID=1.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.databaseDir + AppConfig.databaseFileName, null, 0);
        Cursor c = db.rawQuery("select isAutoLogin,dusr,dpwd from tb_setup where setupID=1", null);
        c.moveToFirst();
        assertEquals("1 张三 pw", c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        db.close();
    }

    /**
     * Starts the app again and polls up to 100 times, sleeping 10 ms and then idling the main
     * looper each time, so the background login reply can be handled. That gives about one second
     * before the current flag is returned.
     */
    boolean loggedInAfterNewStart() throws InterruptedException {
        AppConfig.loggedIn = false;
        TestSupport.startApp();
        for (int i = 0; i < 100 && !AppConfig.loggedIn; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return AppConfig.loggedIn;
    }

    @Test
    public void autoLoginAtStartUsesTheSavedLoginAndTheServerDecides() throws Exception {
        Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-03-04 05:06:07");
        server.addMember("张三", "pw", end);
        login.chkPrivacy.setChecked(true);
        login.chkAutoLogin.setChecked(true);
        submit("张三", "pw");
        // Clearing these fields means the values checked after the restart can only come from the
        // automatic login.
        AppConfig.sessionToken = AppConfig.userId = "";
        AppConfig.startTime = null;
        assertTrue(loggedInAfterNewStart());
        // As the code stands, after auto-login sessionToken holds the user name and userId holds
        // the password.
        assertEquals("张三 pw " + end, AppConfig.sessionToken + " " + AppConfig.userId + " " + AppConfig.startTime);
        // Registering the name again with a different password makes the saved credentials fail,
        // so the new start stays logged out.
        server.addMember("张三", "changed", end);
        assertTrue(!loggedInAfterNewStart());
    }

    @Test
    public void networkFailuresShowTheirCodes() throws Exception {
        login.chkPrivacy.setChecked(true);
        // Opening and closing a socket yields a port with no listener. The zybbname.server
        // property points the client at it, and the refused connection shows code 300.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("zybbname.server", "http://127.0.0.1:" + closed.getLocalPort());
        submit("张三", "pw");
        assertEquals("登录失败，请检查网络! code:300", ShadowToast.getTextOfLatestToast());
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This server answers every request with HTTP 500 and no body, since length -1 means an
        // empty response. That case shows code 400.
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        System.setProperty("zybbname.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        submit("张三", "pw");
        failing.stop(0);
        assertEquals("登录失败，请检查网络! code:400", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the toast shows code 200.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("张三", "pw");
        assertEquals("登录失败，请检查网络! code:200", ShadowToast.getTextOfLatestToast());
    }
}
