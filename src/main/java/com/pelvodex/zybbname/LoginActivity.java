/*
 * Collects a username and password, sends them to a login server on a worker thread, and hands the
 * reply back to the UI thread, which either opens the logged-in screen or shows an error. The
 * login button checks the input, shows a progress dialog that cannot be cancelled, and starts
 * LoginThread. The thread checks connectivity, calls post, and sends messageHandler a coded
 * Message: 100 carries the reply, 200 means no network, and 300/400 mean "error1"/"error2". On an
 * "ok" reply the handler calls loggedIn to fill shared AppConfig fields, may save auto-login data
 * to SQLite, and switches activity.
 */
package com.pelvodex.zybbname;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AlertHelper;

import app.config.AppConfig;

import network.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class LoginActivity extends BaseActivity {
    public EditText edtUsr = null;         // 用户名
    public EditText edtPwd = null;         // 登录密码
    public CheckBox chkAutoLogin = null;   // 自动登录复选框
    public CheckBox chkPrivacy = null;     // 隐私政策复选框
    public Button btnReg = null;           // 会员注册按钮
    public Button btnLogin = null;         // 会员登录按钮
    public Button btnClsLogin = null;      // 退出登录按钮
    public ProgressDialog m_pDialog = null;    // 会员登录
    public TextView tvPrivacy = null;      // 隐私政策,用户协议链接

    /**
     * Percent-encodes a form value as UTF-8 so that characters like & and = cannot split the
     * request body; for example "a b&c" becomes "a+b%26c". The catch returns the raw value, but it
     * cannot fire, because UTF-8 is a charset every Java runtime must support.
     */
    static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // 会员登录请求，返回服务器的回复（LoginThread和MainActivity的自动登录共用）
    static String post(Activity activity, String m_serverStr, int m_encAlgorithmID, String usr, String pwd) {
        // The body takes the form usr=...&pwd=...&ver=...; only usr and pwd pass through
        // encodeParam, and the version name is appended as is.
        StringBuffer sb = new StringBuffer();
        sb.append("usr=").append(encodeParam(usr)).append("&");
        sb.append("pwd=").append(encodeParam(pwd)).append("&");
        sb.append("ver=").append(AppConfig.getAppVersionName(activity));
        // The server address is stored encoded and is decoded here with the keyTable entry that
        // the caller's m_encAlgorithmID selects.
        String serverStr = AppConfig.decodeText(m_serverStr,AppConfig.keyTable[m_encAlgorithmID]);      // 登录服务器地址
        // Appends the current time as a t query parameter, so each request URL differs from the
        // last one.
        serverStr = serverStr + "?t=" + AppConfig.currentTimeMillis();
        // Returns whatever HttpClient.post returns; LoginThread treats "error1" and "error2" as
        // failures and passes any other string on as the server reply.
        return HttpClient.post(serverStr, sb.toString());
    }

    // 登录成功，rs_res为服务器回复"ok|..|会员到期时间"的各段（LoginActivity和MainActivity的自动登录共用）
    static void loggedIn(String[] rs_res, String usr, String pwd) {
        // The flag is set before any parsing, so it stays true even when the later reply fields
        // are malformed.
        AppConfig.loggedIn = true;
        /* 登录成功 */
        try {
            AppConfig.timeoutSeconds = Integer.parseInt(rs_res[1]);
            AppConfig.startTime = AppConfig.parseDate(rs_res[2]);
        }
        catch (Exception e) {
            AppConfig.timeoutSeconds = 60;
            AppConfig.startTime = new Date();
        }
        // The username goes into sessionToken and the password into userId; LoginedActivity later
        // reads both back for its greeting and for the delete request.
        AppConfig.sessionToken = usr;
        AppConfig.userId = pwd;
    }

    /**************************************************************************/
    // 会员登录线程
    public class LoginThread extends Thread {
        public String m_serverStr = "";
        public int m_encAlgorithmID = 0;
        public LoginThread(String serverStr_in) {
            m_serverStr = serverStr_in;
            // This index into AppConfig.keyTable is what post uses to decode the address held in
            // m_serverStr.
            m_encAlgorithmID = 111;
        }
        @Override
        public void run() {
            boolean bReachable;
            // Any exception from the connectivity lookup counts as unreachable, so the thread
            // still reports code 200 instead of ending silently.
            try {
                NetworkInfo networkInfo = ((ConnectivityManager) LoginActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                bReachable = networkInfo != null && networkInfo.isConnected();
            }
            catch (Exception e) {
                bReachable = false;
            }
            if (bReachable) {
                // The text fields are read on this worker thread; the outcome reaches the UI only
                // through the messages sent below.
                String result = post(LoginActivity.this, m_serverStr, m_encAlgorithmID,
                        edtUsr.getText().toString().trim(), edtPwd.getText().toString().trim());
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
                    // Only code 100 carries data: the raw reply under the "res" key, which the
                    // handler splits on "|".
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
                // A reply of "ok|3600|<expiry>" splits into three segments. An empty reply gives a
                // single empty segment, which matches no keyword and falls through to the generic
                // failure alert.
                String[] rs_res = b.getString("res").split("\\|");
                // m_pDialog is assigned before the thread starts, so it is set by the time any
                // message arrives; every branch dismisses it.
                m_pDialog.dismiss();
                if(rs_res.length > 0 && rs_res[0].equals("ok")) {
                    loggedIn(rs_res, edtUsr.getText().toString().trim(), edtPwd.getText().toString().trim());
                    // These copies are taken after loggedIn has filled sessionToken and userId.
                    AppConfig.lastMessage = AppConfig.sessionToken;
                    AppConfig.cachedPayload = AppConfig.userId;
                    // Credentials are saved only when auto login is ticked. The update changes the
                    // existing setupID=1 row of tb_setup and writes nothing if that row is absent.
                    if(chkAutoLogin.isChecked()) {
                        AppConfig.debugMode = true;
                        // 更新用户名和密码
                        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppConfig.databaseDir+AppConfig.databaseFileName,null);
                        ContentValues cv = new ContentValues();
                        cv.put("isAutoLogin",true);
                        cv.put("dusr",AppConfig.sessionToken);
                        cv.put("dpwd",AppConfig.userId);
                        db.update("tb_setup",cv,"setupID=1",new String[]{});
                        db.close();
                    }
                    // 启动[已登录菜单]
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, LoginedActivity.class);
                    startActivity(intent);
                    // Finishing this activity means pressing back from LoginedActivity does not
                    // return to the login form.
                    LoginActivity.this.finish();
                }else {
                    // The server's known failure keywords are "usrpwd", "timeout" and "error"; any
                    // other first segment gets the retry-later alert.
                    if(rs_res.length > 0 && rs_res[0].equals("usrpwd")) {
                        // 用户名或者密码错误!
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        AlertHelper.show(builder, "温馨提示", "登录失败，用户名或者密码错误!", "确定", null);
                    }else if(rs_res.length > 0 && rs_res[0].equals("timeout")) {
                        // 会员已过期
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        AlertHelper.show(builder, "温馨提示", "登录失败，会员已过期了!", "确定", null);
                    }else if(rs_res.length > 0 && rs_res[0].equals("error")) {
                        // 输入含有非法字符
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        AlertHelper.show(builder, "温馨提示", "登录失败，输入含有非法字符!", "确定", null);
                    }else {
                        // 其他失败,稍后再试
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        AlertHelper.show(builder, "温馨提示", "登录失败，请稍候再试!", "确定", null);
                    }
                }
            } else if (msg.what == 200) {
                // 网络连接故障!
                m_pDialog.dismiss();
                // Codes 200, 300 and 400 show the same centred toast, which differs only in the
                // code number appended to the text.
                Toast toast = Toast.makeText(getApplicationContext(), "登录失败，请检查网络! code:" + msg.what , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (msg.what == 300) {
                // 网络连接故障!
                m_pDialog.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "登录失败，请检查网络! code:" + msg.what , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (msg.what == 400) {
                // 网络连接故障!
                m_pDialog.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "登录失败，请检查网络! code:" + msg.what , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtUsr = (EditText)findViewById(R.id.edt_loginusr);
        edtPwd = (EditText)findViewById(R.id.edt_loginpwd);
        chkAutoLogin = (CheckBox)findViewById(R.id.chk_loginAutoLogin);
        chkPrivacy = (CheckBox)findViewById(R.id.chk_loginPrivacy);
        btnReg = (Button)findViewById(R.id.btn_Reg);
        btnLogin = (Button)findViewById(R.id.btn_doLogin);
        btnClsLogin = (Button)findViewById(R.id.btn_CloseLogin);
        tvPrivacy = (TextView)findViewById(R.id.tv_Privacy);
        //下划线
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 隐私政策,用户协议
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,PrivacyActivity.class);
                startActivity(intent);
            }
        });
        btnClsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity that currentActivity refers to.
                currentActivity.finish();
            }
        });
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动[会员注册]
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegActivity.class);
                startActivity(intent);
                // After the registration screen is launched, the current activity is finished, so
                // back does not return to the login form.
                currentActivity.finish();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证用户合法性
                if(!chkPrivacy.isChecked()) {
                    // 温馨提示，请先阅读并勾选“我已阅读《隐私政策》和《用户协议》”！
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    AlertHelper.show(builder, "温馨提示", "请先阅读并勾选“我已阅读《隐私政策》和《用户协议》”！", "确定", null);
                    return;
                }
                if(edtUsr.getText().toString().trim().length() == 0) {
                    // 验证用户
                    // 温馨提示，请填写好用户名！
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    AlertHelper.show(builder, "温馨提示", "请填写好用户名！", "确定", null);
                    edtUsr.requestFocus();
                    return;
                }
                if(edtPwd.getText().toString().trim().length() == 0) {
                    // 密码不能为空
                    // 温馨提示，请填写好密码！
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    AlertHelper.show(builder, "温馨提示", "请填写好密码！", "确定", null);
                    edtPwd.requestFocus();
                    return;
                }
                // 会员登录
                m_pDialog = ProgressDialog.show(LoginActivity.this, "会员登录", "连接服务器会员登录中...", true, false);        // 显示提示窗口
                // encodedBlobB is passed still encoded; post decodes it with keyTable[111].
                LoginThread pThread = new LoginThread(AppConfig.encodedBlobB);
                pThread.start();
            }
        });
    }
}
