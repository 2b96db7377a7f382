/*
 * Generates nickname candidates and lists them. Start builds a query over tb_char or tb_sm from
 * the two spinners, capped at 20 rows unless AppConfig.loggedIn, then starts a worker running
 * run(). The worker turns each row into a name and posts it as message 100. When the cursor is
 * exhausted it posts message 200. The handler scores each name with NameScore, looks up a tb_bg
 * row by total strokes for a fortune level and text, and redraws the list. status tracks the
 * screen's state and running the worker's loop. finish clears both and waits for the worker before
 * closing the cursor and database.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import app.config.AlertHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AppConfig;
import app.config.DatabaseHelper;
import app.config.NameFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Nickname generator. A worker thread reads names from a cursor, one every AppConfig.nameDelay
 * milliseconds. The handler, running on the UI thread, scores each name and appends it to the
 * list.
 */
public class XiaoActivity extends BaseActivity implements Runnable
{
	public Button startButton,backButton,settingsButton;
	public ConstraintLayout hintLayout,resultLayout;
	public ListView resultList;
	public ImageButton startImageButton;
	public Spinner positionSpinner,sourceSpinner;

	public DatabaseHelper dba=null;

	public ArrayList<HashMap<String,Object>> results;

	/**
	 * Shared between threads. The start handler and finish create and close it, and the worker
	 * reads and advances it.
	 */
	public Cursor cursor=null;

	public Thread worker;
	/**
	 * Read and written on the UI thread only: 1 while generating, 0 when stopped.
	 */
	public int status;
	/**
	 * The worker's loop condition, cleared by the UI thread to stop it or by the worker itself at
	 * end of data.
	 */
	public volatile int running;
	/**
	 * Spinner position: 1 builds names from single characters in tb_char, 0 reads whole names from
	 * tb_sm.
	 */
	public int sourceType;
	public int namePosition;
	
	public Handler handler;

	/**
	 * Indexed by the jx level from tb_bg. Index 0 is empty so that levels 1 to 5 line up with
	 * their labels.
	 */
	public String[] fortuneLabels={"","大吉","吉","半吉","凶","大凶"};

