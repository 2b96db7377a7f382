package com.pelvodex.zybbname;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import memberserver.MemberServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Shared steps for the app's tests: start as a user would, follow a screen change, answer a dialog. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts MainActivity after the privacy policy was agreed to once. */
    public static MainActivity startApp() {
        // Written before buildActivity so MainActivity's setup already sees the agreement; commit,
        // unlike apply, returns only after the write is done.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy", 0).edit().putBoolean("agree", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks setup posted, so the screen is settled before a test touches it.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Starts the member-server stand-in on 127.0.0.1 and points the app's posts at it. */
    public static MemberServer startServer() throws IOException {
        // Port 0 lets the system pick a free port, so runs never clash on a fixed one; getBaseUrl
        // reports the port taken.
        MemberServer server = new MemberServer(0);
        server.start();
        // A system property is shared by the whole JVM, so stopServer must clear it or a later
        // test would post to a stopped server.
        System.setProperty("zybbname.server", server.getBaseUrl());
        return server;
    }

    public static void stopServer(MemberServer server) {
        server.stop();
        System.clearProperty("zybbname.server");
    }

    /** Logs in through the menu's LoginActivity as a member on the stand-in; returns the LoginedActivity shown. */
    public static LoginedActivity login(MainActivity main, String usr, String pwd, boolean autoLogin) throws InterruptedException {
        main.menuPopup.loginButton.performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.chkPrivacy.setChecked(true);
        login.chkAutoLogin.setChecked(autoLogin);
        login.edtUsr.setText(usr);
        login.edtPwd.setText(pwd);
        login.btnLogin.performClick();
        // The post closes its dialog through the main looper; await gives up after 10 s without
        // failing, and next then fails if LoginedActivity was not started.
        await(login.m_pDialog);
        return next(login, LoginedActivity.class);
    }

    /** Lets the main looper run until the dialog of a post in flight closes (10 s at most). */
    public static void await(Dialog dialog) throws InterruptedException {
        // 1000 turns of 10 ms is the 10 s cap.
        for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The screen that `from` started last, created and shown; fails when it started none of that class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric hands each started intent out once, so a second call for the same screen
        // gets the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // The started intent is passed on so the new screen sees its extras.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void answerDialog(int which) {
        // With no dialog shown this gets null and the click throws; a dialog that is not an
        // AlertDialog fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    /** Does the browser's part: the page has loaded. */
    public static void pageLoaded(WebView webView) {
        // Robolectric's WebView loads nothing and never calls back, so onPageFinished is called
        // here with the URL last given to loadUrl.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
    }

    /** Records every URL a WebView loads, javascript:setHtml(...) calls included; use with @Config(shadows = ...). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps ShadowWebView's own record, which pageLoaded reads as the last
            // loaded URL.
            super.loadUrl(url);
        }

        public static String all(WebView webView) {
            // The cast works only when the test's @Config registers RecordingWebView as the
            // WebView shadow.
            return String.join("\n", ((RecordingWebView) Shadow.extract(webView)).urls);
        }
    }
}
