/*
 * Runs a name-generation screen: a worker thread draws candidate names from database cursors, and
 * a main-thread handler scores, filters and shows them in two grids. onCreate builds the SQL query
 * tails from AppConfig settings, opens the cursors and wires the controls, and run() depends on
 * those cursors and sql_* strings being ready. The UI and the worker share runFlag and runState:
 * start sets both and launches a new thread, pause or reset clears runFlag so run() leaves its
 * loop, and handleMessage ignores candidates unless runState is 1. Each candidate travels as a
 * Message with what 100 and the name under key "sn", the same key a grid click passes to
 * ShowActivity. finish() stops the worker, waits for it, then closes the cursors and the database.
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
 * Implements Runnable so this instance is the thread target; run() executes off the main thread,
 * reading cursors and posting messages, while all view updates happen in handleMessage.
 */
public class QimingActivity extends BaseActivity implements Runnable {
	public EditText scoreEdit;
	public CheckBox filterCheck;
	public Button startButton;
	public Button resetButton;
	public ImageButton startProxyButton;
	public ImageButton filterButton;
	
	public ConstraintLayout startLayout;
	public ConstraintLayout runningLayout;
	
	/**
	 * Each map holds "sn" (the generated part only), the full name with userName in front, and the
	 * score text; handleMessage keeps at most 1000 entries.
	 */
	public ArrayList<HashMap<String,Object>> resultItems;
	/**
	 * Subset of candidates that reached minScore and passed the active filter, capped at 3000
	 * entries and shown only to logged-in users.
	 */
	public ArrayList<HashMap<String,Object>> filteredItems;
	public GridView resultGrid ;
	public GridView filteredGrid ;
	public TextView loginHintView;
	public TextView vipHintView;
	public Button exitButton;
	/**
	 * Query tails kept so run() can reissue the same tb_char query when a cursor is exhausted;
	 * sql_sub and sql_third can stay null for form selections that never query them.
	 */
	public String sql_main;
	public String sql_sub;
	public String sql_third;
	public Cursor cursor_main;
	public Cursor cursor_sub;
	public Cursor cursor_third;
	public DatabaseHelper dbHelper;
	public String  charSetColumn;
	
	public BaziChart birthChart;	
	//结果表格的列数
	public int columnCount;	
	/**
	 * Set from scoreEdit on each fresh start; a blank or non-numeric entry becomes 0.
	 */
	public int minScore;
	//结果表格刷新计数
	public int refreshCount;
	public Handler handler;

	public Thread thread;
	
