/*
 * Tests of the poem-based naming flow. The poem form and ScqmS2Activity check and store the input.
 * ScqmS3Activity generates names on a worker thread, either from one chosen poem or from random
 * poems, and can be started, paused, resumed and stopped. Members get a score threshold and a
 * filtered grid, and ScqmS4Activity shows the poem of a chosen name. generator walks from the
 * poetry browse page through S2 to S3, and runUntil drives the main looper while the worker posts
 * results. setUp lowers nameDelay to 10 and tearDown restores 100 along with the other shared
 * fields.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import app.config.AppConfig;
import app.config.PoemFormFragment;
import app.config.PoetryBrowseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class PoemNamingTest {
    MainActivity main;
    ScqmS2Activity s2;
    ScqmS3Activity s3;

    @Before
    public void setUp() {
        AppConfig.loggedIn = false;
        AppConfig.userName = "";
        main = TestSupport.startApp();
        AppConfig.nameDelay = 10;
    }

    @After
    public void tearDown() {
        // Finishes the generation screen if a test opened one, before the shared fields are reset.
        if (s3 != null) s3.finish();
        AppConfig.loggedIn = false;
        AppConfig.nameDelay = 100;
        AppConfig.userName = "";
        AppConfig.gender = AppConfig.birthYear = AppConfig.birthMonth = AppConfig.birthDay = AppConfig.hourIndex = AppConfig.minuteIndex = -1;
    }

    /**
     * Validation shared by both forms: a blank surname, a non-Chinese surname, and 30 February
     * 2023 must each be refused without storing the surname. A valid date of 3 May 1990 then
     * stores the surname and the date.
     */
    static void checks(EditText name, MyCalendarView date, View submit, String surname) {
        name.setText(" ");
        submit.performClick();
        assertEquals("请填写好姓氏，再点下一步!", TestSupport.dialogMessage());
        name.setText("Li");
        submit.performClick();
        assertEquals("姓氏必须为中文，请重新填写!", TestSupport.dialogMessage());
        name.setText(surname);
        date.setDate(2023, 2, 30);
        submit.performClick();
        assertEquals("当前日期不合法，请重新填写!", TestSupport.dialogMessage());
        assertFalse(surname.equals(AppConfig.userName));
        date.setDate(1990, 5, 3);
        submit.performClick();
        assertEquals(surname, AppConfig.userName);
        assertEquals("1990-5-3", AppConfig.birthYear + "-" + AppConfig.birthMonth + "-" + AppConfig.birthDay);
    }

    /**
     * If chosen is true, it taps dynasty 2, author 0 and poem 0. Otherwise it ticks poetryCheck so
     * random poems are used. The category position length - 1 sets the name length, for example
     * length 3 gives position 2 and names such as "床前明".
     */
    void generator(boolean chosen, int length) {
        main.findViewById(R.id.main_tab_poetry).performClick();
        PoetryBrowseFragment b = (PoetryBrowseFragment) main.pages[1];
        if (chosen) {
            PoetryBrowseTest.tap(b.dynastyList, 2);
            PoetryBrowseTest.tap(b.authorList, 0);
            PoetryBrowseTest.tap(b.poemList, 0);
        } else {
            b.poetryCheck.performClick();
        }
        main.findViewById(R.id.poetry_next).performClick();
        s2 = TestSupport.next(main, ScqmS2Activity.class);
        s2.nameInput.setText("李");
        s2.categorySpinner.setSelection(length - 1);
        s2.nextButton.performClick();
        s3 = TestSupport.next(s2, ScqmS3Activity.class);
    }

    /**
     * Runs up to 20000 rounds. Each round either runs one queued main-looper task or, when the
     * looper is idle, sleeps 1 ms so the worker can post more. The final assert fails if the
     * condition never became true.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 20000 && !done.getAsBoolean(); i++) {
            if (looper.isIdle()) Thread.sleep(1);
            else looper.runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Drops the first three characters of the points text and parses the rest as an int. It throws
     * if that rest is not a number.
     */
    static int score(HashMap<String, Object> item) {
        return Integer.parseInt(item.get("qm_gd_item_points").toString().substring(3));
    }

    /**
     * Builds the item view and clicks it the way the grid would, then returns that item's "sn"
     * value.
     */
    static String tap(GridView grid, int pos) {
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        return ((HashMap<?, ?>) grid.getAdapter().getItem(pos)).get("sn").toString();
    }

    // both forms check, store and go on (no poem chosen)
    @Test
    public void poemFormsCheckStoreAndGoOn() {
        main.findViewById(R.id.main_tab_poem).performClick();
        PoemFormFragment form = (PoemFormFragment) main.pages[2];
        form.formSpinner.setSelection(0);
        checks(form.nameInput, form.calendarView, form.submitButton, "李");
        // Position 0 of the form spinner is stored as formSelection 0.
        assertEquals(0, AppConfig.formSelection);
        s2 = TestSupport.next(main, ScqmS2Activity.class);
        // S2 opens with the surname from the form already filled in.
        assertEquals("李", s2.nameInput.getText().toString());
        // On S2 the category spinner decides formSelection, so position 2 stores 2.
        s2.categorySpinner.setSelection(2);
        checks(s2.nameInput, s2.birthdayCalendar, s2.nextButton, "张");
        assertEquals(2, AppConfig.formSelection);
        Intent intent = shadowOf(s2).getNextStartedActivity();
        assertEquals(ScqmS3Activity.class.getName(), intent.getComponent().getClassName());
        // With no poem chosen, the S3 intent carries ischeck false and no poeid.
        assertFalse(intent.getBooleanExtra("ischeck", true));
        assertNull(intent.getStringExtra("poeid"));
    }

    // non-member, chosen poem: pause, resume, tap while running, stop at its end
    @Test
    public void chosenPoemWalkedToItsEnd() throws Exception {
        generator(true, 2);
        // A non-member starts with a threshold of "0".
        assertEquals("0", s3.scoreInput.getText().toString());
        s3.startPauseButton.performClick();
        runUntil(() -> s3.resultGrid.getAdapter() != null);
        // The second click pauses and relabels the button 继续. Once the worker has ended, the
        // result count stays the same, so pausing stops the thread instead of only hiding output.
        s3.startPauseButton.performClick();
        assertEquals("继续", s3.startPauseButton.getText().toString());
        int n = s3.results.size();
        s3.worker.join();
        ShadowLooper.idleMainLooper();
        assertEquals(n, s3.results.size());
        // Resume, pause and resume again. The first worker has ended, and a new one is running.
        s3.startPauseButton.performClick();
        Thread old = s3.worker;
        s3.startPauseButton.performClick();
        s3.startPauseButton.performClick();
        assertFalse(old.isAlive());
        // Tapping a result while generation runs is refused with a toast.
        tap(s3.resultGrid, 0);
        assertEquals("请暂停或者停止后，再点击查看!", ShadowToast.getTextOfLatestToast());
        // state 0 means generation finished. It ends with a dialog, the button reads 开始 again, and
        // a non-member gets no filtered grid.
        runUntil(() -> s3.state == 0);
        assertEquals("当前选中诗词包含的全部姓名已生成完毕！", TestSupport.dialogMessage());
        assertEquals("开始", s3.startPauseButton.getText().toString());
        assertEquals(View.GONE, s3.filteredGrid.getVisibility());
        // The chosen poem ends with "故乡", and "床前" appears only once. Every non-member result
        // scores at most 84 and excludes "明上", which the member test does find.
        assertEquals("故乡", s3.results.get(s3.results.size() - 1).get("sn"));
        assertEquals(1, s3.results.stream().filter(item -> item.get("sn").equals("床前")).count());
        for (HashMap<String, Object> item : s3.results) {
            assertTrue(item.toString(), score(item) <= 84 && !"明上".equals(item.get("sn")));
        }
    }

    // non-member, random poems: each name keeps its poem; stop keeps the list
    @Test
    public void randomPoemsNamesKeepTheirPoem() throws Exception {
        generator(false, 1);
        s3.startPauseButton.performClick();
        Set<Object> poems = new HashSet<>();
        // Keeps collecting poem ids until names have come from at least four different poems.
        runUntil(() -> {
            for (HashMap<String, Object> item : s3.results) poems.add(item.get("poeid"));
            return poems.size() >= 4;
        });
        // Stop resets the button label and leaves the result grid visible.
        s3.stopButton.performClick();
        assertEquals("开始", s3.startPauseButton.getText().toString());
        assertEquals(View.VISIBLE, s3.resultGrid.getVisibility());
        for (HashMap<String, Object> item : s3.results) {
            // Each one-character name must appear in the text of the poem its poeid names, read
            // straight from tb_scPoetry.
            String poem = s3.db.queryFirstString("select d_poetry from tb_scPoetry where poetryID=" + item.get("poeid"));
            String sn = (String) item.get("sn");
            assertTrue(item.toString(), sn.length() == 1 && poem.contains(sn) && score(item) <= 84);
        }
    }

    // membership expires; a member sets the threshold and gets the filtered grid
    @Test
    public void memberGetsThresholdAndFilteredGrid() throws Exception {
        // With a 60-second timeout and a start time one second in the past, the membership counts
        // as expired. Walking the flow logs the member out and shows a toast.
        AppConfig.loggedIn = true;
        AppConfig.timeoutSeconds = 60;
        AppConfig.startTime = new Date(System.currentTimeMillis() - 1000);
        generator(true, 2);
        assertFalse(AppConfig.loggedIn);
        assertEquals("当前时间已超过会员有效期，已自动退出登录！", ShadowToast.getTextOfLatestToast());
        // A start time one day ahead makes the member valid again, and S2's next button opens a
        // fresh S3.
        AppConfig.loggedIn = true;
        AppConfig.startTime = new Date(System.currentTimeMillis() + 86400000L);
        s2.nextButton.performClick();
        s3 = TestSupport.next(s2, ScqmS3Activity.class);
        // A member starts with a threshold of "90" and no login hint.
        assertEquals("90", s3.scoreInput.getText().toString());
        assertEquals(View.GONE, s3.loginHintView.getVisibility());
        // With threshold 66, the filtered grid holds exactly the names scoring 66 or more. That
        // set includes "明上" but not "床前", and the adapter count matches filteredResults.
        s3.scoreInput.setText("66");
        s3.startPauseButton.performClick();
        runUntil(() -> s3.state == 0);
        assertEquals(View.VISIBLE, s3.filteredGrid.getVisibility());
        Set<Object> above = new HashSet<>(), filtered = new HashSet<>();
        for (HashMap<String, Object> item : s3.results) if (score(item) >= 66) above.add(item.get("sn"));
        for (HashMap<String, Object> item : s3.filteredResults) filtered.add(item.get("sn"));
        assertTrue(filtered.contains("明上") && !filtered.contains("床前"));
        assertEquals(above, filtered);
        assertEquals(s3.filteredResults.size(), s3.filteredGrid.getAdapter().getCount());
    }

    // a 3-character name's poem, marked; detail opens ShowActivity
    @Test
    public void nameShowsItsPoem() throws Exception {
        generator(true, 3);
        s3.startPauseButton.performClick();
        runUntil(() -> s3.resultGrid.getAdapter() != null);
        // Generation is stopped before the tap, because S3 refuses taps while it runs.
        s3.stopButton.performClick();
        assertEquals("床前明", tap(s3.resultGrid, 0));
        ScqmS4Activity s4 = TestSupport.next(s3, ScqmS4Activity.class);
        // The recorded JavaScript is read after TestSupport.pageLoaded, once S4 has filled the
        // page.
        TestSupport.pageLoaded(s4.webView);
        String html = TestSupport.RecordingWebView.all(s4.webView);
        // Each character of the name is wrapped in a span wherever it appears in the poem,
        // including the later "明" in 举头望明月.
        assertTrue(html, html.contains("setHtml('tdNr','<h1>静夜思</h1><p>作者：李白(唐)</p><span>床</span><span>前</span><span>明</span>月光，"));
        assertTrue(html, html.contains("举头望<span>明</span>月") && html.contains("setHtml('tdJj','李白（701年")
                && html.contains("setHtml('tdXj','李白客居他乡时所作"));
        // The detail button opens ShowActivity with the same name in the "sn" extra.
        s4.detailButton.performClick();
        Intent intent = shadowOf(s4).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("床前明", intent.getStringExtra("sn"));
    }
}
