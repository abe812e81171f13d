/*
 * Shows the user's orders in one list with two tabs, unpaid at index 0 and paid at index 1, loaded
 * page by page from MSystem on a worker thread and drawn by an inner adapter. getOrders runs a
 * load for the current tab. Its worker reads one page into a list of its own and posts it to the
 * tab's static list through addPage. It then sends waitHander status codes that switch the list,
 * the empty text and the loading or retry footers. The static orders, pages and hasNextPages are
 * indexed by radioButtonId and shared by the tab buttons, the scroll listener, resume and refresh.
 * Tapping pay on an unpaid row fetches its shop in MyTask and opens order confirmation with that
 * shop and the order's total price.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Order;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.LoadImageAysnc;
import cn.lordalio.tuangou.util.LoadImageAysnc.ImageCallBack;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrdersActivity extends ParentActivity implements OnClickListener {

	private TextView mWaitContent = null;
	private TextView mListEmpty = null;
	private LinearLayout mBottom_linear;
	private ListView mListView=null;
	private Button title_btn_left = null;
	private Button title_btn_right=null;
	private TextView text_center=null;
	public static int NOT_HAVE_ORDER_DATE = 0;			//您还没有#$订单
	/**
	 * Tab indices, as strings, whose last load failed; getOrders removes a tab's entry and turns
	 * its paging back on before trying again.
	 */
	private List<String> recordError = new ArrayList<String>();
	private RelativeLayout mRegister_linear = null;
	
	private Button mRegister_button = null;
	/**
	 * Created in initView; the list it draws is a copy handed over through setData, not a tab's
	 * list itself.
	 */
	public static MyAdapter mAdapter; 
	public static final int NOTIFY_DATA_SET_CHANGED = 1;

	/**
	 * Current tab, used as the index into orders, pages and hasNextPages: 0 is unpaid and 1 is
	 * paid.
	 */
	public static int radioButtonId=1; 
	public TextView tv;
	public static RadioButton mButton_paid = null;
	public static RadioButton mButton_unpaid = null;
	
	private View mFootView;

	/**
	 * Last page number read per tab; an empty tab list makes the next load start at page 1
	 * whatever this holds.
	 */
	public static int [] pages = new int [2];
	
	private View load_one;
	private View load_two;
	/**
	 * Per tab, true when another load may start. getOrders sets it false before starting a worker,
	 * and the worker sets it to whether the server reported more pages, so it also keeps two loads
	 * of one tab from overlapping.
	 */
	public static boolean [] hasNextPages = {true,true};
	private Order order; 

	
	/**
	 * onCreate adds mUnPayOrders first and mPayedOrders second, so a tab index picks its list.
	 */
	public static List<List<Order>> orders = new ArrayList<List<Order>>();
	
	public static List<Order> mPayedOrders = new ArrayList<Order>();
	public static List<Order> mUnPayOrders = new ArrayList<Order>();
	/**
	 * Row positions, per tab, whose image the user tapped to load while MSystem.wifi_switch is
	 * off; getView loads these images regardless of the switch.
	 */
	private List<Integer> mClicked0 = new ArrayList<Integer>();
	private List<Integer> mClicked1 = new ArrayList<Integer>();
	private String from = "";
	private MainTabActivity parentView;
	/**
	 * Row last tapped; onResume scrolls back to it.
	 */
	private int currentPosition;
	public static Order currentOrder;
	private String mTotalPrice; 
	/**
	 * Lets onScroll tell the main tab screen about reaching the end of a fully loaded list only
	 * once; set again on resume and on each tab switch.
	 */
	private boolean isFirstShow = true;
	/**
	 * Runs on the main thread and turns status codes into view changes. 1 shows the current tab's
	 * list, 0 and 6 show the empty text, and 3 shows the retry footer with a network toast. 4
	 * shows the loading footer, and 5 hides both footers, showing the empty text when the tab has
	 * no orders.
	 */
	public Handler waitHander= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==NOTIFY_DATA_SET_CHANGED){
				// Once the current tab holds orders, the register bar shows only for a dummy
				// login.
				if((mPayedOrders.size()>0&&radioButtonId==1)||(mUnPayOrders.size()>0&&radioButtonId==0)){
					if(MSystem.isLoginDummy(OrdersActivity.this)){
						mRegister_linear.setVisibility(View.VISIBLE);						
					}else{
						mRegister_linear.setVisibility(View.GONE);
					}
				}
				
				mListEmpty.setVisibility(View.GONE);
				if (orders.get(radioButtonId).size() > 0) {
					// The adapter gets a copy, so pages added later by addPage reach the screen
					// only with the next refresh message.
					mAdapter.setData(new ArrayList<Order>(orders.get(radioButtonId)));
					mAdapter.notifyDataSetChanged();

				} else {
					mListEmpty.setVisibility(View.VISIBLE);
					load_one.setVisibility(View.GONE);
					load_two.setVisibility(View.GONE);
				}
				
			}else if(msg.what == NOT_HAVE_ORDER_DATE){
				mListEmpty.setVisibility(View.VISIBLE);
				// The text is set only while the tab's list is still empty; otherwise it keeps its
				// earlier text.
				if(radioButtonId==1){
					if(mPayedOrders.size()==0){
						mListEmpty.setText("您还没有已支付订单");
					}
				}else{
					if(mUnPayOrders.size()==0){
						mListEmpty.setText("您还没有未支付订单");
					}					
				}
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
			}else if(msg.what == 3){
				Toast.makeText(OrdersActivity.this, "网络连接有异常", Toast.LENGTH_LONG).show();
				mListEmpty.setVisibility(View.GONE);
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.VISIBLE);
			}else if(msg.what == 4){
				mListEmpty.setVisibility(View.GONE);
				load_one.setVisibility(View.VISIBLE);
				load_two.setVisibility(View.GONE);
			}else if(msg.what == 5){
				if(orders.get(radioButtonId).size()==0){
					mListEmpty.setVisibility(View.VISIBLE);
					load_one.setVisibility(View.GONE);
					load_two.setVisibility(View.GONE);
				}else{
					mListEmpty.setVisibility(View.GONE);
					load_one.setVisibility(View.GONE);
					load_two.setVisibility(View.GONE);
				}
			}else if(msg.what == 6){
				// Sent when no user id is known, so the text is set whatever the list size.
				mListEmpty.setVisibility(View.VISIBLE);
				if(radioButtonId==1){
					mListEmpty.setText("您还没有已支付订单");
				}else{
					mListEmpty.setText("您还没有未支付订单");					
				}
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
			}
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.orders);
		// Null unless the starter put a "from" extra; "CompleteOrder" makes the left button and
		// the back key finish this screen.
		from = getIntent().getStringExtra("from");

		// These fields are static and outlive the activity, so each creation starts both tabs on
		// page 1 with empty lists and paging on, showing the unpaid tab.
		pages[0] = 1;
		pages[1] = 1;
		radioButtonId = 0;
		mPayedOrders.clear();
		mUnPayOrders.clear();
		hasNextPages[0] = true;
		hasNextPages[1] = true;
		orders.add(mUnPayOrders);
		orders.add(mPayedOrders);
		initView();
		// Coming from order completion starts on the paid button with both lists emptied and both
		// pages at 0, before the first load, so the orders are loaded once.
		if(from != null && from.equals("CompleteOrder")){
			mButton_paid.setChecked(true);
			radioButtonId = 0;
			resetOrders();
			mAdapter.setData(new ArrayList<Order>());
			mAdapter.notifyDataSetChanged();
		}
		
		// Only a real login loads orders; a dummy login shows the register bar and an empty list.
		// setChecked does not fire the click listeners, so the tab state set above stays.
		if(!MSystem.isLoginDummy(this)){
			mListView.setAdapter(mAdapter);
			mRegister_linear.setVisibility(View.GONE);
			mButton_unpaid.setChecked(true);
			load_one.setVisibility(View.GONE);
			mListView.setAdapter(mAdapter);
			// onResume calls getOrders again right after; hasNextPages, already false while this
			// load runs, makes that call do nothing.
			getOrders();
		}else{
			mRegister_linear.setVisibility(View.VISIBLE);
			load_one.setVisibility(View.GONE);
			mListView.setAdapter(mAdapter);
			mButton_unpaid.setChecked(true);
		}
	}
	/**
	 * Finds the views and registers this activity as their click listener. Builds the list footer
	 * whose load_one and load_two views are the loading and retry rows that waitHander toggles.
	 * The footer is added here, before onCreate sets the adapter.
	 */
	private void initView() {
		title_btn_left = (Button) findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(this);
		if (from != null && from.equals("CompleteOrder")) {
			title_btn_left.setBackgroundResource(R.drawable.title_back);
		} else {
			title_btn_left.setBackgroundResource(R.drawable.title_menu);
		}
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setText("");
		title_btn_right.setOnClickListener(this);
		title_btn_right.setBackgroundResource(R.drawable.title_refresh);
		text_center=(TextView)findViewById(R.id.title_text_center);
		text_center.setText(R.string.my_orders);
		mWaitContent=(TextView)findViewById(R.id.wait_content);
		mListEmpty = (TextView) findViewById(R.id.list_empty);
		mBottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
		mRegister_linear = (RelativeLayout) findViewById(R.id.register_linear);
		mRegister_button = (Button) findViewById(R.id.button_register);
		mRegister_button.setOnClickListener(this);
		mButton_paid = (RadioButton) findViewById(R.id.button_paid);
		mButton_unpaid = (RadioButton) findViewById(R.id.button_unpaid);
		mButton_paid.setOnClickListener(this);
		mButton_unpaid.setOnClickListener(this);
		
		parentView = (MainTabActivity) getParent();

		mFootView = LayoutInflater.from(this).inflate(
				R.layout.list_bottom_line, null);

		load_one = mFootView.findViewById(R.id.load_one);
		load_two = mFootView.findViewById(R.id.load_two);
	
		load_two.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.addFooterView(mFootView);
		// Starts from a copy of the unpaid list; waitHander replaces it once orders arrive.
		mAdapter = new MyAdapter(this, new ArrayList<Order>(mUnPayOrders),mListView);
		mListView.setOnScrollListener(listScrollListener);
		mListView.setOnItemClickListener(mClickListener);
	}
	
	@Override
	protected void onResume() {
		// Loads the current tab if its paging allows, scrolls back to the last tapped row and
		// rechecks the tab button that matches radioButtonId.
		super.onResume();
		getOrders();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(currentPosition);
		isFirstShow = true;
		if(radioButtonId==1){
			mButton_paid.setChecked(true);
		}else{
			mButton_unpaid.setChecked(true);
		}
	}    
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(!MSystem.isLoginDummy(this)){
			mListView.setAdapter(mAdapter);
			mRegister_linear.setVisibility(View.GONE);
			load_one.setVisibility(View.GONE);
		}else{
			mRegister_linear.setVisibility(View.VISIBLE);
			load_one.setVisibility(View.GONE);
			mListView.setAdapter(mAdapter);
		}
	}
	/**
	 * Adds a page read on a worker to its list on the main thread, before the messages the worker
	 * sends next; the first page replaces the list.
	 */
	static void addPage(Handler handler, final List<Order> orders, final List<Order> page, final boolean first) {
		handler.post(new Runnable() {
			public void run() {
				if (first) {
					orders.clear();
				}
				orders.addAll(page);
			}
		});
	}

	/*
	 * 加载order数据	
	 */
	private void getOrders() {
		// Refreshes the login state; with no user id in MSystem.uid, message 6 is sent instead of
		// loading.
		MSystem.isLogin(this,0);
		if(notNull(MSystem.uid)){
			
			// A tab whose last load failed gets paging turned back on, so the retry footer,
			// refresh or resume can try again.
			if(recordError.contains(String.valueOf(radioButtonId))){
				recordError.remove(String.valueOf(radioButtonId));
				hasNextPages[radioButtonId] = true;
			}
			// Clearing the flag before the worker starts stops later calls for this tab from
			// starting a second load meanwhile.
			if(hasNextPages[radioButtonId]){
				hasNextPages[radioButtonId] = false;
				if (getNetConnectState(this)) {
					  // The tab is taken when the load starts, so a tab switch meanwhile does not
					  // change which list and counters it updates.
					  final int tab = radioButtonId;
					  executorService.execute(new Thread() {
							public void run() {
								waitHander.sendEmptyMessage(4);
								Boolean temp = false;
								// Example: with an empty list the worker asks for page 1 and
								// addPage replaces the list. With 20 orders from page 1, the
								// counter goes to 2 and the page is appended.
								if(orders.get(tab).size()==0){
									pages[tab]=1;
								}else{
									pages[tab]+=1;
								}
								// The page is read into a list of its own and added to the tab's
								// list on the main thread, before the messages below.
								final List<Order> page = new ArrayList<Order>();
								MResult mResult = MSystem.getOrders(page, pages[tab], tab);
								addPage(waitHander, orders.get(tab), page, pages[tab] == 1);
								// A null result counts as a network failure and rolls the page
								// counter back. A non-null failure keeps the counter and shows
								// either the main tab screen's notice, if orders are held, or the
								// empty text.
								if(mResult!=null){
									if(mResult.isSuccess()){
										temp =mResult.isPage();
										waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
										if(temp==false){
											waitHander.sendEmptyMessage(5);
										}
									}else{
										if(orders.get(tab).size()>0){
											MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);								
										}else{
											waitHander.sendEmptyMessage(NOT_HAVE_ORDER_DATE);
										}
										recordError.add(String.valueOf(tab));
										waitHander.sendEmptyMessage(5);
									}
								}else{
									if(orders.get(tab).size()==0){
										pages[tab]=1;
									}else{
										pages[tab]-=1;
									}
									recordError.add(String.valueOf(tab));
									waitHander.sendEmptyMessage(3);
								}
								// On any failure temp is still false, so paging stays off until
								// the recordError entry turns it back on in the next call.
								hasNextPages[tab] = temp;
							}
					  });
				}else{
					// With no connection, paging stays off, but the error entry lets the next call
					// retry.
					recordError.add(String.valueOf(radioButtonId));
					waitHander.sendEmptyMessage(3);	
				}
			}
		}else{
			waitHander.sendEmptyMessage(6);
		}
	}

	/** Empties both lists and sets both tabs back to page 0 with paging enabled, to load again. */
	public static void resetOrders() {
		pages[0] = 0;
		pages[1] = 0;
		hasNextPages[0] = true;
		hasNextPages[1] = true;
		mPayedOrders.clear();
		mUnPayOrders.clear();
	}

	/**
	 * Null and empty strings count as missing.
	 */
	public Boolean notNull(String str) {
		if (str != null && !str.equals("") && str != "" && str != "null") {
			return true;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the order detail, opened with request 1, the footers are hidden, or the
		// empty text shown, when either tab has no further pages.
		if(requestCode==1){
		if (!hasNextPages[0]){
			waitHander.sendEmptyMessage(5);
		}else if(!hasNextPages[1]){
			waitHander.sendEmptyMessage(5);
		}
		}
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		private ImageView img;
		private TextView info;
		private ProgressBar progressBar_wait;
		private TextView total_price;
		private TextView total_number;
		private TextView shop_title;
		private View buy;
		private TextView text_buy;
		private TextView source;
		private View end_time;
		private TextView end_time_text;
	
	}
	// listeners --------------------------------------------------
	private OnItemClickListener mClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MSystem.pv++;
			currentPosition = position;
			if (view != mFootView) {
				
				if (radioButtonId == 1) {
					Intent intent = new Intent(OrdersActivity.this,
							OrderDetailActivity.class);

					intent.putExtra("position", position);

					if (radioButtonId == 0) {
						intent.putExtra("isPaid", false);
					} else {
						intent.putExtra("isPaid", true);
					}
					OrdersActivity.this.startActivityForResult(intent, 1);
				} else if (radioButtonId == 0) {
					Intent intent = new Intent(OrdersActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("position", position);
					orders.get(radioButtonId).get(position).getEnd_time();
					
					intent.putExtra("isPaid", false);
					OrdersActivity.this.startActivityForResult(intent, 1);
				}
			}
		}
	};

	private OnScrollListener listScrollListener = new OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		// totalItemCount includes the footer, so 1 means only the footer is there. Example: 20
		// orders plus the footer give 21 items. With the first visible at 12 and 9 visible, 12 + 9
		// = 21 reaches the end and loads the next page if one remains.
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 1&&hasNextPages[radioButtonId]) {
					getOrders();
				}
				// When the last order itself ends the visible range (say 12 + 8 = 20 orders) and
				// no pages remain, the main tab screen gets DOWN_SHOP_DATE, once per showing.
				if (firstVisibleItem + visibleItemCount == orders.get(radioButtonId)
						.size()&&!hasNextPages[radioButtonId]&&isFirstShow) {
					MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
					isFirstShow = false;					
				}
			}
		}

	};
	public String getStringToResource(int id) {
		return getResources().getString(id);
	}

	/**
	 * Each tab button sets radioButtonId, turns its paging on at page 0 and clears the other tab's
	 * list, so only the shown tab holds orders. A tab with an empty list loads afresh; otherwise
	 * its held orders show through message 1.
	 */
	public void onClick(View v) {
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.load_two:
			getOrders();
			break;
		case R.id.title_btn_left:
			if (from != null && from.equals("CompleteOrder")) {
				finish();
			} else {
				MainTabActivity.setMoving();
			}
			break;

		case R.id.button_paid:
		
				radioButtonId = 1;
				hasNextPages[1] = true;
				pages[1] = 0;
				mListView.setSelection(0);
				mListEmpty.setVisibility(View.GONE);
				load_one.setVisibility(View.VISIBLE);
				mUnPayOrders.clear();
				isFirstShow = true;
			
				if(mPayedOrders.size()==0){
					mAdapter.setData(new ArrayList<Order>());
					mAdapter.notifyDataSetChanged();
					getOrders();
				}else{
					waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
				}
			
			break;
		case R.id.button_unpaid:
		
			radioButtonId = 0;
			hasNextPages[0] = true;
			pages[0] = 0;
			mListView.setSelection(0);
			mListEmpty.setVisibility(View.GONE);
			load_one.setVisibility(View.VISIBLE);
			mPayedOrders.clear();
			isFirstShow = true;
			
			if(mUnPayOrders.size()==0){
				mAdapter.setData(new ArrayList<Order>());
				mAdapter.notifyDataSetChanged();
				getOrders();
			}else{
				waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
			}
			break;
		case R.id.button_register:
			Intent mIntent = new Intent(this,LoginActivity.class);
			startActivity(mIntent);
			break;
		case R.id.title_btn_right:
			// Refresh disables its own button, empties both tabs through resetOrders and loads the
			// current tab from page 1.
			v.setEnabled(false);
			resetOrders();
			mAdapter.setData(new ArrayList<Order>());
			mAdapter.notifyDataSetChanged();
			getOrders();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one row per order in the list from setData. getItem and getItemId return null and 0,
	 * so rows are reached only by position in orderList.
	 */
	public class MyAdapter extends BaseAdapter {

		private List<Order> orderList;
		
		private LayoutInflater mInflater;
		
		/**
		 * Shared between getView and loadImg: getView points it at the row being bound, and
		 * loadImg draws into whatever it holds at that moment.
		 */
		private ViewHolder holder = null;
		LoadImageAysnc loadImageAysnc;
		ListView listView;

		public MyAdapter(Activity context, List<Order> orderList,ListView listView) {
			this.orderList = orderList;
			this.mInflater = LayoutInflater.from(context);
			this.loadImageAysnc= new LoadImageAysnc(context);
			this.listView = listView;
		}

		public int getCount() {
			return orderList.size();
		}

		public void setData(List<Order>orderList){
			this.orderList=orderList;
		}
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A missing or untagged view is inflated afresh and given a new holder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_orders, null);
				
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.progressBar_wait = (ProgressBar) convertView.findViewById(R.id.progressBar_wait);
				holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
				
				holder.total_number= (TextView) convertView.findViewById(R.id.total_number);
				holder.shop_title= (TextView) convertView.findViewById(R.id.shop_title);
				holder.buy = convertView.findViewById(R.id.buy);
				holder.text_buy = (TextView) convertView.findViewById(R.id.text_buy);
				
				holder.end_time = convertView.findViewById(R.id.end_time);
				holder.end_time_text = (TextView) holder.end_time.findViewById(R.id.end_time_text);
				
				holder.source = (TextView)convertView.findViewById(R.id.source);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			order = orderList.get(position);
			final String total_price = order.getTotal_price();
			final String total_number=order.getQuantity();
			final String title = order.getTuan_title();
			final String strSource = order.getTuan_site();	
			
			// An end time that is present, not "0" and without "-" enables pay. Anything else,
			// including no value, labels the row sold out and disables the button.
			String end_time = order.getEnd_time();
			if(notNull(end_time)){
				if((!"0".equals(end_time) && !end_time.contains("-"))){
					holder.text_buy.setText("支付");	
					holder.buy.setEnabled(true);
				}else{
					holder.text_buy.setText("该商品已售光");
					holder.buy.setEnabled(false);
				}
			}else if(!notNull(end_time)){
				holder.text_buy.setText("该商品已售光");
				holder.buy.setEnabled(false);
			}
			final String id = order.getId();
			// The tags carry the order id, so the async image callback finds this row's image and
			// progress bar with findViewWithTag. A recycled row gets its new order's id, and an
			// older callback no longer finds it.
			holder.img.setTag(id);
			holder.progressBar_wait.setTag(id + "11");
			holder.buy.setOnClickListener(new MyClickListener(position));
			// With the switch on, every image loads. With it off, only rows tapped on the current
			// tab load; the rest get the tap-to-load image unless one is already available.
			if(MSystem.wifi_switch){
				loadImg(position,orderList.get(position).getImage(),id,MSystem.wifi_switch);
			}else{
				if(radioButtonId==1){
					if(mClicked1.contains(position)){
						loadImg(position,orderList.get(position).getImage(),id,true);
					}else{
						loadImg(position,orderList.get(position).getImage(),id,MSystem.wifi_switch);
					}							
				}else if(radioButtonId==0){
					if(mClicked0.contains(position)){
						loadImg(position,orderList.get(position).getImage(),id,true);
					}else{
						loadImg(position,orderList.get(position).getImage(),id,MSystem.wifi_switch);
					}
				}
				// loadImg draws into holder, so a tap points it back at this row.
				final ViewHolder rowHolder = holder;
				holder.img.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						holder = rowHolder;
						if(radioButtonId==1){
							mClicked1.add(position);
						}else if(radioButtonId==0){
							mClicked0.add(position);
						}
						((ProgressBar)listView.findViewWithTag(id+"11")).setVisibility(View.VISIBLE);							
						loadImg(position,orderList.get(position).getImage(),id,true);
					}
					
				});
			}
			if(notNull(strSource)){
				holder.source.setVisibility(View.VISIBLE);
				holder.source.setText(strSource);
			}else{
				holder.source.setVisibility(View.GONE);
			}
			if (notNull(title)) {
					holder.shop_title.setText(title);
			} else {
					holder.shop_title.setText("暂无详情");
			}
			// Price and quantity are left blank when missing or equal to the trimmed R.string.No_
			// text.
			if (notNull(total_price) && !total_price.equals(getStringToResource(R.string.No_).trim())) {
				holder.total_price.setText(Html.fromHtml("总价：" + total_price));
			} else {
				holder.total_price.setText("");
			}
			if (notNull(total_number)&&!total_number.equals(getStringToResource(R.string.No_).trim())) {
				holder.total_number.setText("数量：" + total_number);
			} else {
				holder.total_number.setText("");
			}
		
			// Paid rows hide both the pay button and the end time view; unpaid rows show the pay
			// button and hide the end time.
			if(radioButtonId==1){
				holder.end_time.setVisibility(View.GONE);
				holder.buy.setVisibility(View.GONE);	

			    if(notNull(end_time)){
				   holder.end_time_text.setText("结束时间："+end_time);
				}else{
				   holder.end_time_text.setText("结束时间：");
				}
			}else{
				holder.buy.setVisibility(View.VISIBLE);
				holder.end_time.setVisibility(View.GONE);
			}
			convertView.invalidate();
			return convertView;
		}

		/**
		 * Reads from mUnPayOrders because the pay button is visible only on the unpaid tab, where
		 * positions index that list.
		 */
		private class MyClickListener implements OnClickListener {
			private int position;

			public MyClickListener(int position) {
				this.position = position;
			}

			public void onClick(View v) {
					currentOrder = mUnPayOrders.get(position);
					String shopId = currentOrder.getTuan_id();
					mTotalPrice = currentOrder.getTotal_price();
					new MyTask().execute(shopId);
			}
			
		}
		/**
		 * Asks LoadImageAysnc for the image. A drawable returned at once is drawn into holder.
		 * Otherwise a placeholder is shown, and the callback later draws into whatever view still
		 * carries the id tag and hides its progress bar.
		 */
		private void loadImg(int position,String imageUrl,final String id,Boolean mWifiSwitch) {
			Drawable drawable = loadImageAysnc.loadImage(position,orderList.get(position).getId(),orderList.get(position).getImage(),"small.jpg",new ImageCallBack() {
				public void imageLoaded(Drawable drawable, int iconSrc) {
					ImageView mImageView = (ImageView) listView.findViewWithTag(id);
					if (mImageView != null) {
						mImageView.setBackgroundDrawable(drawable);
					}
					ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(id + "11");
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			},mWifiSwitch);
			if(drawable==null){
				// The placeholder follows the global switch: the loading image when on, the
				// tap-to-load image when off.
				if(MSystem.wifi_switch){
					holder.img.setBackgroundResource(R.drawable.load_small);
				}else{
					holder.img.setBackgroundResource(R.drawable.click_load);
				}
			}else{
				holder.img.setBackgroundDrawable(drawable);
			}			
		}
	}
	
	/**
	 * Fetches the shop behind an order off the main thread and returns it only when MSystem
	 * reports success, so a confirmation opens only for a found shop.
	 */
	private class MyTask extends AsyncTask<String, Void, Shop> {
		@Override
		protected Shop doInBackground(String... params) {
			  Shop shopTemp = new Shop();
			  boolean found = false;
			  if (getNetConnectState(OrdersActivity.this)) {
				  showProgress(1);
				  MResult mResult = MSystem.getShopDetail(shopTemp, params[0]);
				  // A null result or a missing connection sends message 1 to redraw the list; a
				  // non-null failure sends nothing and ends in the toast of onPostExecute.
				  if(mResult!=null){
					  if(mResult.isSuccess()){
						  found = true;
						  waitHander.sendEmptyMessage(2);
					  }		  
				  }else{
					 waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
				  }
			} else {
				waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
			}
			hideProgress();
			return found ? shopTemp : null;
		}
		  
		  @Override
		  protected void onPostExecute(Shop result) {
			  // A failed fetch gives no shop: the failure is shown and no confirmation opens.
			  if (result == null) {
				  Toast.makeText(OrdersActivity.this, "网络连接有异常", Toast.LENGTH_LONG).show();
				  return;
			  }
			  // The shop is kept in the static currentShop as well as passed in the intent.
			  currentShop = result;
  			  OrderApprobateActivity.o_size = "";
		  	  Intent intent = new Intent(OrdersActivity.this, ConfirmOrderActivity.class);
		   	  intent.putExtra("shop", currentShop);
		   	  intent.putExtra("mTotalprice", mTotalPrice);
			  startActivity(intent);
		   	  super.onPostExecute(result);
		  }
	}
	/**
	 * Last shop fetched for payment, set in MyTask.onPostExecute.
	 */
	public static Shop currentShop = new Shop();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(from != null && from.equals("CompleteOrder")){
				OrdersActivity.this.finish();
			}else if (MainTabActivity.leftView.getPaddingLeft() != -10) {
				MainTabActivity.setMoving();
			} else {
				if (MainTabActivity.viewFlippers.getDisplayedChild() == 1) {
					MainTabActivity.viewBack();
				} else if (exit == 2){
					
					// Before exiting, the end time in seconds and the usage counters are written
					// to the preferences.
					MSystem.last_end_time = Math.round(new Date().getTime()/1000);
					SharedPreferences.Editor edit = preFerence.edit();
					edit.putString("last_end_time", MSystem.last_end_time+"");			
					edit.putString("last_start_time", MSystem.last_start_time+"");
					edit.putString("pv",String.valueOf(MSystem.pv));
					edit.putString("buy",String.valueOf(MSystem.buy));
					edit.putString("detail",String.valueOf(MSystem.detail));
					edit.putString("edit",String.valueOf(MSystem.edit));
					// Marks the stored state as temporary unless the isSelected preference is
					// true.
					if(!preFerence.getBoolean("isSelected", false)){
						edit.putString("isTmp", "1");
					}
					edit.commit();
					
					// The main tab screen's ids are written to the private file ids.txt when any
					// exist; a write failure is only printed, and exit goes on.
					if(MainTabActivity.ids.size()>0){
						try {
							FileOutputStream fs = openFileOutput("ids.txt",MODE_PRIVATE);
							ObjectOutputStream out = new ObjectOutputStream(fs);  
							out.writeObject(MainTabActivity.ids);
							out.close();
							fs.close();	
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					// Ends the whole process at once instead of finishing activities one by one.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				} else {
					// Counts this press and asks the main tab screen's handler for message 4 after
					// four seconds, then shows a press-again toast; exit happens once the count
					// reaches 2.
					exit++;
					MainTabActivity.showHander.sendEmptyMessageDelayed(4, 4000);
					Toast.makeText(
							this,
							"再按一次将退出" + getResources().getString(R.string.app_name) + "!",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

}