	/**
	 * Read by the worker at the top of each pass; volatile so a 0 written by the UI thread is seen
	 * and the loop ends.
	 */
	public volatile int  runFlag;
	/**
	 * 0 idle, 1 running, 2 paused; the start button steps through these values and handleMessage
	 * drops any candidate that arrives while it is not 1.
	 */
	public int  runState;
	/**
	 * When true the filtered list requires a favorable-element match; otherwise
	 * AppConfig.elementMode picks the filter.
	 */
	public boolean matchFavorable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiming);
		
		scoreEdit = findViewById(R.id.run_edit_score);
		filterCheck = findViewById(R.id.run_cbox_filter);
		
		startButton= findViewById(R.id.run_btn_start);
		startProxyButton= findViewById(R.id.run_btn_start_proxy);
		resetButton= findViewById(R.id.run_btn_reset);
		resultGrid = findViewById(R.id.gv_item_result);
		filteredGrid = findViewById(R.id.gv_item_filtered);
		filterButton = findViewById(R.id.run_ibtn_filter);
		
		startLayout = findViewById(R.id.start_layout);
		runningLayout = findViewById(R.id.running_layout);
		
	
		exitButton= findViewById(R.id.run_btn_exit);
		
		loginHintView = findViewById(R.id.tv_gologin);
		vipHintView = findViewById(R.id.run_tv_vip);

		vipHintView.setVisibility(View.VISIBLE);
		loginHintView.setVisibility(View.VISIBLE);
		if(AppConfig.retryCount ==189){
			filterCheck.setText("符合喜用神");
		}
		
		startLayout.setVisibility(View.VISIBLE);
		runningLayout.setVisibility(View.GONE);
		
		// The chart's favorableElement is what the favorable-element filter in handleMessage
		// checks names against.
		birthChart = new BaziChart(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay, AppConfig.hourIndex, AppConfig.minuteIndex);
		
		resultItems = new ArrayList<HashMap<String,Object>>();
		filteredItems = new ArrayList<HashMap<String,Object>>();
		runState = 0;
		runFlag=0;
		 
		
		// A login whose AppConfig.startTime has passed is ended here, before any later code reads
		// loggedIn to set the default score and filters.
		if (AppConfig.loggedIn) {
			// 获取当前时间
			java.util.Date now = new java.util.Date();
			
			if(now.after(AppConfig.startTime)){
				AppConfig.loggedIn=false;				
				AppConfig.sessionToken="";
				AppConfig.userId="";
				// Resetting elementMode and both character element indexes to 0 here also keeps
				// the elementMode 1 check just below from pre-checking the filter.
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
				// Hints stay visible for guests and for an expired login; only a still-valid login
				// hides them.
				vipHintView.setVisibility(View.GONE);
				loginHintView.setVisibility(View.GONE);
			}
			
		}

		if (AppConfig.elementMode==1){
			filterCheck.setChecked(true);
			matchFavorable = true;
		}
		
		// Guests start at minimum 0 and cannot change it, since focusing the field resets it and
		// shows the login prompt.
		if (AppConfig.loggedIn) {
			scoreEdit.setText("90");
		}else{
			scoreEdit.setText("0");
		}
		
		//组合生辰SQL语句
		charSetColumn = AppConfig.charSetColumn;
		// Only the columns "uc" and "us" add a where clause. Every fragment ends in "order by
		// ...," or "order by ", so appending " random()" completes the query.
		if(charSetColumn.equals("uc") || charSetColumn.equals("us") ) {
			// Gender 0 sorts um rows first, any other gender sorts uf rows first; the chosen
			// charSetColumn comes next in both orders.
			if (AppConfig.gender==0){
				//男
				sql_main = "where "+charSetColumn+"=1 or uf=1 or um=1 order by um desc,"+charSetColumn+" desc,uf desc,";
				if (AppConfig.formSelection == 1) {sql_sub="where "+charSetColumn+"=1 or um=1 order by um desc,"+charSetColumn+" desc,";}										
				if (AppConfig.formSelection == 2) {
					sql_sub = "where "+charSetColumn+"=1 or uf=1 or um=1 order by um desc,"+charSetColumn+" desc,uf desc,";
					sql_third = "where "+charSetColumn+"=1 or um=1 order by um desc,"+charSetColumn+" desc,";
				}
			//女	
			}else { 
				sql_main = "where "+charSetColumn+"=1 or uf=1 or um=1 order by uf desc,"+charSetColumn+" desc,um desc,";
				// For a female two-character form the second character comes only from uf rows, in
				// purely random order.
				if (AppConfig.formSelection == 1) {sql_sub="where uf=1 order by ";}	
				if (AppConfig.formSelection == 2) {
					sql_sub = "where "+charSetColumn+"=1 or uf=1 or um=1 order by uf desc,"+charSetColumn+" desc,um desc,";
					sql_third = "where uf=1 order by ";
				}
			} 
		}else {	
			// For any other charSetColumn there is no where clause: every tb_char row is eligible
			// and only the sort order depends on gender.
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
		// Cursors are positioned on their first row here; run() closes and requeries each one when
		// it passes the last row.
		dbHelper.open();
		cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");
		cursor_main.moveToFirst();			
		// formSelection 0 uses only cursor_main, 1 adds cursor_sub, 2 adds cursor_third as well.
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
			// Restricts tb_myn rows by the isM or isF flag matching gender; this cursor is opened
			// under the same conditions run() uses to read it.
			if(AppConfig.gender==0) {
				condition = "isM=1";
			}else{
				condition = "isF=1";
			}
			myNameCursor = dbHelper.query("select [mid],myname,wh1,wh2 from tb_myn where "+ condition	+" order by random()");		
			myNameCursor.moveToFirst();
		}
		
	    // Worked example: formSelection 1 with a one-character userName gives 1+1+1 = 3, so four
	    // grid columns; formSelection 2 with a two-character userName gives 5, so three columns.
	    columnCount = AppConfig.formSelection + 1 + AppConfig.userName.trim().length();
		if (columnCount==2 || columnCount==3) {
			resultGrid.setNumColumns(4);
		}else{
			resultGrid.setNumColumns(3);
		}
		
		// From here columnCount holds the column count. It also sets how many new items the result
		// grid collects before it rebuilds its adapter.
		columnCount = ( columnCount==2 || columnCount==3 ) ? 4 : 3 ;		
		
	   //run for thread
	   handler = new Handler() {//handler放到主线程运行
			@Override
			public void handleMessage(Message msg) {
			     // Messages left in the queue after pause or reset arrive with runState not 1 and
			     // are discarded unscored.
			     if (msg.what == 100 && runState==1){
			    	   Bundle data=msg.getData();
			    	   String name= data.getString("sn");
			    	   boolean isCreat_free=false;
			    	   // Scores the full name, userName plus generated part, using the shared
			    	   // dbHelper on the main thread.
			    	   NameScore nameScore=new NameScore(AppConfig.userName,name,AppConfig.gender,true,dbHelper);
			    	   int score=nameScore.getAdjustedScore();
			    	   
			    	   if ( AppConfig.loggedIn ) {
			    		   // Worked example: a raw score of -95 with timeoutSeconds 60 gives 95 -
			    		   // 60 + 60 = 95; with timeoutSeconds 30 it gives 65.
			    		   if (score<0) {
			    			   //负数需特别处理
			    			   score = 0-score - 60 + AppConfig.timeoutSeconds;
			    		   }
			    	   }else{
			    		   // Guests never see names scoring 85 or more or negative scores; such
			    		   // candidates are dropped before reaching either list.
			    		   if (score >= 85 || score<0){
			    			   isCreat_free=true;
			    		   }
			    	   }
			    	   if (!AppConfig.loggedIn && isCreat_free){
			    	   }else{
			    		    // HashMap equality compares all three entries, so contains() treats
			    		    // the same name with the same score text as a duplicate.
			    		    HashMap<String,Object> item=new HashMap<String,Object>();
							item.put("sn",name);
							item.put("qm_gd_item_name",AppConfig.userName+name);
							item.put("qm_gd_item_points","评分:" + Math.abs(score));
							resultItems.add(item);
							if(score >= minScore) {
								if (matchFavorable) {
									Boolean charsMatch ,alreadyAdded ; 
									// Passes when any character of the name carries the chart's
									// favorable element.
									charsMatch=nameScore.containsAnyElement(birthChart.favorableElement);
									alreadyAdded=  filteredItems.contains(item);
									if(charsMatch && alreadyAdded==false){
										filteredItems.add(item);
									}
								}else{
									// elementMode 0 accepts every name at or above the minimum. 2
									// adds the checks on the indexes of the third and fourth
									// characters. Other values add nothing to the filtered list.
									if (AppConfig.elementMode == 0) {
										boolean alreadyAdded = filteredItems.contains(item);
										if(alreadyAdded == false){
											filteredItems.add(item);
										}
									}
										
									if (AppConfig.elementMode == 2) {
										boolean alreadyAdded = filteredItems.contains(item);
										
										if(alreadyAdded == false){	 //不允许提交重复数据										
											
											boolean allMatch = true ; //默认为 所有干支都需要符合														
											
											// A value of 0 leaves this position unconstrained; any
											// positive value must equal the element index
											// NameScore reports for thirdChar.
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
												filteredItems.add(item);
											}
										}																	
									}
								}							
							}
									
							// Removing index 0 drops the oldest entry, so the list keeps the
							// latest 1000; for example the 1001st item evicts the first.
							if (resultItems.size()>1000) {
								resultItems.remove(0); 
							}
							if (filteredItems.size()>3000){
								filteredItems.remove(0); 
							}	
							
							// Counts every item added to resultItems, whether or not it passed the
							// filter.
							refreshCount ++ ;
							
							// The result grid adapter is rebuilt only every columnCount items to limit
							// UI churn. It then scrolls to the newest item.
							if (refreshCount >= columnCount ){
								refreshCount= 0;				
								ListAdapter ad =new SimpleAdapter(QimingActivity.this, 
										resultItems, 
										R.layout.qming_items, 
										new String[] { "qm_gd_item_name", 	
											"qm_gd_item_points"
											},
										new int[] { R.id.qm_gd_item_name, 
											R.id.qm_gd_item_points,
										}
								); 	
								
								resultGrid.setAdapter(ad);
								// Selecting the last index scrolls the grid to the newest name
								// after the adapter swap.
								resultGrid.setSelection(resultItems.size()-1);
																
							}	
							
							//结果过滤后的指定	
							if(score >= minScore && AppConfig.loggedIn ){															
                    			// The filtered grid is rebuilt on every qualifying item, not
                    			// batched, and only for logged-in users.
                    			ListAdapter adapter = new SimpleAdapter(QimingActivity.this,
        								filteredItems,
        								R.layout.qming_filtered,  //更换布局
        								new String[] { "qm_gd_item_name",
        											   "qm_gd_item_points"
        								},
        								new int[] { R.id.qm_gd_item_name,  
        										    R.id.qm_gd_item_points	}        						
        					         );                                                                    		                        
						
								filteredGrid.setAdapter(adapter);
								filteredGrid.setSelection(filteredItems.size()-1);	
							}								
			    	   }
			     }
			}
		};
	    
	    startButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// A fresh start in state 0 switches panels, rereads the minimum and filter choice,
				// and empties both lists before launching the worker.
				if (runState==0) {	
					//面板显示
					startLayout.setVisibility(View.GONE);
					runningLayout.setVisibility(View.VISIBLE);
					resultGrid.setVisibility(View.VISIBLE);
					
					if (!AppConfig.loggedIn ) {
						filteredGrid.setVisibility(View.GONE);
						filterButton.setVisibility(View.GONE);
					}else {
						filteredGrid.setVisibility(View.VISIBLE);
						filterButton.setVisibility(View.VISIBLE);
					}
					//面板显示 结束
					if(scoreEdit.getText().toString().trim().length()==0){
						scoreEdit.setText("0");
					}
					
					try{
						// Worked example: "abc" throws, so the field is reset and minScore becomes
						// 0.
						minScore = Integer.parseInt(scoreEdit.getText().toString().trim());
					}catch(Exception e){
						scoreEdit.setText("0");
						minScore = 0 ;
					}
					
					matchFavorable = filterCheck.isChecked();
									
					resultItems.clear();
					filteredItems.clear();
					// Clearing the adapters keeps the grids from showing the previous run while
					// the lists refill.
					resultGrid.setAdapter(null);
					filteredGrid.setAdapter(null);
					// 等待上一个生成线程结束，免得两个线程同时读游标
					while(thread != null && thread.isAlive()){};
					// runState and runFlag are set before the thread starts so the worker's first
					// loop check and the handler's runState check both pass.
					runState=1;
					startButton.setText("暂停");
					runFlag=1;
					thread = new Thread(QimingActivity.this);
					thread.start();
					
				}else if (runState==1) {
					// Pausing only clears runFlag; the worker finishes its current pass and exits,
					// and the cursors keep their positions for resume.
					runState=2;
					startButton.setText("继续");
					runFlag=0; 
				}else if(runState==2) {
					while(thread != null && thread.isAlive()){};
					// Resume waits for the paused worker to exit, then starts a new thread that
					// continues from the cursors' current rows without clearing the lists.
					runState=1;
					startButton.setText("暂停");
					runFlag=1;
					thread = new Thread(QimingActivity.this);
					thread.start();
				}
				
			}	
		});
	    
	    resetButton.setOnClickListener(new OnClickListener(){ 
			public void onClick(View view) {
				
				// Reset stops the worker but keeps both lists; the next start from state 0 clears
				// them.
				runState=0;
				// The start panel returns only when no result was collected; otherwise the result
				// grid stays visible.
				if(resultItems.size()==0){
					startLayout.setVisibility(View.VISIBLE);
					runningLayout.setVisibility(View.GONE);
				}
				startButton.setText("开始");
				runFlag=0;
				
			}   	
	    });
	    
	    startProxyButton.setOnClickListener(new OnClickListener(){ 
			public void onClick(View view) {
				
				// Delegates to the start button so both controls share the same runState
				// transitions.
				startButton.performClick();
			}   	
	    });
	    
	    filteredGrid.setOnItemClickListener(new OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) { 
				Intent intent = new Intent();
                // The adapter returns the same map stored in the list, and "sn" carries only the
                // generated part, without userName.
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                intent.putExtra("sn", item.get("sn").toString());
                intent.setClass(QimingActivity.this, ShowActivity.class);																		                
                startActivity(intent);
			}
		});
	    
	  resultGrid.setOnItemClickListener(new OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) { 
				Intent intent = new Intent();
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                intent.putExtra("sn", item.get("sn").toString());
                intent.setClass(QimingActivity.this, ShowActivity.class);																		                
                startActivity(intent);
			}
		});
		
		
		scoreEdit.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (AppConfig.loggedIn ) {
					
				}else{
					
					// For guests, focusing the score field forces it back to 0 and offers the
					// login screen.
					if (hasFocus==true) {
				    	scoreEdit.setText("0");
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
		
		filterCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AppConfig.loggedIn ) {
					
				}else{
					
						// Guests cannot keep the box checked: it is unchecked immediately and the
						// login prompt is shown.
						filterCheck.setChecked(false);
				    	AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(QimingActivity.this);

						  alertDialogBuilder.setTitle("温馨提示");


						  // The prompt text follows the same AppConfig.retryCount test that chose
						  // the checkbox label in onCreate.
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
		
		loginHintView.setOnClickListener(new OnClickListener () {
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(QimingActivity.this, LoginActivity.class);
				startActivity(intent);	
				
				currentActivity.finish();
			}
		});
		
		  exitButton.setOnClickListener(new OnClickListener () {
				public void onClick(View v) {
												
					currentActivity.finish();
				}
			});
		

	}

	@Override
	public void finish() {
		
		// Clearing runFlag lets run() leave its loop, so the wait below can end before the cursors
		// it reads are closed.
		runFlag=0;
		runState = 0 ;
		
		// Any exception during cleanup is swallowed so super.finish() below still runs.
		try{
			//等待生成线程结束
			while(thread != null && thread.isAlive()){};

		    if (cursor_main.isClosed()==false){cursor_main.close();}
		    
		    if (cursor_sub!=null) {
		    	if (cursor_sub.isClosed()==false){cursor_sub.close();}
			}
			// cursor_sub and cursor_third exist only for form selections 1 and 2, so each is
			// null-checked before closing.
			if (cursor_third!=null) {
		    	if (cursor_third.isClosed()==false){cursor_third.close();}
			}
			
			if (myNameCursor!=null) {
		    	if (myNameCursor.isClosed()==false){myNameCursor.close();}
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
	public Cursor myNameCursor = null ;

	@Override
	public void run() {
		
		// Each pass produces at most one candidate; the loop rechecks runFlag only after the full
		// pass, so one more name can be posted after a pause.
		while (runFlag != 0) {

			try {

				// AppConfig.nameDelay is used as the delay in milliseconds between candidates. This
				// bounds how often messages reach the handler.
				Thread.currentThread().sleep(AppConfig.nameDelay);

			} catch (Exception e) {

			}
		    
			// An empty name after the branches below means nothing is posted this pass.
			String name = "";
			
			//(1)生成第一个汉字
			if(AppConfig.formSelection==0) {
			
				//到尽头了  需要复位
				if (cursor_main.isAfterLast() == true) { 			
					// 查询Cursor
					cursor_main.close();							
					// Reissuing the same query with random() yields a fresh random order once
					// every row has been used.
					cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");		
					cursor_main.moveToFirst();					
				}
	            				
				// formSelection 0 produces one character per candidate.
				name = cursor_main.getString(0);			
				cursor_main.moveToNext();
			}
			
			if(AppConfig.formSelection==1) { 
				
				//如果没有指定长生名字
				if (AppConfig.fixedText.trim().length()==0) {  

				    if (myNameCursor.isAfterLast() == false) {										
				    	// Worked example: a mid of 437 gives index 37, so that keyTable entry is
				    	// passed to decodeText with the row's myname value.
				    	int keyRound = (myNameCursor.getInt(0) % 200) ;								
						name = AppConfig.decodeText(myNameCursor.getString(1) ,  AppConfig.keyTable[keyRound] );	
						myNameCursor.moveToNext();
					}else {//到头了
						//关闭
						if (myNameCursor.isClosed() == false){
							// Once tb_myn is exhausted its cursor is closed and name stays empty,
							// so the character path below supplies this and later candidates.
							myNameCursor.close(); 
						}
					}
				
				}
				
				//字形建议查找完了，开始查找字词				
				if (name.length()==0){
					
					// This path runs when no fixed text is set and tb_myn is used up, or when
					// fixed text is set and tb_myn was never opened.
					if (cursor_main.isAfterLast() == true) { 			
						// 查询Cursor
						cursor_main.close();							
						cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");		
						cursor_main.moveToFirst();					
					}	
					
					name = cursor_main.getString(0);			
					cursor_main.moveToNext();
					
					//尾字
					if (AppConfig.fixedText.trim().length()!=0) {
						// fixedPosition 0 places the fixed text before the generated character, and
						// any other value places it after.
						if (AppConfig.fixedPosition==0) {
							// With fixed text set, a candidate is one generated character plus the
							// trimmed fixed text, so cursor_sub is not read.
							name = AppConfig.fixedText.trim()+ name;
						}else {
							name = name + AppConfig.fixedText.trim();
						}
						
					}else {
					
						// Without fixed text the second character comes from cursor_sub, which is
						// requeried on exhaustion like cursor_main.
						if (cursor_sub.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_sub.close();							
							cursor_sub = dbHelper.query("select myChar from tb_char "+sql_sub+" random()");		
							cursor_sub.moveToFirst();					
						}	
									
						name = name + cursor_sub.getString(0);
		
						cursor_sub.moveToNext();
					}
				}				
				
			}
				
			// formSelection 2 builds three-part names: tb_myn with leading fixed text, or main
			// plus fixed text plus sub, or main plus sub plus third.
			if(AppConfig.formSelection==2) {
				
				// The tb_myn source is only used when fixed text leads (fixedPosition 0). This
				// matches the condition under which onCreate opened myNameCursor.
				if (AppConfig.fixedText.trim().length()>0 && AppConfig.fixedPosition==0) {
					if (myNameCursor.isAfterLast() == false) {										
				    	int keyRound = (myNameCursor.getInt(0) % 200) ;								
						// The trimmed fixed text is prepended to the decoded tb_myn name; when
						// that cursor is exhausted it is closed and name stays empty.
						name = AppConfig.fixedText.trim()+AppConfig.decodeText(myNameCursor.getString(1) ,  AppConfig.keyTable[keyRound] );	
						myNameCursor.moveToNext();
					}else {//到头了
						//关闭
						if (myNameCursor.isClosed() == false){
							myNameCursor.close(); 
						}
					} 					
				}
								
				if (name.length()==0){					
					
					if (cursor_main.isAfterLast() == true) { 			
						// 查询Cursor
						cursor_main.close();							
						cursor_main = dbHelper.query("select myChar from tb_char "+sql_main+" random()");		
						cursor_main.moveToFirst();					
					}	
					
					name = cursor_main.getString(0);		
					cursor_main.moveToNext();
										
					//如果有缺字指定
					if (AppConfig.fixedText.trim().length()>0) {  
						
						if (AppConfig.fixedPosition==0 ) {
							// Here fixedText is used untrimmed; fixedPosition 0 gives fixed + main
							// + sub, any other value gives main + fixed + sub.
							name = AppConfig.fixedText + name;
						}else {
							name = name + AppConfig.fixedText;
						}	   					
						
						if (cursor_sub.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_sub.close();							
							cursor_sub = dbHelper.query("select myChar from tb_char "+sql_sub+" random()");		
							cursor_sub.moveToFirst();					
						}	
						
						name = name + cursor_sub.getString(0);
						cursor_sub.moveToNext();	
												
					}else {
						if (cursor_sub.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_sub.close();							
							cursor_sub = dbHelper.query("select myChar from tb_char "+sql_sub+" random()");		
							cursor_sub.moveToFirst();					
						}	
						
						// Both cursors are refreshed independently, so the second and third
						// characters cycle through their own random orders.
						if (cursor_third.isAfterLast() == true) { 			
							// 查询Cursor
							cursor_third.close();							
							cursor_third = dbHelper.query("select myChar from tb_char "+sql_third+" random()");		
							cursor_third.moveToFirst();					
						}											
						
						// Three generated characters, one from each cursor, with both advanced
						// after the read.
						name = name + cursor_sub.getString(0) + cursor_third.getString(0); 
		
						cursor_sub.moveToNext();	
						cursor_third.moveToNext();	
						
					}
					
				}				
				
			}			
					

			// Only non-empty names are posted; the handler was created in onCreate on the main
			// thread, so handleMessage runs there.
			if (name.length()>0) {
				Message msg=new Message();
				msg.what=100;
		    	Bundle data=new Bundle();
		    	data.putString("sn",name);
		    	msg.setData(data);
		    	handler.sendMessage(msg);					    
			}

		}
		
	}
}
