/*
 * Robolectric tests for the info page, the help, about and privacy screens, and the settings
 * screen. Each test starts the app through TestSupport, clicks buttons, and checks which activity
 * was started next, what a WebView was told to load, and what was written to the tb_setup table
 * and to the static AppConfig fields. The RecordingWebView shadow records every URL and JavaScript
 * call, so updateHtml output can be compared as text. AppConfig fields are static and outlive a
 * test, so reset puts back the values the first assertions rely on.
 */
package com.pelvodex.zybbname;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;

import app.config.AppConfig;
import app.config.InfoFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class InfoSetupTest {
    /**
     * Runs after every test. settingsSaveAndReload also calls it midway to wipe the in-memory
     * settings, so that matching values after the next start must have come from storage.
     */
    @After
    public void reset() {
        AppConfig.loggedIn = false;
        AppConfig.sessionToken = "";
        AppConfig.formSelection = 0;
        AppConfig.charSetColumn = "uc";
        AppConfig.nameDelay = 100;
        AppConfig.debugMode = false;
        AppConfig.lastMessage = "";
        AppConfig.cachedPayload = "";
    }

    /**
     * Robolectric hands out started intents in order and consumes each one, so every call checks
     * the intent from the latest click. The short class name is package-relative, hence the
     * leading dot in ".LoginActivity".
     */
    private static String next(BaseActivity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void guidePageButtonsAndUpdateHtml() {
        MainActivity main = TestSupport.startApp();
        main.findViewById(R.id.main_tab_info).performClick();
        InfoFragment info = (InfoFragment) main.pages[4];
        // The guide page loads bz.html as soon as the info tab is first shown, before any button
        // is clicked.
        assertEquals("file:///android_asset/bz.html", TestSupport.RecordingWebView.all(info.webView));
        info.loginButton.performClick();
        assertEquals(".LoginActivity", next(main));
        // A set login flag, a token and a start time one day ahead form a valid member. With them
        // the same login button opens LoginedActivity instead of LoginActivity.
        AppConfig.loggedIn = true;
        AppConfig.sessionToken = "u1";
        AppConfig.startTime = new Date(System.currentTimeMillis() + 86400000L);
        info.loginButton.performClick();
        assertEquals(".LoginedActivity", next(main));
        info.setupButton.performClick();
        assertEquals(".SetupActivity", next(main));
        info.infoButton.performClick();
        assertEquals(".JbxxActivity", next(main));
        ShadowWebView web = shadowOf(info.webView);
        // On this first click the shadow's canGoBack is still false. The single goBack counted
        // after the second click proves the first click did not go back.
        info.backButton.performClick();
        web.setCanGoBack(true);
        info.backButton.performClick();
        assertEquals(1, web.getGoBackInvocations());
        // updateHtml turns each ASCII apostrophe into a full-width ’ and each \r\n into <br/>, so
        // the text cannot end the single-quoted JavaScript literals in the setHtml call. all()
        // joins the recorded loads with newlines.
        info.updateHtml("王'某", "第一行'\r\n第二行");
        assertEquals("file:///android_asset/bz.html\njavascript:setHtml('王’某','第一行’<br/>第二行')",
                TestSupport.RecordingWebView.all(info.webView));
    }

    /**
     * Checks what the screen shows, then clicks its close control and expects the screen to
     * finish. PrivacyActivity closes through bt_cancel, every other screen through backBtn.
     */
    private static void closes(BaseActivity screen) {
        if (screen instanceof AboutActivity) {
            assertEquals("当前版本：v1.0", ((AboutActivity) screen).versionText.getText().toString());
        }
        if (screen instanceof PrivacyActivity) {
            assertEquals("file:///android_asset/privacy.html", shadowOf(((PrivacyActivity) screen).webView).getLastLoadedUrl());
        }
        screen.findViewById(screen instanceof PrivacyActivity ? R.id.bt_cancel : R.id.backBtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void infoScreensOpenAndClose() {
        MainActivity main = TestSupport.startApp();
        // The menu popup is reopened before each item, because clicking an item hides it.
        main.findViewById(R.id.main_tab_menu).performClick();
        main.menuPopup.getContentView().findViewById(R.id.menu_help).performClick();
        closes(TestSupport.next(main, HelpActivity.class));
        main.findViewById(R.id.main_tab_menu).performClick();
        main.menuPopup.getContentView().findViewById(R.id.menu_about).performClick();
        closes(TestSupport.next(main, AboutActivity.class));
        main.findViewById(R.id.main_tab_menu).performClick();
        main.menuPopup.getContentView().findViewById(R.id.menu_setup).performClick();
        SetupActivity setup = TestSupport.next(main, SetupActivity.class);
        // SetupActivity has its own help, privacy and about buttons, and each must reach the same
        // screens the main menu does.
        setup.helpButton.performClick();
        closes(TestSupport.next(setup, HelpActivity.class));
        setup.privacyButton.performClick();
        closes(TestSupport.next(setup, PrivacyActivity.class));
        setup.aboutButton.performClick();
        closes(TestSupport.next(setup, AboutActivity.class));
    }

    /**
     * Joins six AppConfig fields in a fixed order, so a single string comparison checks them all.
     * An empty string shows up as a doubled or trailing space.
     */
    private static String config() {
        return AppConfig.formSelection + " " + AppConfig.charSetColumn + " " + AppConfig.nameDelay + " " + AppConfig.debugMode + " "
                + AppConfig.lastMessage + " " + AppConfig.cachedPayload;
    }

    private static SetupActivity openSetup() {
        MainActivity main = TestSupport.startApp();
        main.findViewById(R.id.main_tab_info).performClick();
        ((InfoFragment) main.pages[4]).setupButton.performClick();
        return TestSupport.next(main, SetupActivity.class);
    }

    // Settings show the stored row, save it to tb_setup and AppConfig, and hold after the app starts again; logout only warns.
    @Test
    public void settingsSaveAndReload() {
        SetupActivity setup = openSetup();
        // On a fresh database the screen shows mode 0, speed progress 110, auto-login off, and
        // empty user and password, which leaves two trailing spaces.
        assertEquals("0 110 false  ", setup.modeSpinner.getSelectedItemPosition() + " " + setup.speedSeekBar.getProgress() + " "
                + setup.autoLoginToggle.isChecked() + " " + setup.userEdit.getText() + " " + setup.passwordEdit.getText());
        setup.modeSpinner.setSelection(1);
        setup.speedSeekBar.setProgress(150);
        setup.autoLoginToggle.setChecked(true);
        setup.userEdit.setText("u1");
        setup.passwordEdit.setText("p1");
        setup.saveButton.performClick();
        // Saving only shows a dialog. The screen stays open until the dialog's negative button is
        // pressed.
        assertEquals("所有设置保存成功！!", TestSupport.dialogMessage());
        assertFalse(setup.isFinishing());
        TestSupport.answerDialog(BUTTON_NEGATIVE);
        assertTrue(setup.isFinishing());
        // Reads row setupID=1 straight from the database file. Progress 150 is stored as nspeed
        // 60, and the checked toggle is stored as 1.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.databaseDir + AppConfig.databaseFileName, null, 0);
        Cursor c = db.rawQuery("select mzk,nspeed,isAutoLogin,dusr,dpwd from tb_setup where setupID=1", null);
        c.moveToFirst();
        assertEquals("1 60 1 u1 p1", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3) + " " + c.getString(4));
        db.close();
        // The same values reach AppConfig right away. Choosing mode 1 also changes charSetColumn
        // from "uc" to "us".
        assertEquals("1 us 60 true u1 p1", config());
        reset();
        // After reset cleared every field, opening the app again brings back "1 us 60 true u1 p1",
        // and the stored 60 shows again as progress 150.
        setup = openSetup();
        assertEquals("1 us 60 true u1 p1", config());
        assertEquals("1 150 true u1 p1", setup.modeSpinner.getSelectedItemPosition() + " " + setup.speedSeekBar.getProgress() + " "
                + setup.autoLoginToggle.isChecked() + " " + setup.userEdit.getText() + " " + setup.passwordEdit.getText());
        // Logout only shows a warning dialog and leaves the settings screen open.
        setup.logoutButton.performClick();
        assertTrue(TestSupport.dialogMessage().contains("用户注销"));
        assertFalse(setup.isFinishing());
    }
}