	@Override
	public final void finish()
	{
		// Both flags are cleared before waiting, so the worker leaves its loop after its current
		// sleep.
		status=0;
		running=0; 
		try
		{
			//等待工作线程结束
			while(worker!=null&&worker.isAlive())
			{
			} 
   	     
			if(cursor!=null&&!cursor.isClosed())
			{
				cursor.close();
			}
			// Inside the try, so a failure here still lets super.finish() run.
			dba.close();
		}
		catch(Exception ex)
		{
		}
		super.finish(); 
	}
  
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao);

		sourceSpinner= findViewById(R.id.sy_spinnertype);
		positionSpinner= findViewById(R.id.sy_spinnerpos);
		startButton= findViewById(R.id.buttonStart);
		settingsButton= findViewById(R.id.buttonSetting);
		resultList= findViewById(R.id.sy_gvmc);
		startImageButton= findViewById(R.id.imageButtonStart);
		hintLayout= findViewById(R.id.hintLayout);
		resultLayout= findViewById(R.id.sy_gvmclayout);
		backButton= findViewById(R.id.buttonBack);

		hintLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

		results=new ArrayList<HashMap<String,Object>>();

		status=0;
		running=0;

		dba=new DatabaseHelper();
		dba.open();

		//实例化消息处理器
		handler=new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				//生成小名
				if(msg.what==100)
				{
					// Names that arrive after Stop set status to 0 are dropped, because only
					// status 1 lists them.
					if(status==1)
					{

						String xingMing=msg.getData().getString("xm");

						String fn=AppConfig.userName;
						int sex=AppConfig.gender; 
  
						NameScore nameScore=new NameScore(fn,xingMing,sex,true,dba);

						int imgIco;
						int np;
						String xingMingTip;
						int iLevel;
						int bgh;
						String sqlText;
						bgh=nameScore.getTotalStrokes();
						// The integer stroke total is appended directly, so a total of 23 queries
						// "where bh=23".
						sqlText=new StringBuilder("select bgID,nr,jx from tb_bg where bh=").append(bgh).toString();
						Cursor c=dba.query(sqlText);
						// This assumes tb_bg has a row for every number that getTotalStrokes() can
						// return.
						c.moveToFirst();
   	 
						np=c.getInt(0);
						// Folds bgID into 0 to 199 to pick a keyTable entry. For example, 437
						// gives 37.
						np=np%200;
						iLevel=c.getInt(2);
						xingMingTip=AppConfig.decodeText(c.getString(1),AppConfig.keyTable[np]);
						String str1=fortuneLabels[iLevel];
						c.close();

						//姓名格式化
						NameFormatter nm=new NameFormatter();
						String formattedName=nm.format(xingMing); 

						// Levels 1 to 3 get the haoy icon. Any other level gets huaiy.
						if(iLevel<=3)
						{
							imgIco=R.drawable.haoy;
						}
						else 
						{
							imgIco=R.drawable.huaiy;
						}

						String s1=formattedName+"  "+nameScore.getElements()+"  "+nameScore.getStrokeFormula();
						String s2="("+str1+") "+xingMingTip;
						
						HashMap<String,Object> itemData=new HashMap<String,Object>();

						itemData.put("xm_imgIco",imgIco);
						itemData.put("xm_tvName",xingMing);
						itemData.put("xm_tvInfo",s1);
						itemData.put("xm_tvInfo2",s2);
						results.add(itemData);
						// Only when AppConfig.retryCount equals 189 is the vip item layout used.
						// Both branches bind the same four keys and scroll to the newest name.
						if(AppConfig.retryCount==189)
						{ 		
							SimpleAdapter simpleAdapter=new SimpleAdapter(
								XiaoActivity.this,
								results, 
								R.layout.layout_xiao_item_vip, //这里指定子项布局
								//这里是要显示的数据的Key（参考map中的key）
								new String[]{"xm_imgIco","xm_tvName","xm_tvInfo","xm_tvInfo2"},//如果有n个，就要有n个Key 
								//目标布局中对应的ID
								new int[]{R.id.xm_imgIco,R.id.xm_tvName,R.id.xm_tvInfo,R.id.xm_tvInfo2});

							resultList.setAdapter(simpleAdapter);
							resultList.setSelection(results.size()-1);
						}
						else 
						{ 		
							SimpleAdapter simpleAdapter=new SimpleAdapter(
								XiaoActivity.this,
								results, 
								R.layout.layout_xiao_item, //这里指定子项布局
								//这里是要显示的数据的Key（参考map中的key）
								new String[]{"xm_imgIco","xm_tvName","xm_tvInfo","xm_tvInfo2"},//如果有n个，就要有n个Key 
								//目标布局中对应的ID
								new int[]{R.id.xm_imgIco,R.id.xm_tvName,R.id.xm_tvInfo,R.id.xm_tvInfo2});
  
							resultList.setAdapter(simpleAdapter);
							resultList.setSelection(results.size()-1);
						} 
					}
				} 

				//停止
				else if(msg.what==200)
				{
					// Set here, after the names queued before this message were listed.
					status=0;
					startButton.setText("开始");
					// If the run listed nothing, the hint panel comes back instead of an empty
					// list.
					if(results.size()==0)
					{
						hintLayout.setVisibility(View.VISIBLE);
						resultLayout.setVisibility(View.GONE);
					}
				}
			}
		};
 
		//返回
		backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					currentActivity.finish();
				}
			});
  
		//开始
		startButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
	 
					if(status==0)
					{
						// Start is refused until a non-blank surname is set in AppConfig.userName.
						if(AppConfig.userName.trim().length()==0)
						{
							AlertHelper.show(new AlertDialog.Builder(XiaoActivity.this),
								"温馨提示",
								"请设置好姓氏之后，再点开始!",
								"确定",null);
							return;
						}
						
						// Appended verbatim to the SQL, so leaving it empty means no row limit.
						String sTop20="";

						//vip标志
						if(!AppConfig.loggedIn)
						{
							sTop20=" limit 20";
							Toast toast=Toast.makeText(getApplicationContext(),"未登录会员，每次只能查看20个小名!",Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						} 

						hintLayout.setVisibility(View.GONE);
						resultLayout.setVisibility(View.VISIBLE);

						//清空上一次结果 
						results.clear();
		  
						status=1;
		  
						//更改按钮显示
						startButton.setText("停止");
		  
						// 等待上一次的工作线程结束，再换游标
						while(worker!=null&&worker.isAlive())
						{
						}
						if(cursor!=null)
						{
							cursor.close();
						}
						sourceType=sourceSpinner.getSelectedItemPosition();
						namePosition=positionSpinner.getSelectedItemPosition(); 
		  
						String sqlText;
	  
	  
						// run() has no pattern for position 4 with characters, so it is moved back
						// to 3 here.
						if(sourceType==1)
						{ 
							if(namePosition==4)
							{
								positionSpinner.setSelection(3,true);
								namePosition=3;
							}

							// Random order with myCharID as tie-break. The 20-row limit applies
							// after ordering, so each run sees a different sample.
							sqlText="select myChar from tb_char where um=1 or uf=1 order by random(),myCharID"+sTop20;
 	     
							cursor=dba.query(sqlText);
							cursor.moveToFirst();
						}
						else
						{ 
							sqlText="";
							// Positions 0 to 4 select flag columns a1 to a5 of tb_sm.
							if(namePosition==0){sqlText="a1=1";}
							else if(namePosition==1){sqlText="a2=1";}
							else if(namePosition==2){sqlText="a3=1";}
							else if(namePosition==3){sqlText="a4=1";}
							else if(namePosition==4){sqlText="a5=1";}   
	    
							sqlText=" where "+sqlText;	    
   	     
							sqlText="select smID,sm from tb_sm"+sqlText+sTop20;
	     
 	     
							cursor=dba.query(sqlText);
							cursor.moveToFirst();
						}
  
						// Set before the thread starts, so its while loop is entered.
						running=1;
						worker=new Thread(XiaoActivity.this);
						worker.start();
					}

					else if(status==1)
					{
						// Stop only clears the flags. The worker exits after its current sleep
						// without posting 200, so the UI is reset here.
						status=0;
						running=0;
						startButton.setText("开始");

						if(results.size()==0)
						{
							hintLayout.setVisibility(View.VISIBLE);
							resultLayout.setVisibility(View.GONE);
						}
					}
				}
			});
  
		//开始图标按钮
		startImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The image button shares all start and stop logic by clicking the text
					// button.
					startButton.performClick();
				}
			});
 
		//setting
		settingsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Settings open only while stopped, so the surname and gender cannot change
					// during a run.
					if(status!=0)
					{
						AlertHelper.show(new AlertDialog.Builder(XiaoActivity.this),
							"温馨提示",
							"请在停止状态下再点设置!",
							"确定",null);
					}
					else 
					{
						Intent intent=new Intent();
						intent.setClass(XiaoActivity.this,JbxxActivity.class);
						startActivity(intent);
					}
				}
			});
	}
   
	@Override
	public final void run()
	{
		// Runs until the UI thread clears running or the cursor reaches its end.
		while(running!=0)
		{
			try
			{
				Thread.currentThread();
				// The sleep happens before each name, so nameDelay 150 gives roughly six to seven
				// names per second.
				Thread.sleep(AppConfig.nameDelay);
			}
			catch(Exception ex)
			{
			}
			
			// The cursor can be absent or closed by the UI thread, so the iteration is skipped
			// rather than read.
			if(cursor==null||cursor.isClosed())
			{
				continue;
			}
			
			if(!cursor.isAfterLast())
			{
				String s="";
				
				// With character X, position 0 gives XX, 1 gives 阿X, 2 gives 小X and 3 gives X儿.
				// Position 4 is remapped before a run, so it does not reach here.
				if(sourceType==1)
				{
 					s=cursor.getString(0);
 					cursor.moveToNext();
					
 					if(namePosition==0)
					{
 						s=s+s;
					}
 					else if(namePosition==1)
					{
 						s="阿"+s;
					}
					else if((namePosition==2))
					{
 						s="小"+s;
					}
 					else if((namePosition==3))
					{
 						s=s+"儿";
					}
					else
					{
 						s="无";
					}
 				}
				
				if(sourceType==0)
				{
					// Uses the same modulo-200 keyTable choice as the handler, taking the key from
					// smID.
					int np=cursor.getInt(0);
					np=np%200;
					s=AppConfig.decodeText(cursor.getString(1),AppConfig.keyTable[np]);
					cursor.moveToNext();
				}
    
				Message msg=new Message();
				msg.what=100;
				// The name travels under key xm, which is the key the handler reads.
				Bundle b=new Bundle();
				b.putString("xm",s);
				msg.setData(b);
				handler.sendMessage(msg);
 			}
			else 
			{
 				// The worker clears its flag and tells the UI thread to reset the status and the
 				// button.
 				running=0;
 				Message msg=new Message();
 				msg.what=200;
 				
 				handler.sendMessage(msg);
 				break;
 			}
		 }
   	}
}
