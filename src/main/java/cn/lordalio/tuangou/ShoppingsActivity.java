/*
 * Shows a paged list of nearby group-buy deals, filtered by category, business area and sort
 * order. Three drop-down pickers sit above the list, with an advert banner, an unpaid-order banner
 * and a repeated back press to exit. Filter and paging state live in static fields of
 * MainTabActivity and MSystem, indexed per slot by MainTabActivity.onItem, and the pickers reset
 * that state before page one is fetched again. Network calls run on executorService and report
 * back only by sending message codes to waitHander, which makes every resulting view change on the
 * main thread. When the current slot is empty, a 600 ms timer polls until MSystem.mLocation is
 * set, then copies the location and starts the category and shop requests.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import cn.lordalio.tuangou.util.LoadImageAysnc.ImageCallBack;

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

public class ShoppingsActivity extends ParentActivity implements OnClickListener {

	/**
	 * 通知数据更改
	 */
	public final static int NOTIFY_DATA_SET_CHANGED = 1;

	/**
	 * Handler code whose branch calls getShops on the main thread; the location timer sends it
	 * once the location has been copied into MSystem.
	 */
	public final static int SET_SHOPPINGS = 2;

	/**
	 * 定位轮询定时器
	 */
	public static Timer timer_shoppings = null;

	private Button back = null;
	private ImageView title_icon = null;
	private TextView title_center = null;

	public static Boolean initSave = true;

	private LinearLayout loading = null;
	private TextView center_content = null;

	private ListView lv_shop = null;

	private MadapterShop adapterShop = null;
	public Boolean isFirst = false;

	public int action = 1;
	private String areaName = "";

	private ListView listview_filter;
	public TextView wait_content;

	private View footerView;
	private View load_one;
	private View load_two;
	private View load_three;
	private View load_four;

	 static String aread = "";
	private RelativeLayout home_left;
	private RelativeLayout home_center;
	private RelativeLayout home_right;
	 /**
	  * Set by a shop worker when the server reports no further page. After that, the scroll
	  * listener forwards DOWN_SHOP_DATE to MainTabActivity once more than three items are loaded.
	  */
	 public static Boolean isLast = false;
	/**
	 * Shared query settings: initView, popuClear, initDataSource for slot 12 and filter row 0 set
	 * distance "3", sort 2 and order 2. The other filter rows set their own pair, which getShops
	 * passes to getShopsFromAround.
	 */
	public static String distance = "5";
	public static int sort = 2, order = 2;
	public static String code = "";
	/**
	 * Index of the chosen row in mCityData. It also keys mCityPlace, so the sub-area list and
	 * CityPlaceAdapter both read mCityPlace.get(onItemArea).
	 */
	public static int onItemArea = 0;
	private String area = "";
	/**
	 * Sub-area lists keyed by area row index; getLinkBusinessData is handed the list stored at
	 * onItemArea, and code 20 points cityPlaceAdapter back at this map.
	 */
	public static Map<Integer, List<CityTag>> mCityPlace = new HashMap<Integer, List<CityTag>>();

	public static Boolean isFirstLoad = false;
	/**
	 * Labels of the three picker buttons, held statically so onResume can put them back on the
	 * buttons of a newly created activity.
	 */
	public static String mCacheCategory = "全部分类";
	public static String mCacheFilter = "综合排序";
	public static String mCacheCircle = "全部商圈";

	/**
	 * The popup most recently built. Each show method replaces it with a new one; onPause and the
	 * final-choice handlers dismiss it if it is showing.
	 */
	private PopupWindow mPop;
	public View mView;
	/**
	 * Views inside the current popup: lv_one holds first-level rows and lv_two the second-level
	 * list, which the click handlers fill only after a first-level row is picked.
	 */
	private LinearLayout layout_two;
	private ListView lv_one, lv_two;

	CityAreaAdapter cityAreaAdapter;
	SmallCgAdapter smallAdapter;
	MenuAdapter menuAdapter;
	FilterAdapter filterAdapter;
	CityPlaceAdapter cityPlaceAdapter;

	/**
	 * Highlighted row of the category picker, compared with each position in MenuAdapter.getView.
	 */
	public static int mCacheItem = 0;
	public static TimerTask task = null;
	/**
	 * Gate inside the timer task: a tick clears it while it checks for a location and sets it back
	 * when none is found. It stays false once a location has been used, so a later tick only
	 * resends code 15. timer_location_shoppings reopens it when it replaces a task.
	 */
	public static boolean ok_shoppings = true;

	private TextView Home_btn1;
	private TextView Home_btn2;
	private TextView Home_btn3;
	private ImageView img_advert;
	private RelativeLayout rl_advert;
	private ImageView img_hide;

	private RelativeLayout rl_unpay_order;
	private ImageView img_order_hide;
	private TextView txt_unread_order;

	/**
	 * Row positions whose image the user tapped to load. With MSystem.wifi_switch off, getView
	 * passes true to loadImg only for these positions.
	 */
	private List<Integer> mClicked = new ArrayList<Integer>();
	private int likePosition = 0;
	public String name = "";

	private LoadImageAysnc loadImageAysnc;

	private Button title_btn_right2;

	/**
	 * Sort-picker labels in row order. FilterAdapter shows them, and cases 0 to 6 of
	 * FilterClickListener follow the same order, so the two must change together.
	 */
	private static final String[] stringArray = { "综合排序", "距离最近", "购买人数",
			"最新发布", "50元以下", "50-200元", "200元以上" };

	/**
	 * Category last sent by getShops. While MainTabActivity.isClearByCategory is set, getShops
	 * sends this value instead of deriving a new one.
	 */
	public static String tmpCat = "0";

	/**
	 * Main-thread dispatcher for the codes sent by worker threads, the location timer, lifecycle
	 * methods and click handlers. Every view and adapter change those callers need happens in one
	 * of these branches.
	 */
	public Handler waitHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NOTIFY_DATA_SET_CHANGED) {
				// A copy is handed to the adapter, so a worker appending the next page to the
				// shared list does not change what the list shows until the next redraw.
				lv_shop.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				adapterShop.setData(new ArrayList<Shop>(MainTabActivity.dataSource
						.get(MainTabActivity.onItem)));
				adapterShop.notifyDataSetChanged();
			} else if (msg.what == SET_SHOPPINGS) {
				getShops();
			} else if (msg.what == 3) {
				adapterShop.notifyDataSetChanged();
			} else if (msg.what == 101) {
				// Codes 101 to 103 switch the footer between its two rows: 101 when a page request
				// starts, 102 when the last page has arrived, and 103 when a request failed or
				// could not be sent. Code 103 shows load_two, whose click calls getShops again.
				load_one.setVisibility(View.VISIBLE);
				load_two.setVisibility(View.GONE);
			} else if (msg.what == 102) {
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
			} else if (msg.what == 103) {
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.VISIBLE);
			} else if (msg.what == 104) {
				// Code 104 follows an unsuccessful result. An empty slot gets the no-matching-data
				// toast and a filled slot gets the already-the-last-item toast; either way the
				// loading panel and both footer rows are hidden.
				if (MainTabActivity.dataSource.get(MainTabActivity.onItem).size() == 0) {
					Toast.makeText(ShoppingsActivity.this,
							"亲，没有相关数据哦，请查看别的分类或商圈", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(ShoppingsActivity.this, "亲,已经是最后一条了哦",
							Toast.LENGTH_LONG).show();
				}
				loading.setVisibility(View.GONE);
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
			} else if (msg.what == 105 || msg.what == 106) {
			} else if (msg.what == 15) {
				// Sent on each location timer tick: it disables the three picker bars and shows
				// the locating text. Codes 18 and 23 enable the bars again.
				home_right.setEnabled(false);
				home_center.setEnabled(false);
				home_left.setEnabled(false);
				wait_content.setText("正在定位中,请稍候..");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content.setText("正在定位中,请稍候..");
			}

			else if (msg.what == 16) {
				// Sent after a picker choice: it refreshes category counts and hides the list
				// behind the loading text until NOTIFY_DATA_SET_CHANGED shows it again.
				getLinkCategory();
				wait_content.setText("  数据加载中...　");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content.setText("  数据加载中...　");
			} else if (msg.what == 17) {
				// Sent from onResume and when the city screen returns result 1. It compares the
				// area and city this screen last used with those in MSystem; only a change, or
				// isClearByCategory, wipes every slot and asks for page one.
				if (!MainTabActivity.isload[MainTabActivity.onItem])
					load_one.setVisibility(View.GONE);
				else
					load_one.setVisibility(View.VISIBLE);
				Boolean clear = false;
				if (!areaName.trim().equals(MSystem.areaName.trim())) {
					area = MSystem.area.trim();
					areaName = MSystem.areaName.trim();
					clear = true;
				}
				if (!MainTabActivity.selectCity.trim().equals(
						MSystem.selectCity.trim())) {
					mCacheCategory = "全部";
					mCacheCircle = "全部商圈";
					Home_btn1.setText(mCacheCategory);
					Home_btn2.setText(mCacheCircle);
					area = "";
					isZero = true;
					MSystem.area = "";
					MSystem.areaName = "";
					MainTabActivity.selectCity = MSystem.selectCity.trim();
					clear = true;
					title_center.setText(MainTabActivity.selectCity);
				} else {
					if (!MainTabActivity.selectCity.equals(""))
						title_center.setText(MainTabActivity.selectCity);
				}
				if (MainTabActivity.isClearByCategory)
					clear = true;

				if (clear) {
					initDataSource();
					adapterShop.setData(new ArrayList<Shop>());
					adapterShop.notifyDataSetChanged();
					getShops();
				}
			} else if (msg.what == 18) {
				// Successful category fetch: the pickers are re-enabled and both category lists
				// are redrawn with the new data.
				home_right.setEnabled(true);
				home_center.setEnabled(true);
				home_left.setEnabled(true);
				smallAdapter.notifyDataSetChanged();
				menuAdapter.notifyDataSetChanged();
			} else if (msg.what == 19) {
				// Sent by the location timer just before SET_SHOPPINGS. updateTitle shows
				// MSystem.city and copies it into MSystem.selectCity, which code 17 later compares
				// against.
				getLinkCategory();
				updateTitle();
				wait_content.setText("  数据加载中...　");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content.setText("  数据加载中...　");
			} else if (msg.what == 20) {
				// Sub-areas arrived. All four footer rows are hidden because cityAreaClickListener
				// also adds this same footer to lv_two, and cityPlaceAdapter is pointed at the
				// refreshed map.
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				load_three.setVisibility(View.GONE);
				load_four.setVisibility(View.GONE);
				cityPlaceAdapter.setData(mCityPlace);
				cityPlaceAdapter.notifyDataSetChanged();
			} else if (msg.what == 21) {
				// Sub-area fetch failed. The current slot is cleared and reloaded through initData
				// using the area id already stored in MSystem.area, and the picker is closed.
				MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
				MainTabActivity.isload[MainTabActivity.onItem] = true;
				MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
				initData();
				wait_content.setText("  数据加载中...　");
				lv_shop.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				center_content
						.setText("  数据加载中...　");
				if (mPop.isShowing())
					mPop.dismiss();
			}else if(msg.what==22){
				// Adverts were fetched; the banner is built on the main thread.
				setAdsData();
			}
			else if(msg.what==23){
				// Category fetch failed or returned no success; the pickers are re-enabled without
				// redrawing their lists.
				home_right.setEnabled(true);
				home_center.setEnabled(true);
				home_left.setEnabled(true);
			}
		}
	};

	/**
	 * Filled on a worker by MSystem.getAds; setAdsData uses only its first entry.
	 */
	List<Advertising> adsList=new ArrayList<Advertising>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoppings);
		// initView must come before initData, which uses adapterShop. The picker adapters are
		// built afterwards, and that is enough: the timer's messages queue on the main thread and
		// are handled only after onCreate returns.
		initView();
		initData();
		
		smallAdapter = new SmallCgAdapter(ShoppingsActivity.this);
		menuAdapter = new MenuAdapter(ShoppingsActivity.this);
		cityAreaAdapter = new CityAreaAdapter(ShoppingsActivity.this);
		filterAdapter = new FilterAdapter(ShoppingsActivity.this);
		cityPlaceAdapter = new CityPlaceAdapter(ShoppingsActivity.this,
				mCityPlace);
		isFirstLoad = true;
		
		getAds();
	}

	
	
	/**
	 * Does nothing without a network connection. On success it posts code 22, so setAdsData runs
	 * on the main thread rather than on the worker.
	 */
	private void getAds() {
		if (getNetConnectState(this)) {
			executorService.execute(new Thread() {
				@Override
				public void run() {
					MResult mResult = MSystem.getAds(adsList);
					if(mResult!=null&&mResult.isSuccess()){
						waitHander.sendEmptyMessage(22);
					}
				}
			});
		}
	}
	
	/**
	 * Shows only the first advert. When loadImage returns a drawable, the banner shows at once;
	 * when it returns null, the banner is hidden here and the callback shows it once it runs with
	 * the image.
	 */
	private void setAdsData(){
		loadImageAysnc=new LoadImageAysnc(this);
		// The image cache key is the prefix plus the advert id; for example, id 7 gives "ads_7".
		String key = "ads_";
		if (adsList.size() > 0) {
			key += adsList.get(0).getId();
			

			Drawable drawable = loadImageAysnc.loadImage(
					0,key
					, adsList.get(0).getImage_url(), "ads.jpg",
					new ImageCallBack() {
						@Override
						public void imageLoaded(Drawable mDrawable, int position) {
							img_hide.setVisibility(View.VISIBLE);
							rl_advert.setVisibility(View.VISIBLE);
							img_advert.setImageDrawable(mDrawable);
						}
					}, true);

			if (drawable != null) {
				img_hide.setVisibility(View.VISIBLE);
				rl_advert.setVisibility(View.VISIBLE);
				img_advert.setImageDrawable(drawable);
			} else {
				img_hide.setVisibility(View.GONE);
				rl_advert.setVisibility(View.GONE);
			}

			// A "coupon" link opens the shop detail screen with link_url as the shop id. A
			// "category" link does nothing, and any other link type opens link_url as a URI with
			// ACTION_VIEW.
			img_advert.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adsList.get(0).getLink_type().trim()
							.equals("coupon")) {
						String cid = adsList.get(0).getLink_url();
						Intent intentthree = new Intent(ShoppingsActivity.this,
								PushDetailShopActivity.class);
						intentthree.putExtra("shopid", cid);
						startActivity(intentthree);
					} else if (!(adsList.get(0).getLink_type()
							.trim().equals("category"))) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(adsList.get(0).getLink_url()));
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Reads the current area from MSystem. An empty slot resets its page and load flag and starts
	 * the location timer, whose SET_SHOPPINGS message fetches page one; a filled slot is redrawn
	 * at once.
	 */
	private void initData() {
		area = MSystem.area.trim();
		areaName = MSystem.areaName.trim();

		if (MainTabActivity.dataSource.get(MainTabActivity.onItem).size() == 0) {
			MainTabActivity.isload[MainTabActivity.onItem] = true;
			MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
			adapterShop.setData(new ArrayList<Shop>());
			timer_location_shoppings(ShoppingsActivity.this);
		} else {
			// A copy, as the other redraws show, so a worker adding the next page does not change it.
			adapterShop.setData(new ArrayList<Shop>(MainTabActivity.dataSource
					.get(MainTabActivity.onItem)));
			adapterShop.notifyDataSetChanged();
		}
	}
	/**
	 * Replaces any earlier task and timer, then runs the task at once and every 600 ms after. Each
	 * tick posts code 15, and the first tick that finds a location stops the timer.
	 */
	public void timer_location_shoppings(
			final ShoppingsActivity shoppings) {
		// Cancelling the old task and reopening the gate lets the new task act on its first tick
		// instead of finding the gate still closed.
		if (shoppings.task != null) {
			shoppings.task.cancel();
			shoppings.ok_shoppings = true;
		}
		shoppings.task = new TimerTask() {
			@Override
			public void run() {
				shoppings.waitHander.sendEmptyMessage(15);
				if (shoppings.ok_shoppings) {
					shoppings.ok_shoppings = false;
					// Once a location exists, the timer is stopped and the location is copied into
					// the MSystem fields. Only then are 19 and SET_SHOPPINGS sent, in that order,
					// so both requests read the new coordinates and the shop request the city that
					// 19's updateTitle takes from the fix.
					if (MSystem.mLocation != null) {
						shoppings.timer_shoppings.cancel();
						MSystem.lat = String.valueOf(MSystem.mLocation.getLat());
						MSystem.lng = String.valueOf(MSystem.mLocation.getLng());
						MSystem.address = MSystem.mLocation.getAddress();
						MSystem.city = MSystem.mLocation.getCity();
						shoppings.waitHander.sendEmptyMessage(19);
						shoppings.waitHander.sendEmptyMessage(SET_SHOPPINGS);
					} else {
						shoppings.ok_shoppings = true;
					}
				}
			}
		};
		// A cancelled Timer cannot schedule again, so a fresh Timer is made each time, just as a
		// fresh TimerTask is.
		if (shoppings.timer_shoppings != null)
			shoppings.timer_shoppings.cancel();
		shoppings.timer_shoppings = new Timer();
		shoppings.timer_shoppings.schedule(shoppings.task, 0, 600);
	}
	/**
	 * Resets sort, order, distance and isLast for a new screen, binds the title, banners and
	 * picker bars, then connects adapterShop and the footer to lv_shop.
	 */
	private void initView() {
		sort = 2;
		order = 2;
		distance = "3";
		isLast = false;

		back = (Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(this);
		title_btn_right2 = (Button) findViewById(R.id.title_btn_right2);
		title_btn_right2.setBackgroundResource(R.drawable.title_search);
		title_btn_right2.setVisibility(View.VISIBLE);
		title_btn_right2.setOnClickListener(this);

		title_center = (TextView) findViewById(R.id.title_text_center);
		title_center.setOnClickListener(this);
		title_icon = (ImageView) findViewById(R.id.title_icon);
		updateTitle();

		rl_advert = (RelativeLayout) findViewById(R.id.rl_advert);
		img_advert = (ImageView) findViewById(R.id.img_advert);
		img_advert.setOnClickListener(this);
		img_hide = (ImageView) findViewById(R.id.img_hide);
		img_hide.setOnClickListener(this);
		img_order_hide = (ImageView) findViewById(R.id.img_order_hide);
		img_order_hide.setOnClickListener(this);
		rl_unpay_order = (RelativeLayout) findViewById(R.id.rl_unpay_order);
		rl_unpay_order.setOnClickListener(this);
		txt_unread_order = (TextView) findViewById(R.id.txt_unread_order);
		// The unpaid-order count comes from preferences key "unread_order", defaulting to 0, and
		// is stored in MSystem.unReadOrder before the banner text is built from it.
		MSystem.unReadOrder=preFerence.getInt("unread_order", 0);
		if(MSystem.unReadOrder>0){
			rl_unpay_order.setVisibility(View.GONE);
			txt_unread_order.setText("您有" + MSystem.unReadOrder
					+ "笔订单未支付");
		}else{
			rl_unpay_order.setVisibility(View.GONE);
		}

		Home_btn1 = (TextView) findViewById(R.id.Home_btn1);
		Home_btn2 = (TextView) findViewById(R.id.Home_btn2);
		Home_btn3 = (TextView) findViewById(R.id.Home_btn3);

		home_left = (RelativeLayout) findViewById(R.id.home_left);
		home_center = (RelativeLayout) findViewById(R.id.home_center);
		home_right = (RelativeLayout) findViewById(R.id.home_right);
		home_left.setOnClickListener(this);
		home_center.setOnClickListener(this);
		home_right.setOnClickListener(this);

		loading = (LinearLayout) findViewById(R.id.loading);
		center_content = (TextView) findViewById(R.id.center_content);
		lv_shop = (ListView) findViewById(R.id.lv_shops);
		// The adapter starts on the shared slot list itself; later redraws hand it copies.
		adapterShop = new MadapterShop(ShoppingsActivity.this,
				MainTabActivity.dataSource.get(MainTabActivity.onItem), lv_shop);

		// The footer is inflated once. Handler codes toggle its four rows, and the area picker
		// also attaches it to lv_two.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.list_bottom_line, null);
		load_one = footerView.findViewById(R.id.load_one);
		load_two = footerView.findViewById(R.id.load_two);
		load_three = footerView.findViewById(R.id.load_three);
		load_four = footerView.findViewById(R.id.load_four);
		

		wait_content = (TextView) load_one.findViewById(R.id.wait_content);

		// load_one shows only while the slot's isload flag is true, which means getShops may still
		// start a request for it.
		if (!MainTabActivity.isload[MainTabActivity.onItem])
			load_one.setVisibility(View.GONE);
		else
			load_one.setVisibility(View.VISIBLE);
		load_two.setVisibility(View.GONE);
		load_two.setOnClickListener(this);
		
		// Footers are added before setAdapter because older platform versions accept footer views
		// only before an adapter is set.
		lv_shop.addFooterView(footerView);
		lv_shop.setAdapter(adapterShop);
		lv_shop.setOnScrollListener(listScrollListenerShop);
		lv_shop.setOnItemClickListener(clickListenerShop);
	}

	@Override
	public void onClick(View v) {
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.load_two:
			getShops();
			break;
		case R.id.title_btn_left:
			MainTabActivity.setMoving();
			break;
		// Both title views open AllCiTies with request code 0; onActivityResult handles the result
		// code it returns.
		case R.id.title_icon:
			Intent mIntent1 = new Intent(ShoppingsActivity.this,
					AllCiTies.class);
			startActivityForResult(mIntent1, 0);
			break;
		case R.id.title_text_center:
			Intent mIntent = new Intent(ShoppingsActivity.this,
					AllCiTies.class);
			startActivityForResult(mIntent, 0);
			break;
		case R.id.home_left:
			// The category picker opens only while MainTabActivity.leftView has left padding -10;
			// the same check gates list item clicks and the back key.
			if (MainTabActivity.leftView.getPaddingLeft() == -10)
				showCategoryPopWindow();
			break;
		case R.id.home_center:
			showBusinessCirclePopWindow();
			break;
		case R.id.home_right:
			showFilterPopWindow();
			break;

		case R.id.img_hide:
			rl_advert.setVisibility(View.GONE);
			break;
		case R.id.rl_unpay_order:
				// Paging for both order lists is reset and their lists cleared before the order
				// tab is selected, so that tab starts again from page zero.
				OrdersActivity.pages[0] = 0;
				OrdersActivity.pages[1] = 0;
				OrdersActivity.hasNextPages[0] = true;
				OrdersActivity.hasNextPages[1] = true;
				OrdersActivity.mPayedOrders.clear();
				OrdersActivity.mUnPayOrders.clear();
					MainTabActivity.mHost.setCurrentTabByTag("order_tab");
			break;	
		case R.id.img_order_hide:
			rl_unpay_order.setVisibility(View.GONE);
			break;
		case R.id.title_btn_right2:
			Intent itemIntent = new Intent(this, HomeActivity.class);
			startActivity(itemIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * Requests category data for the current city, coordinates, chosen sub-area and sub-category,
	 * filling MainTabActivity.smallMap, mainCategory and mCityData. It posts 18 on success and 23
	 * otherwise, and sends nothing without a network connection.
	 */
	private void getLinkCategory() {
		if (getNetConnectState(this)) {
			executorService.execute(new Thread() {
				@Override
				public void run() {
					MResult mResult = MSystem.getLinkCategory(MSystem.city,
							MSystem.lat, MSystem.lng, cityPlaceselectId,
							smallCategoryselectId,MainTabActivity.smallMap, MainTabActivity.mainCategory,
							mCityData,"9600",false);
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
	 * Fetches sub-areas for the area row at position into the list stored at mCityPlace under
	 * onItemArea. It posts 20 on success and 21 otherwise.
	 */
	private void getLinkBusinessData(final int position) {
		if (getNetConnectState(this)) {
			executorService.execute(new Thread() {
				@Override
				public void run() {
					MResult mResult = MSystem.getLinkBusinessData(MSystem.city,
							mCityData.get(position).getId(),
							smallCategoryselectId, mCityPlace.get(onItemArea));
					if (mResult != null && mResult.isSuccess()) {
						waitHander.sendEmptyMessage(20);
					} else {
						waitHander.sendEmptyMessage(21);
					}
				}
			});
		}
	}

	/**
	 * Area rows for the area picker, passed to getLinkCategory. Row 0 is handled by
	 * cityAreaClickListener as the choice that clears the area.
	 */
	private List<CityTag> mCityData = new ArrayList<CityTag>();

	/**
	 * Each picker inflates a fresh popup, focusable and anchored below home_left. The background
	 * drawable is set so that a touch outside the popup dismisses it.
	 */
	private void showFilterPopWindow() {
		mView = LayoutInflater.from(ShoppingsActivity.this)
				.inflate(R.layout.filter_popwindow, null);
		layout_two = (LinearLayout) mView.findViewById(R.id.layout_two);
		lv_one = (ListView) mView.findViewById(R.id.lv_one);
		lv_one.setAdapter(filterAdapter);
		lv_one.setOnItemClickListener(FilterClickListener);

		lv_two = (ListView) mView.findViewById(R.id.lv_two);
		mPop = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(home_left);

		isFirst = false;
	}

	/**
	 * Category picker: lv_one lists main categories; lv_two stays empty until a main category is
	 * tapped.
	 */
	private void showCategoryPopWindow() {
		mView = LayoutInflater.from(ShoppingsActivity.this)
				.inflate(R.layout.category_popwindow, null);
		layout_two = (LinearLayout) mView.findViewById(R.id.layout_two);
		lv_one = (ListView) mView.findViewById(R.id.lv_one);
		lv_one.setAdapter(menuAdapter);
		lv_one.setOnItemClickListener(mainCategoryClickListener);

		lv_two = (ListView) mView.findViewById(R.id.lv_two);

		mPop = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(home_left);

		isFirst = false;
	}

	/**
	 * Business-area picker: reuses the category layout with area rows in lv_one.
	 */
	private void showBusinessCirclePopWindow() {
		mView = LayoutInflater.from(ShoppingsActivity.this)
				.inflate(R.layout.category_popwindow, null);
		layout_two = (LinearLayout) mView.findViewById(R.id.layout_two);
		lv_one = (ListView) mView.findViewById(R.id.lv_one);
		lv_one.setAdapter(cityAreaAdapter);
		lv_one.setOnItemClickListener(cityAreaClickListener);
		lv_two = (ListView) mView.findViewById(R.id.lv_two);
		mPop = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(home_left);

		isFirst = false;
	}

	/**
	 * Row 0 clears the area and reloads the slot at once. Any other row stores its id as the area,
	 * fetches its sub-areas, and opens lv_two with the loading footer row until code 20 or 21
	 * arrives.
	 */
	private OnItemClickListener cityAreaClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				MainTabActivity.repeatId.get(MainTabActivity.onItem).clear();
				MSystem.area = "";
				MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
				MainTabActivity.isload[MainTabActivity.onItem] = true;
				MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
				waitHander.sendEmptyMessage(16);
				if (mPop.isShowing())
					mPop.dismiss();
				mCacheCircle = "全部商圈";
				Home_btn2.setText(mCacheCircle);
				initData();
			} else {
				MSystem.area =String.valueOf(mCityData
						.get(position).getId());
				onItemArea = position;
				getLinkBusinessData(position);
				layout_two.setVisibility(View.VISIBLE);
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				load_three.setVisibility(View.VISIBLE);
				load_four.setVisibility(View.GONE);
				// The shared footer is added to lv_two only once; on later taps only its rows are
				// reset.
				if (lv_two.getFooterViewsCount() == 0)
					lv_two.addFooterView(footerView);
				else {
					load_three.setVisibility(View.VISIBLE);
					load_four.setVisibility(View.GONE);
				}
				lv_two.setVisibility(View.VISIBLE);
				cityAreaAdapter.notifyDataSetChanged();
				cityPlaceAdapter.notifyDataSetChanged();
				lv_two.setAdapter(cityPlaceAdapter);
				lv_two.setOnItemClickListener(cityPlaceClickListener);
			}
		}
	};

	/**
	 * A sub-area choice becomes MSystem.area and cityPlaceselectId. The current slot is cleared
	 * and reloaded, and the sub-category is reset, so the category counts are fetched for the new
	 * area alone.
	 */
	private OnItemClickListener cityPlaceClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MSystem.area = String.valueOf(mCityPlace.get(onItemArea).get(position)
					.getId());
			MainTabActivity.repeatId.get(MainTabActivity.onItem).clear();
			MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
			MainTabActivity.isload[MainTabActivity.onItem] = true;
			MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
			waitHander.sendEmptyMessage(16);

			if (mPop.isShowing())
				mPop.dismiss();
			mCacheCircle = mCityPlace.get(onItemArea).get(position).getTag_name();
			Home_btn2.setText(mCacheCircle);

			cityPlaceselectId = String.valueOf(mCityPlace.get(onItemArea).get(position).getId());
			initData();
			
			smallCategoryselectId="";
			getLinkCategory();
		}
	};

	/**
	 * Each row sets an order and sort pair; for example, row 4 gives order 3 and sort 3, and
	 * distance stays "3". Then initDataSource empties every slot, not just the current one, and
	 * page one is requested.
	 */
	private OnItemClickListener FilterClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				order = 2;
				sort=2;
				distance = "3";
				mCacheFilter = "综合排序";
				Home_btn3.setText("综合排序");
				break;
			case 1:
				order = 0;
				sort=0;
				distance = "3";
				mCacheFilter = "距离最近";
				Home_btn3.setText("距离最近");
				break;
			case 2:
				order = 2;
				sort=3;
				distance = "3";
				mCacheFilter = "购买人数";
				Home_btn3.setText("购买人数");
				break;
			case 3:
				order = 6;
				sort=3;
				distance = "3";
				mCacheFilter = "最新发布";
				Home_btn3.setText("最新发布");
				break;
			case 4:
				order = 3;
				sort=3;
				distance = "3";
				mCacheFilter = "50元以下";
				Home_btn3.setText("50元以下");
				break;
			case 5:
				order = 4;
				sort=3;
				distance = "3";
				mCacheFilter = "50-200元";
				Home_btn3.setText("50-200元");
				break;
			case 6:
				order = 5;
				sort=3;
				distance = "3";
				mCacheFilter = "200元以上";
				Home_btn3.setText("200元以上");
				break;
			}
			// Stores the chosen row so FilterAdapter highlights it when notified.
			cacheItem=position;
			filterAdapter.notifyDataSetChanged();
			isLast = false;
			initDataSource();
			adapterShop.setData(new ArrayList<Shop>());
			adapterShop.notifyDataSetChanged();
			getShops();
			if (mPop.isShowing())
				mPop.dismiss();
		}

	};

	/**
	 * Resets the sort settings and the given slot only, then requests its first page.
	 */
	public void popuClear(int onItem) {
		sort=2;
		order = 2;
		distance = "3";
		adapterShop.setData(new ArrayList<Shop>());
		adapterShop.notifyDataSetChanged();
		MainTabActivity.dataPage[onItem] = 1;
		MainTabActivity.dataSource.get(onItem).clear();
		MainTabActivity.repeatId.get(onItem).clear();
		MainTabActivity.isload[onItem] = true;
		getShops();
	}

	/**
	 * When true, getShops sends category "0" whatever else is chosen. The all-categories row and a
	 * city change set it; picking a main category clears it.
	 */
	private Boolean isZero = false;

	/**
	 * Row 0 selects all categories and reloads. Any other row only selects the main category, so
	 * onItem equals the row index, and opens its sub-categories, which SmallCgAdapter reads from
	 * smallMap at smallTypeCode.
	 */
	private OnItemClickListener mainCategoryClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				MainTabActivity.isClearByCategory = false;
				MainTabActivity.onItem = position;
				mCacheItem = position;
				isZero = true;
				MainTabActivity.onItemSecondary = position;
				MainTabActivity.repeatId.get(MainTabActivity.onItem).clear();
				MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
				MainTabActivity.isload[MainTabActivity.onItem] = true;
				MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
				if (mPop.isShowing())
					mPop.dismiss();
				mCacheCategory = "全部";
				Home_btn1.setText(mCacheCategory);
				initData();
			} else {
				isZero = false;
				MainTabActivity.onItem = position;
				mCacheItem = position;
				menuAdapter.notifyDataSetChanged();
				try {
					// A type code that does not parse as an integer falls back to 0.
					MainTabActivity.smallTypeCode = Integer
							.parseInt(MainTabActivity.dataType.get(position));
				} catch (Exception e) {
					e.printStackTrace();
					MainTabActivity.smallTypeCode = 0;
				}
				lv_two.setVisibility(View.VISIBLE);

				lv_two.setAdapter(smallAdapter);
				lv_two.setOnItemClickListener(smallCategoryClickListener);
			}
		}
	};

	/**
	 * Choosing a sub-category clears the current slot and reloads it through initData, whose
	 * empty-slot path restarts the location timer. getLinkCategory then refreshes counts for the
	 * new choice.
	 */
	private OnItemClickListener smallCategoryClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MainTabActivity.isClearByCategory = false;
			MainTabActivity.onItemSecondary = position;
			MainTabActivity.repeatId.get(MainTabActivity.onItem).clear();
			MainTabActivity.dataSource.get(MainTabActivity.onItem).clear();
			MainTabActivity.isload[MainTabActivity.onItem] = true;
			MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
			waitHander.sendEmptyMessage(16);

			if (mPop.isShowing())
				mPop.dismiss();
			// The label and the id sent to getLinkCategory come from the same smallMap entry, so
			// the button and the query stay in step.
			mCacheCategory = MainTabActivity.smallMap.get(MainTabActivity.smallTypeCode)
					.get(position).getName();
			Home_btn1.setText(mCacheCategory);
			smallCategoryselectId = MainTabActivity.smallMap.get(MainTabActivity.smallTypeCode)
					.get(position).getId();
			initData();
			getLinkCategory();
		}
	};

	/**
	 * Ids of the last chosen sub-category and sub-area, passed to getLinkCategory; an empty string
	 * is what onActivityResult and cityPlaceClickListener set to clear a choice.
	 */
	String smallCategoryselectId = "";
	String cityPlaceselectId = "";

	public int cacheItem = 0;

	/**
	 * Draws mCityData rows and highlights the one at onItemArea; the count text is filled but
	 * always hidden.
	 */
	public class CityAreaAdapter extends BaseAdapter {

		private HoldeCityArea holder = null;
		private LayoutInflater mInflater;

		public CityAreaAdapter(Activity c) {
			mInflater = LayoutInflater.from(c);
			loadImageAysnc = new LoadImageAysnc(c);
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

				convertView = mInflater
						.inflate(R.layout.city_area_item, null);
				holder.list_center = (RelativeLayout) convertView
						.findViewById(R.id.list_center);
				holder.menu_checked = (TextView) convertView
						.findViewById(R.id.menu_checked);
				holder.city_area = (TextView) convertView
						.findViewById(R.id.city_area);
				holder.shop_count = (TextView) convertView
						.findViewById(R.id.shop_count);

				convertView.setTag(holder);
			} else {
				holder = (HoldeCityArea) convertView.getTag();
			}

			if (onItemArea == position) {
				holder.menu_checked.setVisibility(View.VISIBLE);
				holder.list_center.setBackgroundColor(Color.parseColor("#dbdbdb"));
			} else {
				holder.menu_checked.setVisibility(View.INVISIBLE);
				holder.list_center.setBackgroundColor(Color
						.parseColor("#ffffff"));
			}
			holder.city_area.setText(mCityData.get(position).getTag_name());
			holder.shop_count.setText(mCityData.get(position).getCount());
			holder.shop_count.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Draws the sub-areas stored under onItemArea in whichever map setData last supplied.
	 */
	public class CityPlaceAdapter extends BaseAdapter {

		private HoldeCityArea holder = null;
		private LayoutInflater mInflater;
		private Map<Integer, List<CityTag>> mCityPlace;

		public CityPlaceAdapter(Activity c,
				Map<Integer, List<CityTag>> mCityPlace) {
			mInflater = LayoutInflater.from(c);
			loadImageAysnc = new LoadImageAysnc(c);
			this.mCityPlace = mCityPlace;
		}

		public void setData(Map<Integer, List<CityTag>> mCityPlace) {
			this.mCityPlace = mCityPlace;
		}

		@Override
		public int getCount() {
			// Returns 0 while the map is empty, otherwise the size of the list at onItemArea.
			int size = 0;
			if (mCityPlace.size() > 0)
				size = mCityPlace.get(onItemArea).size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new HoldeCityArea();

				convertView = mInflater
						.inflate(R.layout.city_place_item, null);
				holder.city_area = (TextView) convertView
						.findViewById(R.id.city_area);
				holder.shop_count = (TextView) convertView
						.findViewById(R.id.shop_count);

				convertView.setTag(holder);
			} else {
				holder = (HoldeCityArea) convertView.getTag();
			}
			holder.shop_count.setVisibility(View.GONE);
			if (mCityPlace.size() > 0
					&& mCityPlace.get(onItemArea).size() > 0) {
				holder.city_area.setText(mCityPlace.get(onItemArea).get(position)
						.getTag_name());

				holder.shop_count.setText(mCityPlace.get(onItemArea)
						.get(position).getCount());
			}
			return convertView;
		}
	}

	/**
	 * Draws stringArray as the sort picker and highlights cacheItem.
	 */
	public class FilterAdapter extends BaseAdapter {

		private HolderMainFilter holder = null;
		private LayoutInflater mInflater;

		public FilterAdapter(Activity c) {
			mInflater = LayoutInflater.from(c);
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
				holder.list_center = (RelativeLayout) convertView
						.findViewById(R.id.list_center);
				holder.menu_checked = (TextView) convertView
						.findViewById(R.id.menu_checked);
				holder.menu_text = (TextView) convertView
						.findViewById(R.id.menu_text);
				holder.menu_count = (TextView) convertView
						.findViewById(R.id.menu_count);

				convertView.setTag(holder);
			} else {
				holder = (HolderMainFilter) convertView.getTag();
			}
			if (cacheItem == position) {
				holder.menu_checked.setVisibility(View.VISIBLE);
				holder.list_center.setBackgroundColor(Color.parseColor("#dbdbdb"));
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
	 * Draws the main categories and highlights mCacheItem.
	 */
	public class MenuAdapter extends BaseAdapter {

		private HolderMainCategory holder = null;
		private LayoutInflater mInflater;

		public MenuAdapter(Activity c) {
			mInflater = LayoutInflater.from(c);
			loadImageAysnc = new LoadImageAysnc(c);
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
				holder.list_center = (RelativeLayout) convertView
						.findViewById(R.id.list_center);
				holder.menu_checked = (TextView) convertView
						.findViewById(R.id.menu_checked);
				holder.menu_text = (TextView) convertView
						.findViewById(R.id.menu_text);
				holder.menu_count = (TextView) convertView
						.findViewById(R.id.menu_count);

				convertView.setTag(holder);
			} else {
				holder = (HolderMainCategory) convertView.getTag();
			}
			if (mCacheItem == position) {
				holder.menu_checked.setVisibility(View.VISIBLE);
				holder.list_center.setBackgroundColor(Color.parseColor("#dbdbdb"));
			} else {
				holder.menu_checked.setVisibility(View.INVISIBLE);
				holder.list_center.setBackgroundColor(Color
						.parseColor("#ffffff"));
			}
			// Each entry is a "name--count" string split on "--"; for example, "Food--12" shows
			// "Food" with "12". Each row reads the entry at position + 1.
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
	 * Draws the sub-categories of smallMap at MainTabActivity.smallTypeCode, with name and count
	 * per row.
	 */
	public class SmallCgAdapter extends BaseAdapter {

		private HolderSmallCategory holder = null;
		private LayoutInflater mInflater;

		public SmallCgAdapter(Activity c) {
			mInflater = LayoutInflater.from(c);
			loadImageAysnc = new LoadImageAysnc(c);
		}

		@Override
		public int getCount() {
			return MainTabActivity.smallMap.get(MainTabActivity.smallTypeCode).size();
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

				holder.small_menu_text = (TextView) convertView
						.findViewById(R.id.small_menu_text);
				holder.small_menu_count = (TextView) convertView
						.findViewById(R.id.small_menu_count);

				convertView.setTag(holder);
			} else {
				holder = (HolderSmallCategory) convertView.getTag();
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
	 * Renders deal rows from the list it holds. setData only swaps the reference, so each caller
	 * follows it with notifyDataSetChanged.
	 */
	public class MadapterShop extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Shop> shopList;
		private StringBuffer mSb = new StringBuffer("");
		private ListView listView;
		private Context mContext;

		public MadapterShop(Activity c, List<Shop> shopList, ListView listview) {
			mInflater = LayoutInflater.from(c);
			this.shopList = shopList;
			this.listView = listview;
			mContext = c;
			loadImageAysnc = new LoadImageAysnc(c);
		}

		@Override
		public int getCount() {
			return shopList.size();
		}

		public void setData(List<Shop> shopList) {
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

		/**
		 * Holder of the row bound most recently. loadImg writes its placeholder into this holder,
		 * so it must refer to the intended row whenever loadImg runs.
		 */
		ViewHolderShop holder = null;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolderShop();
				convertView = mInflater.inflate(R.layout.list_item_shop, null);
				holder.shop_image = (ImageView) convertView
						.findViewById(R.id.shop_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.shop_title);
				holder.shop_tag = (TextView) convertView
						.findViewById(R.id.shop_tag);
				holder.current_price = (TextView) convertView
						.findViewById(R.id.current_price);
				holder.old_price = (TextView) convertView
						.findViewById(R.id.old_price);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.source = (TextView) convertView
						.findViewById(R.id.source);
				holder.buy_count = (TextView) convertView
						.findViewById(R.id.buy_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderShop) convertView.getTag();
			}

			final Shop shop = shopList.get(position);
			
			final String current_price = shop.getPrice();

			String source = shop.getSource();
			String title = shop.getTitle();
			
			String distance =shop.getDistance();

			final String old_price = shop.getValue();

			int like_num = shop.getLikeNum();

			mSb.setLength(0);

			int colSize = shop.mLikeContact.size();

			holder.title.setText(shop.getShop_title());
			holder.shop_tag.setText(shop.getTagStr());
			holder.source.setText("【" + shop.getSource() + "】");
			holder.buy_count.setText(String.valueOf(shop.getDownload_count()) + "人购买");
			holder.distance.setVisibility(View.VISIBLE);
			try {
				
				// Distance is in metres: a value of 0
				// hides the field; a value above 0 and below 1000 is shown in metres, for example
				// 250 as "250.0米". A value above 1000 is shown in kilometres rounded half-up to
				// one decimal, for example 1534 becomes "1.5公里".
				if (notNull(distance)) {
					Double mDistance = Double.parseDouble(distance);
					if (mDistance == 0)
						holder.distance.setVisibility(View.GONE);
					else {
						Boolean isMeter = mDistance > 0;
						isMeter &= mDistance < 1000;
						if (isMeter)
							holder.distance.setText(mDistance + "米");
						else if (mDistance > 1000) {
							mDistance = mDistance / 1000;

							BigDecimal bg = new BigDecimal(mDistance);
							double f1 = bg.setScale(1,  BigDecimal.ROUND_HALF_UP).doubleValue();
							holder.distance.setText(f1 + "公里");
						}
					}
				}
				
				
			}catch(Exception e){
				
				e.printStackTrace();
			}
			
			
			
			

			final String imageUrl = shop.getPhoto_small();
			final String id = shop.getId();
			holder.shop_image.setTag(id);
			if (MSystem.wifi_switch) {
				// With MSystem.wifi_switch on, each image is requested with true. With it off,
				// only rows in mClicked pass true; other rows pass false and show the click_load
				// placeholder when nothing comes back at once.
				loadImg(position, imageUrl, id, MSystem.wifi_switch);
			} else {
				if (mClicked.contains(position)) {
					loadImg(position, imageUrl, id, true);
				} else {
					loadImg(position, imageUrl, id, MSystem.wifi_switch);
				}
				// loadImg draws into holder, so a tap points it back at this row.
				final ViewHolderShop rowHolder = holder;
				holder.shop_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						holder = rowHolder;
						mClicked.add(position);
						// The row's progress bar is found by the shop id plus "11" as its tag.
						ProgressBar pBar = (ProgressBar) listView
								.findViewWithTag(id + "11");
						if (pBar != null) pBar.setVisibility(View.VISIBLE);
						loadImg(position, imageUrl, id, true);
					}

				});
			}
			source = source.replaceAll(" ", "");
			// A price equal to the R.string.No_ text counts as missing, as does null, empty or
			// "null", and shows the no-price text instead.
			if (notNull(current_price)
					&& !(current_price.equals(getIdToString(R.string.No_)
							.trim()))) {
				holder.current_price
						.setText(getIdToString(R.string.current_price_symbol)
								+ current_price);
			} else {
				holder.current_price.setText(getIdToString(R.string.price_No));
			}
			if (notNull(old_price)
					&& !(old_price.equals(getIdToString(R.string.No_).trim()))) {
				// The old price is drawn bold with a strike-through line and anti-aliasing.
				TextPaint tp = holder.old_price.getPaint();
				tp.setFakeBoldText(true);
				holder.old_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中间画线
				holder.old_price.setText(old_price);
			} else {
				holder.old_price
						.setText(getIdToString(R.string.no_original_price));
			}

			return convertView;
		}

		/**
		 * Requests the large photo, keyed by shop id. The callback finds the row again by its
		 * image tag because the row may have been recycled for another shop by then, and it hides
		 * that row's progress bar.
		 */
		private void loadImg(final int position, final String imageUrl,
				final String id, Boolean mWifiSwitch) {
			Drawable drawable = loadImageAysnc.loadImage(position, shopList.get(position).getId(),
					shopList.get(position).getPhoto_large(),"weigouSmall.jpg",
					new ImageCallBack() {
						@Override
						public void imageLoaded(Drawable mDrawable, int iconSrc) {
							ImageView imageViewBg = (ImageView) listView
									.findViewWithTag(id);
							if (imageViewBg != null) {
								imageViewBg.setBackgroundDrawable(mDrawable);
							}
							ProgressBar pBar = (ProgressBar) listView
									.findViewWithTag(id + "11");
							if (pBar != null) {
								pBar.setVisibility(View.GONE);
							}
						}
					}, mWifiSwitch);
			if (drawable == null) {
				if (MSystem.wifi_switch)
					holder.shop_image.setBackgroundResource(R.drawable.load_small);
				else
					holder.shop_image
							.setBackgroundResource(R.drawable.click_load);

			} else {
				holder.shop_image.setBackgroundDrawable(drawable);
			}
		}

		/**
		 * Toggles a favourite for one row: it adds the collection when the shop is not collected
		 * and cancels it otherwise, posting 12 or 13 on success and 14 on failure.
		 */
		class MyButtonListener implements OnClickListener {
			private int position;
			private String collectId;
			private String shopId;
			private ViewHolderShop holder;

			MyButtonListener(int pos, ViewHolderShop vh) {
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
							MResult mResult = MSystem.addCollect(
									ShoppingsActivity.this, collectId, shopId);
							if (mResult != null && mResult.isSuccess()) {
								waitHander.sendEmptyMessage(12);
							} else
								waitHander.sendEmptyMessage(14);
						}
					});
				} else {
					executorService.execute(new Thread() {
						@Override
						public void run() {
							super.run();
							showProgress(3);

							MResult mResult = MSystem.cancelCollect(collectId,
									shopId, MSystem.uid);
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
	 * Positions at or beyond the list size belong to the footer and are ignored. The detail screen
	 * receives only the position and "All", so it reads the same shared slot list.
	 */
	private OnItemClickListener clickListenerShop = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (MainTabActivity.leftView.getPaddingLeft() == -10) {
				MSystem.detail++;
				MSystem.pv++;
				if (MainTabActivity.dataSource.get(MainTabActivity.onItem)
						.size() == 0)
					return;
				else {
					if (position >= MainTabActivity.dataSource
							.get(MainTabActivity.onItem).size()) {
						return;
					} else {
						Intent intent_shop = new Intent(ShoppingsActivity.this,
								ShopDetailActivity.class);
						intent_shop.putExtra("position", position);
						intent_shop.putExtra("comeFrom", "All");
						startActivity(intent_shop);
					}
				}
			}
		}
	};

	private OnScrollListener listScrollListenerShop = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the last row, counting the footer, is visible. For example, 10 items plus
			// the footer give a total of 11, and first 6 with 5 visible reaches it. A total of 1
			// is the footer alone. Repeated scroll events do not stack requests because getShops
			// does nothing while the slot's isload is false.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount != 1) {
				getShops();
				if (isLast&&MainTabActivity.dataSource
						.get(MainTabActivity.onItem).size() > 3) {
					MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
				}
			}

		}

	};

	/**
	 * Refreshes category data when a location exists, restores the picker labels, then uses code
	 * 17 to check for a city or area change made elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MSystem.mLocation != null)
			getLinkCategory();
		if (Home_btn1 != null && Home_btn2 != null && Home_btn3 != null) {
			Home_btn1.setText(mCacheCategory);
			Home_btn2.setText(mCacheCircle);
			Home_btn3.setText(mCacheFilter);
		}
		waitHander.sendEmptyMessage(17);
	}

	/**
	 * A popup left open would outlive the visible screen, so it is dismissed on pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	/**
	 * Result 1 re-runs the city check and clears the chosen sub-category and sub-area before
	 * refetching category data; result 3 redraws from the shared list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			waitHander.sendEmptyMessage(17);
			smallCategoryselectId="";
			cityPlaceselectId="";
			getLinkCategory();
		} else if (resultCode == 3) {
			waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
		}
	}

	/**
	 * Clears every slot, not only the current one: page back to 1, list and duplicate-id set
	 * emptied, and loading allowed again.
	 */
	private void initDataSource() {
		if (MainTabActivity.onItem == 12) {
			sort = 2;
			order = 2;
			distance = "3";
		}
		for (int i = 0; i < MainTabActivity.dataSource.size(); i++) {
			MainTabActivity.dataPage[i] = 1;
			MainTabActivity.dataSource.get(i).clear();
			MainTabActivity.isload[i] = true;
			MainTabActivity.repeatId.get(i).clear();
		}

	}

	private String cat = "0";

	/**
	 * Derives the category, then, if the slot allows loading, marks it busy and fetches the next
	 * page on a worker. Results reach the screen only through waitHander codes.
	 */
	private void getShops() {
		// A slot recorded by an earlier failed request is removed from recordError and reopened,
		// so the next call retries it.
		if (MainTabActivity.recordError
				.contains(MainTabActivity.onItem + "")) {
			MainTabActivity.recordError
					.remove(MainTabActivity.onItem + "");
			MainTabActivity.isload[MainTabActivity.onItem] = true;
		}

		// Category priority: isZero gives "0"; otherwise a chosen sub-category gives its id;
		// otherwise the first load gives ""; otherwise the main type code of the slot is used.
		if (isZero) {
			cat = "0";
		} else {
			if (MainTabActivity.onItemSecondary != -1) {
				cat = MainTabActivity.smallMap
						.get(MainTabActivity.smallTypeCode)
						.get(MainTabActivity.onItemSecondary).getId();
			} else {
				if(isFirstLoad){
					cat="";
				}else{
				cat = MainTabActivity.dataType.get(MainTabActivity.onItem) + "";
				}
			}
		}

		if (MainTabActivity.isClearByCategory) {
			cat = tmpCat;
		} else {
			tmpCat = cat;
		}

		// Clearing isload before the request starts blocks further calls until the worker sets it
		// again at the end.
		if (MainTabActivity.isload[MainTabActivity.onItem]) {
			MainTabActivity.isload[MainTabActivity.onItem] = false;
			waitHander.sendEmptyMessage(101);
			if (getNetConnectState(this)) {
				if (MSystem.mLocation != null){
					executorService.execute(new Thread() {
						@Override
						public void run() {
							Boolean temp = false;
							// The page is 1 for an empty slot and one more than before otherwise;
							// for example, a slot holding pages 1 and 2 asks for page 3.
							if (MainTabActivity.dataSource
									.get(MainTabActivity.onItem).size() == 0) {
								MainTabActivity.dataPage[MainTabActivity.onItem] = 1;
							} else {
								MainTabActivity.dataPage[MainTabActivity.onItem] = MainTabActivity.dataPage[MainTabActivity.onItem] + 1;
							}
							MResult mResult = MSystem.getShopsFromAround(
									MainTabActivity.dataSource
											.get(MainTabActivity.onItem),
									MainTabActivity.dataPage[MainTabActivity.onItem],
									cat, MSystem.area, "9600", 
									 sort,order,
									MainTabActivity.repeatId
											.get(MainTabActivity.onItem),false);
							// isload ends equal to temp: true only when a successful result says
							// another page exists. It stays false after the last page, after an
							// unsuccessful result and after a null result, which is reopened by
							// recordError on the next call.
							if (mResult != null)
								if (mResult.isSuccess()) {
									waitHander
											.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
									// A result with no next page sets isLast and shows the end
									// footer; with more than eight items, MainTabActivity also
									// receives DOWN_SHOP_DATE.
									if (!mResult.isPage()) {
										isLast = true;
										 waitHander.sendEmptyMessage(102);
										if (MainTabActivity.dataSource
												.get(MainTabActivity.onItem)
												.size() > 8) {
											MainTabActivity.showHander
													.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
										
										}
										temp=mResult.isPage();
									}else{
										temp=mResult.isPage();
									}
								} else {
									waitHander.sendEmptyMessage(104);
								}
							else {
								// A null result rolls the page back, so a retry asks for the same
								// page again; for example, a failed page 3 returns the count to 2.
								MainTabActivity.dataPage[MainTabActivity.onItem] = MainTabActivity.dataPage[MainTabActivity.onItem] - 1;
								MainTabActivity.recordError
								.add(MainTabActivity.onItem + "");
								waitHander.sendEmptyMessage(103);
							}
							MainTabActivity.isload[MainTabActivity.onItem] = temp;
						}
					});
				}
					
				else {
					// Without a location or a network connection, nothing is sent; the slot is
					// recorded for retry and the footer shows load_two.
					MainTabActivity.recordError
							.add(MainTabActivity.onItem + "");
					waitHander.sendEmptyMessage(103);
				}
			} else {
				MainTabActivity.recordError.add(MainTabActivity.onItem + "");
				waitHander.sendEmptyMessage(103);
			}
		}
	}

	/**
	 * Copies MSystem.city into MSystem.selectCity unless it is null or the placeholder "城市", then
	 * shows MSystem.city in the title.
	 */
	public void updateTitle() {
		try {
		Integer.parseInt(MainTabActivity.dataType.get(MainTabActivity.onItem));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (MSystem.city != null
				&& !MSystem.city.equals("城市"))
			MSystem.selectCity = MSystem.city;
		title_center.setText(MSystem.city);
		title_icon.setVisibility(View.VISIBLE);
	}

	/**
	 * True only for a string that is non-null, non-empty and not the text "null".
	 */
	public Boolean notNull(String value) {
		if (value != null && !value.equals("") && value != ""
				&& !value.equals("null"))
			return true;
		return false;
	}

	String getIdToString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Back with leftView padding other than -10 calls setMoving. With the flipper showing its
	 * second child, it steps back. Otherwise it counts toward exit and shows a press-again toast.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainTabActivity.leftView.getPaddingLeft() != -10)
				MainTabActivity.setMoving();
			else if (MainTabActivity.viewFlippers.getDisplayedChild() == 1) {
				MainTabActivity.viewBack();
			} else {
				// On exit, usage counters and times go to preferences, "isTmp" is set when
				// "isSelected" is false, a shortcut is requested, MainTabActivity.ids is written
				// to ids.txt when not empty, and the process ends.
				if (exit == 2) {
					
					// getTime is in milliseconds, so dividing by 1000 stores whole seconds.
					MSystem.last_end_time = Math.round(new Date().getTime() / 1000);
					Editor edit = preFerence.edit();
					edit.putString("last_end_time", MSystem.last_end_time + "");
					edit.putString("last_start_time", MSystem.last_start_time +"");
					edit.putString("pv",MSystem.pv +"" );
					edit.putString("buy", MSystem.buy + "");
					edit.putString("detail", MSystem.detail + "");
					edit.putString("edit", MSystem.edit + "");
					
					if (!preFerence.getBoolean("isSelected", false)) {
						edit.putString("isTmp", "1");
					}

					edit.commit();
					createShortCut();
					if (MainTabActivity.ids.size() > 0) {
						try {
							FileOutputStream fs = this.openFileOutput("ids.txt",
									MODE_PRIVATE);
							ObjectOutputStream out = new ObjectOutputStream(fs);
							out.writeObject(MainTabActivity.ids);
							out.close();
							fs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				} else {
					exit++;
					Toast.makeText(
							this,
							"再按一次将退出" + getResources()
									.getString(R.string.app_name) + "!",
							Toast.LENGTH_LONG).show();
					MainTabActivity.showHander.sendEmptyMessageDelayed(4, 4000);
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Stores size 1 in preferences, then broadcasts the launcher's install-shortcut action with
	 * the app name, the icon and an intent for WelcomeActivity, asking for no duplicate.
	 */
	public void createShortCut() {
		Editor edit = preFerence.edit();
		edit.putInt("size", 1);
		edit.commit();
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.getBooleanExtra("duplicate", false);
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent intent = new Intent(getApplicationContext(),
				WelcomeActivity.class);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcutIntent);
	}
	
	/**
	 * Views of one shop row, kept as the row's tag so a recycled row skips findViewById.
	 */
	public class ViewHolderShop {
		public Integer shopid;
		public ImageView shop_image;
		public TextView title;
		public TextView shop_tag;
		private TextView current_price;
		private TextView old_price;
		private TextView distance;
		private TextView source;
		public TextView buy_count;
	}

	public class HolderMainCategory {
		public RelativeLayout list_center;
		public TextView menu_checked;
		public TextView menu_text;
		public TextView menu_count;
	}

	public class HolderSmallCategory {
		public TextView small_menu_text;
		public TextView small_menu_count;
	}

	public class HolderMainFilter {
		public RelativeLayout list_center;
		public TextView menu_checked;
		public TextView menu_text;
		public TextView menu_count;
	}

	public class HoldeCityArea {
		public RelativeLayout list_center;
		public TextView menu_checked;
		public TextView city_area;
		public TextView shop_count;
	}

}
