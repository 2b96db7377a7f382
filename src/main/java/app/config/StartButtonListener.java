/*
 * Start/Stop toggle for QueryFragment. Start checks the surname, caps non-members at 10 rows,
 * resets the result state and waits for any previous worker. It then builds the SQL from the two
 * spinners, opens the cursor and starts a new worker on the fragment. Stop only clears the flags;
 * the worker ends on its next pass.
 */
package app.config;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

// 开始/停止按钮事件
public final class StartButtonListener implements View.OnClickListener {
    public final QueryFragment fragment;
    
    public StartButtonListener(QueryFragment n) {
        fragment = n;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.queryState == 0) {  // 点击开始
            // 未设置姓氏不允许开始
            if (AppConfig.userName.trim().length() == 0) {
                AlertHelper.show(new AlertDialog.Builder(fragment.requireContext()), "温馨提示",
                        "请设置好姓氏之后，再点开始!", "确定", null);
                
                return;
            } 

            // The limit clause is appended last to either query, so non-members get at most 10
            // names per run.
            String limit = "";
            
            // 未登录会员，限制只能查看10个小名
            if (AppConfig.loggedIn == false) {
                // 首先弹窗
                Toast ts = Toast.makeText(fragment.requireContext().getApplicationContext(), 
                	"未登录会员，每次只能查看10个小名!", Toast.LENGTH_LONG);

                ts.setGravity(Gravity.CENTER, 0, 0);
                ts.show();
                
                limit = " limit 10";
            }

            fragment.idleLayout.setVisibility(View.GONE);
            fragment.runningLayout.setVisibility(View.VISIBLE);

            fragment.resultData.clear();
            // queryState must be 1 before the worker starts, or MessageHandler would drop its
            // first names.
            fragment.queryState = 1;
            fragment.startButton.setText("停止");

            // 等待上一次的工作线程结束，再换游标
            while (fragment.workerThread != null && fragment.workerThread.isAlive()) {
            }
            // The old cursor is closed only after its worker has ended, so that worker never reads
            // a closed cursor.
            if (fragment.cursor != null) {
                fragment.cursor.close();
            }
            // These fields are written before Thread.start, so the new worker sees them.
            fragment.mode = fragment.modeSpinner.getSelectedItemPosition();
            fragment.position = fragment.nameSpinner.getSelectedItemPosition();

            // 字符方式
            if (fragment.mode == 1) {
                // The character patterns in run cover only positions 0..3 (anything else becomes
                // "无"), so position 4 is moved to 3 and the spinner shows it.
                if (fragment.position == 4) {   // 字符方式下位置4改为位置3
                    fragment.nameSpinner.setSelection(3, true);
                    fragment.position = 3;
                }
                
                // Rows come in random order, with myCharID as the tie-break.
                String e = "select myChar from tb_char where um=1 or uf=1";
                
                e += " order by random()";
                e += ",myCharID";
                e += limit;
    
                fragment.cursor = fragment.database.query(e);
                fragment.cursor.moveToFirst();
            } else {    // 默认方式
                String condition = "";

                // Positions 0..4 select flag columns a1..a5; for example, position 2 gives " where
                // a3=1".
                switch (fragment.position) {
                    case 0:
                        condition = "a1=1";
                        break;
                    case 1:
                        condition = "a2=1";
                        break;
                    case 2:
                        condition = "a3=1";
                        break;
                    case 3:
                        condition = "a4=1";
                        break;
                    case 4:
                        condition = "a5=1";
                        break;
                }
                
                condition = " where " + condition;

                String e = "select smID,sm from tb_sm";

                e += condition;
                e += limit;

                fragment.cursor = fragment.database.query(e);
                fragment.cursor.moveToFirst();
               
            }

            // running is set before start, so the worker's first loop check passes.
            fragment.running = 1;
            fragment.workerThread = new Thread(fragment);
            fragment.workerThread.start();
            
            return;
        } 
        
        // Stop leaves the cursor open; names still queued are ignored by MessageHandler because
        // queryState is now 0.
        if (fragment.queryState == 1) {    // 点击停止
            fragment.queryState = 0;
            fragment.running = 0;
            fragment.startButton.setText("开始");
            
            if (fragment.resultData.size() == 0) {
                fragment.idleLayout.setVisibility(View.VISIBLE);
                fragment.runningLayout.setVisibility(View.GONE);
            }
        }
    }
}
