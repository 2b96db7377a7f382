/*
 * Shows the poem a generated name came from, with the name's characters marked, together with the
 * author's and the poem's introductions, inside a WebView. onCreate loads a local HTML page. When
 * the page finishes loading, the poem, author and dynasty rows are read in turn and pushed into
 * the page through injectHtml. The database is opened in onCreate and closed in finish.
 */
package com.pelvodex.zybbname;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.DatabaseHelper;

public class ScqmS4Activity extends BaseActivity {

    public static final int defaultIndex = 0;

    public Button detailButton;
    public Button backButton;
    public DatabaseHelper db;
    public TextView titleView;
    public WebView webView;

    /**
     * Replaces single quotes with ’ so content cannot end the JavaScript string literal, drops CR
     * and turns LF into <br/>, then calls the page's setHtml with the element id.
     */
    public final void injectHtml(String id, String content) {
        content = content.replace("'", "’")
                .replace("\r", "")
                .replace("\n", "<br/>");
        this.webView.loadUrl("javascript:setHtml('" + id + "','" + content + "')");
    }

    @Override
    public final void finish() {
        // Errors while closing are ignored so super.finish() is still reached.
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
        }

        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scqm_s4);

        detailButton = findViewById(R.id.scqm_s4_btndetial);
        webView = findViewById(R.id.scqm_s4_wv);
        titleView = findViewById(R.id.scqm_s4_tvtitle);
        backButton = findViewById(R.id.btnback);

        String title = "诗词相关：" + AppConfig.userName + getIntent().getStringExtra("sn");
        titleView.setText(title);

        db = new DatabaseHelper();
        db.open();

        // A transparent background lets the activity layout show through the page.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, because injectHtml works through javascript: URLs.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after sc.html has loaded, so setHtml exists by the time injectHtml calls
                // it.
                String poemId = getIntent().getStringExtra("poeid");
                String sql = "select poetryID,authorID,d_title,d_poetry,d_intro from tb_scPoetry where poetryID=" + Long.parseLong(poemId.trim());
                Cursor cursor = db.query(sql);
                cursor.moveToFirst();
                // poetryID mod 200 picks the keyTable entry that decodeText uses on the title
                // only; for example, id 1234 uses entry 34.
                int keyIndex = cursor.getInt(0) % 200;
                int authorId = cursor.getInt(1);
                String poemTitle = AppConfig.decodeText(cursor.getString(2), AppConfig.keyTable[keyIndex]);
                String poem = cursor.getString(3);
                String intro = cursor.getString(4);
                cursor.close();

                // The author and then the dynasty are found by following the ids from the poem
                // row.
                sql = "select dynastyID,d_author,d_intro from tb_scAuthor where authorID=" + authorId;
                cursor = db.query(sql);
                cursor.moveToFirst();
                int dynastyId = cursor.getInt(0);
                String author = cursor.getString(1);
                String authorIntro = cursor.getString(2);
                cursor.close();

                sql = "select d_dynasty from tb_scDynasty where dynastyID=" + dynastyId;
                cursor = db.query(sql);
                cursor.moveToFirst();
                String dynasty = cursor.getString(0);
                cursor.close();

                String generatedName = getIntent().getStringExtra("sn");
                // Each occurrence in the poem of each character of the name is wrapped in a span.
                for (int j = 0; j < generatedName.length(); j++) {
                    poem = poem.replace("" + generatedName.charAt(j), "<span>" + generatedName.charAt(j) + "</span>");
                }
                // A line break is added after each sentence-ending mark.
                poem = poem.replace("。", "。<br/>")
                        .replace("？", "？<br/>")
                        .replace("！", "！<br/>");
                poemTitle = "<h1>" + poemTitle + "</h1><p>作者：" + author + "(" + dynasty + ")</p>";
                poem = poemTitle + poem;

                injectHtml("tdNr", poem);
                injectHtml("tdJj", authorIntro);
                injectHtml("tdXj", intro);
            }
        });
        webView.loadUrl("file:///android_asset/sc.html");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentActivity.finish();
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is passed on; the poem id is not.
                Intent intent = new Intent();
                intent.putExtra("sn", getIntent().getStringExtra("sn"));
                intent.setClass(ScqmS4Activity.this, ShowActivity.class);
                startActivity(intent);
            }
        });
    }
}
