/*
 * Shows a city's shopping districts as an expandable list of groups and their sub-areas, and
 * passes back the one the user taps. On start it reuses the district tree held in the static ct
 * from an earlier load; otherwise it takes the city from a manual choice or the current location
 * and starts a timer that polls every 2 seconds and requests the tree off the UI thread.
 * Background work never touches views: it sends numbered messages to resultHander, which runs on
 * the main thread and switches the loading footer, the empty view and the adapter. Picking a city
 * in the dialog drops the timer and task so polling starts over for that city.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.CityTag;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.service.MSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：商圈列表界面
 */
public class HotPlaceActivity extends ParentActivity implements View.OnClickListener 
{

		//保存城市
		private String city = "";		
		//返回
		private TextView back = null;
		//右边选择城市
		private TextView register = null;
		//顶部标题
		private TextView title_center = null;
		//底部等待条
		private LinearLayout bottom_linear = null;
		//提示信息
		private TextView tv = null;
		//显示列表
		private ExpandableListView listView = null;
		//商圈列表适配器
		private ExpandInfoAdapter adapter = null;
		
		/**
		 * Footer text that reads loading, or after a null result a prompt to reload; it lives
		 * inside footerView.
		 */
		private TextView loding_text;
		/**
		 * Inflated once in initListView and added as the list footer; handler messages 1, 3 and 6
		 * remove it, while 4 and 5 only toggle its progress bar.
		 */
		private View footerView;
		
		/**
		 * Top-level districts of the current city; child clicks index it by group and child
		 * position, so it has to stay in step with what the adapter shows.
		 */
		public List<CityTag> tags = new ArrayList<CityTag>();
		
		/**
		 * 附近商圈
		 */
		public static CityTag ct = null;
		
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			// Must run before setContentView, which would otherwise throw.
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除Title栏 
			setContentView(R.layout.hot_place);			
			
