/*
 * Shows the full entry for a tapped poem by chaining three lookups: the poem row gives the author
 * id, the author row gives the dynasty id, and the dynasty row gives its name. Only the title is
 * decoded, while the body and both introductions are used as stored. The results are written into
 * three cells of the browser's HTML view, and only the detail view is left visible. The tapped id
 * is saved in browser.poetryId for StartPoemClickListener.
 */
package app.config;

import android.view.View;
import android.widget.AdapterView;


import java.util.HashMap;

public final class PoemItemClickListener implements AdapterView.OnItemClickListener {
  public final PoetryBrowseFragment browser;
  public PoemItemClickListener(PoetryBrowseFragment browser) {
    this.browser = browser;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    @SuppressWarnings("unchecked")
    HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
    String str = map.get("poetryID").toString(); //诗词编号
    browser.poetryId = str;

    browser.cursor = browser.dbHelper.query("select poetryID,authorID,d_title,d_poetry,d_intro from tb_scPoetry where poetryID="+str);
    browser.cursor.moveToFirst();
    // Same key rule as the title list: poem id modulo 200 selects the keyTable entry.
    int ko = browser.cursor.getInt(0) % 200;
    int au = browser.cursor.getInt(1);
    String tl = AppConfig.decodeText(browser.cursor.getString(2), AppConfig.keyTable[ko]);
    String wen = browser.cursor.getString(3);
    String intro = browser.cursor.getString(4);
    // The shared cursor is closed before each reuse, so only one query is open at a time.
    browser.cursor.close();

    browser.cursor = browser.dbHelper.query("select dynastyID,d_author,d_intro from tb_scAuthor where authorID="+au);
    browser.cursor.moveToFirst();
    int da = browser.cursor.getInt(0);
    String zz = browser.cursor.getString(1);
    String introzz = browser.cursor.getString(2);
    browser.cursor.close();

    browser.cursor = browser.dbHelper.query("select d_dynasty from tb_scDynasty where dynastyID="+da);
    browser.cursor.moveToFirst();
    String cc = browser.cursor.getString(0);
    browser.cursor.close();
    // A line break follows each full-width period, question mark and exclamation mark, so "甲。乙？"
    // becomes "甲。<br/>乙？<br/>".
    browser.setCellHtml("tdNr", new StringBuilder("<h1>"+tl+"</h1><p>作者："+zz+"("+cc+")</p>")
      .append(wen.replace("。", "。<br/>").replace("？", "？<br/>").replace("！", "！<br/>")).toString()); //诗词内容
    browser.setCellHtml("tdJj", introzz); //作者简介
    browser.setCellHtml("tdXj", intro); //诗词简介

    browser.dynastyList.setVisibility(View.GONE);
    browser.authorList.setVisibility(View.GONE);
    browser.poemList.setVisibility(View.GONE);
    browser.detailView.setVisibility(View.VISIBLE);
  }
}
