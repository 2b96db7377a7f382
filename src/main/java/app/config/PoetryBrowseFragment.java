/*
 * Shows the poetry-naming page. It has a dynasty list filled from the local database when the view
 * is created, author and poem lists, and a WebView that loads sc.html from the assets. Click
 * handlers for the lists and buttons each receive this fragment and work through its public
 * fields, which makes the lists, item data, cursor, database helper and selected poem number
 * shared state. Detail text reaches the WebView through setCellHtml, which calls a JavaScript
 * function in the loaded page.
 */
package app.config;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.pelvodex.zybbname.R;

import java.util.ArrayList;
import java.util.HashMap;

// 诗词起名页面：朝代、作者、诗词逐级浏览
public final class PoetryBrowseFragment extends Fragment {
    public ListView dynastyList, authorList, poemList;
    public WebView detailView;
    public ArrayList<HashMap<String, Object>> authorItems = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> poemItems = new ArrayList<HashMap<String, Object>>();
    /**
     * After onCreateView this field holds the dynasty cursor, already closed.
     */
    public Cursor cursor = null;
    public DatabaseHelper dbHelper = null;
    public String poetryId;   // 当前选中的诗词编号
    public CheckBox poetryCheck;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poetry_browse, container, false);

        dynastyList = view.findViewById(R.id.poetry_dynasty_list);
        authorList = view.findViewById(R.id.poetry_author_list);
        poemList = view.findViewById(R.id.poetry_poem_list);
        detailView = view.findViewById(R.id.poetry_detail);
        poetryCheck = view.findViewById(R.id.poetry_check);
        Button loginButton = view.findViewById(R.id.poetry_login);
        Button setupButton = view.findViewById(R.id.poetry_setup);
        Button backButton = view.findViewById(R.id.poetry_back);
        Button nextButton = view.findViewById(R.id.poetry_next);

        detailView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript must be on, or the javascript: URLs from setCellHtml would not run the page's
        // setHtml function.
        detailView.getSettings().setJavaScriptEnabled(true);
        detailView.loadUrl("file:///android_asset/sc.html");

        // The helper stays open in dbHelper after the dynasty query below.
        dbHelper = new DatabaseHelper();
        dbHelper.open();

        // 朝代列表
        ArrayList<HashMap<String, Object>> dynastyItems = new ArrayList<HashMap<String, Object>>();
        cursor = dbHelper.query("select dynastyID,d_dynasty from tb_scDynasty");
        // With zero rows the count-bounded loop never runs, so an unpositioned cursor is never
        // read.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The dynasty number is stored with each row but not bound to any view; only tvZz is
            // displayed.
            map.put("dynastyID", cursor.getString(0)); //朝代编号
            map.put("tvZz", cursor.getString(1)); //朝代名称
            dynastyItems.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        // SimpleAdapter binds each map's tvZz value to the TextView with id tvZz in the row
        // layout.
        dynastyList.setAdapter(new SimpleAdapter(requireContext(), dynastyItems, R.layout.zxqmdebug_index3, new String[]{"tvZz"}, new int[]{R.id.tvZz}));

        dynastyList.setOnItemClickListener(new DynastyItemClickListener(this));
        authorList.setOnItemClickListener(new AuthorItemClickListener(this));
        poemList.setOnItemClickListener(new PoemItemClickListener(this));
        loginButton.setOnClickListener(new LoginOrProfileClickListener(this));
        setupButton.setOnClickListener(new BrowseSetupClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        nextButton.setOnClickListener(new StartPoemClickListener(this));

        return view;
    }

    // 在网页中填写指定单元格的内容
    public final void setCellHtml(String id, String html) {
        // Straight single quotes become ’ so they cannot end the quoted JavaScript argument. CR is
        // dropped and LF becomes <br/>, so line breaks survive as HTML and the URL stays on one
        // line. For example a\r\nb's becomes a<br/>b’s.
        html = html.replace("'", "’")
                .replace("\r", "")
                .replace("\n", "<br/>");
        // The call runs inside the page already loaded from sc.html, so that page has to define
        // setHtml(id, html).
        detailView.loadUrl("javascript:setHtml('" + id + "','" + html + "')");
    }
}
