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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AppConfig;
import app.config.BaziChart;
import app.config.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generates candidate names on a background thread (run) and scores and lists them on the main
 * thread (handler). runState is 0 idle, 1 running, 2 paused. runFlag is the loop condition that
 * run() polls.
 */
public class QimingActivity extends BaseActivity implements Runnable {
	public EditText aEdit;
	public CheckBox aCheck;
	public Button aBtn_start;
	public Button aBtn_reset;
	public ImageButton aBtn_startProxy;
	public ImageButton aBtn_filter;
	
	public ConstraintLayout aLayout1;
	public ConstraintLayout aLayout2;
	
	public ArrayList<HashMap<String,Object>> aList_items;
	public ArrayList<HashMap<String,Object>> aList_filtered;
	public GridView aGD_result ;
	public GridView aGD_filtered ;
	public TextView aTV;
	public TextView aTV_vip;
	public Button aBtn_exit;
	public String sql_main;
	public String sql_sub;
	public String sql_third;
	public Cursor cursor_main;
	public Cursor cursor_sub;
	public Cursor cursor_third;
	public DatabaseHelper dbHelper;
	public String  aString;
	
	public BaziChart aChart;	
	//结果表格的列数
	public int aInt;	
	public int aInt_min;
	//结果表格刷新计数
	public int bInt;
	public Handler handler;

	public Thread thread;
	
