/*
 * Tests the name detail page ShowActivity, reached from the ping form and from the favourites
 * list, with the WebView recorded. The static helpers pickDate, rows and assertPage are shared
 * with other tests. The first test fills the ping form, checks that the AppConfig fields it sets
 * drive every field of the detail page, and saves a favourite. The second inserts favourites
 * directly, opens one, deletes one and clears them all. reset restores the AppConfig fields before
 * and after each test.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;

import app.config.AppConfig;
import app.config.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class ShowActivityTest {
    @Before
    @After
    public void reset() {
        AppConfig.userName = "";
        // The chained assignment sets gender, birthYear, hourIndex and minuteIndex to -1.
        AppConfig.gender = AppConfig.birthYear = AppConfig.hourIndex = AppConfig.minuteIndex = -1;
        AppConfig.retryCount = 0;
    }

    // Picks a date on the form's calendar as a user would: year, month, day spinners, then confirm.
    static void pickDate(MyCalendarView cv, int y, int m, int d) {
        cv.showWithAnimation();
        // Year positions count from 1901, so 1990 is position 89. Month and day positions are
        // zero-based. The main looper is drained after each selection so posted work runs before
        // the next spinner is set.
        cv.yearSpinner.setSelection(y - 1901);
        ShadowLooper.idleMainLooper();
        cv.monthSpinner.setSelection(m - 1);
        ShadowLooper.idleMainLooper();
        cv.daySpinner.setSelection(d - 1);
        ShadowLooper.idleMainLooper();
        cv.confirmButton.performClick();
    }

    // The rows the query gives, columns joined by "," and each row ended by ";".
    static String rows(DatabaseHelper db, String sql) {
        // Two rows of two columns give "a,b;c,d;", and no rows give an empty string.
        Cursor c = db.query(sql);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext())
            for (int i = 0; i < c.getColumnCount(); i++)
                s.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? "," : ";");
        c.close();
        return s.toString();
    }

    // Does the browser's part and checks that the page received each part (a "(?s)" part is a pattern).
    static void assertPage(ShowActivity show, String... parts) {
        TestSupport.pageLoaded(show.webView);
        String page = TestSupport.RecordingWebView.all(show.webView);
        for (String p : parts)
            assertTrue(p, p.startsWith("(?s)") ? page.matches(p) : page.contains(p));
    }

    @Test
    public void pingOpensDetailFromAppConfigThatFillsEveryFieldAndSavesFavourite() {
        MainActivity main = TestSupport.startApp();
        main.menuPopup.pingButton.performClick();
        PingActivity ping = TestSupport.next(main, PingActivity.class);
        ping.familyNameInput.setText("李");
        ping.givenNameInput.setText("明远");
        ping.findViewById(R.id.rb_female).performClick();
        pickDate(ping.calendarView, 1990, 5, 3);
        ping.hourSpinner.setSelection(14);
        ping.minuteSpinner.setSelection(30);
        ping.submitButton.performClick();
        // peek leaves the intent in place for TestSupport.next below. The intent carries only sn,
        // and the rest travels in the AppConfig fields, with rb_female giving gender 1.
        Intent intent = shadowOf(ping).peekNextStartedActivity();
        assertEquals("明远", intent.getStringExtra("sn"));
        assertEquals(1, intent.getExtras().size());
        assertEquals("李,1,1990,5,3,14,30", AppConfig.userName + "," + AppConfig.gender + "," + AppConfig.birthYear + ","
                + AppConfig.birthMonth + "," + AppConfig.birthDay + "," + AppConfig.hourIndex + "," + AppConfig.minuteIndex);
        ShowActivity show = TestSupport.next(ping, ShowActivity.class);
        assertPage(show, "'TopName','李明远'", "'TopPoints','100分'", "'Fy','李(li) 明远(ming yuan)'", "'Xb','女'",
                "'Gl','1990年5月3日 14时30分'", "'Cl','一九九〇年四月初九", "'Sx','马'", "'Xz','金牛'",
                "'Bz','庚午 庚辰 戊辰 己未'", "'Wh','金火 金土 土土 土土'", "'BzFx','同类6个，异类2个，日主偏强，五行缺木水",
                "'Tg','第8数理：八卦之数<i>(吉)</i><hr/>意志刚健", "'Rg','第15数理：福寿之数", "'Dg','第25数理：荣俊之数",
                "'Wg','第18数理：铁镜重磨", "'Zg','第32数理：宝马金鞍", "'asrg_x','福寿圆满",
                "'Sc','天才8(金) -> 人才5(土) -> 地才5(土)'", "'Tdc','金土土：三才配置吉祥", "'Tdc_xg','性格稳重踏实",
                "'Whsx','李(火) 明(水) 远(土) '", "'zpnr','" + show.scoreComments[6],
                "(?s).*'Mzsy','<h1>唐诗宋词</h1><p>[^<]*<i>明</i>[^<]*<br/>——出自&nbsp;\\S+&nbsp;《[^》]+》</p><p>[^<]*<i>远</i>"
                        + ".*<h1>成语引用</h1><p>[^/]*<i>明</i>.*</p><p>[^/]*<i>远</i>.*<h1>用字解释</h1><p><b>李</b>：姓氏.*");
        // Saving stores the favourite in tb_s with sex 1 and 100 points.
        show.favButton.performClick();
        assertEquals("收藏成功，可以在收藏夹中查看!", TestSupport.dialogMessage());
        assertEquals("李,明远,1990,5,3,14,30,1,100;", rows(show.dbHelper, "select fn,sn,yy,mm,dd,hh,mi,sex,points from tb_s"));
    }

    @Test
    public void favouritesOpenDetailFromRowDeleteOneAndClearAll() {
        MainActivity main = TestSupport.startApp();
        // A second helper writes two favourites straight into tb_s. The 王 row comes first in the
        // grid and opens a male page.
        DatabaseHelper db = new DatabaseHelper();
        db.open();
        db.database.execSQL("insert into tb_s(fn,sn,yy,mm,dd,hh,mi,sex,points) values"
                + "('王','思远',2001,11,20,8,5,0,90),('李','明远',1990,5,3,14,30,1,100)");
        main.menuPopup.shouButton.performClick();
        ShouActivity shou = TestSupport.next(main, ShouActivity.class);
        GridView grid = shou.shouGridView;
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertPage(TestSupport.next(shou, ShowActivity.class), "'TopName','王思远'", "'Gl','2001年11月20日 8时5分'", "'Xb','男'");
        // After the delete button, tapping a row removes it instead of opening it, leaving only
        // 明远.
        shou.deleteButton.performClick();
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(shou).getNextStartedActivity());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("明远;", rows(db, "select sn from tb_s"));
        shou.clearButton.performClick();
        // Clearing needs the confirm answer. It empties tb_s and leaves the grid with no adapter.
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", rows(db, "select sn from tb_s"));
        assertNull(grid.getAdapter());
        db.close();
    }
}
