/*
 * Shows the logged-in member's name and expiry time, and offers renewal, settings, logout, app
 * exit and account deletion. Logout and a successful delete reset the same shared AppConfig login
 * fields and return to LoginActivity. Deletion follows the same pattern as login: a confirm dialog
 * starts DeleteAccountThread behind a progress dialog that cannot be cancelled. The thread posts
 * the reply (code 100) or a failure code (200 no network, 300/400 for "error1"/"error2") to
 * messageHandler, which dismisses the dialog and reports the result on the main thread.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;

import network.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginedActivity extends BaseActivity {
    public TextView tvMsg = null;
    public TextView tvTimeOut = null;
    public Button btnRegal = null;
    public Button btnLogout = null;
    public Button btnExit = null;
    public Button btnBack = null;
    public Button btnSetup = null;
    public Button btnDelUsr = null; // 注销用户
    public ProgressDialog m_pDialog = null;    // 删除会员

    /**
     * This is a private copy of the same UTF-8 form encoding; for example "a b" becomes "a+b".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    /**************************************************************************/
    // 删除会员
    public class DeleteAccountThread extends Thread {
        public String m_serverStr = "";
        public int m_encAlgorithmID = 0;
        public DeleteAccountThread(String serverStr_in) {
            m_serverStr = serverStr_in;
            // This index into AppConfig.keyTable decodes the address used for the delete request.
            m_encAlgorithmID = 122;
        }
        @Override
        public void run() {
            boolean bReachable;
            try {
                NetworkInfo networkInfo = ((ConnectivityManager) LoginedActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Any exception while checking connectivity leaves bReachable false, which
                // produces code 200.
                bReachable = networkInfo != null && networkInfo.isConnected();
            }
            catch (Exception e) {
                bReachable = false;
            }
            if (bReachable) {
                StringBuffer sb = new StringBuffer();
                // The body takes the form act=del&usr=...&pwd=... and has no ver field. Its
                // credentials come from sessionToken and userId as filled by
                // LoginActivity.loggedIn.
                sb.append("act=del&");
                sb.append("usr=").append(encodeParam(AppConfig.sessionToken)).append("&");
                sb.append("pwd=").append(encodeParam(AppConfig.userId));
                String serverStr = AppConfig.decodeText(m_serverStr,AppConfig.keyTable[m_encAlgorithmID]);
                // A millisecond timestamp is appended as t, as in the login request.
                serverStr = serverStr + "?t=" + AppConfig.currentTimeMillis();
                String result = HttpClient.post(serverStr, sb.toString());
                // "error1" maps to 300 and "error2" to 400; any other string, including the
                // server's failure replies, goes to the handler as code 100.
                if(result.equals("error1")) {
                    Message message = new Message();
                    message.what = 300;
                    messageHandler.sendMessage(message);
                } else if(result.equals("error2")) {
                    Message message = new Message();
                    message.what = 400;
                    messageHandler.sendMessage(message);
                } else {
                    // 同步返回值
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("res", result);
                    message.setData(data);
                    message.what = 100;
                    messageHandler.sendMessage(message);
                }
            }else {
                Message message = new Message();
                message.what = 200;
                messageHandler.sendMessage(message);
            }
        }
    }
    /**************************************************************************/

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Bundle b = msg.getData();
                // Only the first "|" segment is checked; any reply other than "ok" gets the
                // retry-or-contact toast.
                String[] rs_res = b.getString("res").split("\\|");
                m_pDialog.dismiss();
                if(rs_res.length > 0 && rs_res[0].equals("ok")) {
                    // 删除会员成功
                    Toast.makeText(LoginedActivity.this, "注销会员成功！", Toast.LENGTH_LONG).show();  // 提示
                    // Resets the same fields that logout resets: not logged in, empty credentials,
                    // a 60-second timeout and zeroed element fields.
                    AppConfig.loggedIn = false;
                    AppConfig.sessionToken = "";
                    AppConfig.userId = "";
                    AppConfig.timeoutSeconds = 60;
                    AppConfig.elementMode = 0;
                    AppConfig.firstCharElement = 0;
                    AppConfig.secondCharElement = 0;
                    // 启动[登录菜单]
                    Intent intent = new Intent();
                    intent.setClass(LoginedActivity.this, LoginActivity.class);
                    startActivity(intent);
                    LoginedActivity.this.finish();
                }else {
                    Toast.makeText(LoginedActivity.this, "注销会员失败，请再重试一下，或者联系客服注销！", Toast.LENGTH_LONG).show();  // 提示
                }
            } if (msg.what == 200) {
                // 网络连接故障!
                m_pDialog.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "访问服务器失败，请检查网络! code:" + msg.what , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (msg.what == 300) {
                // 网络连接故障!
                m_pDialog.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "访问服务器失败，请检查网络! code:" + msg.what , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (msg.what == 400) {
                // 网络连接故障!
                m_pDialog.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "访问服务器失败，请检查网络! code:" + msg.what , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_logined);
        tvMsg = (TextView)findViewById(R.id.tv_logineLogined);
        tvTimeOut = (TextView)findViewById(R.id.tv_logineLoginedTimeout);
        btnRegal = (Button)findViewById(R.id.btn_loginedRegal);
        btnLogout = (Button)findViewById(R.id.btn_loginedLogout);
        btnExit = (Button)findViewById(R.id.btn_loginedExit);
        btnBack = (Button)findViewById(R.id.btn_CloseLogin);
        btnSetup = (Button)findViewById(R.id.btn_loginedSetup);
        btnDelUsr = (Button)findViewById(R.id.btn_DelUsr);
        // sessionToken holds the username here, as stored by LoginActivity.loggedIn.
        tvMsg.setText("欢迎您，" + AppConfig.sessionToken);
        // startTime is the expiry parsed from the login reply, or the login moment if parsing
        // failed. The "kk" pattern prints the hour as 1–24.
        tvTimeOut.setText("至 " + DateFormat.format("yyyy-MM-dd kk:mm:ss", AppConfig.startTime) + " 结束");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentActivity.finish();
            }
        });
        // 会员充值续费
        btnRegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动[充值续费菜单]
                Intent intent = new Intent();
                intent.setClass(LoginedActivity.this, ChgActivity.class);
                startActivity(intent);
            }
        });
        // 基本信息设置
        btnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动[基本信息设置菜单]
                Intent intent = new Intent();
                intent.setClass(LoginedActivity.this, SetupActivity.class);
                startActivity(intent);
            }
        });
        // 退出登录
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证用户退出
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginedActivity.this);
                builder.setTitle("退出会员登录");
                builder.setMessage("是否确定要退出会员登录?");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout clears only in-memory state; the tb_setup auto-login row written
                        // by LoginActivity is not changed here.
                        AppConfig.loggedIn = false;
                        AppConfig.sessionToken = "";
                        AppConfig.userId = "";
                        AppConfig.timeoutSeconds = 60;
                        AppConfig.elementMode = 0;
                        AppConfig.firstCharElement = 0;
                        AppConfig.secondCharElement = 0;
                        // 退出登录
                        Intent intent = new Intent();
                        intent.setClass(LoginedActivity.this, LoginActivity.class);
                        startActivity(intent);
                        LoginedActivity.this.finish();
                    }
                });
                builder.setNegativeButton("不退出", null);
                builder.show();
            }
        });
        // 退出应用
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared exit flag is set before this activity finishes.
                AppConfig.exitRequested = true;
                currentActivity.finish();
             }
        });
        btnDelUsr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text repeats the expiry time so the user can see what deleting
                // the account gives up.
                String varTemp = "注意!!您的会员有效期至 " + DateFormat.format("yyyy-MM-dd kk:mm:ss", AppConfig.startTime) +
                        " 结束，该操作将删除此会员在服务器所有信息，有效期也将提前结束，请谨慎操作。确定要注销此用户？";
                // 验证用户删除
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginedActivity.this);
                builder.setTitle("注销会员信息");
                builder.setMessage(varTemp);
                builder.setPositiveButton("确定注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除会员
                        m_pDialog = ProgressDialog.show(LoginedActivity.this, "注销会员信息", "正在注销会员信息，请稍等...", true, false);        // 显示提示窗口
                        // encodedBlobD is handed over still encoded; the thread decodes it with
                        // keyTable[122].
                        DeleteAccountThread pThread = new DeleteAccountThread(AppConfig.encodedBlobD);
                        pThread.start();
                    }
                });
                builder.setNegativeButton("不注销", null);
                builder.show();
            }
        });
    }
}
