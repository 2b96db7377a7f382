/*
 * Shows the saved names from table tb_s in a grid and lets the user open, delete or clear them.
 * onCreate opens a DatabaseHelper that stays open until finish closes it. It reads every row into
 * savedItems as maps that keep the raw columns plus two display keys bound by a SimpleAdapter. A
 * tap opens ShowActivity with that row's name and birth fields. While deleteMode is on, a tap
 * instead deletes the row from tb_s and from savedItems and rebuilds the adapter. The delete
 * button only toggles deleteMode, and clearing removes all rows after a confirming dialog.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;


import app.config.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ShouActivity extends BaseActivity
{
	public Button backButton,deleteButton,clearButton;
	public GridView shouGridView;
	/**
	 * Opened in onCreate and closed in finish. The clear and item-click handlers use its database
	 * field in between.
	 */
	public DatabaseHelper dba=null;
	/**
	 * Each map holds the tb_s columns under their column names, plus qm_gd_item_name and
	 * qm_gd_item_points, the only two keys the grid displays.
	 */
	public ArrayList<HashMap<String,Object>> savedItems;
	/**
	 * Switched by the delete button. It decides whether a grid tap deletes the row or opens it.
	 */
	public boolean deleteMode=false;

  
	@Override
	public final void finish()
	{
		// Any exception from closing is swallowed, so super.finish() is still reached.
		try
		{
			if(dba!=null)
			{
				dba.close();
			}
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
		setContentView(R.layout.activity_shou);
    
		shouGridView= findViewById(R.id.qm_gdv);
		clearButton= findViewById(R.id.qm_gd_clear);
		deleteButton= findViewById(R.id.buttonDelete);
		backButton= findViewById(R.id.buttonBack);

		savedItems=new ArrayList<HashMap<String,Object>>(); 
    
		dba=new DatabaseHelper();
		// The helper stays open for the life of the screen, because the clear and delete handlers
		// use dba.database later.
		dba.open();

		HashMap<String,Object> itemData;
		
		String sqlText="select id,fn,sn,yy,mm,dd,hh,mi,sex,points"+
		               " from tb_s";
					   
		Cursor c=dba.query(sqlText);
		c.moveToFirst();
		// The loop runs getCount() times, so an empty table reads nothing even though
		// moveToFirst() failed.
		for(int i=0;i<c.getCount();i++)
		{
			itemData=new HashMap<String,Object>();
			itemData.put("id",c.getInt(0));  //(1)
			itemData.put("fn",c.getString(1)); //(2)
			itemData.put("sn",c.getString(2)); //(3)   
			itemData.put("yy",c.getInt(3)); //(4)
			itemData.put("mm",c.getInt(4)); //(5)
			itemData.put("dd",c.getInt(5)); //(6)
			itemData.put("hh",c.getInt(6));  //(7) 
			itemData.put("mi",c.getInt(7)); //(8)
			itemData.put("sex",c.getInt(8)); //(9)
			itemData.put("points",c.getInt(9));//(10)  
			// The display name is fn and sn joined with no separator: fn "A" and sn "BC" give
			// "ABC".
			itemData.put("qm_gd_item_name",c.getString(1)+c.getString(2));
			// Points are shown as the fixed label followed by the number, so points 85 becomes the
			// label then 85.
			itemData.put("qm_gd_item_points","评分:"+c.getInt(9));
			savedItems.add(itemData);
			c.moveToNext();
		}
		c.close();
 
		SimpleAdapter adapter;
    
		adapter=new SimpleAdapter(
			this,savedItems,
			R.layout.layout_shou_item,
			new String[]{"qm_gd_item_name","qm_gd_item_points"},
			new int[]{R.id.qm_gd_item_name,R.id.qm_gd_item_points});
			
		shouGridView.setAdapter(adapter);
  
		//返回
		backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					currentActivity.finish();
				}
			});
 
		//清空
		clearButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(ShouActivity.this);
					builder.setTitle("清空操作");
					builder.setMessage("是否确定要收藏夹中所有姓名?");
					builder.setPositiveButton("清空",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								// The condition 1=1 matches every row. Dropping the adapter
								// empties the grid without rebuilding it.
								dba.database.delete("tb_s","1=1",new String[0]);
								shouGridView.setAdapter(null);
							}
						});
					builder.setNegativeButton("不清空",null);
					builder.show();
				}
			});    
    
		//删除
		deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!deleteMode)
					{
						deleteMode=true;
						deleteButton.setText("取消");
						Toast toast=Toast.makeText(getApplicationContext(),"已进入删除状态，请点击姓名进行删除！",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}
					else 
					{
						deleteMode=false;
						deleteButton.setText("删除");
						Toast toast=Toast.makeText(getApplicationContext(),"已退出删除状态！",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}
				}
			}
			);    
    
		//GridView 响应
		shouGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?>parent,View view,int position,long id)
				{
					@SuppressWarnings("unchecked")
					HashMap<String,Object> map=(HashMap<String,Object>)parent.getItemAtPosition(position);
		 
					String sqlText;
		 
					//记录Id
					String currentId=map.get("id").toString();

					//说明是删除状态，执行删除
					if(deleteMode)
					{
						// The clause is built from the integer id, so id 7 gives "id=7".
						sqlText="id="+currentId;
						dba.database.delete("tb_s",sqlText,new String[0]);

						// Removes only the first map with a matching id, then stops.
						for(int i=0;i<savedItems.size();i++)
						{
							if(savedItems.get(i).get("id").toString().equals(currentId))
							{
								savedItems.remove(i);
								break;
							}
						}
 
						//刷新  
						SimpleAdapter adapter=new SimpleAdapter(
							ShouActivity.this,
							savedItems, 
							R.layout.layout_shou_item, //这里指定子项布局
							new String[]{"qm_gd_item_name","qm_gd_item_points"},//这里是要加载到各个元素的数据 
							new int[]{R.id.qm_gd_item_name,R.id.qm_gd_item_points});//这里是目标布局
						shouGridView.setAdapter(adapter);
					}
					else 
					{
						Intent intent=new Intent();
	
						// The extras use different keys from the map (yy becomes year, mm becomes
						// month, and so on). parseInt on the Integer's text gives back the same
						// value.
						intent.putExtra("fn",map.get("fn").toString());
						intent.putExtra("sn",map.get("sn").toString());
						intent.putExtra("year",Integer.parseInt(map.get("yy").toString()));
						intent.putExtra("month",Integer.parseInt(map.get("mm").toString()));
						intent.putExtra("day",Integer.parseInt(map.get("dd").toString()));
						intent.putExtra("hour",Integer.parseInt(map.get("hh").toString()));
						intent.putExtra("minute",Integer.parseInt(map.get("mi").toString()));
						intent.putExtra("sex",Integer.parseInt(map.get("sex").toString()));
			
						intent.setClass(ShouActivity.this,ShowActivity.class);
						startActivity(intent);
					}
				}
			}
			);
	}  
}
