/*
 * Generates candidate given names by walking the characters of a classical poem, scores each one
 * and lists them live in two grids. A worker thread started by the start button moves headIndex,
 * midIndex and tailIndex through poemText and posts each name to uiHandler. On the UI thread,
 * uiHandler scores the name with NameScore and appends it to results. It also appends it to
 * filteredResults when the score reaches minScore, and with strictFilter on only if the name also
 * passes the element check. The field state holds idle (0), running (1) and paused (2) for the UI,
 * and the worker polls the volatile flag running. Tapping a listed name opens ScqmS4Activity with
 * the name and the id of the poem it came from.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AppConfig;
import app.config.BaziChart;
import app.config.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ScqmS3Activity extends BaseActivity implements Runnable {

    public EditText scoreInput;
    public Button startPauseButton; // 开始 / 暂停
    public ImageButton startProxyButton; // 点击即点开始 / 暂停
    public Button stopButton;
    public Button backButton; // 返回
    public GridView resultGrid;
    public GridView filteredGrid;
    public CheckBox filterCheckBox;
    public TextView loginHintView;
    public TextView hintView;

    public ImageButton filteredClearButton;
    public ConstraintLayout idleLayout;
    public ConstraintLayout runningLayout;


    public DatabaseHelper db = null;
    public ArrayList<HashMap<String, Object>> results;
    public ArrayList<HashMap<String, Object>> filteredResults;
    /**
     * UI phase: 0 is idle or stopped, 1 is generating, 2 is paused. The click listeners branch on
     * it, and uiHandler drops incoming names unless it is 1.
     */
    public int state;
    /**
     * Loop flag that run() polls. It is volatile so a change made on the UI thread is seen by the
     * worker. At 1 the loop continues; at 0 run() returns after finishing its current name.
     */
    public volatile int running;
    /**
     * Counts names handled since the last refresh of the result grid. The grid is rebuilt and the
     * count reset each time it reaches flushInterval, which is 3 or 4, the same as the grid's
     * column count.
     */
    public int counter = 0;
    public int flushInterval = 0;

    public BaziChart birthChart;
    /**
     * minScore and strictFilter are copied from the score box and checkbox only when starting from
     * idle, so later edits apply from the next start.
     */
    public int minScore;
    public boolean strictFilter;

    public Thread worker;
    public String poemText = "";
    /**
     * Positions in poemText of the first, second and third character of the next name.
     * One-character names use only headIndex, and two-character names use head and mid. The code
     * keeps head < mid < tail, resets them to 0, 1, 2 for each new poem and on start, and keeps
     * them across pause and resume.
     */
    public int headIndex = 0;
    public int midIndex = 1;
    public int tailIndex = 2;

    /**
     * Set from the ischeck extra. When true, generation ends once the given poem is used up
     * instead of drawing random poems.
     */
    public boolean fromSelection = false;
    public String poemId = "0";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scqm_s3);

        // UI 控件映射
        scoreInput = findViewById(R.id.scqm_s3_pfet);
        filterCheckBox = findViewById(R.id.scqm_s3_fchk_ms);
        startPauseButton = findViewById(R.id.scqm_s3_fbtn_start);
        startProxyButton = findViewById(R.id.scqm_s3_imbtn_start);
        stopButton = findViewById(R.id.scqm_s3_fbtn_stop);
        resultGrid = findViewById(R.id.scqm_s3_gv);
        filteredGrid = findViewById(R.id.scqm_s3_gv2);
        filteredClearButton = findViewById(R.id.scqm_s3_imbok2);
        idleLayout = findViewById(R.id.scqm_s3_lay1);
        runningLayout = findViewById(R.id.scqm_s3_lay2);
        backButton = findViewById(R.id.btnback);
        loginHintView = findViewById(R.id.scqm_s3_tipmysore);
        hintView = findViewById(R.id.scqm_s3_tvtip_p1);
        idleLayout.setVisibility(View.VISIBLE);
        runningLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        loginHintView.setVisibility(View.VISIBLE);
        // This value only changes the checkbox label here; the same check picks the login prompt
        // text in the checkbox listener.
        if (AppConfig.retryCount == 189)
            filterCheckBox.setText("符合喜用神");

        // strictFilter checks names against this chart's favorableElement.
        birthChart = new BaziChart(
                AppConfig.birthYear,
                AppConfig.birthMonth,
                AppConfig.birthDay,
                AppConfig.hourIndex,
                AppConfig.minuteIndex
        );

        results = new ArrayList<HashMap<String, Object>>();
        filteredResults = new ArrayList<HashMap<String, Object>>();

        state = 0;
        running = 0;

        // A login is dropped here when the current time is after AppConfig.startTime; otherwise
        // the two login hints are hidden.
        if (AppConfig.loggedIn) {
            Date now = new Date();
            if (now.after(AppConfig.startTime)) {
                AppConfig.loggedIn = false;
                AppConfig.sessionToken = "";
                AppConfig.userId = "";
                AppConfig.timeoutSeconds = 60;
                Toast toast = Toast.makeText(
                        getApplicationContext(),
                        "当前时间已超过会员有效期，已自动退出登录！",
                        Toast.LENGTH_SHORT
                );
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                hintView.setVisibility(View.GONE);
                loginHintView.setVisibility(View.GONE);
            }
        }

        // Default minimum score is 90 for a logged-in user and 0 otherwise.
        if (AppConfig.loggedIn)
            scoreInput.setText("90");
        else
            scoreInput.setText("0");

        // formSelection + 1 is the length of each generated name (0 gives one character, 2 gives
        // three), so the sum is the full name's length. Full names of 2 or 3 characters get 4
        // columns; for example, formSelection 1 with a two-character userName sums to 4 and gets 3
        // columns.
        int formSelection = AppConfig.formSelection + 1;
        int nameLength = AppConfig.userName.trim().length();
        if (formSelection + nameLength == 2 || formSelection + nameLength == 3) {
            resultGrid.setNumColumns(4);
        } else {
            resultGrid.setNumColumns(3);
        }

        // flushInterval matches the column count, so the result grid is refreshed once per full
        // row.
        if (formSelection + nameLength == 2 || formSelection + nameLength == 3) {
            flushInterval = 4;
        } else {
            flushInterval = 3;
        }

        Intent intent = getIntent();
        poemId = intent.getStringExtra("poeid");
        fromSelection = intent.getBooleanExtra("ischeck", false);

        db = new DatabaseHelper();
        db.open();

        // Only the Chinese characters are kept in poemText, so each index into it is one usable
        // name character.
        if (fromSelection) {
            String sql = "select d_poetry from tb_scPoetry where PoetryID=" + Long.parseLong(poemId.trim());
            poemText = db.queryFirstString(sql);
            poemText = extractChinese(poemText);
            poemId = getIntent().getStringExtra("poeid");
        } else {
            // order by random() with limit 1 picks one poem at random; run() repeats this query
            // when a poem is used up.
            String sql = "select poetryID,d_poetry from tb_scPoetry order by random() limit 1";
            Cursor cursor = db.query(sql);
            cursor.moveToFirst();
            poemId = cursor.getString(0);
            poemText = cursor.getString(1);
            cursor.close();
            poemText = extractChinese(poemText);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentActivity.finish();
            }
        });

        startPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start from idle: shows the running layout, reads minScore and strictFilter,
                // clears both lists and launches a fresh worker from the poem's first positions.
                if (state == 0) {
                    idleLayout.setVisibility(View.GONE);
                    runningLayout.setVisibility(View.VISIBLE);
                    resultGrid.setVisibility(View.VISIBLE);

                    // The filtered grid and its clear button are shown only to logged-in users.
                    if (!AppConfig.loggedIn) {
                        filteredGrid.setVisibility(View.GONE);
                        filteredClearButton.setVisibility(View.GONE);
                    } else {
                        filteredGrid.setVisibility(View.VISIBLE);
                        filteredClearButton.setVisibility(View.VISIBLE);
                    }

                    if (scoreInput.getText().toString().trim().length() == 0) {
                        scoreInput.setText("0");
                    }
                    // Text that does not parse as an integer is replaced with 0 instead of
                    // stopping the start.
                    try {
                        minScore = Integer.parseInt(scoreInput.getText().toString().trim());
                    } catch (Exception e) {
                        scoreInput.setText("0");
                        minScore = 0;
                    }
                    strictFilter = filterCheckBox.isChecked();

                    results.clear();
                    filteredResults.clear();

                    // 等待上一个工作线程结束，免得两个线程同时改下标
                    while (worker != null && worker.isAlive()) {
                    }
                    // The indices are reset only here, so resuming continues from where the pause
                    // left off.
                    state = 1;
                    headIndex = 0;
                    midIndex = 1;
                    tailIndex = 2;

                    startPauseButton.setText("暂停");
                    running = 1;
                    worker = new Thread(ScqmS3Activity.this);
                    worker.start();
                } else if (state == 1) {
                    state = 2;
                    startPauseButton.setText("继续");
                    running = 0;
                } else if (state == 2) {
                    while (worker != null && worker.isAlive()) {
                    }
                    state = 1;
                    startPauseButton.setText("暂停");
                    running = 1;
                    worker = new Thread(ScqmS3Activity.this);
                    worker.start();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop keeps the collected names on screen and brings back the idle layout only
                // when nothing was generated. The next start clears the lists.
                state = 0;
                if (results.size() == 0) {
                    idleLayout.setVisibility(View.VISIBLE);
                    runningLayout.setVisibility(View.GONE);
                    resultGrid.setVisibility(View.GONE);
                    filteredGrid.setVisibility(View.GONE);
                    filteredClearButton.setVisibility(View.GONE);
                }
                startPauseButton.setText("开始");
                running = 0;
            }
        });

        startProxyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the start button so both controls share its state handling.
                startPauseButton.performClick();
            }
        });


        filteredGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While generating, opening a name is refused with a toast. When paused or
                // stopped, the tapped item's sn and poeid open ScqmS4Activity.
                if (state == 1) {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            "请暂停或者停止后，再点击查看!",
                            Toast.LENGTH_SHORT
                    );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("sn", map.get("sn").toString());
                    intent.putExtra("poeid", map.get("poeid").toString());
                    intent.setClass(ScqmS3Activity.this, ScqmS4Activity.class);
                    startActivity(intent);
                }
            }
        });

        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the filtered grid: a name can be opened only when state is not 1.
                if (state == 1) {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            "请暂停或者停止后，再点击查看!",
                            Toast.LENGTH_SHORT
                    );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("sn", map.get("sn").toString());
                    intent.putExtra("poeid", map.get("poeid").toString());
                    intent.setClass(ScqmS3Activity.this, ScqmS4Activity.class);
                    startActivity(intent);
                }
            }
        });

        scoreInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Without a login, focusing the score box resets it to 0 and offers the login
                // screen; choosing login also finishes this activity.
                if (!AppConfig.loggedIn) {
                    if (hasFocus) {
                        scoreInput.setText("0");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScqmS3Activity.this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("要使用分数筛选功能，查看90分以上高分名字，请先登录会员!");
                        builder.setNegativeButton("继续", null);
                        builder.setNeutralButton(
                                "登录会员",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(ScqmS3Activity.this, LoginActivity.class);
                                        startActivity(intent);
                                        currentActivity.finish();
                                    }
                                });
                        builder.show();
                    }
                }
            }
        });

        filterCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the checkbox is set back to unchecked, so strictFilter can only
                // be true for logged-in users.
                if (!AppConfig.loggedIn) {
                    filterCheckBox.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScqmS3Activity.this);
                    builder.setTitle("温馨提示");
                    if (AppConfig.retryCount == 189)
                        builder.setMessage("要使用 自动符合生辰喜用神 功能，请先登录会员!");
                    else
                        builder.setMessage("要使用 符合字形建议 功能，请先登录会员!");
                    builder.setNegativeButton("继续", null);
                    builder.setNeutralButton(
                            "登录会员",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(ScqmS3Activity.this, LoginActivity.class);
                                    startActivity(intent);
                                    currentActivity.finish();
                                }
                            });
                    builder.show();
                }
            }
        });

        loginHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScqmS3Activity.this, LoginActivity.class);
                startActivity(intent);
                currentActivity.finish();
            }
        });

        // Sets the same finish action as the earlier back listener and replaces it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentActivity.finish();
            }
        });
    }

    /**
     * Keeps characters from U+4E00 up to and including U+9FA5, in their original order. For
     * example, "床前明月光，" becomes "床前明月光". An empty input gives an empty result.
     */
    public static String extractChinese(String input) {
        String result = "";
        for (int i = 0; i < input.length(); i++) {
            String ss = AppConfig.userName;
            boolean isChinese = (input.charAt(i) >= 0x4e00 && input.charAt(i) <= 0x9FA5);
            if (isChinese) {
                result += input.charAt(i);
            }
        }
        return result;
    }

    @Override
    public final void finish() {
        // The worker is told to stop and is waited for before the database is closed, because
        // run() may still be querying db for a new poem. Errors while closing are ignored so
        // super.finish() is still reached.
        running = 0;
        state = 0;

        try {
            while (worker != null && worker.isAlive()) {
                // 等待线程安全退出
            }
            if (db != null) db.close();
        } catch (Exception e) {
        }
        super.finish();
    }

    @Override
    public final void run() {
        // Each pass sleeps AppConfig.nameDelay milliseconds, builds one name for the current
        // formSelection, advances the indices and posts the name to uiHandler.
        while (running != 0) {
            try {
                Thread.currentThread().sleep(AppConfig.nameDelay);
            } catch (Exception e) {
            }

            String name1 = "", name2 = "", name3 = "";
            String namePoemId = poemId; // 名字所出自的诗词，换诗之前记下
            boolean poemDone = false;
            // One character per name: headIndex walks the poem. After the last character,
            // generation ends if fromSelection is set; otherwise a random poem replaces it.
            if (AppConfig.formSelection == 0) {
                name1 = "" + poemText.charAt(headIndex) + "";
                headIndex++;
                if (headIndex >= poemText.length()) {
                    if (fromSelection) {
                        poemDone = true;
                    } else {
                        String sql = "select poetryID,d_poetry from tb_scPoetry order by random() limit 1";
                        Cursor cursor = db.query(sql);
                        cursor.moveToFirst();
                        poemId = cursor.getString(0);
                        poemText = cursor.getString(1);
                        cursor.close();
                        poemText = extractChinese(poemText);
                        headIndex = 0;
                    }
                }
            }

            // Two characters: every ordered pair head < mid. For example, poemText "ABCD" gives
            // AB, AC, AD, BC, BD, CD, and then the poem is used up.
            if (AppConfig.formSelection == 1) {
                name2 = "" + poemText.charAt(headIndex) + poemText.charAt(midIndex) + "";
                if (midIndex + 1 < poemText.length()) {
                    midIndex++;
                } else if (headIndex + 1 < poemText.length() - 1) {
                    headIndex++;
                    midIndex = headIndex + 1;
                } else {
                    if (fromSelection) {
                        poemDone = true;
                    } else {
                        String sql = "select poetryID,d_poetry from tb_scPoetry order by random() limit 1";
                        Cursor cursor = db.query(sql);
                        cursor.moveToFirst();
                        poemId = cursor.getString(0);
                        poemText = cursor.getString(1);
                        cursor.close();
                        poemText = extractChinese(poemText);
                        headIndex = 0;
                        midIndex = 1;
                    }
                }
            }

            // Three characters: every ordered triple head < mid < tail, advancing tail first, then
            // mid, then head. For example, a four-character poem gives ABC, ABD, ACD, BCD.
            if (AppConfig.formSelection == 2) {
                name3 = "" + poemText.charAt(headIndex) + poemText.charAt(midIndex) + poemText.charAt(tailIndex) + "";
                if (tailIndex + 1 < poemText.length()) {
                    tailIndex++;
                } else if (midIndex + 1 < poemText.length() - 1) {
                    midIndex++;
                    tailIndex = midIndex + 1;
                } else if (headIndex + 1 < poemText.length() - 2) {
                    headIndex++;
                    midIndex = headIndex + 1;
                    tailIndex = midIndex + 1;
                } else {
                    if (fromSelection) {
                        poemDone = true;
                    } else {
                        String sql = "select poetryID,d_poetry from tb_scPoetry order by random() limit 1";
                        Cursor cursor = db.query(sql);
                        cursor.moveToFirst();
                        poemId = cursor.getString(0);
                        poemText = cursor.getString(1);
                        cursor.close();
                        poemText = extractChinese(poemText);
                        headIndex = 0;
                        midIndex = 1;
                        tailIndex = 2;
                    }
                }
            }

            // Only the name matching formSelection is filled in; a formSelection outside 0 to 2
            // gives an empty name, and nothing is posted.
            String generatedName = name1 + name2 + name3;
            if (generatedName.length() > 0) {
                Message msg = new Message();
                msg.what = 100;
                Bundle data = new Bundle();
                data.putString("sn", generatedName);
                data.putString("poeid", namePoemId);
                msg.setData(data);
                uiHandler.sendMessage(msg);
            }
            // 选中的诗词取完时，最后一个名字发出后再发200结束
            if (poemDone) {
                Message msg = new Message();
                msg.what = 200;
                uiHandler.sendMessage(msg);
                return;
            }
        }
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and both lists and
     * grids are changed from that thread only.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A name that arrives after pause or stop is discarded, because state is no longer 1.
            if (msg.what == 100 && state == 1){
                String generatedName = msg.getData().getString("sn");
                NameScore nameScore = new NameScore(
                        AppConfig.userName,
                        generatedName,
                        AppConfig.gender,
                        true,
                        db
                );
                int totalScore = nameScore.getAdjustedScore();

                if (!AppConfig.loggedIn) {
                    // 未登录时只显示 0 到 84 分的名字
                    if (totalScore >= 85 || totalScore < 0) {
                        return;
                    }
                }
                else{
                    // For a logged-in user a negative score becomes -totalScore - 60 +
                    // timeoutSeconds; with timeoutSeconds at 60, -93 becomes 93.
                    if (totalScore < 0)
                        totalScore = -totalScore -60 + AppConfig.timeoutSeconds;
                }

                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("sn", generatedName);
                item.put("poeid", msg.getData().getString("poeid"));
                item.put("qm_gd_item_name", AppConfig.userName + generatedName);
                // The shown score is the absolute value of totalScore.
                item.put("qm_gd_item_points", "评分:" + Math.abs(totalScore));
                results.add(item);
                // A name qualifies when it reaches minScore. With strictFilter on, one of its
                // characters' elements must also be in birthChart.favorableElement. contains
                // compares HashMap contents, so an identical name from the same poem is not listed
                // twice.
                if (totalScore >= minScore) {
                    if (strictFilter) {
                        if (nameScore.containsAnyElement(birthChart.favorableElement) && !filteredResults.contains(item)) {
                            filteredResults.add(item);
                        }
                    } else {
                        if (!filteredResults.contains(item)) {
                            filteredResults.add(item);
                        }
                    }
                }

                // Both lists are capped at 1000 entries by dropping the oldest one.
                if (results.size() > 1000 )
                    results.remove(0);
                if (filteredResults.size() > 1000)
                    filteredResults.remove(0);

                counter++;
                // The adapter is rebuilt instead of notified, and the grid scrolls to the newest
                // item.
                if (counter >= flushInterval) {
                    counter = 0;
                    SimpleAdapter allAdapter = new SimpleAdapter(
                            ScqmS3Activity.this,
                            results,
                            R.layout.scqm_s3_gdlitem,
                            new String[]{"qm_gd_item_name", "qm_gd_item_points"},
                            new int[]{R.id.item_name, R.id.item_points}
                    );
                    resultGrid.setAdapter(allAdapter);
                    resultGrid.setSelection(results.size() - 1);
                }

                // The filtered grid is rebuilt whenever a logged-in user's name reaches minScore,
                // even if that name was not added because it was a duplicate or failed the element
                // check.
                if (totalScore >= minScore && AppConfig.loggedIn) {
                    SimpleAdapter filteredAdapter = new SimpleAdapter(
                            ScqmS3Activity.this,
                            filteredResults,
                            R.layout.scqm_s3_gdlitem2,
                            new String[]{"qm_gd_item_name", "qm_gd_item_points"},
                            new int[]{R.id.item_name, R.id.item_points}
                    );
                    filteredGrid.setAdapter(filteredAdapter);
                    filteredGrid.setSelection(filteredResults.size() - 1);
                }
            }
            else if (msg.what == 200)
            {
                // The end signal acts only while running: it stops through the stop button's
                // listener and reports that the chosen poem is used up.
                if (state == 1) {
                    stopButton.performClick();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScqmS3Activity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("当前选中诗词包含的全部姓名已生成完毕！");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                }
            }
        }
    };

}