			setViews();	
		}
		
		private void setViews()
		{
			back = (TextView)findViewById(R.id.title_btn_left);
			back.setOnClickListener(this);
			back.setBackgroundResource(R.drawable.title_back_normal);
			register = (TextView)findViewById(R.id.title_btn_right);
			register.setOnClickListener(this);
			
			title_center = (TextView)findViewById(R.id.title_text_center);
			title_center.setText(R.string.shopping_district);
			
			bottom_linear = (LinearLayout)findViewById(R.id.bottom_linear);
						
			// The list, adapter and footer have to exist before any message reaches resultHander,
			// since every handler branch uses them.
			initListView();
			
			// Sources in order: the cached tree (no request), a city chosen by hand, then the
			// located city; with none of them message 6 takes the footer away and nothing is
			// loaded.
			if(ct!=null)
			{
				// tv is set only by message 0, so on a fresh instance it is null here and message
				// 2 is not sent.
				if(tv!=null){
					resultHander.sendEmptyMessage(2);
				}						
				city = ct.getTag_name();
				tags = ct.getTags();	
				resultHander.sendEmptyMessage(1);								
			}
			else if(!"".equals(MSystem.selectCity))
			{				
				register.setText(MSystem.selectCity);
				getArea();
			}
			else if(MSystem.mLocation!=null)
			{
				register.setText(MSystem.mLocation.getCity());
				getArea();
			}
			else
			{
				register.setText("城市");
				Toast.makeText(this, "请选择城市", Toast.LENGTH_LONG).show();
				resultHander.sendEmptyMessage(6);
			}			
		}
		
		/**
		 * 在后台线程中开始加载商圈
		 */
		public void getArea()
		{
			  // The thread object is only handed to executorService as a Runnable; getAreaInfo
			  // just builds and schedules the timer, so this returns at once.
			  Thread loadArea = new Thread() 
			  {	
					public void run() 
					{					
						getAreaInfo();	
					}	
			  }; 
			  executorService.execute( loadArea ); 		        		   								
		}
		
		/**
		 * 获取城市商圈
		 */				
		TimerTask task = null;
		Timer timer = null;
		/**
		 * The task is created once and the timer only while timer is null, so repeated calls reuse
		 * them. Choosing another city cancels and clears both, so the next call loads that city.
		 */
		private void getAreaInfo()
		{
	        if (task == null) 
	        {
	            task = new TimerTask() 
	            {
	                // Runs every 2 seconds from time 0, and only does work once there is a location
	                // or a city chosen by hand; until then it keeps polling and does nothing.
	                public void run()                 
	                {
	                	if(MSystem.mLocation!=null || !"".equals(MSystem.selectCity))
	                	{
	                		// Message 5 shows the footer's progress bar with the loading text on
	                		// every tick that passes the check.
	                		resultHander.sendEmptyMessage(5);
	                		
	                		//net
	            			if(getNetConnectState(HotPlaceActivity.this))
	            			{
	            				// The request runs on executorService so the timer thread is not
	            				// held up; its outcome reaches the UI only as messages: 1 with
	            				// data, 3 when the answer is not a success, 4 when no result comes
	            				// back.
	            				executorService.execute(new Thread(){
		    						public void run(){
		    							// Each request fills a CityTag of its own, which becomes
		    							// the static ct only once it succeeded.
		    							final CityTag place = new CityTag();
										MResult mResult = MSystem.setHotPlace(place);
										if(mResult!=null)
										{
											if(mResult.isSuccess())
											{
												ct = place;
												// Stops further ticks once data has arrived; a
												// cancelled Timer cannot be reused, which is why
												// search_item_city replaces it.
												timer.cancel();
												
								                if(ct!=null){
								                		
								                	if(tv!=null){
				    									resultHander.sendEmptyMessage(2);
				    								}					    								
								            		// city and tags are written on this worker thread
								            		// and read by message 1 on the main thread, so both
								            		// are set before the message is sent.
								            		city = ct.getTag_name();
								            		tags = ct.getTags();
								            		resultHander.sendEmptyMessage(1);
								                }
								                else
								                	resultHander.sendEmptyMessage(0);	                
							            	}
											else
												resultHander.sendEmptyMessage(3);
								        }
										else
										{
											resultHander.sendEmptyMessage(4);
										}	
		    						}
		    					});     			
	            			}	
	            			else{
	            				// Without a network, message 6 removes the footer and cancels the
	            				// timer, so polling stops instead of retrying.
	            				resultHander.sendEmptyMessage(6);
	            			}         			   					                		                	
	                	}
	                }
	            };
	        }
	        if (timer == null) 
	        {
	            // Delay 0 and period 2000 ms run the first tick at once, on the Timer's own
	            // background thread.
	            timer = new Timer();
	            timer.schedule(task, 0, 2 * 1000);
	        }				
		}
		
		public void onClick(View V) 
		{	
			switch (V.getId()) 
			{				
				case R.id.title_btn_left:	
				{
					finish();
				}
				break;
				case R.id.title_btn_right:	
				{
					search_item_city();
				}
				break;
			}
		}
		
		
    	
		/**
		 * Created on the main thread along with the activity, so the no-argument Handler delivers
		 * to the main Looper and every branch may touch views. Codes: 0 empty view, 1 show data, 2
		 * hide the empty view, 3 unsuccessful answer, 4 no answer, 5 loading, 6 stop.
		 */
		public Handler resultHander = new Handler() 
	    {         
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				if(msg.what==0)
				{
					// Builds a full-screen text view over the content and makes it the list's
					// empty view; message 2 is what hides it later.
					tv = new TextView(HotPlaceActivity.this);
					tv.setText("抱歉，此城市无商圈");
					tv.setTextColor(Color.BLACK);
					tv.setGravity(Gravity.CENTER);
					bottom_linear.setVisibility(View.GONE);
					LayoutParams params = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					addContentView(tv, params);
					listView.setEmptyView(tv);
				}
				else if(msg.what==1)
				{
					//有数据就移去底下的加载条
					 List<CityTag> temp = new ArrayList<CityTag>();
					 // The adapter gets a new list rather than the one tags refers to; with 3
					 // districts, for example, temp holds 3 entries and the footer is removed.
					 for (CityTag ct : tags) {
						 temp.add(ct);	
					}
					 
					if(temp.size()>0)
					{
						listView.removeFooterView(footerView);
					}
					else
					{
						Toast.makeText(HotPlaceActivity.this, "亲,没有这个城市的商圈信息..", Toast.LENGTH_LONG).show();
					}
					
					// The progress bar is hidden in both cases, while the footer itself stays when
					// the list is empty.
					View loding_bar = (View)footerView.findViewById(R.id.loding);
					loding_bar.setVisibility(View.GONE);
					
					// setData swaps the list reference, and notifyDataSetChanged makes the list
					// rebuild its rows.
					adapter.setData(temp);
					adapter.notifyDataSetChanged();
				}		
				else if(msg.what==2)
				{
					tv.setVisibility(View.GONE);
				}
				else if(msg.what==3)
				{					
	
					listView.removeFooterView(footerView);
					View loding_bar = (View)footerView.findViewById(R.id.loding);
					loding_bar.setVisibility(View.GONE);		
					
					//没有数据
					Toast.makeText(HotPlaceActivity.this, "亲,没有这个城市的商圈信息..", Toast.LENGTH_LONG).show();
				}
				else if(msg.what==4)
				{
					View loding_bar = (View)footerView.findViewById(R.id.loding);
					loding_bar.setVisibility(View.VISIBLE);
					// After no result the footer stays and offers a reload, and taps on its text
					// go to this activity's onClick.
					loding_text.setText("点击重新加载商圈.");
					loding_text.setOnClickListener(HotPlaceActivity.this);
					
					// When the network is up, message 6 follows at once, removing the footer again
					// and cancelling the timer.
					if(getNetConnectState(HotPlaceActivity.this)){
	        			resultHander.sendEmptyMessage(6);
					}				
				}
				else if(msg.what==5)
				{
					View loding_bar = (View)footerView.findViewById(R.id.loding);
					loding_bar.setVisibility(View.VISIBLE);	
					loding_text.setText("商圈加载中.");
				}		
				else if(msg.what==6)
				{
					// removeFooterView returns false when the footer is already gone, so repeating
					// it after message 1 or 3 changes nothing.
					listView.removeFooterView(footerView);
					View loding_bar = (View)footerView.findViewById(R.id.loding);
					loding_bar.setVisibility(View.GONE);   
					
					// timer is still null when message 6 comes from setViews before any load,
					// hence the check.
					if(timer!=null){
						timer.cancel();
					}															
				}
			}
	     };
	    
	    
	     /**
	      * 初始化商圈列表视图
	      */
	     public void initListView()
	     {
	    	 //获取地址信息列表
	    	 listView = (ExpandableListView) this.findViewById(R.id.expandable_list_view);	
		 	 // The adapter starts with an empty list, so there are no groups until message 1.
		 	 adapter = new ExpandInfoAdapter(this);	    	 
		 	//list	
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated without a parent; on older platform versions addFooterView has to come
			// before setAdapter, so it precedes the adapter below.
			footerView = inflater.inflate(R.layout.local_text, null);
			footerView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
			loding_text = ((TextView)footerView.findViewById(R.id.loding_text));
			listView.addFooterView(footerView);
			     
	    	 listView.setAdapter(adapter);
	    	 setListViewOnChildClickListener();
		}
	     
	     /**
	      * 监听商圈显示列
	      */
	     public void setListViewOnChildClickListener()
	     {
	    	 listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	    		 
	 			@Override
	 			public boolean onChildClick(ExpandableListView parent, View v,
	 					int groupPosition, int childPosition, long id) {
	 				
	 				//如果是返回就设置
	 			    if(getIntent().hasExtra("from"))
			        {
	 			    	// With a "from" extra only the shared MSystem fields are set and no result
	 			    	// is returned; the id becomes a string by concatenation.
	 			    	MSystem.area = ""+tags.get(groupPosition).getTags().get(childPosition).getId();
	 			    	MSystem.areaName = tags.get(groupPosition).getTags().get(childPosition).getTag_name();
			        }	
	 				else
	 				{
	 					//设置商圈或区域信息
	 					Intent intent_s = new Intent(HotPlaceActivity.this,HomeActivity.class);			
	 					// Otherwise the same id and name go into result extras with result code 2
	 					// and into MSystem.
	 					intent_s.putExtra("area",tags.get(groupPosition).getTags().get(childPosition).getId()+"");
	 					intent_s.putExtra("areaName",tags.get(groupPosition).getTags().get(childPosition).getTag_name());
	 					MSystem.area = tags.get(groupPosition).getTags().get(childPosition).getId()+"";
	 					MSystem.areaName = tags.get(groupPosition).getTags().get(childPosition).getTag_name();
	 					setResult(2, intent_s);		
	 				}				
	 				// The screen closes in either branch, and true marks the click as handled.
	 				finish();    
	 				return true;
	 			}	
			});
	    	 
	    	 listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
	    	 {
	 			@Override
	 			public boolean onGroupClick(ExpandableListView parent, View v,
	 					int groupPosition, long id) 
	 			{
	 				// Group 0 clears the chosen area and closes the screen; returning false lets
	 				// the list still expand or collapse the tapped group.
	 				if(groupPosition == 0)
	 				{
	 					MSystem.area = "";
	 					MSystem.areaName = "";
	 					finish();
	 				}    				
	 				return false;
	 			}    	
	    	 });
	     }	     
			    
	     /**
	      * 自定义商圈列表
	      */
	     public class ExpandInfoAdapter extends BaseExpandableListAdapter
	     {		 
	    	 	/**
	    	 	 * Starts empty and is replaced whole by setData; the adapter never edits it in
	    	 	 * place.
	    	 	 */
	    	 	List<CityTag> data = new ArrayList<CityTag>();
		 		Activity activity;
		 		LayoutInflater mInflater;
		 		
		 		public ExpandInfoAdapter(Activity context)
		 		{
		 			activity = context;
		 			mInflater = LayoutInflater.from(activity);
		 		}
	 			
		 		public void setData(List<CityTag> temp)
		 		{
		 			data = temp;
		 		}
		 		
		 		@Override
		 		public Object getChild(int groupPosition, int childPosition) 
		 		{
		 			return data.get(groupPosition).getTags().get(childPosition).getTag_name();
		 		}
	
		 		@Override
		 		public long getChildId(int groupPosition, int childPosition) 
		 		{
		 			// Ids are only positions and hasStableIds is false, so an id does not follow
		 			// its item across data changes.
		 			return childPosition;
		 		}
	
		 		@Override
		 		public int getChildrenCount(int groupPosition) 
		 		{
		 			return data.get(groupPosition).getTags().size();
		 		}
	
		 		@Override
		 		public View getChildView(int groupPosition, int childPosition,
		 				boolean isLastChild, View convertView, ViewGroup parent) 
		 		{
		 			return getView(groupPosition,childPosition,convertView,parent);
		 		}
	
		 		public View getView(int groupPosition, int childPosition, View convertView, ViewGroup parent) 
				{
					ViewHolder holder;
					// Recycled child rows keep their ViewHolder in the view tag, so findViewById
					// runs only when a row is first inflated.
					if (convertView == null) 
					{

						convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
						holder = new ViewHolder();
						holder.text = (TextView) convertView.findViewById(R.id.text);
						convertView.setTag(holder);
					} 
					else
					{
						holder = (ViewHolder) convertView.getTag();
					}

					String name = data.get(groupPosition).getTags().get(childPosition).getTag_name();
					holder.text.setText(name);
					return convertView;
				}

		 		@Override
		 		public boolean isChildSelectable(int groupPosition, int childPosition) 
		 		{
		 			return true;
		 		}
	
		 		@Override
		 		public Object getGroup(int groupPosition) 
		 		{
		 			return data.get(groupPosition).getTag_name();
		 		}
	
		 		@Override
		 		public int getGroupCount() 
		 		{
		 			return data.size();
		 		}
	
		 		@Override
		 		public long getGroupId(int groupPosition) 
		 		{
		 			return groupPosition;
		 		}
	
		 		@Override
		 		public boolean hasStableIds() 
		 		{
		 			return false;
		 		}
	
		 		@Override
		 		public View getGroupView(int groupPosition, boolean isExpanded,
		 				View convertView, ViewGroup parent) 
		 		{
		 			// convertView is ignored: each call builds a new row, with the arrow icon
		 			// chosen from isExpanded.
		 			return getGroupViewStub(getGroup(groupPosition).toString(),isExpanded);
		 		}
			    	
		 		/**
		 		 * 自定义地址信息显示列表
		 		 * @param groupName
		 		 */
		 		public RelativeLayout getGroupViewStub(String groupName,boolean isExpanded) 
		 		{
		 			RelativeLayout.LayoutParams lp = null;
		 			TextView text = null;
	
		 			// Row height 64 is in raw pixels, as these LayoutParams take pixel sizes; the
		 			// name and the icon use the same height.
		 			AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,64);
		 			RelativeLayout rl = new RelativeLayout(activity);
		 			rl.setLayoutParams(lp2);
		 			
		 			//first textview
		 			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,64);
		 			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 			lp.addRule(RelativeLayout.CENTER_VERTICAL);

		 			text = new TextView(activity);
		 			text.setId(1);
		 			text.setLayoutParams(lp);
		 			text.setTextSize(20f);
		 			text.setTextColor(Color.BLACK);
		 			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		 			text.setPadding(30, 10, 10, 0);
		 			text.setText(groupName);
	
		 			rl.addView(text);
		 			rl.setBackgroundColor(Color.WHITE);   
		 			
		 			//右侧展开/收起图标
		 			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 64);
		 			// Puts the icon at the row's right edge, opposite the name on the left.
		 			lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 			
		 			ImageView image = new ImageView(activity);
		 			image.setPadding(0, 0, 30, 0);
		 			image.setLayoutParams(lp3);
		 			if(isExpanded)
		 				image.setImageResource(R.drawable.hot_place_stand);
		 			else
		 				image.setImageResource(R.drawable.hot_place_down);	
		 			rl.addView(image);
	
		 			return rl;
		 		}
	
		 		@Override
		 		public void onGroupExpanded(int groupPosition) 
		 		{
		 			
		 		}
	
		 		@Override
		 		public void onGroupCollapsed(int groupPosition) 
		 		{
		 			
		 		}
	     }
	    
	     /**
	      * Static so it keeps no reference to the activity; one is made per inflated child row.
	      */
	     static class ViewHolder 
	     {
	    	 TextView text;
	     }
	    
	     
	    /**
	     * 显示底部状态条
	     */
		public void showWait()
		{
			// runOnUiThread lets this be called from any thread; on the main thread the change
			// happens at once.
			runOnUiThread(new Runnable(){  
			    public void run() 
			    {  
			        bottom_linear.setVisibility(View.VISIBLE);			        
	            }  
	        });
		}
		
		/**
		 * 隐藏底部状态条
		 */
		public void hideWait()
		{
			// The Thread is only passed as a Runnable, so its run method executes on the main
			// thread and no new thread is started.
			runOnUiThread(new Thread(){  
			    public void run() 
			    {  
			        bottom_linear.setVisibility(View.GONE);

	            }  
	        });
		}
		
		/**
		 * 监听城市按钮信息
		 */
		public void search_item_city(){
			final AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.selected_city);
			b.setItems(R.array.hot_place_city, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String[] res = getResources().getStringArray(R.array.hot_place_city);
					// Every full-width space character is removed from the chosen entry before it
					// is shown and stored.
					city = res[which].replace("　", "");
					register.setText(city);
					tags.clear();
					// The rows of the old city go too, as tapping them reads tags.
					adapter.setData(new ArrayList<CityTag>());
					adapter.notifyDataSetChanged();
					//设置当前城市
					MSystem.selectCity = city;
					if (timer != null) {
						timer.cancel();
					}
					// A cancelled Timer and an already scheduled TimerTask cannot be scheduled
					// again, so both are dropped and getAreaInfo builds new ones.
					timer = null;
					task = null;
					getArea();
				}
			});
			AlertDialog dialog = b.create();
			dialog.show();
		}	
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Closing by the title button leaves the poll running otherwise.
			if (timer != null) {
				timer.cancel();
			}
		}

		//监控用户点击返回键时清除已在执行的Task
		public boolean onKeyDown(int keyCode, KeyEvent event){
			
			// Back cancels the poll and closes the screen; false is returned for every key.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(timer!=null){
					timer.cancel();
				}
				finish();
			}
			
			return false;
		}
	
}
