/*
 * Shows a paged list of nearby shops for the current tab of MainTabActivity, whose static
 * dataSource, dataPage, isload, repeatId and recordError structures, indexed by
 * MainTabActivity.onItem, hold the list contents and paging state. A Timer polls every 600 ms
 * until MSystem.mLocation is set. waitHander then fetches shops and linked categories on
 * executorService threads, and those threads post integer message codes back to the UI thread,
 * which toggle the loading views and refresh the adapters. The category and filter popups rewrite
 * the static sort, order, distance and category id, clear the cached pages and refetch from page
 * one.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.Advertising;
import cn.lordalio.tuangou.domain.CityTag;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.LoadImageAysnc;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingsAroundActivity extends ParentActivity implements
		View.OnClickListener {
	/**
	 * Message code for waitHander: copies the current tab's dataSource into the adapter and shows
	 * the list.
	 */
	public static final int NOTIFY_DATA_SET_CHANGED = 1;
	/**
	 * Message code for waitHander: starts getShops and getLinkCategory once a location is known.
	 */
	public static final int SET_SHOPPINGS = 2;

	/**
	 * Polling timer for the location, kept static so each new call to timer_location_shoppings can
	 * cancel the one a previous call started.
	 */
	public static Timer timer_shoppings;
	public static Boolean initSave = true;

	private Button back = null;
	private TextView title_center = null;
	private LinearLayout loading = null;
	private TextView center_content = null;
	private ListView lv_shop = null;// 可滚动View
	private MadapterShop adapterShop = null;
	public TextView wait_content;
	private View load_one;// 加载更多
	private View load_two;// 点击页面加载更多
	private View load_three;// 点击加载更多
	private View load_four;// 无更多内容
	private ImageView img_order_hide;// 关闭未付款订单布局
	private RelativeLayout rl_unpay_order;// 未付款订单信息
	private TextView txt_unread_order;// 未读未支付订单数
	private ImageView img_advert;// 广告
	private ImageView img_hide;// 关闭广告
	private RelativeLayout rl_advert;
	private View footerView;
	public Boolean isFirst = false;

	public int action = 1;

	private PopupWindow mPop;
	public View mView;
	private ListView listview_distance;
	private ListView listview_filter;
	private TextView Home_btn1;
	private TextView Home_btn2;
	private TextView Home_btn3;
	private RelativeLayout home_left;
	private RelativeLayout home_center;
	private RelativeLayout home_right;
	private Button title_btn_right2;

	static String aread = "";
	/**
	 * Set once a page reports no further page; reset before each fresh query.
	 */
	public static Boolean isLast = false;
	/**
	 * Radius sent to MSystem.getShopsFromAround as text; the filter uses 5 by default and 99 for
	 * nearest first.
	 */
	public static String distance = "5";
	/**
	 * sort and order are passed unchanged to getShopsFromAround; FilterClickListener sets each
	 * pair, for example 2 and 2 for the default ranking.
	 */
	public static int sort = 2;
	public static int order = 2;
	public static String code = "";
	private String areaName = "";
	private String area = "";
	/**
	 * Key into the mCityPlace map whose list CityPlaceAdapter shows.
	 */
	public static int onItemArea = 0;
	/**
	 * Row positions whose image the user tapped while MSystem.wifi_switch is off; getView loads
	 * those rows' images with the switch forced on.
	 */
	private List<Integer> mClicked = new ArrayList<Integer>();
	private int likePosition = 0;
	public String name = "";
	/**
	 * Highlighted row of SmallCgAdapter, set by smallCategoryClickListener.
	 */
	private int onItemSmall = 0;
	/**
	 * Id of the chosen second-level category, taken from smallMap.
	 */
	String smallCategoryselectId = "";
	/**
	 * Passed to MSystem.getLinkCategory as an area argument.
	 */
	String cityPlaceselectId = "";

	/**
	 * Per-area lists of city places keyed by integer, shared by reference with CityPlaceAdapter.
	 */
	public static Map<Integer, List<CityTag>> mCityPlace = new HashMap<Integer, List<CityTag>>();

	/**
	 * Labels for Home_btn1 and Home_btn3, kept static so they outlive this instance and onResume
	 * can restore them.
	 */
	public static String mCacheCategory = "全部分类";
	public static String mCacheFilter = "综合排序";
	/**
	 * Row that MenuAdapter checks and tints.
	 */
	public static int mCacheItem = 0;
	private ListView lv_two;
	private ListView lv_one;

	private LoadImageAysnc loadImageAysnc;
	private LinearLayout layout_two;

	private static final String distanceArray[] = new String[] {
			"附近" + 1 + "公里", "附近" + 3 + "公里", "附近" + 5 + "公里", };

	/**
	 * Labels for FilterAdapter rows; their order must match the cases in FilterClickListener,
	 * which maps each position to a sort and order pair.
	 */
	private static final String stringArray[] = new String[] {
			"综合排序", "距离最近", "购买人数", "最新发布", "50元以下",
			"50-200元", "200元以上" };
	/**
	 * Set true in onCreate; getShops then sends an empty category id when neither isZero nor a
	 * second-level row applies.
	 */
	public static Boolean isFirstLoad = false;
	/**
	 * Location poll task, static like timer_shoppings so a later call can cancel it.
	 */
	public static TimerTask task = null;

	/**
	 * Lets only one tick at a time read the location: the task clears it while checking and sets
	 * it back when there is no fix yet.
	 */
	public static boolean ok_shoppings = true;
	/**
	 * Last category id that getShops sent; reused instead of recomputed while
	 * MainTabActivity.isClearByCategory is true.
	 */
	public static String tmpCat = "0";
	/**
	 * initView must run before initData, which calls adapterShop. The popup adapters exist before
	 * any handler message runs, because messages are handled on this thread only after onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoppings);
		initView();
		initData();
		smallAdapter = new SmallCgAdapter(this);
		menuAdapter = new MenuAdapter(this);
		cityAreaAdapter = new CityAreaAdapter(this);
		filterAdapter = new FilterAdapter(this);
		cityPlaceAdapter = new CityPlaceAdapter(this, mCityPlace);
		isFirstLoad = true;
		getAds();
	}

	/**
	 * Refetches categories once a location is known, restores the cached button labels, and posts
	 * code 17. That handler clears and reloads the list if the area, city or category changed
	 * elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MSystem.mLocation != null) {
			getLinkCategory();
		}

		if (Home_btn1 != null && Home_btn3 != null) {
			Home_btn1.setText(mCacheCategory);
			Home_btn3.setText(mCacheFilter);
		}
		waitHander.sendEmptyMessage(17);

	}

	/**
	 * Dismisses an open popup so it does not stay over the paused window.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	/**
	 * 得到广告
	 */
	private void getAds() {
		// MSystem.getAds fills adsList off the UI thread; on success, code 22 makes the handler
		// call setAdsData on the UI thread. Nothing is posted on failure or without a network, so
		// setAdsData is not reached.
		if (getNetConnectState(this)) {
			executorService.execute(new Thread() {
				@Override
				public void run() {
					MResult mResult = MSystem.getAds(adsList);
					if (mResult != null && mResult.isSuccess()) {
						waitHander.sendEmptyMessage(22);
					}
				}
			});
		}
	}

	/**
	 * 设置广告数据
	 */
	private void setAdsData() {
		// Only the first ad is used, and its id with the ads_ prefix becomes the image cache key,
		// e.g. id 7 gives ads_7. The final true is the same switch that loadImg passes as
		// mWifiSwitch.
		loadImageAysnc = new LoadImageAysnc(this);
		String adsId = "ads_";
		if (adsList.size() > 0) {
			adsId = adsId + adsList.get(0).getId();
			Drawable drawable = loadImageAysnc.loadImage(0, adsId, adsList
					.get(0).getImage_url(), "ads.jpg",
					new LoadImageAysnc.ImageCallBack() {
						@Override
						public void imageLoaded(Drawable drawable, int position) {
							img_advert.setImageDrawable(drawable);
							rl_advert.setVisibility(View.VISIBLE);
						}
					}, true);
			// The banner shows once its image is there: at once from the cache, else when loaded.
			if (drawable != null) {
				rl_advert.setVisibility(View.VISIBLE);
				img_advert.setImageDrawable(drawable);
			} else {
				rl_advert.setVisibility(View.GONE);
			}
			img_advert.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Link types: coupon opens PushDetailShopActivity with the link URL as shopid,
					// category does nothing, and any other value opens the link URL in a browser
					// through ACTION_VIEW.
					if (adsList.get(0).getLink_type().trim().equals("coupon")) {// 如果是优惠券，跳转到优惠券详情
						String cid = adsList.get(0).getLink_url();// 优惠券id
						Intent intentthree = new Intent(
								ShoppingsAroundActivity.this,
								PushDetailShopActivity.class);
						intentthree.putExtra("shopid", cid);
						startActivity(intentthree);
					} else if (adsList.get(0).getLink_type().trim()
							.equals("category")) {// 分类链接不做处理
					} else {// 其他，跳转到系统浏览器
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(adsList.get(0).getLink_url()));
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Copies the current area from MSystem so code 17 can spot a later change. An empty cached
	 * page for the tab resets it to page 1 and starts location polling, which triggers the fetch;
	 * otherwise the cached shops are shown without a request.
	 */
	private void initData() {
		area = MSystem.area.trim();
		areaName = MSystem.areaName.trim();
		if (MainTabActivity.dataSource.get(MainTabActivity.onItem).size() == 0) {
			MainTabActivity.isload[MainTabActivity.onItem] = true;
			MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
			adapterShop.setData(new ArrayList<Shop>());
			timer_location_shoppings(this);
		} else {
			adapterShop
					.setData(MainTabActivity.dataSource.get(MainTabActivity.onItem));
			adapterShop.notifyDataSetChanged();
		}
	}

	/**
	 * определения геолокации
	 */
	public void timer_location_shoppings(final ShoppingsAroundActivity shoppings) {
		// Cancelling the old task and resetting the guard lets a restart begin polling even if the
		// old task was in the middle of a check.
		if (task != null) {
			task.cancel();
			ok_shoppings = true;
		}
		task = new TimerTask() {
			@Override
			public void run() {
				// Code 15 is sent on every tick, so the list stays hidden behind the locating
				// text, with the tab buttons disabled, until a fix arrives.
				shoppings.waitHander.sendEmptyMessage(15);
				if (ok_shoppings) {
					ok_shoppings = false;
					if (MSystem.mLocation != null) {
						// Stops the polling timer before copying the fix into MSystem, so one fix
						// leads to one shop fetch; ok_shoppings stays false afterwards.
						timer_shoppings.cancel();
						MSystem.lat = String.valueOf(MSystem.mLocation.getLat());
						MSystem.lng = String.valueOf(MSystem.mLocation.getLng());
						MSystem.address = MSystem.mLocation.getAddress();
						MSystem.city = MSystem.mLocation.getCity();
						MainTabActivity.isload[MainTabActivity.onItem] = true;
						// SET_SHOPPINGS makes the handler run getShops and getLinkCategory, and 19
						// then shows the loading text until NOTIFY_DATA_SET_CHANGED hides it.
						shoppings.waitHander.sendEmptyMessage(SET_SHOPPINGS);
						shoppings.waitHander.sendEmptyMessage(19);
					} else {
						ok_shoppings = true;
					}
				}
			}
		};
		if (timer_shoppings != null) {
			timer_shoppings.cancel();
		}
		timer_shoppings = new Timer();
		// Runs at once and then every 600 ms until a fix cancels it.
		timer_shoppings.schedule(task, 0, 600);
	}

	/**
	 * Resets the static query to the default ranking (sort 2, order 2, radius 5) because the
	 * statics keep values from earlier instances. It then finds the views and wires this class as
	 * their click listener.
	 */
	private void initView() {
		sort = 2;
		order = 2;
		distance = "5";
		isLast = false;
		back = (Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(this);
		title_btn_right2 = (Button) findViewById(R.id.title_btn_right2);
		title_btn_right2.setBackgroundResource(R.drawable.title_search);
		title_btn_right2.setVisibility(View.VISIBLE);
		title_btn_right2.setOnClickListener(this);
		title_center = (TextView) findViewById(R.id.title_text_center);
		title_center.setOnClickListener(this);
		title_center.setText("附近");
		rl_unpay_order = (RelativeLayout) this
				.findViewById(R.id.rl_unpay_order);
		img_order_hide = (ImageView) this.findViewById(R.id.img_order_hide);
		img_order_hide.setOnClickListener(this);
		rl_unpay_order.setOnClickListener(this);
		txt_unread_order = (TextView) this.findViewById(R.id.txt_unread_order);
		// Reads the unpaid-order count saved under unread_order, default 0, into MSystem and the
		// banner text.
		MSystem.unReadOrder = preFerence.getInt("unread_order", 0);
		if (MSystem.unReadOrder > 0) {
			rl_unpay_order.setVisibility(View.GONE);
			txt_unread_order.setText("您有" + MSystem.unReadOrder + "笔订单未支付");
		} else {
			rl_unpay_order.setVisibility(View.GONE);
		}
		rl_advert = (RelativeLayout) findViewById(R.id.rl_advert);
		img_advert = (ImageView) this.findViewById(R.id.img_advert);
		img_advert.setOnClickListener(this);
		img_hide = (ImageView) this.findViewById(R.id.img_hide);
		img_hide.setOnClickListener(this);
		Home_btn1 = (TextView) this.findViewById(R.id.Home_btn1);
		Home_btn1.setText(mCacheCategory);
		Home_btn2 = (TextView) this.findViewById(R.id.Home_btn2);
		Home_btn2.setText("附近" + 3 + "公里");
		Home_btn3 = (TextView) this.findViewById(R.id.Home_btn3);
		Home_btn3.setText(mCacheFilter);
		home_left = (RelativeLayout) this.findViewById(R.id.home_left);
		home_center = (RelativeLayout) this.findViewById(R.id.home_center);
		// home_center is hidden, so the list is narrowed only by category and ranking.
		home_center.setVisibility(View.GONE);
		home_right = (RelativeLayout) this.findViewById(R.id.home_right);
		home_left.setOnClickListener(this);
		home_center.setOnClickListener(this);
		home_right.setOnClickListener(this);

		loading = (LinearLayout) findViewById(R.id.loading);
		center_content = (TextView) findViewById(R.id.center_content);
		lv_shop = (ListView) findViewById(R.id.lv_shops);
		// The adapter starts on the tab's cached list itself, not a copy; later handler updates
		// swap in copies.
		adapterShop = new MadapterShop(this, MainTabActivity.dataSource
				.get(MainTabActivity.onItem), lv_shop);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.list_bottom_line, null);
		load_one = footerView.findViewById(R.id.load_one);
		load_two = footerView.findViewById(R.id.load_two);
		load_three = footerView.findViewById(R.id.load_three);
		load_four = footerView.findViewById(R.id.load_four);
		wait_content = (TextView) load_one.findViewById(R.id.wait_content);
		// The footer's loading row shows only while the tab may still load more.
		if (!MainTabActivity.isload[MainTabActivity.onItem]) {
			load_one.setVisibility(View.GONE);
		} else {
			load_one.setVisibility(View.VISIBLE);
		}
		load_two.setVisibility(View.GONE);
		load_two.setOnClickListener(this);
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		lv_shop.addFooterView(footerView);
		lv_shop.setAdapter(adapterShop);
		lv_shop.setOnScrollListener(listScrollListenerShop);
		lv_shop.setOnItemClickListener(clickListenerShop);
	}

	SmallCgAdapter smallAdapter;
	MenuAdapter menuAdapter;
	CityAreaAdapter cityAreaAdapter;
	FilterAdapter filterAdapter;
	CityPlaceAdapter cityPlaceAdapter;

	@Override
	public void onClick(View v) {
		// Every click handled here counts toward MSystem.pv, which onKeyDown saves on exit.
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_right2:
			Intent itemIntent = new Intent(this, HomeActivity.class);
			startActivity(itemIntent);
			break;
		case R.id.load_two:
			getShops();
			break;
		case R.id.title_btn_left:
			MainTabActivity.setMoving();
			break;
		case R.id.home_left:
			// Opens only when MainTabActivity.leftView has left padding -10, the same test that
			// clickListenerShop and onKeyDown use.
			if (MainTabActivity.leftView.getPaddingLeft() == -10) {
				showCategoryPopWindow();
			}
			break;
		case R.id.home_right:
			showFilterPopWindow();
			break;
		case R.id.img_hide:
			rl_advert.setVisibility(View.GONE);
			break;
		case R.id.rl_unpay_order:
			// 打开未付款界面
			OrdersActivity.pages[0] = 0;
			OrdersActivity.pages[1] = 0;
			OrdersActivity.hasNextPages[0] = true;
			OrdersActivity.hasNextPages[1] = true;
			// Resets both order lists to page 0 with more pages expected and empties them before
			// switching to the order tab, so that tab loads from the start.
			OrdersActivity.mPayedOrders.clear();
			OrdersActivity.mUnPayOrders.clear();
			MainTabActivity.mHost.setCurrentTabByTag("order_tab");
			break;
		case R.id.img_order_hide:
			rl_unpay_order.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * True after the first category row is picked; getShops then sends category id 0.
	 */
	private Boolean isZero = false;

	/**
	 * 获取关联分类
	 */
	private void getLinkCategory() {
		// Clears mainCategory and lets MSystem.getLinkCategory refill it, along with smallMap and
		// mCityData, for the current city, position and distance. Code 18 re-enables the tab
		// buttons and refreshes the category adapters; code 23 only re-enables them, so a failure
		// still unlocks the buttons that code 15 disabled.
		if (getNetConnectState(this)) {
			executorService.execute(new Thread() {
				@Override
				public void run() {
					MainTabActivity.mainCategory.clear();
					MResult mResult = MSystem.getLinkCategory(MSystem.city,
							MSystem.lat, MSystem.lng, cityPlaceselectId, "",
							MainTabActivity.smallMap, MainTabActivity.mainCategory,
							mCityData, distance, true);
					if (mResult != null && mResult.isSuccess()) {
						waitHander.sendEmptyMessage(18);
					} else {
						waitHander.sendEmptyMessage(23);
					}
				}
			});
		}
	}

	/**
	 * Filled by MSystem.getAds on a worker thread and read by setAdsData once code 22 arrives.
	 */
	List<Advertising> adsList = new ArrayList<Advertising>();

	/**
	 * 显示筛选
	 */
	private void showFilterPopWindow() {
		// Builds a fresh popup on each call and keeps it in mPop, the popup the handlers dismiss.
		// The empty BitmapDrawable background lets a touch outside or the back key close it on
		// older Android versions.
		mView = LayoutInflater.from(this).inflate(R.layout.filter_popwindow,
				null);
		layout_two = (LinearLayout) mView.findViewById(R.id.layout_two);
		lv_one = (ListView) mView.findViewById(R.id.lv_one);
		lv_one.setAdapter(filterAdapter);
		lv_one.setOnItemClickListener(FilterClickListener);
		lv_two = (ListView) mView.findViewById(R.id.lv_two);
		mPop = new PopupWindow(mView, android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(home_left);
		isFirst = false;
	}

	/**
	 * 设置背景遮照
	 */
	public void setShadow(Boolean isTransparent) { 
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		if (isTransparent) {
			lp.alpha = 0.3f;
			lp.dimAmount = 0.3f;
			getWindow().setAttributes(lp); 
			getWindow().setAttributes(lp); 
		} else {
			lp.alpha = 1f;
			lp.dimAmount = 1f;
			getWindow().setAttributes(lp); 
			getWindow().setAttributes(lp); 
		} 
	}

	/**
	 * Area tags filled by getLinkCategory and shown by CityAreaAdapter.
	 */
	List<CityTag> mCityData = new ArrayList<CityTag>();

	/**
	 * 分类筛选
	 */
	private void showCategoryPopWindow() {
		// Works like the filter popup but uses menuAdapter. The dismiss listener undoes
		// setShadow(true) however the popup closes.
		mView = LayoutInflater.from(this).inflate(R.layout.category_popwindow,
				null);
		layout_two = (LinearLayout) mView.findViewById(R.id.layout_two);
		lv_one = (ListView) mView.findViewById(R.id.lv_one);
		lv_one.setAdapter(menuAdapter);
		lv_one.setOnItemClickListener(mainCategoryClickListener);
		lv_two = (ListView) mView.findViewById(R.id.lv_two);
		mPop = new PopupWindow(mView, android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(home_left);
		setShadow(true);
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				setShadow(false);
			}
		});
		isFirst = false;
	}

	/**
	 * 重置筛选条件并重新加载
	 */
	public void popuClear(int onItem) {
		sort = 2;
		order = 2;
		distance = "5";
		adapterShop.setData(new ArrayList<Shop>());
		adapterShop.notifyDataSetChanged();
		MainTabActivity.dataPage[onItem] = 1;
		MainTabActivity.dataSource.get(onItem).clear();
		MainTabActivity.repeatId.get(onItem).clear();
		MainTabActivity.isload[onItem] = true;
		getShops();
	}

	/**
	 * 选择筛选条件
	 */
	private AdapterView.OnItemClickListener FilterClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				order = 2;
				sort = 2;
				distance = "5";
				mCacheFilter = "综合排序";
				Home_btn3.setText("综合排序");
				break;
			case 1:
				order = 0;
				sort = 0;
				distance = "99";
				mCacheFilter = "距离最近";
				Home_btn3.setText("距离最近");
				break;
			case 2:
				order = 2;
				sort = 3;
				distance = "5";
				mCacheFilter = "购买人数";
				Home_btn3.setText("购买人数");
				break;
			case 3:
				order = 6;
				sort = 3;
				distance = "5";
				mCacheFilter = "最新发布";
				Home_btn3.setText("最新发布");
				break;
			case 4:
				order = 3;
				sort = 3;
				distance = "5";
				mCacheFilter = "50元以下";
				Home_btn3.setText("50元以下");
				break;
			case 5:
				order = 4;
				sort = 3;
				distance = "5";
				mCacheFilter = "50-200元";
				Home_btn3.setText("50-200元");
				break;
			case 6:
				order = 5;
				sort = 3;
				distance = "5";
				mCacheFilter = "200元以上";
				Home_btn3.setText("200元以上");
				break;
			default:
				break;
			}
			// cacheItem marks the checked row in FilterAdapter.
			cacheItem = position;
			filterAdapter.notifyDataSetChanged();
			isLast = false;
			// initDataSource sets isload for every tab, which getShops needs before it will fetch.
			initDataSource();
			adapterShop.setData(new ArrayList<Shop>());
			adapterShop.notifyDataSetChanged();
			getShops();
			if (mPop.isShowing()) {
				mPop.dismiss();
			}
		}
	};
	/**
	 * 选择一级分类
	 */
	private AdapterView.OnItemClickListener mainCategoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				MainTabActivity.isClearByCategory = false;
				isZero = true;
				MainTabActivity.onItemSecondary = position;
				MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
				MainTabActivity.isload[MainTabActivity.onItem] = true;
				MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
				mCacheItem = position;
				if (mPop.isShowing()) {
					mPop.dismiss();
				}
				mCacheCategory = "全部";
				Home_btn1.setText(mCacheCategory);
				initData();
			} else {
				isZero = false;
				MainTabActivity.onItem = position;
				mCacheItem = position;
				menuAdapter.notifyDataSetChanged();
				try {
					// A dataType entry that is not a number falls back to key 0.
					MainTabActivity.smallTypeCode = Integer
							.parseInt(MainTabActivity.dataType.get(position));
				} catch (Exception e) {
					MainTabActivity.smallTypeCode = 0;
				}
				lv_two.setVisibility(View.VISIBLE);
				lv_two.setAdapter(smallAdapter);
				lv_two.setOnItemClickListener(smallCategoryClickListener);
			}
		}
	};
	/**
	 * Clears the tab's pages and duplicate ids and sets the label and id from smallMap under
	 * smallTypeCode. It then calls initData, which finds the page empty and starts location
	 * polling, and that triggers the fetch.
	 */
	private AdapterView.OnItemClickListener smallCategoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MainTabActivity.isClearByCategory = false;
			onItemSmall = position;
			MainTabActivity.onItemSecondary = position;
			MainTabActivity.repeatId.get(MainTabActivity.onItem).clear();
			MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
			MainTabActivity.isload[MainTabActivity.onItem] = true;
			MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
			if (mPop.isShowing()) {
				mPop.dismiss();
			}
			mCacheCategory = MainTabActivity.smallMap
					.get(MainTabActivity.smallTypeCode).get(position).getName();
			Home_btn1.setText(mCacheCategory);
			smallCategoryselectId = MainTabActivity.smallMap.get(
					MainTabActivity.smallTypeCode).get(position).getId();
			initData();
		}
	};

	public int cacheItem = 0;
	/**
	 * Category id for the next request, chosen by getShops.
	 */
	private String cat = "0";

	/**
	 * 得到店铺
	 */
	private void getShops() {
		// A tab that failed before is marked loadable again so a retry can run.
		if (MainTabActivity.recordError.contains(new StringBuilder().append(
				MainTabActivity.onItem).toString())) {
			MainTabActivity.recordError.remove(new StringBuilder().append(
					MainTabActivity.onItem).toString());
			MainTabActivity.isload[MainTabActivity.onItem] = true;
		}
		// isZero gives 0, a chosen second-level row gives its smallMap id, and otherwise the id is
		// empty on first load or else the tab's dataType entry. While isClearByCategory is true,
		// the previous id in tmpCat replaces all of these.
		if (isZero) {
			cat = "0";
		} else {
			if (MainTabActivity.onItemSecondary != -1) {
				cat = MainTabActivity.smallMap.get(MainTabActivity.smallTypeCode)
						.get(MainTabActivity.onItemSecondary).getId();
			} else {
				if (isFirstLoad) {
					cat = "";
				} else {
					cat = String.valueOf(MainTabActivity.dataType.get(MainTabActivity.onItem));
				}
			}
		}
		if (MainTabActivity.isClearByCategory) {
			cat = tmpCat;
		} else {
			tmpCat = cat;
		}

		if (MainTabActivity.isload[MainTabActivity.onItem]) {
			MainTabActivity.isload[MainTabActivity.onItem] = false;
			waitHander.sendEmptyMessage(101);
			if (getNetConnectState(this)) {
				if (MSystem.mLocation != null) {
					executorService.execute(new Thread() {
						@Override
						public void run() {
							Boolean temp = false;
							// An empty list means a fresh query and page 1; otherwise the next
							// page is requested, e.g. after page 1 has loaded the next call asks
							// for page 2.
							if (MainTabActivity.dataSource
									.get(MainTabActivity.onItem).size() == 0) {
								MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
							} else {
								MainTabActivity.dataPage[MainTabActivity.onItem]++;
							}
							// Results are appended to the tab's dataSource, with the tab's
							// repeatId set passed along; mResult.isPage then decides whether the
							// tab may load again.
							MResult mResult = MSystem
									.getShopsFromAround(
											MainTabActivity.dataSource
													.get(MainTabActivity.onItem),
											MainTabActivity.dataPage[MainTabActivity.onItem],
											cat,
											"",
											new StringBuilder().append(distance).toString(),
											sort,
											order,
											MainTabActivity.repeatId
													.get(MainTabActivity.onItem),
											true);
							if (mResult != null) {
								if (mResult.isSuccess()) {
									// Posting NOTIFY_DATA_SET_CHANGED makes the UI thread copy the
									// list, so this worker thread does not touch the adapter.
									waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
									temp = mResult.isPage();
									// With no next page the footer is hidden, and MainTabActivity
									// is sent DOWN_SHOP_DATE when more than 8 shops are listed.
									if (!mResult.isPage()) {
										isLast = true;
										waitHander
												.sendEmptyMessage(102);
										if (MainTabActivity.dataSource
												.get(MainTabActivity.onItem)
												.size() > 8) {
											MainTabActivity.showHander
													.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
										}
									}
								} else {
									waitHander
											.sendEmptyMessage(104);
								}
							} else {
								// A null result undoes the page step so a retry asks for the same
								// page, records the tab in recordError, and shows the retry footer
								// through code 103.
								MainTabActivity.dataPage[MainTabActivity.onItem]--;
								MainTabActivity.recordError.add(String
										.valueOf(MainTabActivity.onItem));
								waitHander.sendEmptyMessage(103);
							}
							// isload ends true only when the server reports another page; after a
							// failure or null result it stays false until recordError or a reset
							// re-arms it.
							MainTabActivity.isload[MainTabActivity.onItem] = temp;
						}
					});
				} else {
					// Without a location or a network the tab is recorded as failed and the retry
					// footer is shown; the next getShops finds it in recordError and sets isload
					// again.
					MainTabActivity.recordError.add(String
							.valueOf(MainTabActivity.onItem));
					waitHander.sendEmptyMessage(103);
				}
			} else {
				MainTabActivity.recordError.add(String
						.valueOf(MainTabActivity.onItem));
				waitHander.sendEmptyMessage(103);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			isLast = false;
			initDataSource();
			adapterShop.setData(new ArrayList<Shop>());
			adapterShop.notifyDataSetChanged();
			getShops();
		} else if (resultCode == 3) {
			waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDataSource() {
		// Tab index 12 also resets the query to the default ranking.
		if (MainTabActivity.onItem == 12) {
			sort = 2;
			order = 2;
			distance = "5";
		}
		// Resets every tab, not only the current one, so switching tabs after a filter change also
		// refetches.
		for (int i = 0; i < MainTabActivity.dataSource.size(); i++) {
			MainTabActivity.dataPage[i] = 1;
			MainTabActivity.dataSource.get(i).clear();
			MainTabActivity.isload[i] = true;
			MainTabActivity.repeatId.get(i).clear();
		}
	}

	/**
	 * Runs on the UI thread that created it, so worker threads post codes here instead of touching
	 * views. Codes 101 to 104 drive the list footer: loading, nothing more, retry and failure.
	 */
	public Handler waitHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NOTIFY_DATA_SET_CHANGED) {
				lv_shop.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				// Gives the adapter a copy, so the worker thread can keep appending to dataSource
				// without changing the adapter's list between redraws.
				adapterShop.setData(new ArrayList<Shop>(
						MainTabActivity.dataSource
								.get(MainTabActivity.onItem)));
				adapterShop.notifyDataSetChanged();
			} else if (msg.what == SET_SHOPPINGS) {
				getShops();
				getLinkCategory();
			} else if (msg.what == 3) {
				adapterShop.notifyDataSetChanged();
			} else if (msg.what == 101) {
				load_one.setVisibility(View.VISIBLE);
				load_two.setVisibility(View.GONE);
			} else if (msg.what == 102) {
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
			} else if (msg.what == 103) {
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.VISIBLE);
			} else if (msg.what == 104) {
				// Code 104 is a failed request; a toast appears only when the tab has no shops at
				// all.
				if (MainTabActivity.dataSource.get(MainTabActivity.onItem)
						.size() == 0) {
					Toast.makeText(ShoppingsAroundActivity.this,
							"亲，没有相关数据哦，请查看别的分类或商圈",
							Toast.LENGTH_LONG).show();
				}
				loading.setVisibility(View.GONE);
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
			} else if (msg.what == 105
					|| msg.what == 106) {
			} else if (msg.what == 15) {// 定位开始
				home_right.setEnabled(false);
				home_center.setEnabled(false);
				home_left.setEnabled(false);
				wait_content.setText("正在定位中,请稍候..");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content.setText("正在定位中,请稍候..");
			} else if (msg.what == 16) {
				wait_content.setText("  数据加载中...　");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content.setText("  数据加载中...　");
			} else if (msg.what == 17) {
				// Compares the saved area name and city with MSystem's values; a city change
				// empties the area. Any change, or isClearByCategory, resets all tabs and fetches
				// page 1.
				if (!MainTabActivity.isload[MainTabActivity.onItem]) {
					load_one.setVisibility(View.GONE);
				} else {
					load_one.setVisibility(View.VISIBLE);
				}
				Boolean clear = false;
				if (!areaName.trim().equals(MSystem.areaName.trim())) {
					area = MSystem.area.trim();
					areaName = MSystem.areaName.trim();
					clear = true;
				}
				if (!MainTabActivity.selectCity.trim().equals(
						MSystem.selectCity.trim())) {
					area = "";
					MSystem.area = "";
					MSystem.areaName = "";
					MainTabActivity.selectCity = MSystem.selectCity.trim();
					clear = true;
				}
				if (MainTabActivity.isClearByCategory) {
					clear = true;
				}
				if (clear) {
					initDataSource();
					adapterShop.setData(new ArrayList<Shop>());
					adapterShop.notifyDataSetChanged();
					getShops();
				}
			} else if (msg.what == 18) {
				home_right.setEnabled(true);
				home_center.setEnabled(true);
				home_left.setEnabled(true);
				smallAdapter.notifyDataSetChanged();
				menuAdapter.notifyDataSetChanged();
			} else if (msg.what == 19) {
				wait_content.setText("  数据加载中...　");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content.setText("  数据加载中...　");
			} else if (msg.what == 20) {
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				load_three.setVisibility(View.GONE);
				load_four.setVisibility(View.GONE);
				// Hides all four footer rows and gives CityPlaceAdapter the current mCityPlace
				// map.
				cityPlaceAdapter.setData(mCityPlace);
				cityPlaceAdapter.notifyDataSetChanged();
			} else if (msg.what == 21) {
				// Empties the tab and reloads through initData, which restarts location polling
				// because the page is now empty.
				MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
				MainTabActivity.isload[MainTabActivity.onItem] = true;
				MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
				initData();
				wait_content.setText("  数据加载中...　");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content.setText("  数据加载中...　");
				if (mPop.isShowing()) {
					mPop.dismiss();
				}
			} else if (msg.what == 22) {
				setAdsData();
			} else if (msg.what == 23) {
				home_right.setEnabled(true);
				home_center.setEnabled(true);
				home_left.setEnabled(true);
			}
		}
	};

	/**
	 * 单击列表进入详情页面
	 */
	private AdapterView.OnItemClickListener clickListenerShop = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes only the row position and comeFrom Around, not the shop. The bounds check
			// drops taps on the footer row, whose position equals the list size.
			if (MainTabActivity.leftView.getPaddingLeft() == -10) {

				MSystem.detail++;
				MSystem.pv++;
				if (MainTabActivity.dataSource.get(MainTabActivity.onItem)
						.size() != 0
						&& position <= MainTabActivity.dataSource
								.get(MainTabActivity.onItem).size() - 1) {
					Intent intent_shop = new Intent(ShoppingsAroundActivity.this, ShopDetailActivity.class);
					intent_shop.putExtra("position", position);
					intent_shop.putExtra("comeFrom", "Around");
					startActivity(intent_shop);
				}
			}
		}
	};
	/**
	 * 列表滚动到最底部时再次加载
	 */
	private AbsListView.OnScrollListener listScrollListenerShop = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fetches the next page once the last row, footer included, is visible; a
			// totalItemCount of 1 means only the footer is present, so nothing is fetched.
			// getShops ignores calls while isload is false, so repeated scroll events start one
			// request.
			if (totalItemCount > 0) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 1) {
					getShops();
					if (isLast) {
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * False for null, for the empty string, and for the literal text null.
	 */
	public Boolean notNull(String str) {
		if (str != null && !str.equals("") && str != "" && !str.equals("null")) {
			return true;
		}
		return false;

	}

	/**
	 * Reads a string resource by id.
	 */
	String getIdToString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Back first closes the side menu, then leaves the second flipper page, and otherwise counts
	 * presses in exit. At 2 the stats are saved and the process ends; before that a toast warns,
	 * and MainTabActivity is sent message 4 after 4 seconds.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainTabActivity.leftView.getPaddingLeft() != -10) {// 判断大布局和左边是否已经显示
				MainTabActivity.setMoving();
			} else if (MainTabActivity.viewFlippers.getDisplayedChild() == 1) {
				MainTabActivity.viewBack();
			} else {
				if (exit == 2) {
					// Seconds since the epoch, rounded, saved with the counters as strings in
					// preferences.
					MSystem.last_end_time = Math.round(new Date().getTime() / 1000);
					SharedPreferences.Editor edit = preFerence.edit();
					edit.putString("last_end_time", MSystem.last_end_time + "");
					edit.putString("last_start_time", MSystem.last_start_time
							+ "");
					edit.putString("pv", MSystem.pv + "");
					edit.putString("buy", MSystem.buy + "");
					edit.putString("detail", MSystem.detail + "");
					edit.putString("edit", MSystem.edit + "");
					// isTmp is written as 1 only when isSelected is unset or false.
					if (!preFerence.getBoolean("isSelected", false)) {
						edit.putString("isTmp", "1");
					}
					edit.commit();
					createShortCut();

					// MainTabActivity.ids is written with Java serialization to the private file
					// ids.txt so it survives the process exit below; a write error is only logged.
					if (MainTabActivity.ids.size() > 0) {
						try {
							FileOutputStream fs = openFileOutput("ids.txt",
									Context.MODE_PRIVATE);
							ObjectOutputStream out = new ObjectOutputStream(fs);
							out.writeObject(MainTabActivity.ids);
							out.close();
							fs.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Ends the whole process rather than finishing the activity.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				} else {
					exit++;
					Toast.makeText(this, "再按一次将退出"
							+ getResources().getString(R.string.app_name) + "!",
							Toast.LENGTH_LONG).show();
					MainTabActivity.showHander.sendEmptyMessageDelayed(4, 4000);
				}
			}
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	/**
	 * 创建桌面快捷方式
	 */
	public void createShortCut() {
		SharedPreferences.Editor edit = preFerence.edit();
		edit.putInt("size", 1);
		edit.commit();
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.getBooleanExtra("duplicate", false);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent intent = new Intent(getApplicationContext(),
				WelcomeActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	/* 商家列表适配器 */
	public class MadapterShop extends BaseAdapter {

		private StringBuffer mSb = new StringBuffer("");
		/**
		 * Holder of the row that getView bound last; loadImg draws its placeholder into it, which
		 * is why the image tap restores it first.
		 */
		ViewHolderShop holder = null;
		private LayoutInflater mInflater;
		/**
		 * Starts as the tab's own dataSource list; the handler later replaces it with copies
		 * through setData.
		 */
		private List<Shop> shopList;
		private ListView listView;
		@SuppressWarnings("unused")
		private Context mContext;

		/**
		 * Also replaces the activity's loadImageAysnc, which loadImg uses.
		 */
		public MadapterShop(Activity a, List<Shop> shopList, ListView listview) {
			mInflater = LayoutInflater.from(a);
			this.shopList = shopList;
			this.listView = listview;
			this.mContext = a;
			loadImageAysnc = new LoadImageAysnc(a);
		}

		@Override
		public int getCount() {

			return shopList.size();
		}

		/**
		 * Does not redraw; callers follow it with notifyDataSetChanged.
		 */
		public void setData(List<Shop> shopList) {
			this.shopList = shopList;
		}

		/**
		 * getItem and getItemId return placeholders; clickListenerShop uses the row position
		 * instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses convertView through its ViewHolderShop tag, and the row is then rebound from
			// this shop.
			if (convertView == null) {
				holder = new ViewHolderShop();
				convertView = mInflater.inflate(R.layout.list_item_shop, null);
				holder.shop_image = (ImageView) convertView.findViewById(R.id.shop_image);
				holder.title = (TextView) convertView.findViewById(R.id.shop_title);
				holder.shop_tag = (TextView) convertView.findViewById(R.id.shop_tag);
				holder.current_price = (TextView) convertView.findViewById(R.id.current_price);
				holder.old_price = (TextView) convertView.findViewById(R.id.old_price);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.buy_count = (TextView) convertView.findViewById(R.id.buy_count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderShop) convertView.getTag();
			}
			Shop shop = shopList.get(position);
			final String current_price = shop.getPrice();
			String source = shop.getSource();
			shop.getTitle();
            String distance = shop.getDistance();
            String old_price = shop.getValue();
			shop.getLikeNum();
            
            mSb.setLength(0);
			shop.mLikeContact.size();
            final String id;
			final String imageUrl;
			holder.title.setText(shop.getShop_title());
            holder.shop_tag.setText(shop.getTagStr());
            holder.source.setText("【" + shop.getSource() + "】");
            holder.buy_count.setText(shop.getDownload_count() + "人购买");
            holder.distance.setVisibility(View.VISIBLE);
                try {
            		if (notNull(distance)) {
                        // Distance is read as metres: 0 hides it, below 1000 shows metres, and
                        // above 1000 shows kilometres rounded half up to one decimal, e.g. 1250
                        // becomes 1.25 and shows 1.3. A value that does not parse is only logged.
                        Double mDistance = Double.parseDouble(distance);
                        if (mDistance == 0) {
                            holder.distance.setVisibility(View.GONE);
                        } else {
                            if (mDistance > 0 & mDistance < 1000) {
                                holder.distance.setText((mDistance) + "米");
                            } else if (mDistance > 1000) {
                                mDistance = mDistance / 1000;
                                BigDecimal b = new BigDecimal(mDistance);
                                double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP)
                                        .doubleValue();
                                holder.distance.setText(f1 + "公里");
                            }
                        }
            		}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            id = shop.getId();
            imageUrl = shop.getPhoto_small();
            // The image view is tagged with the shop id so loadImg's callback finds only the view
            // still showing this shop; its progress bar is found by the id plus 11.
            holder.shop_image.setTag(id);
            // With wifi_switch on, every image loads. With it off, only rows in mClicked load, and
            // the rest get a tap listener that loads on demand.
            if (MSystem.wifi_switch) {
                loadImg(position, imageUrl, id, MSystem.wifi_switch);
            } else {
				if (mClicked.contains(position)) {
					loadImg(position, imageUrl, id, true);
				} else {
					loadImg(position, imageUrl, id, MSystem.wifi_switch);
				}
				// loadImg draws into holder, so a tap points it back at this row.
				final ViewHolderShop rowHolder = holder;
				holder.shop_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						holder = rowHolder;
						mClicked.add(position);
						ProgressBar pBar = (ProgressBar) listView.findViewWithTag(id + "11");
						if (pBar != null) pBar.setVisibility(View.VISIBLE);
						loadImg(position, imageUrl, id, true);
					}
				});
            }
            source.replaceAll(" ", "");
            // A price equal to the No_ resource text counts as missing and shows the price_No
            // text.
            if (notNull(current_price) && !current_price.equals(getIdToString(R.string.No_).trim())) {
                holder.current_price
                        .setText(getIdToString(R.string.current_price_symbol)
                                + current_price);
            } else {
                holder.current_price.setText(getIdToString(R.string.price_No));
            }
            if (notNull(old_price)  && !old_price.equals(getIdToString(R.string.No_).trim())) {
                // The original price is drawn struck through and anti-aliased.
                TextPaint tp = holder.old_price.getPaint(); 
        		tp.setFakeBoldText(true);
                holder.old_price.getPaint().setFlags(
                        Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.old_price.setText(old_price);
            } else {
                holder.old_price.setText(getIdToString(R.string.no_original_price));
            }
			return convertView;
		}

		/**
		 * Loads the shop's large photo, keyed by its id, with weigouSmall.jpg as the file name. A
		 * returned drawable is drawn into holder at once; otherwise holder shows load_small or
		 * click_load depending on wifi_switch. The callback later finds the view by the id tag, so
		 * a row recycled to another shop is left alone.
		 */
		private void loadImg(final int position, String imageUrl,
				final String id, Boolean mWifiSwitch) {
			Drawable drawable = loadImageAysnc.loadImage(position, shopList
					.get(position).getId(),
					shopList.get(position).getPhoto_large(), "weigouSmall.jpg",
					new LoadImageAysnc.ImageCallBack() {
						@Override
						public void imageLoaded(Drawable drawable, int iconSrc) {

							ImageView imageViewTag = (ImageView) listView
									.findViewWithTag(id);

							if (imageViewTag != null) {
								imageViewTag.setBackgroundDrawable(drawable);
							}

							ProgressBar progressBar = (ProgressBar) listView
									.findViewWithTag(id + "11");
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}

						}
					}, mWifiSwitch);
			if (drawable == null) {
				if (MSystem.wifi_switch) {
					holder.shop_image
							.setBackgroundResource(R.drawable.load_small);
				} else {
					holder.shop_image.setBackgroundResource(R.drawable.click_load);
				}
			} else {
				holder.shop_image.setBackgroundDrawable(drawable);
			}
		}

		/**
		 * Adds or removes the shop at its position from the collection on a worker thread,
		 * depending on getIs_collected, then posts 12, 13 or 14 to waitHander.
		 */
		class MyButtonListener implements View.OnClickListener {
			private int position;
			private ViewHolderShop holder;
			private String collectId;
			private String shopId;

			MyButtonListener(int pos, ViewHolderShop vh) { // 构造函数
				position = pos;
				holder = vh;
			}

			@Override
			public void onClick(View v) {
				Shop shop = shopList.get(position);
				likePosition = position;
				collectId = shopList.get(position).getId();
				shopId = shopList.get(position).getShop_id();
				if (!shop.getIs_collected()) {
					executorService.execute(new Thread() {
						@Override
						public void run() {
							super.run();
							showProgress(2);
							MResult mResult = MSystem.addCollect(ShoppingsAroundActivity.this, collectId, shopId);
							if (mResult != null && mResult.isSuccess()) {
								waitHander.sendEmptyMessage(12);
							} else {
								waitHander.sendEmptyMessage(14);
							}
						}
					});
				} else {
					executorService.execute(new Thread() {
						@Override
						public void run() {
							super.run();
							showProgress(3);
							MResult mResult = MSystem.cancelCollect(collectId, shopId, MSystem.uid);
							if (mResult != null && mResult.isSuccess()) {
								waitHander.sendEmptyMessage(13);
							} else {
								waitHander.sendEmptyMessage(14);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Lists the second-level categories in smallMap under MainTabActivity.smallTypeCode, so
	 * smallTypeCode is set before lv_two shows this adapter.
	 */
	public class SmallCgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HolderSmallCategory holder = null;

		public SmallCgAdapter(Activity activity) {
			mInflater = LayoutInflater.from(activity);
			loadImageAysnc = new LoadImageAysnc(activity);
		}

		@Override
		public int getCount() {

			return MainTabActivity.smallMap.get(MainTabActivity.smallTypeCode)
					.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new HolderSmallCategory();
				convertView = mInflater.inflate(
						R.layout.menu_small_category_item, null);
				holder.list_center = (RelativeLayout) convertView.findViewById(R.id.list_center);
				holder.small_menu_text = (TextView) convertView.findViewById(R.id.small_menu_text);
				holder.small_menu_count = (TextView) convertView.findViewById(R.id.small_menu_count);

				convertView.setTag(holder);
			} else {
				holder = (HolderSmallCategory) convertView.getTag();
			}
			if (onItemSmall == position) {
				holder.list_center.setBackgroundColor(Color.parseColor("#dbdbdb"));
			}
			if (MainTabActivity.mainCategory != null) {
				holder.small_menu_text.setText(MainTabActivity.smallMap.get(
						MainTabActivity.smallTypeCode).get(position).getName());
				holder.small_menu_count.setText(MainTabActivity.smallMap.get(
						MainTabActivity.smallTypeCode).get(position).getCount());
			}
			return convertView;
		}
	}

	/**
	 * Shows the fixed stringArray labels. The row equal to cacheItem is checked and tinted and the
	 * others are cleared, which recycled rows need.
	 */
	public class FilterAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HolderMainFilter holder = null;

		public FilterAdapter(Activity activity) {
			mInflater = LayoutInflater.from(activity);
		}
		@Override
		public int getCount() {
			return stringArray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new HolderMainFilter();
				convertView = mInflater.inflate(
						R.layout.menu_category_item, null);
				holder.list_center = (RelativeLayout) convertView.findViewById(R.id.list_center);
				holder.menu_checked = (TextView) convertView.findViewById(R.id.menu_checked);
				holder.menu_text = (TextView) convertView.findViewById(R.id.menu_text);
				holder.menu_count = (TextView) convertView.findViewById(R.id.menu_count);

				convertView.setTag(holder);
			} else {
				holder = (HolderMainFilter) convertView.getTag();
			}
			if (cacheItem == position) {
				holder.menu_checked.setVisibility(View.VISIBLE);
				holder.list_center.setBackgroundColor(Color
						.parseColor("#dbdbdb"));
			} else {
				holder.menu_checked.setVisibility(View.INVISIBLE);
				holder.list_center.setBackgroundColor(Color
						.parseColor("#ffffff"));
			}
			holder.menu_text.setText(stringArray[position]);
			holder.menu_count.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Each mainCategory entry has the form name--count, and row n shows entry n + 1 split on --,
	 * e.g. Food--12 shows Food and 12.
	 */
	public class MenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HolderMainCategory holder = null;

		public MenuAdapter(Activity activity) {
			mInflater = LayoutInflater.from(activity);
			loadImageAysnc = new LoadImageAysnc(activity);
		}

		@Override
		public int getCount() {

			return MainTabActivity.mainCategory.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new HolderMainCategory();
				convertView = mInflater.inflate(
						R.layout.menu_category_item, null);
				holder.list_center = (RelativeLayout) convertView.findViewById(R.id.list_center);
				holder.menu_checked = (TextView) convertView.findViewById(R.id.menu_checked);
				holder.menu_text = (TextView) convertView.findViewById(R.id.menu_text);
				holder.menu_count = (TextView) convertView.findViewById(R.id.menu_count);

				convertView.setTag(holder);
			} else {
				holder = (HolderMainCategory) convertView.getTag();
			}
			holder.menu_checked.setVisibility(View.INVISIBLE);
			if (mCacheItem == position) {
				holder.menu_checked.setVisibility(View.VISIBLE);
				holder.list_center.setBackgroundColor(Color
						.parseColor("#dbdbdb"));
			} else {
				holder.menu_checked.setVisibility(View.INVISIBLE);
				holder.list_center.setBackgroundColor(Color
						.parseColor("#ffffff"));
			}
			if (MainTabActivity.mainCategory != null) {
				holder.menu_text.setText(MainTabActivity.mainCategory
						.get(position + 1).split("--")[0]);
				holder.menu_count.setText(MainTabActivity.mainCategory
						.get(position + 1).split("--")[1]);
			}
			return convertView;
		}
	}

	/**
	 * Shows mCityData tag names; counts are set but hidden.
	 */
	public class CityAreaAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HoldeCityArea holder = null;

		public CityAreaAdapter(Activity activity) {
			mInflater = LayoutInflater.from(activity);
			loadImageAysnc = new LoadImageAysnc(activity);
		}

		@Override
		public int getCount() {
			return mCityData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new HoldeCityArea();
				convertView = mInflater.inflate(
						R.layout.city_area_item, null);
				holder.city_area = (TextView) convertView.findViewById(R.id.city_area);
				holder.shop_count = (TextView) convertView.findViewById(R.id.shop_count);
				convertView.setTag(holder);
			} else {
				holder = (HoldeCityArea) convertView.getTag();
			}
			holder.city_area.setText(mCityData.get(position).getTag_name());
			holder.shop_count.setText(mCityData.get(position).getCount());
			holder.shop_count.setVisibility(View.GONE);
			return convertView;
		}
	}

	public class CityPlaceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HoldeCityArea holder = null;
		private Map<Integer, List<CityTag>> mCityPlace;

		public CityPlaceAdapter(Activity activity, Map<Integer, List<CityTag>> mCityPlace) {
			mInflater = LayoutInflater.from(activity);
			loadImageAysnc = new LoadImageAysnc(activity);
			this.mCityPlace = mCityPlace;
		}

		/**
		 * Swaps the map reference without redrawing; code 20 calls notifyDataSetChanged after it.
		 */
		public void setData(Map<Integer, List<CityTag>> mCityPlace) {
			this.mCityPlace = mCityPlace;
		}

		/**
		 * An empty map gives 0 rows; otherwise the row count is the size of the list under
		 * onItemArea.
		 */
		@Override
		public int getCount() {
			int size = 0;
			if (mCityPlace.size() > 0) {
				size = mCityPlace.get(onItemArea).size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new HoldeCityArea();
				convertView = mInflater.inflate(
						R.layout.city_area_item, null);
				holder.city_area = (TextView) convertView.findViewById(R.id.city_area);
				holder.shop_count = (TextView) convertView.findViewById(R.id.shop_count);
				convertView.setTag(holder);
			} else {
				holder = (HoldeCityArea) convertView.getTag();
			}
			if (mCityPlace.size()>0) {
				if (mCityPlace.get(onItemArea).size()>0) {
					holder.city_area.setText(mCityPlace.get(onItemArea).get(position).getTag_name());
					holder.shop_count.setText(mCityPlace.get(onItemArea).get(position).getCount());
				}
			}
			return convertView;
		}
	}

	/**
	 * Row holders stored in each convertView's tag, so getView skips findViewById on recycled
	 * rows.
	 */
	public class HolderSmallCategory {
		public RelativeLayout list_center;
		public TextView small_menu_text;
		public TextView small_menu_count;
	}

	public class HolderMainCategory {
		public RelativeLayout list_center;
		public TextView menu_checked;
		public TextView menu_text;
		public TextView menu_count;
	}

	public class HolderMainFilter {
		public RelativeLayout list_center;
		public TextView menu_checked;
		public TextView menu_text;
		public TextView menu_count;
	}

	public class HoldeCityArea {
		public TextView city_area;
		public TextView shop_count;
	}

	public class ViewHolderShop {
		public TextView shop_tag;
		public ImageView shop_image;
		public TextView title;
		private TextView current_price;
		private TextView old_price;
		private TextView distance;
		private TextView source;
		public TextView buy_count;
		public Integer shopid;
	}
}
