/*
 * Tests the name-generation screen QimingActivity, which is reached by filling the first page's
 * form and submitting it. open sets surname, calendar radio, name length, birth date and time, and
 * the fixed character and its position, then takes the activity that was started. button presses a
 * control and returns the start button's label, so each press reports the state it led to. run
 * presses start, polls the main looper until a grid lists enough names, presses reset and joins
 * the worker, so results are read only after generation has stopped. Names are checked against
 * tb_char flags, the decoded tb_myn table and NameScore.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.FormFragment;
import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QimingActivityTest {
    private MainActivity main;
    private FormFragment f;
    private QimingActivity q;

    @Before
    public void setUp() {
        AppConfig.userName = "";
        AppConfig.loggedIn = false;
        main = TestSupport.startApp();
        f = (FormFragment) main.pages[0];
        // A small nameDelay keeps the worker producing names fast enough for the bounded polling
        // in await.
        AppConfig.nameDelay = 20;
    }

    @After
    public void tearDown() {
        // q is set only by open, so a test that never opened the screen skips finish.
        if (q != null) {
            q.finish();
        }
        AppConfig.userName = "";
        AppConfig.fixedText = "";
        AppConfig.loggedIn = false;
        // The chained assignment sets both elementMode and firstCharElement to 0.
        AppConfig.elementMode = AppConfig.firstCharElement = 0;
    }

    /**
     * A sex value of 0 clicks R.id.solar and any other value clicks R.id.lunar. length and at are
     * spinner positions. The birth data is fixed at 1990, 5, 3, with hour position 14 and minute
     * position 30.
     */
    private void open(int sex, int length, String fixed, int at) {
        f.nameInput.setText("李");
        main.findViewById(sex == 0 ? R.id.solar : R.id.lunar).performClick();
        f.nameLengthSpinner.setSelection(length);
        f.calendarView.setDate(1990, 5, 3);
        f.hourSpinner.setSelection(14);
        f.minuteSpinner.setSelection(30);
        f.fixedInput.setText(fixed);
        f.fixedPositionSpinner.setSelection(at);
        f.submitButton.performClick();
        q = TestSupport.next(main, QimingActivity.class);
    }

    private String button(int id) {
        q.findViewById(id).performClick();
        return ((TextView) q.findViewById(R.id.run_btn_start)).getText().toString();
    }

    /**
     * Reads each grid item as a map and pairs its "sn" with the "qm_gd_item_points" text minus its
     * first three characters, which score later parses as an integer. It gives an empty list while
     * the grid has no adapter.
     */
    private List<String[]> listed(int grid) {
        GridView g = q.findViewById(grid);
        List<String[]> r = new ArrayList<>();
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
            Map<?, ?> m = (Map<?, ?>) g.getAdapter().getItem(i);
            r.add(new String[] {(String) m.get("sn"), ((String) m.get("qm_gd_item_points")).substring(3)});
        }
        return r;
    }

    /**
     * Runs up to 5000 rounds of a 2 ms sleep plus one main-looper task, so results the worker
     * posts reach the grid. It stops early once n names are listed. It never fails on its own, so
     * a timeout shows up in the caller's asserts.
     */
    private void await(int grid, int n) throws InterruptedException {
        for (int i = 0; i < 5000 && listed(grid).size() < n; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * start_proxy begins a run. Joining the thread after reset makes sure no name arrives after
     * the final listing.
     */
    private List<String[]> run(int grid, int n) throws InterruptedException {
        button(R.id.run_btn_start_proxy);
        await(grid, n);
        button(R.id.run_btn_reset);
        q.thread.join();
        return listed(grid);
    }

    /**
     * Reads one tb_char column for the character and is true only when the value is 1. col is
     * pasted into the SQL, so callers pass column names only. longForQuery throws when the
     * character has no row.
     */
    private boolean flag(String col, String c) {
        return DatabaseUtils.longForQuery(q.dbHelper.database, "select " + col + " from tb_char where myChar=?", new String[] {c}) == 1;
    }

    private int score(String[] n) {
        return Integer.parseInt(n[1]);
    }

    /**
     * Builds the expected names from tb_myn rows whose sex column is 1, decoding myname with the
     * keyTable entry picked by mid mod 200 (mid 205 uses entry 5), each name prefixed with fixed.
     */
    private Set<String> myn(String sex, String fixed) {
        Set<String> r = new HashSet<>();
        Cursor c = q.dbHelper.database.rawQuery("select mid,myname from tb_myn where " + sex + "=1", null);
        while (c.moveToNext()) {
            r.add(fixed + AppConfig.decodeText(c.getString(1), AppConfig.keyTable[c.getInt(0) % 200]));
        }
        c.close();
        return r;
    }

    @Test
    public void startsPausesResumesResetsAndOpensName() throws Exception {
        open(0, 1, "", 0);
        assertEquals("暂停", button(R.id.run_btn_start_proxy));
        await(R.id.gv_item_result, 8);
        // Pressing start during a run pauses it and the label becomes 继续. Waiting 20 ms and
        // draining the looper must not add names while paused.
        assertEquals("继续", button(R.id.run_btn_start));
        q.thread.join();
        List<String[]> names = listed(R.id.gv_item_result);
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
        assertEquals(names.size(), listed(R.id.gv_item_result).size());
        assertEquals("暂停", button(R.id.run_btn_start));
        Thread old = q.thread;
        // A pause and a resume after the first resume must leave the earlier worker finished, so a
        // resume never runs beside an old thread.
        button(R.id.run_btn_start);
        button(R.id.run_btn_start);
        assertTrue(!old.isAlive());
        await(R.id.gv_item_result, names.size() + 1);
        assertEquals("开始", button(R.id.run_btn_reset));
        q.thread.join();
        assertTrue(listed(R.id.gv_item_result).size() > names.size());
        Set<String> myn = myn("isM", "");
        // Every name listed before the pause must come from the male name table, and its shown
        // score must equal NameScore's adjusted score, at most 84.
        for (String[] n : names) {
            int s = new NameScore("李", n[0], 0, true, q.dbHelper).getAdjustedScore();
            assertTrue(n[0] + n[1], myn.contains(n[0]) && s == score(n) && s <= 84);
        }
        ((GridView) q.findViewById(R.id.gv_item_result)).performItemClick(null, 0, 0);
        Intent show = shadowOf(q).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName() + names.get(0)[0], show.getComponent().getClassName() + show.getStringExtra("sn"));
        assertEquals("8 8", q.findViewById(R.id.start_layout).getVisibility() + " " + q.findViewById(R.id.gv_item_filtered).getVisibility());
        button(R.id.run_btn_start);
        assertEquals(0, listed(R.id.gv_item_result).size());
    }

    @Test
    public void takesCharactersBySexFixedCharacterAndNameTable() throws Exception {
        open(0, 0, "", 0);
        String uc = "";
        for (String[] n : run(R.id.gv_item_result, 8)) {
            assertTrue(n[0], flag("um", n[0]));
            uc += flag("uc", n[0]) ? 1 : 0;
        }
        assertTrue(uc, uc.matches("1*0*"));
        // Fixed position 1 puts 明 last and the other character must have the uf flag. Position 0
        // puts it first. Length position 2 takes names from the female tb_myn rows behind 明.
        open(1, 1, "明", 1);
        for (String[] n : run(R.id.gv_item_result, 6)) {
            assertTrue(n[0], n[0].endsWith("明") && flag("uf", n[0].substring(0, 1)));
        }
        open(1, 1, "明", 0);
        for (String[] n : run(R.id.gv_item_result, 6)) {
            assertTrue(n[0], n[0].startsWith("明") && flag("uf", n[0].substring(1)));
        }
        open(1, 2, "明", 0);
        Set<String> myn = myn("isF", "明");
        for (String[] n : run(R.id.gv_item_result, 6)) {
            assertTrue(n[0], myn.contains(n[0]));
        }
    }

    @Test
    public void memberFiltersByThresholdAndElementsUntilMembershipEnds() throws Exception {
        // A start time one day ahead keeps the member logged in. The default threshold reads 90
        // and tv_gologin is GONE (8).
        AppConfig.loggedIn = true;
        AppConfig.timeoutSeconds = 60;
        AppConfig.startTime = new Date(System.currentTimeMillis() + 86400000L);
        f.chosenElementRadio.performClick();
        f.firstElementSpinner.setSelection(2);
        open(0, 1, "", 0);
        EditText min = q.findViewById(R.id.run_edit_score);
        assertEquals("90 8", min.getText() + " " + q.findViewById(R.id.tv_gologin).getVisibility());
        min.setText("60");
        // With the threshold lowered to 60 and element spinner position 2 chosen, each filtered
        // name must score at least 60 and its third character must have element index 2.
        for (String[] n : run(R.id.gv_item_filtered, 4)) {
            NameScore b = new NameScore("李", n[0], 0, true, q.dbHelper);
            assertTrue(n[0] + n[1], score(n) >= 60 && b.thirdChar.elementIndex == 2);
        }
        // Ticking the filter box switches the check to names that contain any of 金, 木 or 水.
        q.findViewById(R.id.run_cbox_filter).performClick();
        for (String[] n : run(R.id.gv_item_filtered, 4)) {
            assertTrue(n[0] + n[1], score(n) >= 60 && new NameScore("李", n[0], 0, true, q.dbHelper).containsAnyElement("金木水"));
        }
        // A start time already past makes the next open log the member out, show the toast and
        // show tv_gologin (0).
        AppConfig.startTime = new Date(System.currentTimeMillis() - 1000);
        open(0, 1, "", 0);
        assertEquals("当前时间已超过会员有效期，已自动退出登录！ false 0", ShadowToast.getTextOfLatestToast() + " " + AppConfig.loggedIn + " "
                + q.findViewById(R.id.tv_gologin).getVisibility());
    }

    @Test
    @Config(shadows = TestSupport.RecordingWebView.class)
    public void loggedInMemberIsListedTheScoreItsDetailShows() throws Exception {
        // Uses a live member server and a real login. The first filtered name must reach the
        // default 90, and its detail page must show the same full name and points.
        MemberServer server = TestSupport.startServer();
        try {
            server.addMember("会员", "pw", new Date(System.currentTimeMillis() + 86400000L));
            TestSupport.login(main, "会员", "pw", false);
            open(0, 1, "", 0);
            String[] name = run(R.id.gv_item_filtered, 1).get(0);
            assertTrue(name[0] + name[1], score(name) >= 90);
            ((GridView) q.findViewById(R.id.gv_item_filtered)).performItemClick(null, 0, 0);
            ShowActivityTest.assertPage(TestSupport.next(q, ShowActivity.class), "'TopName','李" + name[0] + "'", "'TopPoints','" + name[1] + "分'");
        } finally {
            TestSupport.stopServer(server);
        }
    }

    /**
     * Measures and lays out the whole window at 480×800 so the grid creates its child views. The
     * child count is then the number of rows actually drawn.
     */
    private int rowsDrawn(int grid) {
        View v = q.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        return ((GridView) q.findViewById(grid)).getChildCount();
    }

    @Test
    public void restartLeavesNoOldRowToTap() throws Exception {
        AppConfig.loggedIn = true;
        AppConfig.startTime = new Date(System.currentTimeMillis() + 86400000L);
        open(0, 1, "", 0);
        EditText min = q.findViewById(R.id.run_edit_score);
        min.setText("70");
        run(R.id.gv_item_filtered, 3);
        assertTrue(rowsDrawn(R.id.gv_item_filtered) > 0);
        // Raising the threshold to 95 and pressing start must clear both grids at once, leaving no
        // drawn row from the earlier run. reset and join then stop the worker before the test
        // ends.
        min.setText("95");
        button(R.id.run_btn_start);
        assertEquals("0 0", rowsDrawn(R.id.gv_item_result) + " " + rowsDrawn(R.id.gv_item_filtered));
        button(R.id.run_btn_reset);
        q.thread.join();
    }
}
