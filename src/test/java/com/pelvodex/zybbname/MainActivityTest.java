/*
 * Tests of MainActivity. They cover the first start with database creation and the privacy consent
 * dialog, the five bottom tabs switching between the fragments in pages, the menu popup opening
 * each of eight screens, and closing through either the back-key dialog or the
 * AppConfig.exitRequested flag that the member page sets. reset clears the static login and exit
 * fields so each test starts logged out with no pending exit.
 */
package com.pelvodex.zybbname;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import app.config.AppConfig;
import app.config.FormFragment;
import app.config.InfoFragment;
import app.config.PoemFormFragment;
import app.config.PoetryBrowseFragment;
import app.config.QueryFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void reset() {
        AppConfig.loggedIn = false;
        AppConfig.sessionToken = "";
        AppConfig.exitRequested = false;
    }

    // First start: database, first page, privacy dialog (查看, agree kept on the next start, decline closes).
    @Test
    public void firstStartAndPrivacyDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // The test begins before any activity has run, so db.db must not exist yet.
        assertFalse(app.getDatabasePath("db.db").exists());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(app.getDatabasePath("db.db").exists());
        assertTrue(main.pages[0] instanceof FormFragment && main.pages[0].isVisible());
        // The neutral button opens PrivacyActivity and leaves the consent dialog showing.
        main.privacyDialog.getButton(BUTTON_NEUTRAL).performClick();
        TestSupport.next(main, PrivacyActivity.class);
        assertTrue(main.privacyDialog.isShowing());
        // Agreeing stores agree=true in the "privacy" preferences, and the activity keeps running.
        TestSupport.answerDialog(BUTTON_POSITIVE);
        assertFalse(main.privacyDialog.isShowing() || main.isFinishing());
        assertTrue(app.getSharedPreferences("privacy", 0).getBoolean("agree", false));
        // Once agreement is stored, a new start creates no dialog at all, so the field stays null.
        assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().privacyDialog);
        // Clearing the preferences brings the dialog back, and declining it finishes the activity.
        app.getSharedPreferences("privacy", 0).edit().clear().commit();
        MainActivity declined = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.answerDialog(BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
    }

    // Each tab shows its page alone, again after the other pages were shown.
    @Test
    public void bottomBarShowsEachPage() {
        MainActivity main = TestSupport.startApp();
        int[] tabs = {R.id.main_tab_form, R.id.main_tab_poetry, R.id.main_tab_poem, R.id.main_tab_query, R.id.main_tab_info};
        Class<?>[] types = {FormFragment.class, PoetryBrowseFragment.class, PoemFormFragment.class, QueryFragment.class, InfoFragment.class};
        // n counts down from 9 to 0, so i = n % 5 visits tabs 4, 3, 2, 1, 0 twice. For example n=9
        // gives 4 and n=4 gives 4 again. On the second pass each tab is clicked after every other
        // page has been shown.
        for (int n = 2 * tabs.length - 1; n >= 0; n--) {
            int i = n % tabs.length;
            main.findViewById(tabs[i]).performClick();
            for (int j = 0; j < tabs.length; j++) {
                // The "i/j" message names the clicked tab and the page whose visibility was wrong.
                assertEquals(i + "/" + j, i == j, main.pages[j].isVisible());
            }
            assertEquals(types[i], main.pages[i].getClass());
        }
    }

    @Test
    public void menuOpensEachScreen() {
        MainActivity main = TestSupport.startApp();
        int[] ids = {R.id.menu_ping, R.id.menu_login, R.id.menu_about, R.id.menu_help, R.id.menu_xiao, R.id.menu_reg, R.id.menu_shou, R.id.menu_setup};
        Class<?>[] types = {PingActivity.class, LoginActivity.class, AboutActivity.class, HelpActivity.class, XiaoActivity.class,
                RegActivity.class, ShouActivity.class, SetupActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // The first item opens the menu with the MENU key and the rest use the menu tab, so
            // both ways of opening it are covered.
            if (i == 0) {
                main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            } else {
                main.findViewById(R.id.main_tab_menu).performClick();
            }
            assertTrue(main.menuPopup.isShowing());
            main.menuPopup.getContentView().findViewById(ids[i]).performClick();
            // Picking an item must hide the popup as well as start the screen.
            assertFalse(main.menuPopup.isShowing());
            assertEquals(types[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // Back → 退出 closes; the member page's 退出应用 closes MainActivity on resume, and the next start opens.
    @Test
    public void backAndExitFlagClose() {
        MainActivity main = TestSupport.startApp();
        // Back shows a confirmation dialog, and only its positive button finishes the activity.
        main.onBackPressed();
        TestSupport.answerDialog(BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // The controller keeps this activity so the test can pause and resume it around the member
        // page. The login fields are then set so the menu's login item opens LoginedActivity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppConfig.loggedIn = true;
        AppConfig.sessionToken = "u1";
        AppConfig.startTime = new Date(System.currentTimeMillis() + 86400000L);
        controller.get().findViewById(R.id.main_tab_menu).performClick();
        controller.get().menuPopup.getContentView().findViewById(R.id.menu_login).performClick();
        controller.pause();
        LoginedActivity logined = TestSupport.next(controller.get(), LoginedActivity.class);
        // The member page's exit button finishes that page and sets exitRequested.
        logined.findViewById(R.id.btn_loginedExit).performClick();
        assertTrue(logined.isFinishing() && AppConfig.exitRequested);
        // On resume MainActivity sees the flag, finishes itself, and clears the flag.
        controller.resume();
        assertTrue(controller.get().isFinishing());
        assertFalse(AppConfig.exitRequested);
        // Because the flag was cleared, the next start stays open.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }
}
