/*
 * Lets a signed-in user change the password. The submit listener checks the three fields on the UI
 * thread, shows a progress dialog and starts a worker thread running run(). run() checks
 * connectivity, posts the session token and the old and new passwords, and reports back only by
 * sending a message to responseHandler. On the main thread, responseHandler dismisses the dialog,
 * shows a toast for the outcome and, on success, stores the new password in AppConfig.userId.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.config.AppConfig;
import network.HttpClient;

public class ChgActivity extends BaseActivity implements Runnable {
	public EditText oldPasswordEdit; 
	public EditText newPasswordEdit;
	public EditText confirmPasswordEdit;
	public Button submitButton;
	
	/**
	 * Created in the submit listener before the worker starts and dismissed by every branch of
	 * responseHandler, so each path through run() sends exactly one message.
	 */
	public ProgressDialog progressDialog;
	public Thread workerThread;
	
	/** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chg);
        
        oldPasswordEdit = findViewById(R.id.OldPwdEdit);
        newPasswordEdit = findViewById(R.id.NewPwdEdit);
        confirmPasswordEdit = findViewById(R.id.ConfirmPwdEdit);
        submitButton = findViewById(R.id.chgBtn);
        
		Button backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentActivity.finish();
			}
        });
        
        submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Checks run in order: old password, new password, confirmation. Each failure
				// shows a dialog, focuses the offending field and returns before any network work;
				// values are trimmed, so a field holding only spaces counts as empty.
				if (oldPasswordEdit.getText().toString().trim().length() == 0) {
					new AlertDialog.Builder(ChgActivity.this)
			    	.setTitle("温馨提示")
			    	.setMessage("请填写好旧密码!")
			    	.setPositiveButton("确定", null)
			    	.create().show();
					
					oldPasswordEdit.requestFocus();
					return;
				}
				
				if (newPasswordEdit.getText().toString().trim().length() == 0) {
					new AlertDialog.Builder(ChgActivity.this)
			    	.setTitle("温馨提示")
			    	.setMessage("请填写好新密码!")
			    	.setPositiveButton("确定", null)
			    	.create().show();
					
					newPasswordEdit.requestFocus();
					return;
				}
				
				// Compared after trimming, so a new password "abc " and a confirmation "abc" are
				// accepted, and the trimmed value is what gets sent.
				if (!newPasswordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
					new AlertDialog.Builder(ChgActivity.this)
			    	.setTitle("温馨提示")
			    	.setMessage("确认密码和新密码不一致!")
			    	.setPositiveButton("确定", null)
			    	.create().show();
					
					confirmPasswordEdit.requestFocus();
					return;
				}
				
				// The last argument false makes the dialog non-cancelable, so the user cannot
				// close it; only responseHandler does.
				progressDialog = ProgressDialog.show(ChgActivity.this, // 上下文
					     "修改密码", // 标题
					     "连接服务器修改密码中...", // 内容
					     true       // 任务无法确定时长，true
					    , false
					    );
		    	
				workerThread = new Thread(ChgActivity.this);
				workerThread.start();
			}
        });
    }

    /**
	 * 修改密码结果处理消息机制
	 */
	public Handler responseHandler = new Handler() {
		// The handler is created with the no-argument constructor while the activity is built on
		// the main thread, so it runs there and may touch views. Code 100 carries the server reply
		// under "res", 200 means no network, and 300 and 400 mean the server answered error1 or
		// error2.
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 100) {
				// Only the replies ok, oldwrong and error get their own messages below; any other
				// string, such as an empty reply, falls to the generic failure toast.
				String val = msg.getData().getString("res");
				
				progressDialog.dismiss();
				
				// 判断修改密码
				if (val.equals("ok")) {
					// 与LoginActivity相同，密码记在AppConfig.userId（注销会员时使用）
					AppConfig.userId = newPasswordEdit.getText().toString().trim();
			        Toast toast = Toast.makeText(getApplicationContext(), "成功修改密码，请记住新密码！", Toast.LENGTH_LONG);
			        //显示位置
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
				} else if (val.equals("oldwrong")) {
					Toast toast = Toast.makeText(getApplicationContext(), "修改密码失败，旧密码错误！", Toast.LENGTH_LONG);
			        //显示位置
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
				} else if (val.equals("error")) {
					Toast toast = Toast.makeText(getApplicationContext(), "修改密码失败，请不要包含*,%等符号！", Toast.LENGTH_LONG);
			        //显示位置
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
				} else { 
					Toast toast = Toast.makeText(getApplicationContext(), "修改密码失败，请稍候再试!", Toast.LENGTH_LONG);
			        //显示位置
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
				}
			} 
			 
			// 无网络
			else if (msg.what == 200) {
				// Codes 200, 300 and 400 all show the same text with the code appended, e.g.
				// "...code:300", so the number is the only way to tell them apart.
				progressDialog.dismiss();
				
				Toast toast = Toast.makeText(getApplicationContext(), "修改密码失败，请检查网格! code:" + msg.what, Toast.LENGTH_LONG);
		        //显示位置
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			
			// 服务器返回 error1
			else if (msg.what == 300) {
				progressDialog.dismiss();
				
				Toast toast = Toast.makeText(getApplicationContext(), "修改密码失败，请检查网格! code:" + msg.what, Toast.LENGTH_LONG);
		        //显示位置
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			
			// 服务器返回 error2
			else if (msg.what == 400) {
				progressDialog.dismiss();
				
				Toast toast = Toast.makeText(getApplicationContext(),  "修改密码失败，请检查网格! code:" + msg.what, Toast.LENGTH_LONG);
		        //显示位置
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			
		}
	};
	
	/** 线程执行函数, 修改密码 **********/
	@Override
	public final void run() {
		// flag ends true only if an active network exists and reports connected. No network, or
		// any exception during the lookup, leads to message 200.
		boolean flag = false; 
		try {
			// 判断网络链接状态
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netinfo = cwjManager.getActiveNetworkInfo();
	        
	        if ((netinfo != null) && netinfo.isConnected())
	        	flag = true;  
			
		} catch (Exception e) {
			flag = false;
		}  
		
		if (flag) {
	 
			// 修改密码请求参数
			StringBuffer sb = new StringBuffer();
		        // Fields are URL-encoded, as LoginActivity does, so & or % stays part of a password.
		        sb.append("usr=" + LoginActivity.encodeParam(AppConfig.sessionToken) + "&"); 
		        sb.append("oldpwd=" + LoginActivity.encodeParam(oldPasswordEdit.getText().toString().trim()) + "&");
		        sb.append("newpwd=" + LoginActivity.encodeParam(newPasswordEdit.getText().toString().trim()));
		        
				// The endpoint is produced by AppConfig.decodeText, and the current time from
				// AppConfig is added as query parameter t, so requests made at different times
				// have different URLs.
				String url=AppConfig.decodeText(AppConfig.encodedBlobC, AppConfig.keyTable[166]) + "?t=" + AppConfig.currentTimeMillis();
				
		    	// The reply comes back as a string only after the request completes, so this call
		    	// must stay off the UI thread.
		    	String val= HttpClient.post(url, sb.toString());
		    	
		    	// error1 and error2 map to codes 300 and 400 with no payload. Every other reply,
		    	// including ok, is passed on as code 100 with its text in the bundle.
		    	if (val.equals("error1")) {
			        Message m = new Message();
			        m.what = 300;
			        responseHandler.sendMessage(m);
					return;
		    	} else if (val.equals("error2")) {
			        Message m = new Message();
			        m.what = 400;
			        responseHandler.sendMessage(m);
					return;
		    	} else { 
			        Message m = new Message();
			        Bundle data = new Bundle();
			        data.putString("res", val);
			        m.setData(data);
			        m.what = 100;	        
			        responseHandler.sendMessage(m);
		    }
		} else { 
			// 网络连接失败
	        Message m = new Message();
	        m.what = 200;
	        responseHandler.sendMessage(m);
		}  
	}
    
}
