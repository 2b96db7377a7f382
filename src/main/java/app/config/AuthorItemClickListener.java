/*
 * Handles a tap in the author list: it loads that author's poems from tb_scPoetry, decodes each
 * title and shows the poem list in place of the other views. Rows go into the browser's shared
 * poemItems list, which is cleared first so an earlier author's poems don't linger. A new
 * SimpleAdapter binds only the tvTl key to the row layout.
 */
package app.config;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.pelvodex.zybbname.R;

import java.util.HashMap;

public final class AuthorItemClickListener implements AdapterView.OnItemClickListener {
  public final PoetryBrowseFragment browser;
  public AuthorItemClickListener(PoetryBrowseFragment browser) {
    this.browser = browser;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    @SuppressWarnings("unchecked")
    HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
    // authorID was stored by DynastyItemClickListener and goes into the SQL as a bare number.
    String str = map.get("authorID").toString();

    browser.poemItems.clear();
    browser.cursor = browser.dbHelper.query("select poetryID,d_title from tb_scPoetry where authorID="+str);
    browser.cursor.moveToFirst();
    // An author with no poems gives a count of zero, leaving the list empty.
    for (int i=0; i<browser.cursor.getCount(); i++) {
      HashMap<String, Object> map2 = new HashMap<String, Object>();
      // The key depends only on the poem id: id 457 uses keyTable[57]; PoemItemClickListener uses
      // the same rule, so titles decode the same way in both places.
      int ko = browser.cursor.getInt(0) % 200;
      map2.put("poetryID", browser.cursor.getString(0)); //诗词编号
      map2.put("tvTl", "《"+AppConfig.decodeText(browser.cursor.getString(1), AppConfig.keyTable[ko])+"》"); //诗词标题信息
      browser.poemItems.add(map2);
      browser.cursor.moveToNext();
    }
    browser.cursor.close(); //关闭游标对象

    SimpleAdapter arrAdapter = new SimpleAdapter(browser.requireContext(), browser.poemItems, R.layout.zxqmdebug_index4, new String[]{"tvTl"}, new int[]{R.id.tvTl});
    browser.poemList.setAdapter(arrAdapter);

    // Only the poem list stays visible; BackClickListener relies on this to tell the current
    // level.
    browser.dynastyList.setVisibility(View.GONE);
    browser.authorList.setVisibility(View.GONE);
    browser.poemList.setVisibility(View.VISIBLE);
    browser.detailView.setVisibility(View.GONE);
  }
}
