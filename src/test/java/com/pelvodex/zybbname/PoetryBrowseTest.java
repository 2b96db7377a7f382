/*
 * Drives the poetry tab of the main activity under Robolectric, with the WebView shadowed by a
 * recorder so the detail page's script calls can be read back. setUp resets the static login flag,
 * starts the app, clicks the poetry tab and takes the browse fragment from index 1 of the
 * activity's pages. The tests tap list rows through the tap helper and press the back and next
 * buttons. The first test walks down through dynasty, poet and poem and then back up, checking
 * which list is visible at each step. The second checks the next button's dialog and the intent it
 * starts.
 */
package com.pelvodex.zybbname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.PoetryBrowseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class PoetryBrowseTest {
    MainActivity main;
    PoetryBrowseFragment browser;

    @Before
    public void setUp() {
        // The login flag is static and outlives each test, so it is cleared before the app starts.
        AppConfig.loggedIn = false;
        main = TestSupport.startApp();
        main.findViewById(R.id.main_tab_poetry).performClick();
        // The cast assumes that pages[1] holds the poetry browser once the tab click has run.
        browser = (PoetryBrowseFragment) main.pages[1];
    }

    /**
     * Builds the row view from the adapter rather than looking for a drawn child, then fires the
     * item click with that row and the adapter's id. It returns the row's text so callers can
     * check what was tapped, which requires every row to be a TextView.
     */
    static String tap(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        return ((TextView) row).getText().toString();
    }

    // 唐 → 李白 → 静夜思, then back up level by level
    @Test
    public void browseDynastyPoetPoemAndBack() {
        // Tapping position 2 of the dynasty list must read 唐, and it must reveal an author list of
        // 6 entries.
        assertEquals("唐", tap(browser.dynastyList, 2));
        assertEquals(View.VISIBLE, browser.authorList.getVisibility());
        assertEquals(6, browser.authorList.getAdapter().getCount());
        assertEquals("李白", tap(browser.authorList, 0));
        assertEquals(View.VISIBLE, browser.poemList.getVisibility());
        assertEquals("《静夜思》", tap(browser.poemList, 0));
        assertEquals(View.VISIBLE, browser.detailView.getVisibility());
        // The text the recorder gathered from the detail view is checked for the setHtml calls
        // that fill the tdNr, tdJj and tdXj elements.
        String html = TestSupport.RecordingWebView.all(browser.detailView);
        assertTrue(html, html.contains("setHtml('tdNr','<h1>静夜思</h1><p>作者：李白(唐)</p>床前明月光，疑是地上霜。<br/>"));
        assertTrue(html, html.contains("setHtml('tdJj','李白（701年—762年）"));
        assertTrue(html, html.contains("setHtml('tdXj','李白客居他乡时所作"));

        // Each press climbs one level (poem list, author list, dynasty list), and a fourth press
        // at the top shows a toast instead.
        View back = main.findViewById(R.id.poetry_back);
        back.performClick();
        assertEquals(View.VISIBLE, browser.poemList.getVisibility());
        back.performClick();
        assertEquals(View.VISIBLE, browser.authorList.getVisibility());
        back.performClick();
        assertEquals(View.VISIBLE, browser.dynastyList.getVisibility());
        back.performClick();
        assertEquals("已经在最上层，不能再返回", ShadowToast.getTextOfLatestToast());
    }

    // checked box and no poem open asks; otherwise on to the poem form
    @Test
    public void nextAsksForPoemOrOpensForm() {
        // With nothing chosen, next shows the dialog and starts no activity.
        View next = main.findViewById(R.id.poetry_next);
        next.performClick();
        assertEquals("请选择好诗词，再点下一步!", TestSupport.dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Dynasty 3, its first poet and that poet's second poem give poeid "17" on the
        // ScqmS2Activity intent, with ischeck true.
        tap(browser.dynastyList, 3);
        tap(browser.authorList, 0);
        tap(browser.poemList, 1);
        next.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScqmS2Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("ischeck", false));
        assertEquals("17", intent.getStringExtra("poeid"));

        // After backing out of the poem, clicking poetryCheck turns the box off, so next opens the
        // form with ischeck false and does not ask for a poem.
        main.findViewById(R.id.poetry_back).performClick();
        browser.poetryCheck.performClick();
        next.performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScqmS2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(false, intent.getBooleanExtra("ischeck", true));
    }
}
