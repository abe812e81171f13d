/*
 * Shows a paged list of shop search results for a keyword taken from the launching intent.
 * getShops loads one page at a time on executorService, calls MSystem.searchShops and reports back
 * to waitHander with message codes, and the handler updates the adapter and the footer rows on the
 * main thread. Scrolling to the end and tapping the retry row both call getShops again, and the
 * isload flag lets only one load run at a time. Each row's like button sends an add or cancel
 * collect request on a worker, and the reply codes 12 to 14 go to showCollectRes, which updates
 * the shop at likePosition. Row images come from LoadImageAysnc right away when
 * MSystem.wifi_switch is on; otherwise an image loads only after its row's image is tapped.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.LoadImageAysnc;
import cn.lordalio.tuangou.util.LoadImageAysnc.ImageCallBack;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ParentActivity implements
		OnClickListener,Serializable, OnTouchListener{
	/**
	 * Message codes for waitHander. The other codes it handles (3, 12–14, 101–104) are written as
	 * plain numbers.
	 */
	public static final int NOTIFY_DATA_SET_CHANGED = 1;
	public static final int NOT_HAVE_SHOP_DATE = 0;
	public static final int SET_SHOPPINGS = 2;
	private Button back = null;
	private TextView title_center = null;
	private LinearLayout shopping_top = null;
	private ListView lv_shop = null;
	private MadapterShop adapterShop = null;
	
	/**
	 * Static, so each new MadapterShop replaces it; loadImg reads it through this field.
	 */
	static LoadImageAysnc loadImageAysnc;

	public View mView;// popuWindow的布局
	/**
	 * Created lazily by showPopu. isFirst decides whether the next showPopu call shows the popup
	 * or dismisses it.
	 */
	public PopupWindow mPop = null;
	public Boolean isFirst = false;

	/**
	 * Load gate: true only while a new page may be requested (see getShops).
	 */
	boolean isload = true;
	private RelativeLayout rl_advert;

	/**
	 * Row positions whose image the user tapped while wifi_switch is off; getView reloads these
	 * with the force flag set. Repeated taps add duplicates, but contains() is unaffected.
	 */
	private List<Integer> mClicked = new ArrayList<Integer>();

	/**
	 * Static fields are shared by every instance; onCreate resets keyword before reading the
	 * intent.
	 */
	static String aread = "";
	static String keyword = "";
	
	/**
	 * Accumulates every loaded page. The adapter only sees it through copies made on
	 * NOTIFY_DATA_SET_CHANGED.
	 */
	private List<Shop> dataSource = new ArrayList<Shop>();

	private View footerView;
	private View load_one;
	private View load_two;

	/**
	 * Page last requested. It is reset to 1 when nothing is loaded, incremented for each further
	 * page, and decremented again when the server returns no result.
	 */
	private int dataPage = 1;
	private ImageView likeView;
	/**
	 * Index of the row whose like button was tapped last; showCollectRes updates the shop at this
	 * index.
	 */
	private int likePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		keyword = "";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoppings);
		// initView builds the adapter and footer rows that the handler's replies to getShops
		// touch, so it runs first.
		initView();
		initData();
	}

	private void initData() {
		Intent mIntent=getIntent();
		// Without the extra the keyword stays empty, and the empty-list message then shows the
		// other text.
		if(mIntent.hasExtra("keyword"))
			keyword=mIntent.getStringExtra("keyword");
		else{
			keyword="";
		}
		getShops();
	}

	private void initView() {
		back = (Button) findViewById(R.id.title_btn_left);
		back.setBackgroundResource(R.drawable.title_back);
		back.setOnClickListener(this);
		shopping_top = (LinearLayout) findViewById(R.id.shopping_top);
		shopping_top.setVisibility(View.GONE);
		title_center = (TextView) findViewById(R.id.title_text_center);
		title_center.setText("搜索结果");
		rl_advert = (RelativeLayout) findViewById(R.id.rl_advert);
		rl_advert.setVisibility(View.GONE);
		lv_shop = (ListView) findViewById(R.id.lv_shops);
		adapterShop = new MadapterShop(SearchActivity.this, dataSource,lv_shop);
		footerView = LayoutInflater.from(SearchActivity.this).inflate(
				R.layout.list_bottom_line, null);
		load_one = footerView.findViewById(R.id.load_one);
		load_two = footerView.findViewById(R.id.load_two);
		// isload is still true during onCreate, so the loading row starts visible.
		if (!isload) {
			load_one.setVisibility(View.GONE);
		} else
			load_one.setVisibility(View.VISIBLE);
		load_two.setVisibility(View.GONE);
		load_two.setOnClickListener(this);
		// The footer is added before setAdapter; older platform versions require that order. It
		// also counts in totalItemCount for the scroll listener.
		lv_shop.addFooterView(footerView);
		lv_shop.setAdapter(adapterShop);
		lv_shop.setOnScrollListener(listScrollListenerShop);
		lv_shop.setOnItemClickListener(clickListenerShop);
	}

	/**
	 * Created on the main thread, so it runs there; worker threads post codes here instead of
	 * touching views directly.
	 */
	public Handler waitHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NOTIFY_DATA_SET_CHANGED) {
				// The copy is shallow, so its Shop objects are the same ones held in dataSource;
				// flag changes made through dataSource show in the list after a redraw.
				adapterShop.setData(new ArrayList<Shop>(dataSource));
				adapterShop.notifyDataSetChanged();
			} else if (msg.what == NOT_HAVE_SHOP_DATE) {
				TextView tv = (TextView) findViewById(R.id.shopping_empty);
				if("".equals(keyword)){
					tv.setTextColor(Color.BLACK);
					tv.setText(R.string.see_other_categories);
				}else{
					tv.setTextColor(Color.BLACK);
					tv.setText(R.string.did_not_buy_the_search);
				}
				lv_shop.setEmptyView(tv);
			} else if (msg.what == SET_SHOPPINGS) {
				getShops();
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
				// Reply was not a success: the toast depends on whether anything has loaded yet.
				// The gate stays closed, so scrolling asks for nothing more.
				if (dataSource.size() == 0)
					Toast.makeText(SearchActivity.this, "亲,没有您要的结果!",
							Toast.LENGTH_LONG).show();
				else {
					Toast.makeText(SearchActivity.this, "亲,已经是最后一条了哦", Toast.LENGTH_LONG)
							.show();
				}
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);

			} else if (msg.what == 12) {
				showCollectRes(12);
			} else if (msg.what == 13) {
				showCollectRes(13);
			} else if (msg.what == 14) {
				showCollectRes(14);
			}

		}
	};

	public void onClick(View v) {
		// Page-view counter, raised for every click routed here, including the retry row and popup
		// items.
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.load_two:
			// The retry row shows only after a failed load, which left the gate closed.
			isload = true;
			getShops();
			break;

		case R.id.home_right:
			Intent intents = new Intent(SearchActivity.this,
					DialogWidgetActivity.class);
			// Opens the dialog with type 3; its result comes back through onActivityResult, which
			// calls getShops.
			intents.putExtra("type", 3);
			startActivityForResult(intents, 1);
			break;
		case R.id.title_text_center:
			showPopu(findViewById(R.id.title));
			break;
		default:
			break;
		}
	}

	/**
	 * The first call creates the popup and sets isFirst, so that call shows it; after that, calls
	 * alternate between dismiss and show.
	 */
	private void showPopu(View v) {
		if (mPop == null) {
			mView = LayoutInflater.from(this).inflate(R.layout.pupo, null);
			mPop = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPop.setAnimationStyle(R.style.shopWindowAnim);
			isFirst = true;
			mView.findViewById(R.id.popu1).setOnClickListener(this);
			mView.findViewById(R.id.popu2).setOnClickListener(this);
			mView.findViewById(R.id.popu3).setOnClickListener(this);
			mView.findViewById(R.id.popu4).setOnClickListener(this);
			mView.findViewById(R.id.popu5).setOnClickListener(this);
			mView.findViewById(R.id.popu6).setOnClickListener(this);
			mView.findViewById(R.id.popu7).setOnClickListener(this);
			mView.findViewById(R.id.popu8).setOnClickListener(this);
			mView.findViewById(R.id.popu9).setOnClickListener(this);
		}

		if (!isFirst) {
			mPop.dismiss();
			isFirst = true;
		} else {
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			mPop.setOutsideTouchable(true);
			// A background drawable is set because PopupWindow on older platforms ignores outside
			// touches without one.
			mPop.setBackgroundDrawable(new BitmapDrawable());
			// The x offset treats the popup as 180 px wide; on a 720 px screen it is (720 − 180) /
			// 2 = 270.
			mPop.showAsDropDown(v, (screenWidth - 180) / 2, 0);
			isFirst = false;
		}

	}
	protected void onResume() {
		super.onResume();
		// The loading row is visible only while the gate is open, matching the footer to the
		// current state after returning.
		if (!isload) {
			load_one.setVisibility(View.GONE);
		} else
			load_one.setVisibility(View.VISIBLE);

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returned result triggers a load, which does nothing if a load is running or the gate
		// is closed.
		getShops();
	}

	/**
	 * Loads the next page of search results. isload lets only one load run at a time: it is
	 * cleared here, before any work starts, and set back to true only by a worker whose server
	 * reply says more pages follow. Failure, no network or no location leave it false, so
	 * scrolling triggers no further loads; a tap on the retry row opens it again.
	 */
	private void getShops() {
		if (isload) {
			isload = false;
			// The loading row shows first; with no network or no location, code 103 follows at
			// once and the retry row replaces it.
			waitHander.sendEmptyMessage(101);

			if (SearchActivity.this.getNetConnectState(SearchActivity.this)) {

				// A search runs only when a location is known.
				if (MSystem.mLocation != null) {
					
					executorService.execute(new Thread() {
						public void run() {
							// Starts false, so every path except a successful reply with more
							// pages leaves the gate closed.
							Boolean temp = false;
							// The page number comes from what has already loaded: an empty list
							// asks for page 1, and after page 3 the next call asks for page 4.
							if (dataSource.size() == 0)
								dataPage = 1;
							else
								dataPage++;
							
							
							// dataSource is passed in, and on success the handler refreshes the
							// adapter from it.
							MResult mResult = MSystem.searchShops(dataSource,
									dataPage, keyword);
							
							if (mResult != null) {
								if (mResult.isSuccess()) {

									waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
									// isPage() reports whether more pages follow; it becomes the
									// new gate value at the end.
									temp = mResult.isPage();
									
									if (!mResult.isPage()) {
										waitHander.sendEmptyMessage(102);
										
										// On the final page, more than 8 results also notify
										// MainTabActivity with DOWN_SHOP_DATE.
										if(dataSource.size()>8){
											MainTabActivity.showHander
											.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
										}
									}
								} else {
									waitHander.sendEmptyMessage(104);
								}
							} else {
								// No reply at all, so the increment is undone and the retry asks
								// for the same page: a failed page 4 leaves dataPage at 3, and the
								// retry computes 4 again.
								dataPage--;
								waitHander.sendEmptyMessage(103);
							}
							// Written from the worker thread once the reply has been handled.
							isload = temp;
						}
					});
					
				} else
					waitHander.sendEmptyMessage(103);

			} else
				waitHander.sendEmptyMessage(103);
		}// if (isload) {
	}

	/**
	 * Treats null, the empty string and the literal text "null" as absent; getView uses it for
	 * distance and prices.
	 */
	public Boolean notNull(String text) {
		if (text == null || text.equals("") || text == ""
				|| text.equals("null")) {
			return false;
		} else {
			return true;
		}
	}

	public void showWait() {
		runOnUiThread(new Runnable() {
			public void run() {

			}
		});
	}

	String getIdToString(int id) {
		return getResources().getString(id);
	}

	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		}
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SearchActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs on the main thread through waitHander. It inflates a custom toast, sets the text and
	 * the collected flag for the shop at likePosition, and hides the progress shown by
	 * MyButtonListener.
	 */
	private void showCollectRes(int what) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_collect,
				(ViewGroup) findViewById(R.id.llToast));
		ImageView view = (ImageView) layout.findViewById(R.id.tvImageToast);
		TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
		if (what == 12) {
			text.setText("　喜欢成功　");
			dataSource.get(likePosition).setIs_collected(true);
		} else if (what == 13) {
			text.setText("　取消成功　");
			dataSource.get(likePosition).setIs_collected(false);
		} else if (what == 14) {
			text.setText("操作失败，稍后再试");
			Shop shop = dataSource.get(likePosition);
			// On failure (14) the flag keeps the value it already had.
			if (!shop.getIs_collected()) {
				dataSource.get(likePosition).setIs_collected(false);
			} else {
				dataSource.get(likePosition).setIs_collected(true);
			}
		}
		hideProgress();
		/* 定义一个Toast提示消息 */
		Toast toast = new Toast(this);
		// The toast is centred and shown briefly.
		toast.setGravity(Gravity.CENTER, 0, 0);// setGravity用来设置Toast显示的位置，相当于xml中的android:gravity或android:layout_gravity
		toast.setDuration(Toast.LENGTH_SHORT);// 设置显示时长
		toast.setView(layout);// 添加视图文件
		toast.show();

	}

	// 单个product对应的listView
	public class MadapterShop extends BaseAdapter {
		/**
		 * Adapter whose rows bind a Shop's title, tag, source, buy count, prices, distance and
		 * image. Recycled rows keep their child views in a ViewHolderShop set as the row's tag.
		 */
		private LayoutInflater mInflater;
		private List<Shop> shopList;
		private ListView listView;
		/**
		 * Holder of the row being bound most recently; loadImg draws its placeholder or cached
		 * image into this holder, so it must point at the current row whenever loadImg runs.
		 */
		ViewHolderShop holder = null;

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

		public MadapterShop(Activity activity, List<Shop> shopList,
				ListView listview) {
			this.mInflater = LayoutInflater.from(activity);
			this.shopList = shopList;
			this.listView = listview;
			// Replaces the static loader shared with loadImg.
			loadImageAysnc = new LoadImageAysnc(activity);
		}

		public int getCount() {
			// Counts only shops; ListView adds the footer row on its own.
			return shopList.size();
		}

		public void setData(List<Shop> shopList) {
			this.shopList = shopList;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A row's views are inflated once and looked up by id once, then reused through the
			// tag when the row is recycled.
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
			// The like listener is replaced on every bind, so a recycled row acts on the position
			// it now shows.
			convertView.findViewById(R.id.like).setOnClickListener(new MyButtonListener(position, holder));

			Shop shop = shopList.get(position);

			String current_price = ((Shop) shop).getPrice();
			String source = ((Shop) shop).getSource();
			String title = ((Shop) shop).getTitle();
			String distance = ((Shop) shop).getDistance();
			String old_price = ((Shop) shop).getValue();

			Boolean isCollection = shop.getIs_collected();
			holder.title.setText(shop.getShop_title());
			holder.shop_tag.setText(shop.getTagStr());
			holder.source.setText("【" + shop.getSource() + "】");
			holder.buy_count
					.setText(shop.getDownload_count() + "人购买");

			String imageUrl = shop.getPhoto_small();

			final String id = ((Shop) shop).getId();

			// Tags the image with the shop id so the async callback finds this exact view, or
			// nothing if the row has since been recycled for another shop.
			holder.shop_image.setTag(id);

			// With wifi_switch on, images load directly; otherwise only positions in mClicked are
			// forced with true, and the rest pass the switch value to the loader.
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
				holder.shop_image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						holder = rowHolder;
						mClicked.add(position);
						ProgressBar progressBar = (ProgressBar) listView
								.findViewWithTag(id + "11");
						if (progressBar != null)
							progressBar.setVisibility(View.VISIBLE);
						loadImg(position, imageUrl, id, true);
					}
				});
			}

			source = source.replaceAll(" ", "");
						
			
			// Reset because a recycled row may have had its distance hidden.
			holder.distance.setVisibility(View.VISIBLE);
			
			try {
				if (notNull(distance)) {
					Double mDistance = Double.parseDouble(distance);
					// Distance 0 hides the field. Between 0 and 1000 it shows metres, such as
					// "350.0m". Above 1000 it shows kilometres rounded half up to one decimal:
					// 1560 becomes 1.56, which shows as "1.6km". Exactly 1000, negative values or
					// unparsable text leave the recycled text as it was.
					if(mDistance==0)
						holder.distance.setVisibility(View.GONE);
					else{
						if(mDistance>0&&mDistance<1000){
						holder.distance.setText(mDistance+"m");
					}else if(mDistance>1000){
						mDistance = mDistance/1000;
						BigDecimal   b   =   new   BigDecimal(mDistance);  
						double   f1   =   b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();  
						holder.distance.setText(f1+"km");
					}
				}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The price gets the currency symbol unless it is absent or equals the trimmed
			// R.string.No_ text; then the price_No text shows.
			if (notNull(current_price)
					&& !current_price.equals(getIdToString(R.string.No_).trim())) {
				String current_price_str = getIdToString(R.string.current_price_symbol)
						+ current_price;
				holder.current_price.setText(current_price_str);
			} else {
				holder.current_price.setText(getIdToString(R.string.price_No));
			}
			if (notNull(old_price)
					&& !old_price.equals(getIdToString(R.string.No_).trim())) {
				holder.old_price.getPaint().setFakeBoldText(true);
				// setFlags replaces all paint flags with strike-through and anti-aliasing.
				holder.old_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.old_price.setText(old_price);
			} else {
				holder.old_price
						.setText(getIdToString(R.string.no_original_price));
			}
			convertView.invalidate();
			return convertView;
		}

		private void loadImg(final int position, final String imageUrl,
				final String id, Boolean mWifiSwitch) {
			// The loader returns a drawable at once when it has one; otherwise the callback later
			// sets it on the view found by the id tag and hides the progress bar tagged with id +
			// "11".
			Drawable drawable = loadImageAysnc.loadImage(
					position,
					shopList.get(position).getId(),
					shopList.get(position).getPhoto_large(),
					"weigouSmall.jpg",
					new ImageCallBack() {
						public void imageLoaded(Drawable drawable, int iconSrc) {
							ImageView imageViewTag = (ImageView) listView
									.findViewWithTag(id);
							if (imageViewTag != null) {
								imageViewTag.setBackgroundDrawable(drawable);
							}

							ProgressBar progressBar = (ProgressBar) listView
									.findViewWithTag(id + "11");

							if (progressBar != null)
								progressBar.setVisibility(View.GONE);
						}
					}, mWifiSwitch);

			// With no image yet, the placeholder depends on wifi_switch: a loading image, or a
			// tap-to-load image.
			if (drawable == null) {
				if (MSystem.wifi_switch) {
					holder.shop_image
							.setBackgroundResource(R.drawable.load_small);
				} else {
					holder.shop_image
							.setBackgroundResource(R.drawable.click_load);
				}
			} else
				holder.shop_image.setBackgroundDrawable(drawable);
		}

		/**
		 * Toggles the collected state of the shop at its position: add when not collected, cancel
		 * otherwise.
		 */
		class MyButtonListener implements OnClickListener {
			private String collectId;
			private String shopId;
			private int position;
			private ViewHolderShop holder;

			MyButtonListener(int pos, ViewHolderShop vh) {
				position = pos;
				holder = vh;
			}

			public void onClick(View v) {
				Shop shop = shopList.get(position);
				// Set before the worker starts, so the reply code updates this row.
				likePosition = position;
				collectId = shopList.get(position).getId();
				shopId = shopList.get(position).getShop_id();
				if (!shop.getIs_collected()) {
					executorService.execute(new Thread() {
						public void run() {
							super.run();
							// Progress opens with 2 for add and 3 for cancel; showCollectRes hides
							// it for every outcome.
							showProgress(2);
							MResult mResult = MSystem.addCollect(
									SearchActivity.this, collectId, shopId);
							if (mResult != null) {
								if (mResult.isSuccess()) {
									waitHander.sendEmptyMessage(12);
								} else
									waitHander.sendEmptyMessage(14);
							} else {
								waitHander.sendEmptyMessage(14);
							}
						}
					});
				} else {
					executorService.execute(new Thread() {
						public void run() {
							super.run();
							showProgress(3);
							MResult mResult = MSystem.cancelCollect(collectId,
									shopId, MSystem.uid);
							if (mResult != null) {
								if (mResult.isSuccess()) {
									waitHander.sendEmptyMessage(13);
								} else
									waitHander.sendEmptyMessage(14);
							} else {
								waitHander.sendEmptyMessage(14);
							}
						}
					});
				}
			}
		}

	}

	// 设置listView的滑动监听事件，加载新的商品
	private OnScrollListener listScrollListenerShop = new OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView list, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads when the last visible row reaches the end. The footer counts in
			// totalItemCount, so a total of 1 is the footer alone. With 10 shops plus the footer,
			// 11 total, first visible 5 and 6 visible gives 11, which triggers a load.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 1) {
				getShops();
			}
		}

	};

	// listView的点击事件
	private OnItemClickListener clickListenerShop = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Detail and page-view counters.
			MSystem.detail++;
			MSystem.pv++;
			
			// Positions at or past dataSource's size, such as the footer row, open nothing.
			if(dataSource.size()==0||position>=dataSource.size())
				
				return;
			
				Intent intent = new Intent(SearchActivity.this,
						PushDetailShopActivity.class);
				// The detail screen receives the shop id, not its list position.
				intent.putExtra("shopid", dataSource.get(position).getId());
				startActivity(intent);
			
		}
	};

}
