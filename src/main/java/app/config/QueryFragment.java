/*
 * Search page that lists nicknames one at a time with a score and a verdict. StartButtonListener
 * fills cursor, mode and position, then starts this fragment as a worker thread. Each pass of run
 * waits AppConfig.nameDelay milliseconds, builds one name from the current row and posts message
 * 100. MessageHandler then calls query on the UI thread, which scores the name and appends a row
 * to the list. When the cursor runs out, the worker clears running and posts 200. queryState is
 * read and written only on the UI thread, while running is shared with the worker.
 */
package app.config;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.pelvodex.zybbname.NameScore;
import com.pelvodex.zybbname.R;

import java.util.ArrayList;
import java.util.HashMap;

// 查询页面
public final class QueryFragment extends Fragment implements Runnable {
    /**
     * Opened in onCreateView and used both through cursor on the worker and by query on the UI
     * thread.
     */
    public DatabaseHelper database = null;
    /**
     * Replaced by StartButtonListener only after the previous worker has ended.
     */
    public Cursor cursor = null;
    public Thread workerThread;

    public Spinner modeSpinner, nameSpinner;
    public Button startButton, infoButton;
    public Button loginButton, setupButton;
    public ListView resultList;
    public ImageButton clearButton;
    
    /**
     * Written by the UI thread and read by the worker thread, so it is volatile.
     */
    public volatile int running;    // 线程开启标志
    /**
     * 0 builds names from tb_sm rows, and 1 builds them from tb_char characters.
     */
    public int mode;  // 查询模式
    public int position;   // 名字形式选项位置
    public ArrayList<HashMap<String, Object>> resultData;

