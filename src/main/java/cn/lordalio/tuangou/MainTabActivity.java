/*
 * Runs the app's main screen: a TabHost of six activity tabs under a slide-out left menu held in a
 * ViewFlipper, plus a dismissable notice banner. onCreate sizes the menu from the screen width,
 * builds the tabs and starts timers that load categories (cached file plus MSystem.open, retried
 * every 7 s), poll for that load every 2 s, wait for a city, and fetch notices every 3 minutes.
 * Timer and pool threads report back through mHander and the static showHander, which change views
 * on the main thread. Much state is static and read by other activities, and the per-category
 * arrays exist only after getMainCategory has run.
 */
package cn.lordalio.tuangou;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.lordalio.tuangou.domain.Category;
import cn.lordalio.tuangou.domain.MLocation;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Notice;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.LocationService;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.service.MobileNetworkListener;
import cn.lordalio.tuangou.util.GetSingleThreadPool;

import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

public class MainTabActivity extends TabActivity implements OnItemClickListener,OnClickListener {
	/**
	 * Set in onCreate; the static showHander uses it for its toast, and message 0 uses it to start
	 * LocationService.
	 */
	static Context mContext; // 上下文
	private Intent shoppings; // 商家主页面
	private Intent shoppingsAround;
	
	private Intent mOrders; // 订单页面
	private Intent mSettings; // 设置页面（选项卡）
	private Intent collections;
	/**
	 * Static so that showOrders and other classes can switch tabs by tag; assigned in setupIntent.
	 */
	static public TabHost mHost; // 标签页
	/**
	 * Full display width, used for the tab content frame and as the distance of the closing
	 * animation.
	 */
	static public int parentWidth;
	private SharedPreferences preFerence;
	/**
	 * timer waits for a city in setCity and noticeNum fetches notices; onDestroy cancels both of
	 * the latter.
	 */
	private Timer timer,timerMessages,noticeNum;
	/**
	 * Null means category loading has not been started in this process, which onCreate checks
	 * before sending message 7.
	 */
	public static Timer getSmallCategoryTimer;
	/**
	 * When false, message 5 sets num to 11.
	 */
	public static Boolean isShow=false;
	public List<RadioButton> radioButtons;
	private ListView menuList;
	private ListView menuListTwo;

	/**
	 * Offset of the open menu: a 240 px screen gives 190, a 320 px screen gives 260, any other
	 * width loses 100, so 480 gives 380.
	 */
	public static int width;
	public static int height;
	/**
	 * Message codes for showHander; 101 is handled by an empty branch.
	 */
	public static int NOTIFY_NO_DATA=101;
	public static int DOWN_SHOP_DATE=102;
	/**
	 * Set once categories are loaded; the 2 s poll in getSmallCategory() waits for it to turn
	 * true.
	 */
	public static Boolean isGetSmall=false;
	static int i=0;

	public static ViewFlipper viewFlippers;
    public static View leftView;
    public static FrameLayout parentTab;
    public static TextView txt_unread;
	
	/**
	 * Categories keyed by code; the key 1000 entry's first item carries the update status and
	 * version text.
	 */
	public static Map<Integer,List<Category>> smallMap= new HashMap<Integer,List<Category>>();
	/**
	 * Main category code to name; its size fixes the length of dataPage, isload and categoryName.
	 */
	public static Map<Integer,String> mainCategory=new HashMap<Integer,String>();
	public static boolean isVersion;
    public static String versionData;
	/**
	 * True while the menu opens and false while it closes, so onAnimationEnd knows which way it
	 * ran.
	 */
	public static Boolean isAnimation=false;
	/**
	 * Guards a one-time location start: the first branch that finds it true clears it and starts
	 * location.
	 */
	public static Boolean isLocation=true;
	public static Boolean firstReFresh=false;
	 //侧滑菜单
    static MainAnimation mainAnimation = new MainAnimation();
	public static LinearInterpolator defaultInterpolator;
	private static Animation pushRightIn;
	private static Animation pushRightOut;
	private static Animation transAnim;
	private static Animation transAnimexit;
	private static AnimationSet shareAnimSet_Enter;
	private static TranslateAnimation transAnimexitContinuous;
	
	
	static class MainAnimation implements AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
			// Closing: hides the menu and, if it was left on its second page, flips back so it
			// reopens on the first. Opening: the translation is not kept after the end, so a left
			// padding of width holds the view in its open place.
			if(!isAnimation){
    			viewFlippers.setVisibility(View.GONE);
    			transAnimexit.setFillAfter(false);
    			leftView.invalidate();
    			if(viewFlippers.getDisplayedChild()==1){
    				viewBack();
    			}
    		}else{
    			transAnim.setFillAfter(false);
    			leftView.setVisibility(View.VISIBLE);
    			leftView.setPadding(width, 0, 0, 0);
    		}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	// 待显示的页面内容
	public static List<List<Shop>> dataSource = new ArrayList<List<Shop>>();
	public static List<String> dataType = new ArrayList<String>();
	public static List<String> recordError=new ArrayList<String>();
	public static List<List<String>> repeatId = new ArrayList<List<String>>();
	public static int onItemSecondary=-1;
	public static List<Shop> tempdataSource=new ArrayList<Shop>();
	public static boolean tempIsload=false;
	public static List<String> ids=new ArrayList<String>();
	public static String selectCity="";
	/**
	 * Page to load next per main category; reset to 1 when a list is rebuilt.
	 */
	public static int[] dataPage;// 当前加载的页数
	/**
	 * Per category, true means the shop list must be loaded again.
	 */
	public static boolean[] isload;
	/**
	 * Index of the selected main category into dataPage and isload.
	 */
	public static int onItem = 0; // 当前选中哪个项