	public volatile int  runFlag;
	public int  runState;
	public boolean aBool;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiming);
		
		aEdit = (EditText) findViewById(R.id.run_edit_score);
		aCheck = (CheckBox) findViewById(R.id.run_cbox_filter);
		
		aBtn_start= (Button)findViewById(R.id.run_btn_start);
		aBtn_startProxy= (ImageButton)findViewById(R.id.run_btn_start_proxy);
		aBtn_reset= (Button) findViewById(R.id.run_btn_reset);
		aGD_result = (GridView) findViewById(R.id.gv_item_result);
		aGD_filtered = (GridView) findViewById(R.id.gv_item_filtered);
		aBtn_filter = (ImageButton) findViewById(R.id.run_ibtn_filter);
		
		aLayout1 = (ConstraintLayout) findViewById(R.id.start_layout);
		aLayout2 = (ConstraintLayout) findViewById(R.id.running_layout);
		
	
		aBtn_exit= (Button)findViewById(R.id.run_btn_exit);
		
		aTV = (TextView) findViewById(R.id.tv_gologin);
		aTV_vip = (TextView) findViewById(R.id.run_tv_vip);

		aTV_vip.setVisibility(View.VISIBLE);
		aTV.setVisibility(View.VISIBLE);
		// The value 189 only switches the checkbox and dialog wording. Nothing else here depends
		// on it.
		if(AppConfig.retryCount ==189){
			aCheck.setText("符合喜用神");
		}
		
		aLayout1.setVisibility(View.VISIBLE);
		aLayout2.setVisibility(View.GONE);
		
		aChart = new BaziChart(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay, AppConfig.hourIndex, AppConfig.minuteIndex);
		
		aList_items = new ArrayList<HashMap<String,Object>>();
		aList_filtered = new ArrayList<HashMap<String,Object>>();
		runState = 0;
		runFlag=0;
		 
		
		if (AppConfig.loggedIn) {
			// 获取当前时间
			java.util.Date now = new java.util.Date();
			
			// Once the stored membership end time has passed, the login state and the filter
			// options are reset to non-member defaults. The VIP prompts then stay visible.
			if(now.after(AppConfig.startTime)){
				AppConfig.loggedIn=false;				
				AppConfig.sessionToken="";
				AppConfig.userId="";
				AppConfig.timeoutSeconds=60;
				AppConfig.elementMode=0;
				AppConfig.firstCharElement=0;
				AppConfig.secondCharElement=0;
				
				Toast toast= Toast.makeText(getApplicationContext(),
							  "当前时间已超过会员有效期，已自动退出登录！",
							  Toast.LENGTH_SHORT);//参数一：上下文，参数二：要显示的文字，参数三：要显示多久
					    //设置toast在屏幕中间显示
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();//显示toast  
			}else{
				aTV_vip.setVisibility(View.GONE);
				aTV.setVisibility(View.GONE);
			}
			
		}

		if (AppConfig.elementMode==1){
			aCheck.setChecked(true);
			aBool = true;
		}
		
		if (AppConfig.loggedIn) {
			aEdit.setText("90");
		}else{
			aEdit.setText("0");
		}
		
		//组合生辰SQL语句
		aString = AppConfig.channelCode;
		// Only channelCodes "uc" and "us" add a where clause. Every fragment ends in "order by
		// ...," or "order by ", so appending " random()" completes the query.
		if(aString.equals("uc") || aString.equals("us") ) {
			if (AppConfig.gender==0){
				//男
				sql_main = "where "+aString+"=1 or uf=1 or um=1 order by um desc,"+aString+" desc,uf desc,";
				if (AppConfig.formSelection == 1) {sql_sub="where "+aString+"=1 or um=1 order by um desc,"+aString+" desc,";}										
				if (AppConfig.formSelection == 2) {
					sql_sub = "where "+aString+"=1 or uf=1 or um=1 order by um desc,"+aString+" desc,uf desc,";
					sql_third = "where "+aString+"=1 or um=1 order by um desc,"+aString+" desc,";
				}
			//女	
			}else { 
				sql_main = "where "+aString+"=1 or uf=1 or um=1 order by uf desc,"+aString+" desc,um desc,";
				// For female with formSelection 1, the second character comes only from rows with
				// uf=1, in random order.
				if (AppConfig.formSelection == 1) {sql_sub="where uf=1 order by ";}	
				if (AppConfig.formSelection == 2) {
					sql_sub = "where "+aString+"=1 or uf=1 or um=1 order by uf desc,"+aString+" desc,um desc,";
					sql_third = "where uf=1 order by ";
				}
			} 
		}else {	
			if (AppConfig.gender==0){
				sql_main = "order by um desc,uc desc,uf desc,us desc,";
				sql_sub = "order by um desc,uc desc,uf desc,us desc,";
				sql_third = "order by um desc,uc desc,uf desc,us desc,";
			}else { 
				sql_main = "order by uf desc,uc desc,um desc,us desc,";
				sql_sub = "order by uf desc,uc desc,um desc,us desc,";
				sql_third = "order by uf desc,uc desc,um desc,us desc,";
			}
		}
		//组合生辰SQL语句 结束
			
		//分别对cursor赋值(查询)
		dbHelper=new DatabaseHelper();
		dbHelper.open();
		cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");
		cursor_main.moveToFirst();			
		// cursor_sub exists only for formSelection 1 or 2, and cursor_third only for 2. run() must
		// not touch them in other modes.
		if (AppConfig.formSelection==1 || AppConfig.formSelection==2) {
			cursor_sub = dbHelper.query("select myChar from tb_char "+sql_sub+" random()");		
			cursor_sub.moveToFirst();	
		}
		if (AppConfig.formSelection==2) {
			cursor_third = dbHelper.query("select myChar from tb_char "+sql_third+" random()");		
			cursor_third.moveToFirst();	
		}	
		//分别对cursor赋值(查询) 结束
		
		if ((AppConfig.formSelection==1 && AppConfig.fixedText.trim().length()==0) ||
			(AppConfig.formSelection==2 && AppConfig.fixedText.trim().length()>0 && AppConfig.fixedPosition==0)) {
			//从mid表中向下读取数据	      
			String condition;
			if(AppConfig.gender==0) {
				condition = "isM=1";
			}else{
				condition = "isF=1";
			}
			MyName_cursor = dbHelper.query("select [mid],myname,wh1,wh2 from tb_myn where "+ condition	+" order by random()");		
			MyName_cursor.moveToFirst();
		}
		
	    // Name length is formSelection + 1, plus the length of userName. A total of 2 or 3 gives 4
	    // grid columns, and anything longer gives 3. For example, formSelection 1 with a
	    // one-character userName gives 3, so 4 columns.
	    aInt = AppConfig.formSelection + 1 + AppConfig.userName.trim().length();
		if (aInt==2 || aInt==3) {
			aGD_result.setNumColumns(4);
		}else{
			aGD_result.setNumColumns(3);
		}
		
		// aInt is kept as the column count. It also sets how many new items the result grid
		// collects before it rebuilds its adapter.
		aInt = ( aInt==2 || aInt==3 ) ? 4 : 3 ;		
		
	   //run for thread
	   handler = new Handler() {//handler放到主线程运行
			@Override
			public void handleMessage(Message msg) {
			     // Messages arriving after pause or reset (runState not 1) are dropped. This also
			     // covers messages already queued when the thread stops.
			     if (msg.what == 100 && runState==1){
			    	   Bundle data=msg.getData();
			    	   String aString= data.getString("sn");
			    	   boolean isCreat_free=false;
			    	   NameScore nameScore=new NameScore(AppConfig.userName,aString,AppConfig.gender,true,dbHelper);
			    	   int score=nameScore.getAdjustedScore();
			    	   
			    	   if ( AppConfig.loggedIn ) {
			    		   // For members a negative score is mapped to -score - 60 +
			    		   // timeoutSeconds. With the default timeoutSeconds of 60, -75 becomes
			    		   // 75.
			    		   if (score<0) {
			    			   //负数需特别处理
			    			   score = 0-score - 60 + AppConfig.timeoutSeconds;
			    		   }
			    	   }else{
			    		   // For non-members, names scoring 85 or more or below 0 are discarded
			    		   // and never listed.
			    		   if (score >= 85 || score<0){
			    			   isCreat_free=true;
			    		   }
			    	   }
			    	   if (!AppConfig.loggedIn && isCreat_free){
			    	   }else{
			    		    HashMap<String,Object> aHashMap=new HashMap<String,Object>();
							aHashMap.put("sn",aString);
							aHashMap.put("qm_gd_item_name",AppConfig.userName+aString);
							aHashMap.put("qm_gd_item_points","评分:" + Math.abs(score));
							aList_items.add(aHashMap);
							if(score >= aInt_min) {
								if (aBool) {
									Boolean charsMatch ,alreadyAdded ; 
									charsMatch=nameScore.containsAnyElement(aChart.favorableElement);
									// Duplicates are found with HashMap.equals, so a name already
									// in the list with the same text and score is not added twice.
									alreadyAdded=  aList_filtered.contains(aHashMap);
									if(charsMatch && alreadyAdded==false){
										aList_filtered.add(aHashMap);
									}
								}else{
									// elementMode 0 accepts every name at or above the minimum. 2
									// adds the checks on the indexes of the third and fourth
									// characters. Other values add nothing to the filtered list.
									if (AppConfig.elementMode == 0) {
										boolean aBool = aList_filtered.contains(aHashMap);
										if(aBool == false){
											aList_filtered.add(aHashMap);
										}
									}
										
									if (AppConfig.elementMode == 2) {
										boolean aBool = aList_filtered.contains(aHashMap);
										
										if(aBool == false){	 //不允许提交重复数据										
											
											boolean allMatch = true ; //默认为 所有干支都需要符合														
											
											if (AppConfig.firstCharElement > 0){    //限定点穴(名字第一个字)											
												if ( AppConfig.firstCharElement != nameScore.thirdChar.elementIndex) {
													allMatch = false;
												} 												
											}
											
											if (AppConfig.secondCharElement > 0){ //限定虚星(名字第二个字)		
												if ( AppConfig.secondCharElement != nameScore.fourthChar.elementIndex)  {												
													allMatch = false;
												}															
											}
																			
											if (allMatch) {
												aList_filtered.add(aHashMap);
											}
										}																	
									}
								}							
							}
									
							// Removing one entry per add keeps at most 1000 results and 3000
							// filtered names, dropping the oldest first.
							if (aList_items.size()>1000) {
								aList_items.remove(0); 
							}
							if (aList_filtered.size()>3000){
								aList_filtered.remove(0); 
							}	
							
							bInt ++ ;
							
							// The result grid adapter is rebuilt only every aInt items to limit UI
							// churn. It then scrolls to the newest item.
							if (bInt >= aInt ){
								bInt= 0;				
								ListAdapter ad =new SimpleAdapter(QimingActivity.this, 
										aList_items, 
										R.layout.qming_items, 
										new String[] { "qm_gd_item_name", 	
											"qm_gd_item_points"
											},
										new int[] { R.id.qm_gd_item_name, 
											R.id.qm_gd_item_points,
										}
								); 	
								
								aGD_result.setAdapter(ad);
								aGD_result.setSelection(aList_items.size()-1);
																
							}	
							
							//结果过滤后的指定	
							if(score >= aInt_min && AppConfig.loggedIn ){															
                    			ListAdapter adapter = new SimpleAdapter(QimingActivity.this,
        								aList_filtered,
        								R.layout.qming_filtered,  //更换布局
        								new String[] { "qm_gd_item_name",
        											   "qm_gd_item_points"
        								},
        								new int[] { R.id.qm_gd_item_name,  
        										    R.id.qm_gd_item_points	}        						
        					         );                                                                    		                        
						
								aGD_filtered.setAdapter(adapter);
								aGD_filtered.setSelection(aList_filtered.size()-1);	
							}								
			    	   }
			     }
			}
		};
	    
	    //面板(2.1)开始
	    aBtn_start.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				if (runState==0) {	
					//面板显示
					aLayout1.setVisibility(View.GONE);
					aLayout2.setVisibility(View.VISIBLE);
					aGD_result.setVisibility(View.VISIBLE);
					
					if (!AppConfig.loggedIn ) {
						aGD_filtered.setVisibility(View.GONE);
						aBtn_filter.setVisibility(View.GONE);
					}else {
						aGD_filtered.setVisibility(View.VISIBLE);
						aBtn_filter.setVisibility(View.VISIBLE);
					}
					//面板显示 结束
					if(aEdit.getText().toString().trim().length()==0){
						aEdit.setText("0");
					}
					
					try{
						aInt_min = Integer.parseInt(aEdit.getText().toString().trim());
					}catch(Exception e){
						aEdit.setText("0");
						aInt_min = 0 ;
					}
					
					// The checkbox state is read once, at start. Later toggles apply only on the
					// next start from idle.
					aBool = aCheck.isChecked()?true:false;
									
					// Both lists are cleared only on a fresh start, not on resume.
					aList_items.clear();
					aList_filtered.clear();
					aGD_result.setAdapter(null);
					aGD_filtered.setAdapter(null);
					// 等待上一个生成线程结束，免得两个线程同时读游标
					while(thread != null && thread.isAlive()){};
					runState=1;
					aBtn_start.setText("暂停");
					runFlag=1;
					thread = new Thread(QimingActivity.this);
					thread.start();
					
				}else if (runState==1) {
					runState=2;
					aBtn_start.setText("继续");
					runFlag=0; 
				}else if(runState==2) {
					while(thread != null && thread.isAlive()){};
					runState=1;
					aBtn_start.setText("暂停");
					runFlag=1;
					thread = new Thread(QimingActivity.this);
					thread.start();
				}
				
			}	
		});
	    //面板(2.1)finish
	    
	    //面板(2.2)开始
	    aBtn_reset.setOnClickListener(new OnClickListener(){ 
			public void onClick(View view) {
				
				// Reset only clears the flags. The panel goes back to the start view only if no
				// results exist, and the lists are kept until the next start.
				runState=0;
				if(aList_items.size()==0){
					aLayout1.setVisibility(View.VISIBLE);
					aLayout2.setVisibility(View.GONE);
				}
				aBtn_start.setText("开始");
				runFlag=0;
				
			}   	
	    });
	    //面板(2.2)finish
	    
	  //面板(2.3)开始
	    aBtn_startProxy.setOnClickListener(new OnClickListener(){ 
			public void onClick(View view) {
				
				aBtn_start.performClick();
			}   	
	    });
	    //面板(2.3)finish
	    
	    aGD_filtered.setOnItemClickListener(new OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) { 
				Intent intent = new Intent();
                HashMap<String, Object> aMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                intent.putExtra("sn", aMap.get("sn").toString());
                intent.setClass(QimingActivity.this, ShowActivity.class);																		                
                startActivity(intent);
			}
		});
	    
	  aGD_result.setOnItemClickListener(new OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) { 
				Intent intent = new Intent();
                HashMap<String, Object> aMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                intent.putExtra("sn", aMap.get("sn").toString());
                intent.setClass(QimingActivity.this, ShowActivity.class);																		                
                startActivity(intent);
			}
		});
		
		
		aEdit.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Non-members cannot edit the minimum score. Focusing the box resets it to 0 and
				// shows the login prompt.
				if (AppConfig.loggedIn ) {
					
				}else{
					
					if (hasFocus==true) {
				    	aEdit.setText("0");
				    	AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(QimingActivity.this);

						  alertDialogBuilder.setTitle("温馨提示");


						  alertDialogBuilder.setMessage("要使用分数筛选功能，查看90分以上高分名字，请先登录会员!");
						  alertDialogBuilder.setNegativeButton("继续", null); 
						  alertDialogBuilder.setNeutralButton("登录会员", new DialogInterface.OnClickListener() {

						   @Override
						   public void onClick(DialogInterface dialog, int which) {
						    Intent intent = new Intent();
				        	
				        	intent.setClass(QimingActivity.this, LoginActivity.class);
				        	startActivity(intent);	
				        	
				        	currentActivity.finish();
				        	
						   }
						  });

						  alertDialogBuilder.show();
						
						
					}	
				}								
			}
		});
		
		aCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AppConfig.loggedIn ) {
					
				}else{
					
						// The checkbox is unchecked again for non-members before the prompt, so
						// the filter never turns on without login.
						aCheck.setChecked(false);
				    	AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(QimingActivity.this);

						  alertDialogBuilder.setTitle("温馨提示");


						  if (AppConfig.retryCount==189) {						
							  alertDialogBuilder.setMessage("要使用 自动符合生辰喜用神 功能，请先登录会员!");
						  }else {
							  alertDialogBuilder.setMessage("要使用 符合字形建议 功能，请先登录会员!");
						  }						 
						  alertDialogBuilder.setNegativeButton("继续", null); 
						  alertDialogBuilder.setNeutralButton("登录会员", new DialogInterface.OnClickListener() {

						   @Override
						   public void onClick(DialogInterface dialog, int which) {
						    Intent intent = new Intent();
				        	
				        	intent.setClass(QimingActivity.this, LoginActivity.class);
				        	startActivity(intent);	
				        	
				        	currentActivity.finish();
				        	
						   }
						  });

						  alertDialogBuilder.show();
						
						
											
				}	
			}	
		});
		
		aTV.setOnClickListener(new OnClickListener () {
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(QimingActivity.this, LoginActivity.class);
				startActivity(intent);	
				
				currentActivity.finish();
			}
		});
		
		  aBtn_exit.setOnClickListener(new OnClickListener () {
				public void onClick(View v) {
												
					currentActivity.finish();
				}
			});
		

	}

	@Override
	public void finish() {
		
		// The flags are cleared first so run() leaves its loop. The busy-wait then blocks until
		// the thread ends, before the cursors it reads are closed.
		runFlag=0;
		runState = 0 ;
		
		try{
			//等待生成线程结束
			while(thread != null && thread.isAlive()){};

		    // cursor_main is always opened in onCreate, so it has no null check. Errors during
		    // cleanup are swallowed so that super.finish() still runs.
		    if (cursor_main.isClosed()==false){cursor_main.close();}
		    
		    if (cursor_sub!=null) {
		    	if (cursor_sub.isClosed()==false){cursor_sub.close();}
			}
			if (cursor_third!=null) {
		    	if (cursor_third.isClosed()==false){cursor_third.close();}
			}
			
			if (MyName_cursor!=null) {
		    	if (MyName_cursor.isClosed()==false){MyName_cursor.close();}
			}
			
			//用完记得关掉 数据库
			if (dbHelper != null) {
				dbHelper.close();

		    }	

			
		}catch (Exception e) {
			
		}
		
		super.finish();//调用父类的finish()
	}
	
	
	//名字表(tb_myn)游标
	public Cursor MyName_cursor = null ;

	@Override
	public void run() {
		
		// The loop stops only when runFlag turns 0. Pause, reset and finish() all clear it, and
		// resume starts a fresh thread over the same cursors, so candidates continue where the
		// last run stopped.
		while (runFlag != 0) {

			try {

				// AppConfig.pageSize is used as the delay in milliseconds between candidates. This
				// bounds how often messages reach the handler.
				Thread.currentThread().sleep(AppConfig.pageSize);

			} catch (Exception e) {

			}
		    
			// An empty string means no candidate this round, and the send at the end is skipped.
			// Each formSelection branch below tests for empty before falling back to the next
			// source.
			String aString = "";
			
			//(1)生成第一个汉字
			if(AppConfig.formSelection==0) {
			
				//到尽头了  需要复位
				if (cursor_main.isAfterLast() == true) { 			
					// 查询Cursor
					cursor_main.close();							
					cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");		
					cursor_main.moveToFirst();					
				}
	            				
				aString = cursor_main.getString(0);			
				cursor_main.moveToNext();
			}
			
			if(AppConfig.formSelection==1) { 
				
				//如果没有指定长生名字
				if (AppConfig.fixedText.trim().length()==0) {  

				    if (MyName_cursor.isAfterLast() == false) {										
				    	// The key row is the mid value modulo 200, so keyTable needs at least 200
				    	// entries. A negative mid would give a negative index.
				    	int keyRound = (MyName_cursor.getInt(0) % 200) ;								
						aString = AppConfig.decodeText(MyName_cursor.getString(1) ,  AppConfig.keyTable[keyRound] );	
						MyName_cursor.moveToNext();
					}else {//到头了
						//关闭
						if (MyName_cursor.isClosed() == false){
							MyName_cursor.close(); 
						}
					}
				
				}
				
				//字形建议查找完了，开始查找字词				
				if (aString.length()==0){
					
					if (cursor_main.isAfterLast() == true) { 			
						// 查询Cursor
						cursor_main.close();							
						cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");		
						cursor_main.moveToFirst();					
					}	
					
					aString = cursor_main.getString(0);			
					cursor_main.moveToNext();
					
					//尾字
					if (AppConfig.fixedText.trim().length()!=0) {
						// fixedPosition 0 places the fixed text before the generated character, and
						// any other value places it after.
						if (AppConfig.fixedPosition==0) {
							aString = AppConfig.fixedText.trim()+ aString;
						}else {
							aString = aString + AppConfig.fixedText.trim();
						}
						
					}else {
					
						if (cursor_sub.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_sub.close();							
							cursor_sub = dbHelper.query("select myChar from tb_char "+sql_sub+" random()");		
							cursor_sub.moveToFirst();					
						}	
									
						aString = aString + cursor_sub.getString(0);
		
						cursor_sub.moveToNext();
					}
				}				
				
			}
				
			if(AppConfig.formSelection==2) {
				
				// The tb_myn source is only used when fixed text leads (fixedPosition 0). This
				// matches the condition under which onCreate opened MyName_cursor.
				if (AppConfig.fixedText.trim().length()>0 && AppConfig.fixedPosition==0) {
					if (MyName_cursor.isAfterLast() == false) {										
				    	int keyRound = (MyName_cursor.getInt(0) % 200) ;								
						aString = AppConfig.fixedText.trim()+AppConfig.decodeText(MyName_cursor.getString(1) ,  AppConfig.keyTable[keyRound] );	
						MyName_cursor.moveToNext();
					}else {//到头了
						//关闭
						if (MyName_cursor.isClosed() == false){
							MyName_cursor.close(); 
						}
					} 					
				}
								
				if (aString.length()==0){					
					
					if (cursor_main.isAfterLast() == true) { 			
						// 查询Cursor
						cursor_main.close();							
						cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");		
						cursor_main.moveToFirst();					
					}	
					
					aString = cursor_main.getString(0);		
					cursor_main.moveToNext();
										
					//如果有缺字指定
					if (AppConfig.fixedText.trim().length()>0) {  
						
						if (AppConfig.fixedPosition==0 ) {
							aString = AppConfig.fixedText + aString;
						}else {
							aString = aString + AppConfig.fixedText;
						}	   					
						
						if (cursor_sub.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_sub.close();							
							cursor_sub = dbHelper.query("select myChar from tb_char "+sql_sub+" random()");		
							cursor_sub.moveToFirst();					
						}	
						
						aString = aString + cursor_sub.getString(0);
						cursor_sub.moveToNext();	
												
					}else {
						if (cursor_sub.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_sub.close();							
							cursor_sub = dbHelper.query("select myChar from tb_char "+sql_sub+" random()");		
							cursor_sub.moveToFirst();					
						}	
						
						if (cursor_third.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_third.close();							
							cursor_third = dbHelper.query("select myChar from tb_char "+sql_third+" random()");		
							cursor_third.moveToFirst();					
						}											
						
						aString = aString + cursor_sub.getString(0) + cursor_third.getString(0); 
		
						cursor_sub.moveToNext();	
						cursor_third.moveToNext();	
						
					}
					
				}				
				
			}			
					

			// Only non-empty names are posted. what=100 is the code that handleMessage accepts.
			if (aString.length()>0) {
				Message msg=new Message();
				msg.what=100;
		    	Bundle data=new Bundle();
		    	data.putString("sn",aString);
		    	msg.setData(data);
		    	handler.sendMessage(msg);					    
			}

		}
		
	}
}
