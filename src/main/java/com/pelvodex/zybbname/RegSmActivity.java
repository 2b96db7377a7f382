/*
 * Offers ways to obtain an activation code. The buy button first checks whether one particular app
 * package is installed. If it is, a progress dialog is shown and a background thread posts the app
 * version to a decoded URL, sending the reply to messageHandler as code 100 under "res", or 200,
 * 300 or 400 for no network and the two failure replies. An "ok|<uri>" reply opens that URI with
 * ACTION_VIEW; any other reply or code opens a fallback URI decoded from encodedBlobE, which is
 * also opened at once when the package is absent.
 */
package com.pelvodex.zybbname;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;


import app.config.AppConfig;

import network.HttpClient;

public class RegSmActivity extends BaseActivity {

	public Button taobaoButton;
	public Button contactButton;	
	
	public ProgressDialog progressDialog;
	public Thread   jumpThread;
	/**
	 * Created during construction on the main thread, so messages are handled there; both branches
	 * dismiss the dialog first.
	 */
	public Handler  messageHandler = new Handler() {
		  public final void handleMessage(Message msg) {
			  
			  if(msg.what==100) {
	    		 //解析结果
			     progressDialog.dismiss();
			     Bundle  data = msg.getData();
		         String  val  = data.getString("res");
		         String[] arr = val.split("\\|");
		         // At least two fields are required: "ok|x" opens x, while a bare "ok" or any
		         // other first field takes the fallback.
		         if( arr.length > 1 && arr[0].equals("ok") ) {
		        	 String uri = arr[1];
		        	 Intent intent = new Intent();        
					 intent.setAction("android.intent.action.VIEW");  
					 Uri content_url = Uri.parse(uri);  
					 intent.setData(content_url);  
					 startActivity(intent); 
		           }
		         else {
		        	
		        	Uri uri = Uri.parse(AppConfig.decodeText(AppConfig.encodedBlobE,AppConfig.keyTable[0x85]));   
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		            startActivity(intent);
	    		   }
			   }
			   else {
				  // Codes 200, 300 and 400 all land here and open the same fallback URI as an
				  // unrecognised reply.
				  progressDialog.dismiss();
	    		  Uri uri = Uri.parse(AppConfig.decodeText(AppConfig.encodedBlobE,AppConfig.keyTable[0x85]));   
	              Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
	              startActivity(intent);
	    		   } 
		     }
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_sm);
		taobaoButton  = (Button) findViewById(R.id.reg_buy);
		contactButton = (Button) findViewById(R.id.reg_zxkf); 
		
	    Button back = (Button) findViewById(R.id.reg_cancel);
	    back.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				currentActivity.finish();
			}
		});
	    
		taobaoButton.setOnClickListener(new  OnClickListener() {
			
			// getApplicationInfo throws NameNotFoundException for an unknown package name, which
			// is mapped to false.
			private boolean isInstall(String packageName) {
			    boolean installed =false;
			    try {
			       RegSmActivity.this.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			       installed =true;
			    } catch(PackageManager.NameNotFoundException e) {
			       installed =false;
			    }
			    return installed;
			}
			
			@Override
			public void onClick( View v ) {
				
				if(  isInstall("com.taobao.taobao")  ) {
					// Not cancelable; only messageHandler dismisses it once the thread reports
					// back.
					progressDialog = ProgressDialog.show(RegSmActivity.this, "购买跳转", "请稍等，正在跳转到淘宝...", true, false);
					jumpThread = new Thread(new Runnable() {
					        public void run() {
					        	  
							      //判断当前网络是否可用 
					        	  boolean networkOK = false;
					        	  // A failed connectivity lookup counts as offline, which leads to
					        	  // code 200 and the fallback URI.
					        	  try {
					        		 ConnectivityManager cm = (ConnectivityManager) RegSmActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
						        	 NetworkInfo networkInfo = cm.getActiveNetworkInfo();
						             if( (networkInfo!=null) && (networkInfo.isConnected()) ) 
						        	    networkOK = true;
					        	  } catch (Exception e) {
					        	    networkOK = false;
					        	  }

					        	  if(  networkOK  )
					        	  {
					        		
					        		  // Only the app version is sent in the body.
					        		  String urlParameters = new StringBuilder("ver=").append(AppConfig.getAppVersionName(RegSmActivity.this)).toString();
					        		  String url = AppConfig.decodeText(AppConfig.encodedBlobG,AppConfig.keyTable[0x8D]);
					        		  // A current-time value is added as parameter t so each
					        		  // request URL differs.
					        		  String res = HttpClient.post(url + "&t=" + AppConfig.currentTimeMillis(), urlParameters );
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
					        		  Message m  = new Message();
						     	      m.what     = 200;
						     	      messageHandler.sendMessage(m);
					        	  }
				         }
				     }); 
					jumpThread.start();
				}
				else {
					
					// Without the package no request is made and no dialog is shown; the fallback
					// URI opens straight away.
					Uri uri = Uri.parse(AppConfig.decodeText(AppConfig.encodedBlobE,AppConfig.keyTable[0x85]));   
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
	                startActivity(intent);
				}
			}
		});
	   
	    contactButton.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Uses its own encoded string and keyTable entry, separate from the fallback used
				// by the buy flow.
				Uri uri = Uri.parse(AppConfig.decodeText(AppConfig.encodedBlobF,AppConfig.keyTable[0x40]));   
                Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                startActivity(intent);
			}
		});
	   
	}
	
}