    public ConstraintLayout idleLayout, runningLayout;
    public int queryState; // 查询状态
    /**
     * Indexed directly by tb_bg's jx column, so jx must lie in 0..5 or query throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] verdictNames = new String[] {"", "大吉", "吉", "半吉", "凶", "大凶"};
    
    public MessageHandler uiHandler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.query, root, false);

        modeSpinner = view.findViewById(R.id.modeSpinner);
        nameSpinner = view.findViewById(R.id.nameSpinner);
        startButton = view.findViewById(R.id.startButton);
        infoButton = view.findViewById(R.id.loginButton);
        resultList = view.findViewById(R.id.resultList);
        clearButton = view.findViewById(R.id.clearButton);
        idleLayout = view.findViewById(R.id.idleLayout);
        runningLayout = view.findViewById(R.id.runningLayout);
        
        loginButton = view.findViewById(R.id.prevButton);
        setupButton = view.findViewById(R.id.nextButton);
        loginButton.setOnClickListener(new QueryLoginClickListener(this));
        setupButton.setOnClickListener(new QuerySetupClickListener(this));
        
        // A fresh view always starts stopped, with an empty result list and the idle layout
        // showing.
        idleLayout.setVisibility(View.VISIBLE);
        runningLayout.setVisibility(View.GONE);
        
        resultData = new ArrayList<HashMap<String, Object>>();
        queryState = 0;
        running = 0;
        
        // The last view's helper is closed once its worker has ended.
        while (workerThread != null && workerThread.isAlive()) {
        }
        if (database != null) {
            database.close();
        }
        // A new helper is opened for every view that is created, after the old one has been closed
        // above.
        database = new DatabaseHelper();
        database.open();
       
        uiHandler = new MessageHandler(this);
        
        startButton.setOnClickListener(new StartButtonListener(this));
        // The clear button forwards to the Start/Stop toggle instead of having logic of its own.
        clearButton.setOnClickListener(new StartProxyClickListener(this));
        // The view found as loginButton opens JbxxActivity, but only while stopped.
        infoButton.setOnClickListener(new SettingsGuardListener(this));

        return view;
    }
    
    // 工作线程
    @Override
    public final void run() {
        // running is volatile, so a Stop click is seen here at the latest after the current sleep.
        while (running != 0) {
            String xm = "";

            try {
                // The delay between names is AppConfig.nameDelay milliseconds; an interrupt only
                // ends that pause early.
                Thread.currentThread().sleep(AppConfig.nameDelay);
            } catch (Exception e) {
            }
            
            // With no usable cursor nothing is posted; the loop keeps sleeping until running is
            // cleared.
            if (cursor == null || cursor.isClosed() == true) {
                continue;
            }
            
            // 已到达最后一个小名
            if (cursor.isAfterLast() == true) {
                // The worker clears its flag, then posts 200 so the UI thread resets the state and
                // restores the Start label.
                running = 0;

                Message m = new Message();
                
                m.what = 200;
                uiHandler.sendMessage(m);

                break;
            }
            
            // 生成小名（字符模式）
            if (mode == 1) {
                // Column 0 is read before the cursor advances. For a character X, positions 0..3
                // give "XX", "阿X", "小X" and "X儿".
                String myChar = cursor.getString(0);

                cursor.moveToNext();
                                
                switch (position) {
                    case 0:
                        xm = myChar + myChar;
                        break;
                    case 1:
                        xm = "阿" + myChar;
                        break;
                    case 2:
                        xm = "小" + myChar;
                        break;
                    case 3:
                        xm = myChar + "儿";
                        break;
                    default:
                        xm = "无";
                }
            }
           
            // 默认方式：用密钥表解码小名
            if (mode == 0) {
                // Column 0 (smID) modulo 200 picks the key entry; for example, smID 437 uses
                // keyTable[37].
                int tb_key = cursor.getInt(0) % 200;
                
                xm = AppConfig.decodeText(cursor.getString(1), AppConfig.keyTable[tb_key]);
                
                cursor.moveToNext();
            }
            
            // 将小名发送给界面线程
            Message m = new Message();
            Bundle b = new Bundle();

            m.what = 100;
            b.putString("xm", xm);
            
            m.setData(b);
            uiHandler.sendMessage(m);
        }
    }
    
    /**
     * Called on the UI thread by MessageHandler for each name. It scores the name, looks up the
     * summary row for the total stroke count, appends one result row and rebuilds the list
     * adapter.
     */
    public final void query(String xm) {
        // 排盘
        NameScore nameScore = new NameScore(AppConfig.userName, xm, AppConfig.gender, true, database);

        // This assumes tb_bg has a row for every stroke count NameScore can return; with no row,
        // getInt fails.
        Cursor c = database.query("select bgID,nr,jx from tb_bg where bh=" + nameScore.getTotalStrokes());
        c.moveToFirst();

        // The same key scheme as in run: bgID modulo 200 selects the keyTable entry for decoding
        // nr.
        int tb_key = c.getInt(0) % 200;

        String summaryText = AppConfig.decodeText(c.getString(1), AppConfig.keyTable[tb_key]);
        int verdictId = c.getInt(2);
        String verdictName = verdictNames[verdictId];

        c.close();
        
        String xmResult = new NameFormatter().format(xm);
         
        // 显示证语
        String zyResult = "(" + verdictName + ") " + summaryText;
        // Verdicts up to 3 use the dj icon and the rest keep xl; for example, jx 2 gives dj and jx
        // 4 gives xl.
        int imgResult = R.mipmap.xl;
        String dataResult = xmResult + "  " + nameScore.getElements() + "  " + nameScore.getStrokeFormula();
            
        if (verdictId <= 3) {
            imgResult = R.mipmap.dj;
        }
            
        // 加入结果列表
        HashMap<String, Object> rowData = new HashMap<String, Object>();

        // These keys must match the from-array passed to SimpleAdapter below.
        rowData.put("xm_imgIco", imgResult);
        rowData.put("xm_tvName", xm);
        rowData.put("xm_tvInfo", dataResult);
        rowData.put("xm_tvInfo2", zyResult);

        resultData.add(rowData);
        
        SimpleAdapter adapter;
        
        // When AppConfig.retryCount is 189, rows use fuel_value_item0; otherwise they use
        // fuel_value_item.
        if (AppConfig.retryCount == 189) {
            adapter = new SimpleAdapter(
                requireContext(), resultData, R.layout.fuel_value_item0, 
                new String[] {"xm_imgIco", "xm_tvName", "xm_tvInfo", "xm_tvInfo2"}, 
                new int[] {R.id.xm_imgIco, R.id.xm_tvName, R.id.xm_tvInfo, R.id.xm_tvInfo2});
        } else {
            adapter = new SimpleAdapter(
                requireContext(), resultData, R.layout.fuel_value_item, 
                new String[] {"xm_imgIco", "xm_tvName", "xm_tvInfo", "xm_tvInfo2"}, 
                new int[] {R.id.xm_imgIco, R.id.xm_tvName, R.id.xm_tvInfo, R.id.xm_tvInfo2});
        }
                
        // A new adapter over the whole list is set on every call; the selection then scrolls to
        // the row just added, so size - 1 is never negative.
        resultList.setAdapter(adapter);
        resultList.setSelection(resultData.size() - 1);
    }
}
