/*
 * Handles a tap in the dynasty list: it queries tb_scAuthor for that dynastyID, fills the
 * browser's shared authorItems with each author's id and name, and then shows only the author
 * list. The list is cleared before it is refilled, so a second tap doesn't append to the first.
 * Author names are shown as stored, without decoding.
 */
package app.config;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.pelvodex.zybbname.R;

import java.util.HashMap;

public final class DynastyItemClickListener implements AdapterView.OnItemClickListener {
  public final PoetryBrowseFragment browser;
    public DynastyItemClickListener(PoetryBrowseFragment browser) {
    this.browser = browser;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    @SuppressWarnings("unchecked")
    HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
    String str = map.get("dynastyID").toString();

    browser.authorItems.clear();
    browser.cursor = browser.dbHelper.query("select authorID,d_author from tb_scAuthor where dynastyID="+str);
    browser.cursor.moveToFirst();
    // A dynasty with no authors yields an empty list.
    for (int i=0; i<browser.cursor.getCount(); i++) {
      HashMap<String, Object> map2 = new HashMap<String, Object>();
      // The id is kept in each row so AuthorItemClickListener can read it back from the tapped
      // item.
      map2.put("authorID", browser.cursor.getString(0)); //诗词作者编号
      map2.put("tvZz", browser.cursor.getString(1)); //诗词作者姓名信息
      browser.authorItems.add(map2);
      browser.cursor.moveToNext();
    }
    browser.cursor.close(); //关闭游标对象

    SimpleAdapter arrAdapter = new SimpleAdapter(browser.requireContext(), browser.authorItems, R.layout.zxqmdebug_index3, new String[]{"tvZz"}, new int[]{R.id.tvZz});
    browser.authorList.setAdapter(arrAdapter);

    browser.dynastyList.setVisibility(View.GONE);
    browser.authorList.setVisibility(View.VISIBLE);
    browser.poemList.setVisibility(View.GONE);
    browser.detailView.setVisibility(View.GONE);
  }
}