	static int num = 14;
	public static int smallTypeCode = 0;

	// 通过Handler 完成多线程更新UI
	public static Handler showHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == NOTIFY_NO_DATA) {
			} else if (msg.what == DOWN_SHOP_DATE) {
				Toast.makeText(mContext, "亲,已经是最后一条了哦",Toast.LENGTH_LONG).show();
			}else if (msg.what == 3) {
			}else if (msg.what == 4) {
				// Arrives 4 s after the first back press, putting the exit counter back to 1 so a
				// later press shows the toast again instead of quitting.
				ParentActivity.exit=1;
			}else if (msg.what == 5) {
				// Holds the content view in the open menu position.
				leftView.setPadding(width, 0, 0, 0);
				leftView.invalidate();
			}else if (msg.what == 11) {
			     // Static view, so the check covers the time before onCreate has found it.
			     if(notice_view!=null){
			    	 notice_view.setVisibility(View.GONE);
			     }
			}
		}
	};
	
	/**
	 * Set when a menu tab switch must clear the shop lists: the two shop activities cache
	 * different categories or a city is selected.
	 */
	public static Boolean isClearByCategory=false;
	private Intent notice;
	/**
	 * Message 2 shows the banner only while this is true.
	 */
	public static Boolean showNotice=true;
	// Filled and emptied by workers while the main thread copies it.
	public static List<Notice> mNoticeList=Collections.synchronizedList(new ArrayList<Notice>());
	private String content="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display display = getWindowManager().getDefaultDisplay();
		parentWidth=display.getWidth();
		// Only these two exact widths get a smaller margin; every other width loses 100 px.
		if(display.getWidth()==240){
			width=display.getWidth()-50;
		}else if(display.getWidth()==320){
			width=display.getWidth()-60;
		}else{
			width=display.getWidth()-100;
		}
		height = display.getHeight()/5;
		
		defaultInterpolator = new LinearInterpolator();
        LayoutInflater inflater = LayoutInflater.from(this);
        final View root = inflater.inflate(R.layout.main_tab, null);
        parentTab = (FrameLayout) root.findViewById(R.id.parent);
        leftView = root.findViewById(R.id.leftView);
        // TabActivity finds its tab content by the id android.R.id.tabcontent, so this frame is
        // built at full width and added to the parent layout in code.
        final FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentWidth, FrameLayout.LayoutParams.FILL_PARENT);
        frameLayout.setLayoutParams(params);
        frameLayout.setId(android.R.id.tabcontent);
        parentTab.addView(frameLayout);
        
        // A left padding of -10 marks the closed menu; setMoving and onKeyDown test for exactly
        // this value.
        leftView.setPadding(-10, 0, 0, 0);


		
		setContentView(root);

        viewFlippers=(ViewFlipper)findViewById(R.id.viewFlippers);
		// The inflated menu becomes the flipper's first child; child 1 is the page viewBack
		// returns from.
		viewFlippers.addView(LayoutInflater.from(this).inflate(R.layout.menu_left, null));
		
		layout_around=(LinearLayout)viewFlippers.findViewById(R.id.layout_around);
		layout_all=(LinearLayout)viewFlippers.findViewById(R.id.layout_all);
		layout_order=(LinearLayout)viewFlippers.findViewById(R.id.layout_order);
		layout_notify=(LinearLayout)viewFlippers.findViewById(R.id.layout_notify);
		layout_collection=(LinearLayout)viewFlippers.findViewById(R.id.layout_collection);
		layout_more=(LinearLayout)viewFlippers.findViewById(R.id.layout_more);
		
		txt_unread=(TextView)viewFlippers.findViewById(R.id.txt_unread);
		
		setOnClickListeners();
		
		notice_view=findViewById(R.id.notice_view);
		notice_text=(TextView)findViewById(R.id.notice_text);
		notice_del=(ImageView)findViewById(R.id.notice_del);
		notice_del.setOnClickListener(this);
		notice_view.setOnClickListener(this);
		mContext = this;
		preFerence = this.getSharedPreferences("user", MODE_PRIVATE);
		MSystem.isLogin(this, 0);
		
		// Starts the 2 s poll first; getMainCategory then builds the per-category arrays from the
		// cache or defaults so they exist before any tab reads them.
		getSmallCategory();
		getMainCategory();

        // Only the first creation in a process starts category loading through message 7; later
        // creations reuse the static timer and maps, unless a destroy cut the loading short.
        if(getSmallCategoryTimer==null){
        	this.mHander.sendEmptyMessage(7);
        }
		setCity();
		
		final View slide=findViewById(R.id.Slide);
    	// Dragging on this view slides the content sideways to open or close the menu.
    	slide.setOnTouchListener(new SlideTouch());
		firstReFresh=false;
		
	    mobileNetworkListener =   new MobileNetworkListener();
		// The receiver is registered here and unregistered in onDestroy, which also nulls it.
		if(mobileNetworkListener != null){
			IntentFilter intent = new IntentFilter();
			intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mobileNetworkListener, intent);
		}
		
		// The flipper takes the values the statics hold now; viewBack sets them on it again before
		// each flip back.
		viewFlippers.setInAnimation(pushRightIn);
		viewFlippers.setOutAnimation(pushRightOut);
		pushRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		pushRightOut = AnimationUtils.loadAnimation(this,R.anim.push_right_out);
		
		shoppings = new Intent(this, ShoppingsActivity.class);
		// Reorder to front brings an existing instance of the activity forward instead of stacking
		// a new one.
		shoppings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		shoppingsAround=new Intent(this,ShoppingsAroundActivity.class);
		shoppingsAround.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		notice=new Intent(this,NoticeActivity.class);
		// Clear top removes activities above an existing instance of the target, so it is shown
		// again.
		notice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		mOrders = new Intent(this, OrdersActivity.class);
		mSettings = new Intent(this, SettingsActivity.class);
		collections=new Intent(this,CollectionsActivity.class);
		collections.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Runs last, after all six intents exist, since each tab spec takes its intent as content.
		setupIntent();

		MobclickAgent.setDebugMode(true);
		// Session continuation window in ms: 60*1000*60*12 = 43,200,000, which is 12 hours.
		MobclickAgent.setSessionContinueMillis(60*1000 * 60 * 12);
		MobclickAgent.onError(this);
		MobclickAgent.setAutoLocation(false);
		MobclickAgent.setDefaultReportPolicy(this, 1);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	private void setOnClickListeners(){
		layout_around.setOnClickListener(this);
		layout_all.setOnClickListener(this);
		layout_order.setOnClickListener(this);
		layout_notify.setOnClickListener(this);
		layout_collection.setOnClickListener(this);
		layout_more.setOnClickListener(this);
		viewFlippers.findViewById(R.id.centerView).setOnClickListener(this);
	}


	// 等待分类加载完成后通知主线程
	private void getSmallCategory() {

		// Checks every 2 s from time 0; when isGetSmall is true it cancels its own timer and sends
		// message 0 to the main thread.
		TimerTask task = new TimerTask() {
			public void run() {
				if(isGetSmall){
					startLocationTimer.cancel();
					mHander.sendEmptyMessage(0);
				}
			}
		};
		startLocationTimer= new Timer();
		startLocationTimer.schedule(task, 0,2*1000);

	}

   /**
    * Created on the main thread, so every message runs there; codes 0 to 7 come from timer and
    * pool threads and from lifecycle methods.
    */
   public Handler mHander=new Handler(){
	   public void handleMessage(Message msg){
		   super.handleMessage(msg);
			
		// Categories are loaded: offers the update dialog if flagged, rebuilds the per-category
		// arrays, and starts location once.
		if (msg.what == 0) {
			
			if(isVersion){
				showUpdate();
			}
			
			isGetSmall=true;
			getMainCategory();
			
			if(isLocation){
				isLocation=false;
				LocationService locationService=new LocationService(mContext);
				locationService.start();
			}
		}else if(msg.what == 1){
			// Starts location only when no location has been found or restored.
			if (MSystem.mLocation==null) {
				LocationService locationService=new LocationService(MainTabActivity.this);
				locationService.start();
			}
		}else if(msg.what == 2){
			
			if(showNotice){
				notice_view.setVisibility(View.VISIBLE);
			}else{
				 notice_view.setVisibility(View.GONE);
			}
			
			notice_text.setText(content);
		}else if (msg.what == 3) {
			notice_view.setVisibility(View.GONE);
		}else if (msg.what == 4) {
			// Counts unread notices; for 5 notices of which 2 are read, remind becomes 3 and the
			// badge shows 3. An empty list keeps the earlier remind value.
			int temp=0;
			if(mNoticeList.size()>0){
				for(int i=0;i<mNoticeList.size();i++ ){
					if(!mNoticeList.get(i).getIs_read()){
						temp++;
					}
				}
				MSystem.remind=temp;
			}
			if (MSystem.remind==0) {
				txt_unread.setVisibility(View.GONE);
			} else {
				txt_unread.setVisibility(View.VISIBLE);
				txt_unread.setText(MSystem.remind+"");
			}
		  
		}else if (msg.what == 5) {
			MobclickAgent.onResume(MainTabActivity.this);
			// Takes over area and name from MSystem when they differ after trimming; a changed
			// city then clears the area here and in MSystem.
			if(!areaName.trim().equals(MSystem.areaName.trim())){
				area=MSystem.area.trim();
				areaName=MSystem.areaName.trim();
			}
			
			if(!selectCity.trim().equals(MSystem.selectCity.trim())){
				area="";
				MSystem.area="";
				MSystem.areaName="";
				selectCity=MSystem.selectCity.trim();
			}
			
			if(!isShow){
				num=11;
			}
		}else if (msg.what == 6) {
			// Same loader as getSmallCategory(Context), but on success it sends only message 1.
			TimerTask task = new TimerTask() {
				public void run() {
					Map<Integer,List<Category>> oldMap=null;
					try {
						FileInputStream fs=openFileInput("category.txt");
						ObjectInputStream in=new ObjectInputStream(fs);
						oldMap =(Map<Integer,List<Category>>)in.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Seeds the key 1000 entry from the cached file before MSystem.open runs.
					if(oldMap!=null&&oldMap.get(1000)!=null){
						smallMap.put(1000, oldMap.get(1000));
					}
					
					MResult mResult=MSystem.open(MainTabActivity.this,smallMap);
					if(mResult!=null&&mResult.isSuccess()){
						
						isGetSmall=true;
						getSmallCategoryTimer.cancel();

						// Assumes a successful open leaves at least one item under key 1000;
						// status "1" flags an update and keeps its text.
						if(smallMap.get(1000).get(0).getStatus().equals("1")){
							isVersion=true;
							versionData=smallMap.get(1000).get(0).getVersion();
						}else{
							isVersion=false;
						}
						
						// When open left only the key 1000 entry, the other categories are taken
						// from the cached file.
						if(smallMap.size()==1&& oldMap!=null){
							for (Map.Entry<Integer,List<Category>> entry : oldMap.entrySet()) {
								if(!entry.getKey().equals(1000)){
									smallMap.put(entry.getKey(),entry.getValue());
								}
							}
						}
						
						try {
							FileInputStream fs=openFileInput("ids.txt");
							ObjectInputStream in=new ObjectInputStream(fs);
							ids =(List<String>)in.readObject();
						} catch (Exception e) {
							e.printStackTrace();
						}
					
						if(isLocation){
							isLocation=false;
							mHander.sendEmptyMessage(1);
						}
					
					}
				}
			};
			getSmallCategoryTimer=new Timer();
			getSmallCategoryTimer.schedule(task, 0,7000);
			
		}else if (msg.what == 7) {
			// Precondition: a saved non-empty address needs LBSlat and LBSlng holding numbers,
			// since Double.parseDouble throws on an empty string.
			ParentActivity.exit=1;
			SharedPreferences sp = MainTabActivity.this.getSharedPreferences("info", MODE_PRIVATE); 
			String address=sp.getString("address", "");
			MSystem.address=address;
			if(!address.equals("")){
				Double lBSlat=Double.parseDouble(sp.getString("LBSlat", ""));
				Double lBSlng=Double.parseDouble(sp.getString("LBSlng", ""));
				String city=sp.getString("city", "");
				MSystem.mLocation=new MLocation(lBSlat,lBSlng,city, address);
			}
			// Starts the 7 s loader that fills smallMap.
			getSmallCategory(MainTabActivity.this);
		}
	   }
   };

	private void getNotice() {
		// The last read notice id kept in preferences is sent with the request.
		last_id = preFerence.getString("last_id", "");
		
		// Runs on the shared executor; when MSystem.getNotice succeeds on mNoticeList, message 4
		// refreshes the unread badge.
		executorService.execute(new Thread() {
			public void run() {

			MResult mResult = MSystem.getNotice(MainTabActivity.this,mNoticeList, 1, last_id);
			if (mResult != null&& mResult.isSuccess()) {
				mHander.sendEmptyMessage(4);
			}
			
		}
	 });
   }

	private void OpenGPS() {
		// Reads whether the GPS provider is on and shows that as a toast at the end.
		boolean GPS_status = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		String status="";
		if (GPS_status) {
			status += "GPS 开启";
		}else {
			status += "GPS 未开启";
		}

		// With GPS off, sends a broadcast to the system settings widget provider through a
		// PendingIntent; a cancelled intent is only logged.
		if (!GPS_status) {
			preFerence.edit().putBoolean("initGPS", true);
			Intent gpsIntent = new Intent();
			gpsIntent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
			gpsIntent.setData(Uri.parse("custom:3"));
			try {
				PendingIntent.getBroadcast(this, 0, gpsIntent, 0).send();
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}

		Toast.makeText(this, status, Toast.LENGTH_LONG).show();
	}

	/**
	 * Tags registered here are the ones onClick and showOrders switch to; the first tab added is
	 * the one shown at start.
	 */
	private void setupIntent() {
		mHost = this.getTabHost();
		mHost.addTab(buildTabSpec("Shoppings_tab", "shopping",R.drawable.tab_apps, shoppings));
		mHost.addTab(buildTabSpec("Shoppings_Around_tab", "shopping_around",R.drawable.tab_apps, shoppingsAround));
		mHost.addTab(buildTabSpec("notice", "orders",R.drawable.tab_order, notice));
		mHost.addTab(buildTabSpec("order_tab", "orders",R.drawable.tab_order, mOrders));
		mHost.addTab(buildTabSpec("settings_tab", "setting",R.drawable.tab_settings, mSettings));
		mHost.addTab(buildTabSpec("collections_tab", "collections",R.drawable.tab_apps, collections));
	}

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,int resIcon, final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(resLabel,getResources().getDrawable(resIcon)).setContent(content);
	}

	protected void onDestroy() {
		// The field is nulled so this receiver is not unregistered a second time.
		if(mobileNetworkListener != null){
			unregisterReceiver(mobileNetworkListener);
			mobileNetworkListener=null;
		}
		
		if(timerMessages!=null){
			timerMessages.cancel();
		}
		if(noticeNum!=null){
			noticeNum.cancel();
		}
		if(getSmallCategoryTimer!=null){
			getSmallCategoryTimer.cancel();
			// Loading cut short is started again by the next creation.
			if(!isGetSmall){
				getSmallCategoryTimer=null;
			}
		}
		// Stops the 2 s poll if it is still running.
		if(startLocationTimer!=null){
			startLocationTimer.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	}

	/**
	 * Menu entries switch tabs and then call setMoving, which closes the menu since it is open
	 * while they are tapped.
	 */
	@Override
	public void onClick(View v) {
		  switch (v.getId()) {
				case R.id.title_searchlayout:
				case R.id.title_search:
					Intent homeActivity=new Intent(this,HomeActivity.class);
					startActivity(homeActivity);
					break;
				case R.id.title_leftview:
				case R.id.title_btn_left:
					   MSystem.pv++;
						Intent changeCityIntent = new Intent(this, ChangeCityActivity.class);
						changeCityIntent.putExtra("from","home");
						startActivityForResult(changeCityIntent,1);
						break;
				case R.id.centerView:
					Intent intents=new Intent(this,HotPlaceActivity.class);
					startActivityForResult(intents, 2);
					break;
				// Resets paging of the selected category so it loads from page 1, then decides
				// whether the lists must be cleared before the around tab is shown.
				case R.id.layout_around:
					ShoppingsActivity.isFirstLoad=true;
					isload[onItem] = true;// 销毁商户集合状态
					dataPage[onItem] = 1;// 商户页数
					
					if(!ShoppingsAroundActivity.mCacheCategory.equals(ShoppingsActivity.mCacheCategory)){
						isClearByCategory=true;
					}else{
						isClearByCategory=false;
					}
					
					if(MSystem.selectCity!=null&&!MSystem.selectCity.equals("")){
						isClearByCategory=true;
					}
					
					mHost.setCurrentTabByTag("Shoppings_Around_tab");
					setMoving();
					break;
				case R.id.layout_all:
					ShoppingsAroundActivity.isFirstLoad=true;
					
					isload[onItem] = true;// 销毁商户集合状态
					dataPage[onItem] = 1;// 商户页数
					
					if(!ShoppingsActivity.mCacheCategory.equals(ShoppingsAroundActivity.mCacheCategory)){
						isClearByCategory=true;
					}else{
						isClearByCategory=false;
					}
					
					if(MSystem.selectCity!=null&&!MSystem.selectCity.equals("")){
						isClearByCategory=true;
					}
					
					mHost.setCurrentTabByTag("Shoppings_tab");
					setMoving();
					break;
				case R.id.layout_order:
					showOrders();
					setMoving();
					break;
				// A TabHost ignores a switch to the tab already shown, so passing through
				// settings_tab first makes the notice tab be entered again each time.
				case R.id.layout_notify:
					NoticeActivity.page=1;
					NoticeActivity.isPage=true;
					mHost.setCurrentTabByTag("settings_tab");
					mHost.setCurrentTabByTag("notice");
					setMoving();
					break;
				// Same pass through settings_tab so the collections tab is entered again each
				// time.
				case R.id.layout_collection:
					mHost.setCurrentTabByTag("settings_tab");
					mHost.setCurrentTabByTag("collections_tab");
					setMoving();
					break;
				case R.id.layout_more:
					mHost.setCurrentTabByTag("settings_tab");
					setMoving();
					break;
				case R.id.title_btn_leftTwo:
					viewBack();
					break;
				case R.id.notice_del:
					notice_view.setVisibility(View.GONE);
					break;
		  }
	}
	
	private final class SlideTouch implements OnTouchListener {

		/**
		 * Last x seen while moving; a tap with no move uses the earlier value, which starts at 0
		 * and so closes.
		 */
		private int getX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Shows the menu under the content as soon as a touch starts, so it is visible during
			// the drag.
			viewFlippers.setVisibility(View.VISIBLE);
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:

				// Snap rule: with width 380 the threshold is 270, so releasing at x 250 closes and
				// releasing at x 300 opens to 380.
				if (getX <= width / 2 + 80) {
					leftView.setPadding(-10, 0, 0, 0);
					viewFlippers.setVisibility(View.GONE);

				} else {
					leftView.setPadding(width, 0, 0, 0);
					viewFlippers.setVisibility(View.VISIBLE);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// The content follows the finger only while x stays below width.
				if (event.getRawX() < width) {
					getX = (int) event.getRawX();
					leftView.setPadding((int) (event.getRawX()), 0, 0, 0);
				}

				break;
			}

			return true;
		}

	};
	
	/**
	 * Returns the flipper to its previous child with the push-right animations.
	 */
	public static void viewBack(){
		viewFlippers.setInAnimation(pushRightIn);
		viewFlippers.setOutAnimation(pushRightOut);
		viewFlippers.showPrevious();
	}

	
	/** Shows the orders tab, both of its lists emptied to load again. */
	public static void showOrders() {
		OrdersActivity.resetOrders();
		mHost.setCurrentTabByTag("order_tab");
	}

	 /**
	  * Padding -10 means closed: opening slides the content by width over 350 ms and
	  * onAnimationEnd then fixes the padding. Closing runs a two-part set and sets the padding
	  * back to -10 at once.
	  */
	 public static void setMoving(){
			if(leftView.getPaddingLeft()==-10){
				isAnimation=true;
				viewFlippers.setVisibility(View.VISIBLE);
				// Built once and reused, so it keeps the width known at first use.
				if(transAnim==null){
					leftView.invalidate();
					transAnim = new TranslateAnimation(0,width, 0,0);
					transAnim.setDuration(350);
					transAnim.setInterpolator(defaultInterpolator);
					transAnim.setAnimationListener(mainAnimation);
				}
				leftView.clearAnimation();
				leftView.startAnimation(transAnim);
			}else{
					ParentActivity.exit=1;
					isAnimation=false;
					if(transAnimexit==null){
						shareAnimSet_Enter = new AnimationSet(false);
						
						// With width 380 and parentWidth 480 the first part runs from 360 to 580
						// px over 300 ms after 50 ms, and the second from 50 to -580 px over 400
						// ms starting at 350 ms.
						transAnimexit = new TranslateAnimation(width-20, parentWidth+100, 0,0);
						transAnimexit.setDuration(300);
						transAnimexit.initialize(0, 0, 0, 0);
						transAnimexit.setInterpolator(defaultInterpolator);
						transAnimexit.setFillBefore(true);
						transAnimexit.setStartOffset(50);
						
						transAnimexitContinuous = new TranslateAnimation(50, -(parentWidth+100),0, 0);
						transAnimexitContinuous.setDuration(400);
						transAnimexitContinuous.initialize(0, 0, 0, 0);
						transAnimexitContinuous.setInterpolator(defaultInterpolator);
						transAnimexitContinuous.setFillAfter(true);
						transAnimexitContinuous.setStartOffset(350);
						transAnimexitContinuous.setAnimationListener(mainAnimation);
						
						shareAnimSet_Enter.addAnimation(transAnimexit);
						shareAnimSet_Enter.addAnimation(transAnimexitContinuous);
					}
					leftView.clearAnimation();
					leftView.startAnimation(shareAnimSet_Enter);
					leftView.setPadding(-10, 0, 0, 0);
					
			}
	   }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Other classes can read this flag to tell whether the screen is in the foreground.
		isOnResume=false;
	}

    public void initDataSource() {
		
		// Needs dataSource and repeatId to hold at least mainCategory.size() lists, which
		// getMainCategory ensures.
		for (int i = 0; i < mainCategory.size(); i++) {
			dataSource.get(i).clear();
			// 默认第一次打开为第一页
			dataPage[i] = 1;
			// 第一次打开或销毁
			isload[i] = true;
			recordError.clear();
			repeatId.get(i).clear();
		}
	}
    
    
	/**
	 * Loads names from the cached file; any failure, such as a missing file, clears the map, and
	 * an empty map gets eight default categories.
	 */
	private void getMainCategory(){
		try {
			FileInputStream fs=openFileInput("mainCategory.txt");
			ObjectInputStream in=new ObjectInputStream(fs);
			Map<Integer,String> cache=(Map<Integer,String>)in.readObject();
			mainCategory=cache;
		} catch (Exception e) {
			e.printStackTrace();
			mainCategory.clear();
		}
		
		if(mainCategory.size()==0){
			   mainCategory.put(1, "美食");
			   mainCategory.put(2, "电影");
			   mainCategory.put(3, "KTV");
			   mainCategory.put(4, "酒店");
			   mainCategory.put(5, "体检健身");
			   mainCategory.put(6, "汽车服务");
			   mainCategory.put(7, "景点门票");
			   mainCategory.put(8, "养生按摩");
		}
		
		// Every per-category structure is rebuilt from scratch, so arrays and lists always have
		// the same length as the map.
		dataPage = new int[mainCategory.size()];
		isload=new boolean[mainCategory.size()];
		recordError.clear();
		repeatId.clear();
		dataSource.clear();
		dataType.clear();
		
		int i=0;
		// Three extra slots follow the categories: with 8 categories the array has 11 entries, and
		// entries 8, 9 and 10 hold the fixed notice, orders and more labels.
		categoryName=new String[mainCategory.size()+3];
		// Fills the entries in the map's iteration order, so the same index names the same
		// category in every parallel structure.
		for (Map.Entry<Integer,String> entry : mainCategory.entrySet()) {
			categoryName[i]=entry.getValue();
			
			repeatId.add(Collections.synchronizedList(new ArrayList<String>()));
			dataPage[i]=1;
			isload[i]=true;

	    	// Workers fill these lists while the main thread clears and copies them.
	    	dataSource.add(Collections.synchronizedList(new ArrayList<Shop>()));
			dataType.add(String.valueOf(entry.getKey()));
			i++;
			
		}
		
		categoryName[mainCategory.size()]="我的通知";
		categoryName[mainCategory.size()+1]="我的订单";
		categoryName[mainCategory.size()+2]="更多";
		
	}
	
	//显示升级提示
	private void showUpdate(){
		// The dialog cannot be cancelled from outside; OK opens the download address with
		// ACTION_VIEW, and cancel only dismisses it.
		new AlertDialog.Builder(this)
		   .setIcon(R.drawable.icon)
		   .setTitle(R.string.upgrade_tips)
		   .setCancelable(false)
		   .setMessage(versionData)
		   .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri =Uri.parse("https://www.groupbuy.example/groupbuy.apk"); 
			    if(uri!=null){
			    	Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				    startActivity(intent);
				    dialog.dismiss();
			    }
			}
		   }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		   }).create().show();	
	}
	
	
	private void getSmallCategory(final Context home) {
		// Each run rereads the cached file and calls MSystem.open; it repeats every 7 s from time
		// 0 until a run succeeds and cancels the timer.
		TimerTask task = new TimerTask() {
			public void run() {
				Map<Integer,List<Category>> oldMap=null;
				
				try {
					FileInputStream fs=openFileInput("category.txt");
					ObjectInputStream in=new ObjectInputStream(fs);
					oldMap =(Map<Integer,List<Category>>)in.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(oldMap!=null&&oldMap.get(1000)!=null){
					smallMap.put(1000, oldMap.get(1000));
				}
				
				MResult mResult=MSystem.open(home,smallMap);
				if(mResult!=null&&mResult.isSuccess()){
					
					isGetSmall=true;
					getSmallCategoryTimer.cancel();

					// Like message 6, relies on key 1000 holding at least one item after a
					// successful open.
					if(smallMap.get(1000).get(0).getStatus().equals("1")){
						isVersion=true;
						versionData=smallMap.get(1000).get(0).getVersion();
					}else{
						isVersion=false;
					}
					
					if(smallMap.size()==1&& oldMap!=null){
						for (Map.Entry<Integer,List<Category>> entry : oldMap.entrySet()) {
							if(!entry.getKey().equals(1000)){
								smallMap.put(entry.getKey(),entry.getValue());
							}
						}
					}
					
					try {
						FileInputStream fs=openFileInput("ids.txt");
						ObjectInputStream in=new ObjectInputStream(fs);
						ids =(List<String>)in.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only the first successful load that finds isLocation true sends these
					// messages and stops the 2 s poll.
					if(isLocation){
						isLocation=false;
						mHander.sendEmptyMessage(0);
						// Message 0 finds isLocation cleared, so message 1 starts the location.
						mHander.sendEmptyMessage(1);
						startLocationTimer.cancel();
					}
				
				}
			}
		};
		// Replaces the static timer, so later cancels reach this loader.
		getSmallCategoryTimer=null;
		getSmallCategoryTimer=new Timer();
		getSmallCategoryTimer.schedule(task, 0,7000);
	}
	
	private void setCity(){
		 TimerTask task = new TimerTask() {
				public void run() {
					// Checks every 3 s from time 0: a selected city wins, and otherwise the city
					// of a found location is taken; either one stops the timer.
					if(!"".equals(MSystem.selectCity)){
						selectCity=MSystem.selectCity;
						timer.cancel();
					}else if(MSystem.mLocation != null){
						showHander.sendEmptyMessage(3);
						selectCity=MSystem.mLocation.getCity();
						timer.cancel();
					}
				}
		};
		timer= new Timer();
		timer.schedule(task, 0,3*1000);
		
		// Restores the saved id list; a missing or unreadable file keeps the current list.
		try {
			FileInputStream fs=openFileInput("ids.txt");
			ObjectInputStream in=new ObjectInputStream(fs);
			ids =(List<String>)in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		TimerTask noticeNumTask = new TimerTask() {
			 public void run() {
				 getNotice();
			 }
		};
		noticeNum=new Timer();
		// First notice fetch after 20 s, then every 180,000 ms, which is 3 minutes.
		noticeNum.schedule(noticeNumTask, 20*1000,60*1000*3);
	}
	
	/**
	 * Static because the static showHander hides it for message 11.
	 */
	private static View notice_view;
	private TextView notice_text;
	private ImageView notice_del;
	private BroadcastReceiver mobileNetworkListener = null;
	public List<Notice> messages=new ArrayList<Notice>();
	public ExecutorService executorService=GetSingleThreadPool.getInstance();
    /**
     * Kept in step with MSystem by message 5.
     */
    public String area="";
	public String areaName="";
	/**
	 * The 2 s poll from getSmallCategory(); cancelled by the poll itself, by the first successful
	 * load, or in onDestroy.
	 */
	private Timer startLocationTimer;
	private String last_id="";
   
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
	    if(keyCode==KeyEvent.KEYCODE_BACK){
			
	    	// Back closes an open menu first, then leaves the menu's second page, and only then
	    	// counts toward quitting.
	    	if(leftView.getPaddingLeft()!=-10){
	    		setMoving();
	    	}else if(viewFlippers.getDisplayedChild()==1){
	    		viewBack();
	    	}else if(ParentActivity.exit == 2){
	    			// getTime()/1000 is already whole seconds since the epoch, so round leaves it
	    			// unchanged.
	    			MSystem.last_end_time = Math.round(new Date().getTime()/1000); 
					Editor edit=preFerence.edit();
					edit.putString("last_end_time",""+MSystem.last_end_time);
					edit.putString("last_start_time", ""+MSystem.last_start_time);
					edit.putString("pv", ""+MSystem.pv);
					edit.putString("buy", ""+MSystem.buy);
					edit.putString("detail",""+MSystem.detail);
					edit.putString("edit", ""+MSystem.edit);
				    // isTmp is written as "1" only while isSelected is unset or false.
				    if(!preFerence.getBoolean("isSelected", false)){
				    	edit.putString("isTmp", "1");
				    }
					edit.commit();
					
					// An empty list writes nothing, so an older ids file stays as it was.
					if(ids.size()>0){
						try {
							FileOutputStream fs=openFileOutput("ids.txt",MODE_PRIVATE);
							ObjectOutputStream out=new ObjectOutputStream(fs);
							out.writeObject(ids);
							out.close();
							fs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Ends the whole process after the preferences are committed and the ids are
					// saved.
					Process.killProcess(Process.myPid());
					System.exit(0);
					Process.killProcess(Process.myPid());
					System.exit(0);
			}else{
				// First press: counts up and shows the quit hint, then schedules the reset through
				// showHander.
				ParentActivity.exit++;
				Toast.makeText(this,"再按一次将退出"+getResources().getString(R.string.app_name)+"!",Toast.LENGTH_LONG).show();
				showHander.sendEmptyMessageDelayed(4, 4000);
			}
	    }else{
	    	// Keys other than back keep their default handling.
	    	flag=super.onKeyDown(keyCode, event);
	    }
	    
		return flag;
	}
    

	@Override
	protected void onResume() {
		super.onResume();
		// Posted instead of run directly, so the area and city sync runs on the main thread after
		// onResume returns.
		mHander.sendEmptyMessage(5);
		isOnResume=true;

	}

	private LinearLayout layout_around,layout_all,layout_order,layout_notify,layout_collection,layout_more;
	/**
	 * Category names followed by the three fixed menu labels; built in getMainCategory.
	 */
	private String[] categoryName;
	public static boolean isOnResume=true;
	
}
