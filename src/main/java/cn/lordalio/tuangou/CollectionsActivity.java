/*
 * Shows the logged-in user's collected shops as a paged list and lets the user cancel a collection
 * with a long press. onResume clears the static collectionShop list and calls getCollections. That
 * method fetches one page on a worker thread, posts it to the main thread to be appended, and
 * sends waitHander codes that switch the footer's loading and retry rows and the empty text.
 * Message NOTIFY_DATA_SET_CHANGED then copies collectionShop into MyAdapter. The isLoad flag,
 * dataPage and currentShop are shared between the main and worker threads. The back key closes the
 * side menu, flips the view back, or, on a repeated press, saves usage counters and ids and ends
 * the process.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Notice;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.LoadImageAysnc;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectionsActivity extends ParentActivity implements View.OnClickListener
{
	/**
	 * waitHander code that shows the "no collections" text and hides both footer rows. Unlike code
	 * 6, it leaves the refresh button's enabled state untouched.
	 */
	public static int NOT_HAVE_COLLECTION_DATE=0;
	private Button title_btn_left = null;
	private Button title_btn_right = null;
	private List<Integer> mClicked = new ArrayList<Integer>();
	private TextView text_center = null;
	public TextView tv;
	private ListView mListView;
	
	public static int[] pages = new int[2];
	/**
	 * Read only in onActivityResult, where a false entry makes it hide the footer rows.
	 */
	public static boolean hasNextPages[] = { true, true };
	/**
	 * Static, so the loaded rows outlive a single activity instance. Rows are appended, removed
	 * and cleared only on the main thread, through waitHander posts or UI callbacks.
	 */
	public static List<Shop> collectionShop = new ArrayList<Shop>();
	/**
	 * Page number sent to the server. It is reset to 1 whenever collectionShop is empty and
	 * otherwise incremented, so after pages 1 and 2 the next fetch asks for page 3.
	 */
	public static int dataPage;
	
	/**
	 * Overwritten by getView for every row it binds, and by a long press.
	 */
	public static Shop currentShop = new Shop();
	/**
	 * Passed to MSystem.getCollect on every page request.
	 */
	public static Notice notice=new Notice();
	private LoadImageAysnc loadImageAysnc;
	/**
	 * Static and replaced on each onCreate. waitHander refreshes whichever instance was assigned
	 * last.
	 */
	public static MyAdapter mAdapter;
	public static List<Shop> detailShopList = new ArrayList<Shop>(); 
	public static Shop detailShop = new Shop();
	private TextView mWaitContent;
	private TextView mListEmpty;
	
	private MainTabActivity parentView; // 上TAB
	private boolean isLoad = true;// 一个锁,防止多次网络查询

	
	private View load_one;
	private View load_two;
	private View mFootView;
	public static final int NOTIFY_DATA_SET_CHANGED = 1;	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collections);
		initView();		
		// The first fetch happens in onResume, which runs after onCreate. That is why the gate is
		// opened here.
		isLoad = true;
	}
	
	@SuppressWarnings("deprecation")
	private void initView()
	{
		title_btn_left = (Button) findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(this);
		title_btn_left
				.setBackgroundResource(R.drawable.title_menu);
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setText("刷新");
		title_btn_right.setVisibility(View.VISIBLE);
		title_btn_right.setOnClickListener(this);
		text_center = (TextView) findViewById(R.id.title_text_center);
		text_center.setText(R.string.collection);
		
		mWaitContent = (TextView) findViewById(R.id.wait_content);
		mListEmpty = (TextView) findViewById(R.id.list_empty);	
		
		// The cast throws ClassCastException unless the hosting parent activity is a
		// MainTabActivity.
		parentView = (MainTabActivity) getParent();
		// Inflated once. The click listeners compare the clicked view with this instance to skip
		// the footer.
		mFootView = LayoutInflater.from(this).inflate(R.layout.list_bottom_line, null);
        load_one = mFootView.findViewById(R.id.load_one); // 加载中
        load_two = mFootView.findViewById(R.id.load_two); // 加载失败
        load_two.setOnClickListener(this); // 加载失败点击
       
		mListView = (ListView) findViewById(R.id.list);
		// 把底部添到整个ListView中
		mListView.addFooterView(mFootView);
		// The adapter gets a copy, so changes to collectionShop appear only after setData and
		// notifyDataSetChanged.
		mAdapter = new MyAdapter(this,new ArrayList<Shop>(collectionShop),mListView);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnScrollListener(listScrollListener);
		mListView.setOnItemClickListener(mClickListener);
		mListView.setOnItemLongClickListener(mLongClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing makes the next fetch restart at page 1, so coming back from the detail screen
		// reloads the whole list.
		collectionShop.clear();
		isLoad = true;
		getCollections();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();	
		// Redraws the adapter's current copy without fetching.
		mAdapter.notifyDataSetChanged();
	}
		
	private void getCollections() {	
		MSystem.isLogin(this, 0);
		// isLoad is the guard against overlapping fetches. It is cleared before the worker starts
		// and set again only from mResult.isPage(), so once a page reports no more data, scrolling
		// stops triggering requests until onResume, refresh or the retry row resets it.
		if(isLoad)
		{
			isLoad = false;
			// notNull(uid) is true only when a uid is present, so this branch runs only for a
			// logged-in user; otherwise message 6 shows the "no collections" text.
			if (notNull(MSystem.uid)) 
			{
				if (getNetConnectState(this)) {
					executorService.execute(new Thread() {
						public void run() {
							// Message 4 shows the loading row while the request runs.
							waitHander.sendEmptyMessage(4);
							MResult mResult = null;
							boolean temp = false;
							if (collectionShop.size() == 0) {
								dataPage=1;
							} else {
								dataPage++;
							}
							
							 // getCollect fills a page of its own, which is added to collectionShop on
							 // the main thread before message 1 shows it.
							 final List<Shop> page = new ArrayList<Shop>();
							 final int loaded = collectionShop.size();
							 mResult = MSystem.getCollect(notice,page, dataPage, MSystem.uid);
							 waitHander.post(new Runnable() {
								 public void run() {
									 // Rows cleared by a refresh or resume meanwhile are not
									 // filled with this older page.
									 if (collectionShop.size() == loaded) {
										 collectionShop.addAll(page);
									 }
								 }
							 });
							
							// Result mapping: success with more pages keeps the gate open. Success
							// on the last page sends 5, which hides the footer, and also notifies
							// MainTabActivity. A failed result sends 6, the "no collections" text,
							// and a null result sends 3, the network error with the retry row.
							if (mResult != null) {
								if (mResult.isSuccess()) {
									temp  = mResult.isPage();
									waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
									if(!temp)
									{
										waitHander.sendEmptyMessage(5);	
										MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
									}
								} else {
									waitHander.sendEmptyMessage(6);
								}								
							} else {
								waitHander.sendEmptyMessage(3);
							}
							// This runs on the worker thread. A failed or null result leaves temp
							// false, so further scroll loads stay blocked until the user taps
							// load_two, which opens the gate again.
							isLoad = temp;
						}
					});
				}
				else
				{
					// With no network connection, the retry row is shown without starting a
					// worker.
					waitHander.sendEmptyMessage(3);	
				}

			} else {
				waitHander.sendEmptyMessage(6);
			}
		}
	}

	// 根据加载状态更新列表和底部视图
	public Handler waitHander = new Handler() {
		// The handler is created as a field on the main thread, so every branch may touch views.
		// Workers send codes 1 and 3 through 7 to it.
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			if (msg.what == NOTIFY_DATA_SET_CHANGED)
			{
				// Re-enables the refresh button, which onClick disables. Codes 3 and 6 do the
				// same.
				title_btn_right.setEnabled(true);
				if (collectionShop.size() > 0)
				{
					MSystem.isLoginDummy(CollectionsActivity.this);
				}
				mListEmpty.setVisibility(View.GONE);
				// A fresh copy is handed over so the adapter never shares the list that worker
				// posts modify.
				mAdapter.setData(new ArrayList<Shop>(collectionShop));
				mAdapter.notifyDataSetChanged();
			} 
			else if (msg.what == NOT_HAVE_COLLECTION_DATE)
			{
				mListEmpty.setVisibility(View.VISIBLE);
				mListEmpty.setText("您还没有收藏");
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);	
			}
			else if (msg.what == 3)
			{
				title_btn_right.setEnabled(true);
				Toast.makeText(CollectionsActivity.this, "网络连接有异常",Toast.LENGTH_LONG).show();
				mListEmpty.setVisibility(View.GONE);
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.VISIBLE);
			}
			else if (msg.what == 4)//加载中
			{
				mListEmpty.setVisibility(View.GONE);
				load_one.setVisibility(View.VISIBLE);
				load_two.setVisibility(View.GONE);					
			}
			else if (msg.what == 5)//加载被结束.设置footerview的显示
			{
				mListEmpty.setVisibility(View.GONE);
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);				
			}
			else if (msg.what == 6)//没有收藏
			{
				title_btn_right.setEnabled(true);
				mListEmpty.setVisibility(View.VISIBLE);
				mListEmpty.setText("您还没有收藏");
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);	
			}
			else if (msg.what == 7)
			{
				// Refreshes the rows after a cancelled collection, without touching the empty text
				// or the refresh button.
				mAdapter.setData(new ArrayList<Shop>(collectionShop));
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	public Boolean notNull(String s) {
		// Returns true when s has content, and false for null, "" or the literal text "null".
		if (s == null || s.equals("") || s == "" || s.equals("null")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Both helpers return the string resource for id. Resources throws NotFoundException for an
	 * unknown id.
	 */
	String getIdToString(int id)
	{
		return this.getResources().getString(id);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		super.onActivityResult(requestCode, resultCode, data);		
		// Request code 1 comes from the item click that opens the shop detail screen.
		switch (requestCode) {
		case 1:

			if (!hasNextPages[0]) {
				waitHander.sendEmptyMessage(5);
			} else if (!hasNextPages[1]) {
				waitHander.sendEmptyMessage(5);
			}
			break;
		}
	}

	public String getStringToResource(int id)
	{
		return this.getResources().getString(id);
	}

	private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				final int position, long id) {
			// The footer row lies past the end of the list.
			if (view == mFootView) {
				return true;
			}
			// The pressed shop is kept for the dialog callback, since rows bound meanwhile change
			// currentShop. It is removed only after the server confirms the cancel, and the
			// adapter is refreshed through message 7.
			currentShop = collectionShop.get(position);
			final Shop pressed = currentShop;
			new AlertDialog.Builder(CollectionsActivity.this)  
	        .setMessage("确定取消收藏？")
	        .setTitle("取消收藏")  
	        .setIcon(R.drawable.info) //设置标题的图片  
	        .setPositiveButton("确定", new DialogInterface.OnClickListener(){  
	                  
	            // The ids are read from the captured shop, not from currentShop, which getView may
	            // have changed since the press.
	            public void onClick(DialogInterface dialog, int which) {    
            	final String collectId = pressed.getId();
            	final String shopId = pressed.getShop_id();
	            executorService.execute(new Thread()
	    		{
	    			public void run()
	    			{
	    				super.run();
	    				showProgress(3);
	        			MResult mResult = MSystem.cancelCollect(collectId, shopId, MSystem.uid);
	        			// On a failed or null result the row stays and only the progress is
	        			// hidden.
	        			if(mResult != null && mResult.isSuccess())
	        			{
	        				// The removal runs on the main thread, before message 7 refreshes
	        				// the rows.
	        				waitHander.post(new Runnable() {
	        					public void run() {
	        						collectionShop.remove(pressed);
	        					}
	        				});
	        				// Sent after the posted removal, so the removal runs first and message
	        				// 7 copies the list without the cancelled shop.
	        				waitHander.sendEmptyMessage(7);
	        			}
	        			hideProgress();
	    			}
	    		});	                  
	            }     
	            
	        })    
		     .setNegativeButton("取消",new DialogInterface.OnClickListener() {	
					@Override	
					public void onClick(DialogInterface dialog, int which) {
					}	
				}).show();
			return true;
		}
		
	};
	
	// listView 监听对像
	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
			// Click counter, saved to preferences when the app exits through the back key.
			MSystem.pv++;
			if(view==mFootView)//滚动加载
			{
				return;
			}
			// position indexes collectionShop directly, because the adapter's getItem returns
			// null.
			String shopid = collectionShop.get(position).getId();
			Intent intent = new Intent(CollectionsActivity.this,PushDetailShopActivity.class);
			intent.putExtra("shopid", shopid);
			// Started for a result with request code 1, which onActivityResult handles.
			startActivityForResult(intent, 1);
		}
	};
	
	@Override
	public void onClick(View v) {
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_left:
			// Toggles the side menu in the hosting MainTabActivity.
			MainTabActivity.setMoving();
			break;
		case R.id.button_register:
			Intent mIntent=new Intent(CollectionsActivity.this,RegisterActivity.class);
			startActivity(mIntent);
			break;	
		case R.id.title_btn_right: {
			// Stays disabled until waitHander handles code 1, 3 or 6.
			v.setEnabled(false);
			isLoad = true; // 一个锁,防止多线查询
			// Emptying the list makes getCollections restart at dataPage 1.
			collectionShop.clear();
			getCollections();
			break;
		}
		
		// The retry row keeps the loaded rows and only reopens the gate, so paging continues from
		// dataPage.
		case R.id.load_two:
			isLoad = true;
			getCollections();
			break;
		}
	}
	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer. With no rows, the footer alone fills the view,
			// and the first callback already asks for data.
			if(totalItemCount<=0) return;
	        // 最后一个可见条目的索引 
	        int lastVisibleIndex = firstVisibleItem + visibleItemCount ;
	        // 如果最后一个可见条目的索引 >= 数据集合的长度
	        if (lastVisibleIndex >= totalItemCount) 
	        {
	        	// 此处可以发送请求，从网络上获取数据
	        	getCollections();
	        }
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// Going idle refreshes the adapter and enables the refresh button.
				waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);				
			}
		}
	};
	
	/** 
	  * 处理手机的返回事件，主要用来关闭侧边栏 
	  */  
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 boolean flag = true;
		 if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
		 {
			 // A padding other than -10 means the side menu is open; back then closes it.
			 if (MainTabActivity.leftView.getPaddingLeft() != -10) 
			 {
				 MainTabActivity.setMoving();
			 }
			 else if(MainTabActivity.viewFlippers.getDisplayedChild()==1)
			 {
				 MainTabActivity.viewBack();
				
			 }
			 else
			 {
				 // Once exit reaches 2, the next back press saves state and ends the process.
				 // Until then each press increments exit and schedules showHander message 4 after
				 // 4000 ms.
				 if(exit==2)
					{
						// Stored as whole seconds and saved as a string, like the other counters.
						MSystem.last_end_time=Math.round(new Date().getTime() / 1000);
						SharedPreferences.Editor edit = preFerence.edit();
						edit.putString("last_end_time", MSystem.last_end_time
								+ "");
						edit.putString("last_start_time",
								MSystem.last_start_time + "");
						edit.putString("pv", MSystem.pv + "");
						edit.putString("buy", MSystem.buy + "");
						edit.putString("detail", MSystem.detail + "");
						edit.putString("edit", MSystem.edit + "");
						// isTmp is written as "1" only while the isSelected preference is false.
						if(!preFerence.getBoolean("isSelected", false))
						{
							edit.putString("isTmp", "1");
						}
						edit.commit();
						// The ids are written to the private file ids.txt with Java serialization,
						// and only when there are any. A write failure is printed and the exit
						// still proceeds.
						if(MainTabActivity.ids.size()>0)
						{
							try 
							{
								FileOutputStream fs = openFileOutput("ids.txt",Context.MODE_PRIVATE); 
								ObjectOutputStream out = new ObjectOutputStream(fs); 
								out.writeObject(MainTabActivity.ids); 
								out.close(); 
								fs.close(); 
							} 
							catch (Exception e)
							{
								e.printStackTrace();
							} 							
						}
						// The process is killed right after the preferences are committed.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
					else 
					{
						exit++;
				        MainTabActivity.showHander.sendEmptyMessageDelayed(4, 4000);
				        Toast.makeText(this, "再按一次将退出" + this.getResources().getString(R.string.app_name) + "!", Toast.LENGTH_LONG).show();		      
					}
			 }
		 }
		 else
		 {
			 // Keys other than back get the default handling, and its result is returned.
			 flag = super.onKeyDown(keyCode, event);   	    
		 }
		 
	    return flag;
	}

	
	/**
	 * This adapter reads from a list that setData replaces. getItem and getItemId return
	 * placeholders, so click handlers index into collectionShop directly.
	 */
	public class MyAdapter extends BaseAdapter 
	{
		Context context;
		private List<Shop> shopList;
		private LayoutInflater mInflater;
		/**
		 * Shared across getView calls and reassigned for each row. loadImg relies on it pointing
		 * at the row currently being bound.
		 */
		ViewHolder holder = null;
		ListView listView;
		LoadImageAysnc loadImageAysnc;		
		public MyAdapter(Activity context, List<Shop> shopList,ListView listview) 
		{
			this.shopList = shopList;
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.loadImageAysnc = new LoadImageAysnc(context);
			this.listView = listview;
		}
			
		@Override
		public int getCount() {
			
			// Counts the adapter's own copy, not collectionShop.
			return shopList.size();
		}
		
		public void setData(List<Shop> shopList)
		{
			// Only replaces the reference. Callers follow it with notifyDataSetChanged.
			this.shopList = shopList;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {	
			return 0;
		}
		public class ViewHolder {
			private ImageView shop_image;
			private TextView current_price;
			private TextView old_price;
			private TextView shop_title;
			private TextView shop_tag;
			private TextView source;
			private TextView buy_count;
			private TextView distance;
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) 
		{	
			// A recycled view is reused only when it carries a ViewHolder tag. Otherwise a new row
			// is inflated and tagged.
			if (convertView != null&& convertView.getTag() != null) 
			{
				holder = (ViewHolder) convertView.getTag();
			} 
			else 
			{
				holder = new ViewHolder();
	
				convertView = mInflater.inflate(R.layout.list_item_shop, null);
				holder.shop_image = (ImageView) convertView.findViewById(R.id.shop_image);
	
				holder.current_price = (TextView) convertView.findViewById(R.id.current_price);
				holder.old_price = (TextView) convertView.findViewById(R.id.old_price);
				holder.shop_title = (TextView) convertView.findViewById(R.id.shop_title);
				holder.shop_tag = (TextView) convertView.findViewById(R.id.shop_tag);
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.buy_count = (TextView) convertView.findViewById(R.id.buy_count);	
				
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
	
				convertView.setTag(holder);
			}
			currentShop = shopList.get(position);
			String price = currentShop.getPrice();
			String value = currentShop.getValue();
			String title = currentShop.getShop_title();
			String subject = currentShop.getSubject();
			String strSource = currentShop.getSource();
			String photo_url = currentShop.getPhoto_url();
			final String id = currentShop.getId();
			String buyNum = currentShop.getDownload_count();
			// The shop id tags the image view so the async image callback can find it with
			// findViewWithTag. A recycled row gets the new id, so a late callback for the old shop
			// no longer matches it.
			holder.shop_image.setTag(id);
			if(buyNum!=null&&!buyNum.equals(""))
			holder.buy_count.setText(buyNum+"人购买");
			// Only the loadImg call depends on MSystem.wifi_switch. The text bindings below run
			// for every row.
			if(MSystem.wifi_switch)
				loadImg(position, photo_url, id, MSystem.wifi_switch);
				
				if(notNull(strSource))
				{
					holder.source.setVisibility(View.VISIBLE);
					holder.source.setText(strSource);
				}
				else
				{
					holder.source.setVisibility(View.GONE);
				}
				if (notNull(title))
					holder.shop_title.setText(title);
				else
					holder.shop_title.setText("暂无详情");
			
				if (notNull(subject))
					holder.shop_tag.setText(subject);
				else
					holder.shop_tag.setText("暂无详情");
			
				// Prices get a "￥ " prefix and are blanked when notNull rejects them.
				if (notNull(price))
					holder.current_price.setText("￥ " + price);
				else
					holder.current_price.setText("");
			
				if (notNull(value))
					holder.old_price.setText("￥ " + value);
				else
					holder.old_price.setText("");
				
				convertView.invalidate();
			return convertView;
		}
	
		private void loadImg(final int position, String imageUrl,final String id, Boolean mWifiSwitch)
		{
			// The image is looked up through shopList at position, not through the photo_url
			// argument.
			Drawable drawable = loadImageAysnc.loadImage(position, shopList.get(position).getId(), shopList.get(position).getPhoto_url(),
					"small.jpg", new LoadImageAysnc.ImageCallBack() {					
						@Override
						public void imageLoaded(Drawable drawable,int iconSrc) {
							ImageView imageViewTag = (ImageView) listView.findViewWithTag(id);

							if (imageViewTag != null) 
							{
								imageViewTag.setBackgroundDrawable(drawable);
							}

							// The progress bar is looked up by the id plus "11" and hidden only if
							// such a view is in the list.
							ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(id + "11");
							if (progressBar != null)
							{
								progressBar.setVisibility(View.GONE);
							}
						}			
					},mWifiSwitch);
			
			// A drawable returned at once is shown directly. A null result gets a placeholder, and
			// the callback fills the tagged view later. Because getView calls this only when
			// wifi_switch is on, the load_small placeholder is the one used from here.
			if (drawable == null)
			{
				if (MSystem.wifi_switch) 
				{
					holder.shop_image.setBackgroundResource(R.drawable.load_small);

				}
				else 
				{
					holder.shop_image.setBackgroundResource(R.drawable.click_load);
				}
			}
			else 
			{
				holder.shop_image.setBackgroundDrawable(drawable);			
			}
		}
	}	
}
