/*
 * Runs member registration: the submit handler checks the form locally, shows a blocking progress
 * dialog and starts RegRequestThread. That thread checks connectivity, posts the URL-encoded form
 * fields to a decoded server URL and reports back to messageHandler. Thread and handler talk only
 * through Message codes: 100 carries the raw reply under "res", 200 means no active network, and
 * 300 and 400 mean HttpClient.post returned "error1" or "error2". An "ok" reply fills AppConfig's
 * login state and replaces this screen with LoginedActivity. Every other outcome dismisses the
 * dialog and leaves the form in place for another attempt.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.TextView;
import android.widget.Toast;

import app.config.AlertHelper;

import app.config.AppConfig;

import network.HttpClient;

import java.util.Date;

public class RegActivity extends BaseActivity {
	
	/**
	 * Bound in onCreate; the worker thread reads these inputs directly when it builds the request
	 * body.
	 */
	public EditText usernameInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public EditText qqInput;
    public EditText mailInput;
    public EditText activationCodeInput;
    public Button   buyButton;
    public Button   submitButton;
    public Button   cancelButton;
    public TextView privacyLink;
    
    /**
     * Shown by the submit handler before the thread starts and dismissed in every branch of
     * messageHandler, so it must already exist when any message arrives.
     */
    public ProgressDialog progressDialog;
    
    /**
     * Does the network round trip off the UI thread and reports every outcome to messageHandler as
     * a Message, never updating views itself.
     */
    public final class RegRequestThread extends Thread {

    	/**
    	 * Kept encoded and decoded only when the request is sent, with the keyTable entry at
    	 * keyIndex.
    	 */
    	public String url;
    	public int  keyIndex;
    	
    	public RegRequestThread(String url) {
        	this.url = url;
        	// Fixed at construction; changing it changes which keyTable entry decodes url.
        	this.keyIndex = 0x7A;
    		
    	}    	
        public void run() {
        	//判断当前网络是否可用
        	boolean networkOK = false;
        	// Any exception from the connectivity lookup counts as offline, so the thread sends
        	// code 200 instead of failing.
        	try {
	        	ConnectivityManager cm = (ConnectivityManager) RegActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	        	if( (networkInfo!=null) && (networkInfo.isConnected()) ) {
	        		networkOK = true;
	        	}
        	} catch (Exception e) {
        		networkOK = false;
        	}
        	
        	if(  networkOK  )
        	{
    		  String username = usernameInput.getText().toString().trim();
    		  String password = passwordInput.getText().toString().trim();
    		  String qq = qqInput.getText().toString().trim();
    		  String mail = mailInput.getText().toString().trim();
    		  String activationCode = activationCodeInput.getText().toString().trim();
    		  // Sent as ver so the server receives the installed app version with the
    		  // registration.
    		  String versionName = AppConfig.getAppVersionName(RegActivity.this);
    		  
    		  // Field values are URL-encoded, as LoginActivity does, so an '&' or '=' stays inside
    		  // its field.
    		  String urlParameters = new StringBuilder("usr=").append(LoginActivity.encodeParam(username)).append("&").toString() + "pwd=" + LoginActivity.encodeParam(password) + "&" + "qq=" + LoginActivity.encodeParam(qq) + "&" + "mail=" + LoginActivity.encodeParam(mail) 
    				  + "&" + "jhm=" + LoginActivity.encodeParam(activationCode) + "&" + "ver=" + versionName;
        	  // A current-time value is added as query parameter t so each request URL differs,
        	  // while the form itself goes in the POST body.
        	  String res = HttpClient.post( AppConfig.decodeText(url, AppConfig.keyTable[keyIndex]) + "?t=" + AppConfig.currentTimeMillis(), urlParameters );
        	  // Only these two exact replies map to their own codes; any other reply, including an
        	  // empty one, goes to the handler as code 100 to be parsed.
        	  if(   res.equals("error1")  )
        	  {
        		  Message m    = new Message();
                  m.what       = 300;
                  messageHandler.sendMessage(m);
        	  }
        	  else if( res.equals("error2") )
        	  {
        		  Message m    = new Message();
                  m.what       = 400;
                  messageHandler.sendMessage(m);
        	  } 
        	  else
        	  {
	    		  Message m    = new Message();
	    	      Bundle data  = new Bundle();
	    	      data.putString("res", res);
	    	      m.setData(data);
	    	      m.what       = 100;
	    	      messageHandler.sendMessage(m);
        	  }
        	}
        	else
        	{
        		// Code 200: no usable network, so no request is sent at all.
        		Message m  = new Message();
   	     	    m.what     = 200;
   	     	    messageHandler.sendMessage(m);
        	}
        	
        }
    }
    
    /**
     * Created by a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may touch dialogs and views.
     */
    public Handler messageHandler = new Handler() {
	    
		  public final void handleMessage(Message msg) {
			  
			  if(msg.what==100) {
				  //解析结果
				  Bundle  data = msg.getData();
		          String  val  = data.getString("res");
		          // The reply is pipe-separated; for example "ok|3600|x" gives {"ok","3600","x"},
		          // and the first field picks the outcome.
		          String[] arr = val.split("\\|");
		          // Dismissed before the outcome is chosen, so no branch leaves the dialog
		          // showing.
		          progressDialog.dismiss();
		          
				  if( arr.length>0 && arr[0].equals("ok") ) {
				    
					  AppConfig.loggedIn = true; 
					  try {
						 // A bare "ok" reply throws on arr[1], and a non-numeric or unparsable
						 // field also throws; the catch then uses 60 seconds and the current time,
						 // so login still goes ahead.
						 AppConfig.timeoutSeconds = Integer.parseInt( arr[1] );
						 AppConfig.startTime      = AppConfig.parseDate( arr[2] );
				      } catch (Exception e) {
				    	 AppConfig.timeoutSeconds = 60;	
				    	 AppConfig.startTime      = new Date();
				      }
					  AppConfig.sessionToken = usernameInput.getText().toString().trim();
					  AppConfig.userId       = passwordInput.getText().toString().trim();
					  
			    	  Intent intent = new Intent();
			    	  intent.setClass( RegActivity.this, LoginedActivity.class );
			    	  // Calling finish() after starting LoginedActivity removes the registration
			    	  // screen from the back stack.
			    	  startActivity( intent );
		    	      finish();
				  } 
				  else if( arr.length>0 && arr[0].equals("hasusr") ) {
					  AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
					    "温馨提示", "注册失败，用户名和别人重复，请换个用户名再试!", "确定", null);  
				  } 
				  else if( arr.length>0 && arr[0].equals("jhmwrong") ) {
					  AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
					    "温馨提示", "注册失败，激活码不存在或已被使用过，请重写!", "确定", null);  
				  } 
				  else if( arr.length>0 && arr[0].equals("error") ) {
					  AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
					    "温馨提示", "注册失败，含有非法字符，请重写!", "确定", null);  
				  }
				  else {	  
					  AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
					    "温馨提示", "注册失败，请稍候再试!", "确定", null);  	  
				  }
				  
			  } 
			  else if (msg.what==200) {
				  // Codes 200, 300 and 400 all show the same centred long toast, which differs
				  // only in the code appended to the text, for example "...code:300".
				  progressDialog.dismiss();
				  Toast t = Toast.makeText(RegActivity.this.getApplicationContext(), new StringBuilder("会员注册失败，网络有问题，请检查网络! code:").append(msg.what).toString() , Toast.LENGTH_LONG);
	    		  t.setGravity(Gravity.CENTER, 0, 0);
	              t.show();
			  }
			  else if (msg.what==300) {
				  progressDialog.dismiss();
				  Toast t = Toast.makeText(RegActivity.this.getApplicationContext(), new StringBuilder("会员注册失败，网络有问题，请检查网络! code:").append(msg.what).toString() , Toast.LENGTH_LONG);
	    		  t.setGravity(Gravity.CENTER, 0, 0);
	              t.show();
			  }
			  else if (msg.what==400) {
				  progressDialog.dismiss();  
				  Toast t = Toast.makeText(RegActivity.this.getApplicationContext(), new StringBuilder("会员注册失败，网络有问题，请检查网络! code:").append(msg.what).toString() , Toast.LENGTH_LONG);
	    		  t.setGravity(Gravity.CENTER, 0, 0);
	              t.show();
			  }
		  }
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		
		this.usernameInput = (EditText) findViewById(R.id.reg_username);
		this.passwordInput = (EditText) findViewById(R.id.reg_password);
		this.confirmPasswordInput = (EditText)findViewById(R.id.reg_password1);
		this.qqInput = (EditText)findViewById(R.id.reg_qq); 
		this.mailInput = (EditText)findViewById(R.id.reg_mail);
		this.activationCodeInput = (EditText)findViewById(R.id.reg_jhm);
		
		this.buyButton = (Button) findViewById(R.id.reg_buy);
		this.submitButton = (Button) findViewById(R.id.reg_submit);
		this.cancelButton = (Button) findViewById(R.id.reg_cancel);
		
		this.privacyLink = (TextView) findViewById(R.id.reg_privacy);
		// Underlining makes the privacy text look like a link that opens PrivacyActivity.
		privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
        if( AppConfig.retryCount == 189 ) {
        	mailInput.append("_q");
        }
		
		privacyLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegActivity.this,PrivacyActivity.class);
				startActivity(intent);
            }
		});
		
		this.cancelButton.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				currentActivity.finish();
			}
		});
		
		// Opens RegSmActivity on top; this form stays on the back stack with its contents.
		this.buyButton.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				Intent intent = new Intent();
		        intent.setClass(RegActivity.this,RegSmActivity.class);
		        startActivity(intent);
			}
		});
		
		this.submitButton.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				
				// Checks run in a fixed order and stop at the first failure, focusing that field:
				// username, password, password match, then activation code length. QQ and mail are
				// not checked.
				if( usernameInput.getText().toString().trim().length() == 0 ) {
					AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
		    		"温馨提示", "请填写好用户名！", "确定", null);  
					usernameInput.requestFocus();
					return;
				}
				
				if( passwordInput.getText().toString().trim().length() == 0 ) {
					AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
		    		"温馨提示", "请填写好密码！", "确定", null);  
					passwordInput.requestFocus();
					return;	
				}
				
			    // Both values are trimmed before comparing, so "abc " and "abc" count as matching.
			    String firstPassword   = passwordInput.getText().toString().trim();
			    String secondPassword  = confirmPasswordInput.getText().toString().trim();
			    if( firstPassword.equals(secondPassword) == false ) {
			    	AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
		    		 "温馨提示", "两次输入的密码不一致！", "确定", null);  
			    	confirmPasswordInput.requestFocus();
				    return;	 
			    }
			    
			    // Only a minimum is enforced: 11 characters are rejected, while 12 or more pass.
			    if( activationCodeInput.getText().toString().trim().length() < 12 ) {
			    	AlertHelper.show(new AlertDialog.Builder(RegActivity.this),
		    		 "温馨提示", "请填写好12位的激活码！", "确定", null);  
			    	activationCodeInput.requestFocus();
			    	return;	 
	    		}
			  
			    // Indeterminate and not cancelable, so only messageHandler can close it; it also
			    // blocks further taps until a reply arrives.
			    progressDialog = ProgressDialog.show(RegActivity.this, "会员注册", "连接服务器会员注册中...", true, false);
		        // A new thread is started for each submission that passes validation.
		        new RegRequestThread(AppConfig.encodedBlobD).start();
			  
			}
		});
		
	}
}
