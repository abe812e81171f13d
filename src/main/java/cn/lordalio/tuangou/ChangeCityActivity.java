/*
 * Lets the user pick the current city: it shows the selected city, a row that reruns location
 * lookup, a link to the full city list and a list of hot cities loaded in the background.
 * getHotCities fills mCityList on executorService and reports through waitHandler, whose message 2
 * calls setData again to build the hot-city rows. getCityResult starts a Timer that posts message
 * 3 every second until MSystem.mLocation holds a city. The "from" extra decides what picking a
 * city does, and the choice is shared through static MSystem fields such as selectCity, mLocation
 * and the pv and edit counters.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.CityTag;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.service.LocationService;
import cn.lordalio.tuangou.service.MSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeCityActivity extends ParentActivity implements View.OnClickListener{
	public static Activity activity;
	private CityOnItemClick mCityOnItemClick ;
	private TextView back ,title_center ,title_right, city_name , refresh_city;
	private LinearLayout layout_current_city , layout_refresh_city , title_hot_city , layout_all_city;
	private ViewGroup viewGroup;
	private LayoutInflater mInflater;
	private List<CityTag> mCityList = new ArrayList<CityTag>();
	private ProgressDialog mProgress = null;
	private String from;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_city);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_in, R.anim.push_out); 
		/**初始化界面组件**/
		initView();
		/**给界面组件设置事件**/
		setOnClickListeners();
		/**初始化数据**/
		setData();
		/**获取热门城市**/
		getHotCities();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a city chosen elsewhere, such as in AllCiTies,
		// shows up here; notNull rejects null, "" and "null".
		super.onResume();
		if(this.notNull(MSystem.selectCity)){
			this.city_name.setText(MSystem.selectCity);
			this.city_name.setTextColor(Color.rgb(0, 0 , 0));
		}else{
			this.city_name.setText("请选择城市");
			this.city_name.setTextColor(Color.rgb(204,204 , 204));
		}
	}

	/**
	 * 执行到热门城市的请求
	 */
	private void getHotCities(){
		// The Thread is only used as a Runnable, and the executor calls its run method. Views are
		// touched only through waitHandler messages.
		executorService.execute(new Thread(){
			public void run() {
				super.run();
				if(getNetConnectState(ChangeCityActivity.this)){
					showProgress(1);
					// mCityList is passed in, and setData reads it after message 2, so this call
					// is expected to fill the list.
					MResult mResult = MSystem.getHotCity(mCityList);
					// A result that is not successful is a failure too, message 1.
					if(mResult!= null){
						if(mResult.isSuccess()){
							waitHandler.sendEmptyMessage(2);
						}else{
							waitHandler.sendEmptyMessage(1);
						}
					}else{
						waitHandler.sendEmptyMessage(1);
					}
				}else{
					// With no connection, message 1 is sent without showProgress having been
					// called.
					waitHandler.sendEmptyMessage(1);
				}
			}
		});
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		/**获取上一个activity传过来的值**/
		this.from = this.getIntent().getStringExtra("from");
		// The static reference lets other screens reach this instance.
		ChangeCityActivity.activity= this;
		
		// getStringExtra gives null when the extra is absent, and every branch here calls equals
		// on from, so callers must always pass "from". Arriving from "welcom" starts location
		// polling at once.
		if(this.from.equals("welcom")){
			this.getCityResult();
		}
		this.back = (TextView) this.findViewById(R.id.title_btn_left);
		this.back.setBackgroundResource(R.drawable.title_back_normal);
		this.title_right = (TextView) this.findViewById(R.id.title_btn_right);
		this.title_right.setVisibility(View.GONE);
		this.title_center = (TextView) this.findViewById(R.id.title_text_center);
		this.title_center.setText("更改城市");
		this.layout_current_city = (LinearLayout) this.findViewById(R.id.layout_current_city);
		this.layout_refresh_city = (LinearLayout) this.findViewById(R.id.layout_refresh_city);
		this.title_hot_city = (LinearLayout) this.findViewById(R.id.title_hot_city);
		this.refresh_city = (TextView) this.findViewById(R.id.refresh_city);
		this.layout_all_city = (LinearLayout) this.findViewById(R.id.layout_all_city);
		this.city_name = (TextView) this.findViewById(R.id.city_name);
		this.viewGroup = (ViewGroup) this.findViewById(R.id.layout_hot_city);
		this.mInflater= LayoutInflater.from(this);
		this.mCityOnItemClick = new CityOnItemClick();
	}
	/**
	 * 初始化数据
	 */
	private void setData() {
		// 当前定位城市赋值信息
		if(MSystem.mLocation == null){
			city_name.setText("请选择城市");
			city_name.setTextColor(Color.rgb(204, 204, 204));
		}else if(MSystem.selectCity != null && MSystem.selectCity.equals("")){
			city_name.setText("请选择城市");
			city_name.setTextColor(Color.rgb(0, 0, 0));
		}else{
			city_name.setText(MSystem.selectCity);
			city_name.setTextColor(Color.rgb(0, 0, 0));
		}
		
		// hot city
		if(this.mCityList.size()>0){
			this.title_hot_city.setVisibility(View.VISIBLE);
		}else{
			this.title_hot_city.setVisibility(View.GONE);
		}
		// Rows are appended; the hot cities arrive after the first call, so they are added once.
		for (int i = 0; i < this.mCityList.size(); i ++) {
			// 创建填充对象
			LinearLayout view = (LinearLayout)mInflater.inflate( R.layout.city_item, null);
			view.setOnClickListener(mCityOnItemClick);
			//设置背景
			if (i == 0) {
			    view.findViewById(R.id.layout_hot_city).setBackgroundResource(R.drawable.settings_btn_midd);
			} else if (i == this.mCityList.size() - 1) {
				view.findViewById(R.id.layout_hot_city).setBackgroundResource(R.drawable.settings_btn_bottom);
			}
			TextView city = (TextView) view.findViewById(R.id.hot_city);
			city.setText(mCityList.get(i).getTag_name());
			// The row id is its list index, which CityOnItemClick uses to look the city back up in
			// mCityList.
			view.setId(i);
			viewGroup.addView(view);
		}
		
	}
	/**
	 * 给界面组件设置事件
	 */
	private void setOnClickListeners() {
		this.back.setOnClickListener(this);
		this.layout_current_city.setOnClickListener(this);
		this.layout_refresh_city.setOnClickListener(this);
		this.layout_all_city.setOnClickListener(this);
		
	}
	
	
	public void getCityResult(){
		// Cancelling first keeps at most one polling timer alive.
		if(timer != null){
			timer.cancel();
		}
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				waitHandler.sendEmptyMessage(3);
			}
		};
		timer = new Timer();
		// Posts message 3 at once and then every 1000 ms on the Timer's own thread. waitHandler
		// was created with the activity, so the message is handled on the main thread.
		timer.schedule(task, 0, 1000);
	}

	public void onClick(View v) {
		MSystem.pv++;
		switch (v.getId()) {
			case R.id.layout_current_city:
				// Acts only when a city is selected: it slides the tab host's current view out,
				// switches to tab 0, slides the new view in and closes this screen.
				if(this.notNull(MSystem.selectCity)){
					/**动画效果**/
					Animation animation=AnimationUtils.loadAnimation(this, R.anim.home_push_rightout);
	                MainTabActivity.mHost.getCurrentView().startAnimation(animation);
	                MainTabActivity.mHost.setCurrentTab(0);
	                Animation animations=AnimationUtils.loadAnimation(this, R.anim.home_push_rightin);
	                MainTabActivity.mHost.getCurrentView().startAnimation(animations);
	                this.finish();
	                
				}

				break;
			case R.id.layout_refresh_city:
				// 刷新重新定位
				MSystem.edit++;
				// The row's text is its state. The prompt text starts a LocationService and
				// polling. Any other text, whether the searching label or a city set by message 3,
				// adopts mLocation's city if one exists.
				if(this.refresh_city.getText().equals("点击重新定位城市")){
					this.refresh_city.setText("正在定位中...");
					this.refresh_city.setTextColor(Color.rgb(204, 204, 204));
					LocationService locationService = new LocationService(this);
					locationService.start();
					this.getCityResult();
				}else{
					if(MSystem.mLocation != null){
						MSystem.selectCity = MSystem.mLocation.getCity();
						// Cleared whenever the city changes, here and in CityOnItemClick.
						HotPlaceActivity.ct = null;
						if(!this.from.equals("home")){
							MainTabActivity.isShow = false;
						}
						MainTabActivity.mHost.setCurrentTabByTag("Shoppings_tab");
						MainTabActivity.setMoving();
						this.finish();
					}
					
				}
				break;
			case R.id.layout_all_city:
				// 进入到全部城市
				Intent allCity = new Intent(this , AllCiTies.class);
				allCity.putExtra("from", from);
				this.startActivity(allCity);
				break;
			case R.id.title_btn_left:
				// The title back button and the hardware back key behave the same way, warning
				// only when coming from "home" without a location fix.
				if(this.from.equals("home")){
					if(MSystem.mLocation == null){
						Toast.makeText(this, "定位失败,请选择城市。", Toast.LENGTH_LONG).show();
					}
					AnimationUtils.loadAnimation(this, R.anim.home_push_rightout);
					this.finish();
				}else{
					this.finish();
				}
				break;
			default:
				break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key; other keys fall through to the superclass.
		boolean f = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(this.from.equals("home")){
				if(MSystem.mLocation == null){
					Toast.makeText(this, "定位失败,请选择城市。", Toast.LENGTH_LONG).show();
				}
				this.finish();
			}else{
				this.finish();
			}
		}else{
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}
	
	/**
	 * Message codes are 1 for a failed or unreachable request, 2 for hot cities loaded and 3 for a
	 * location poll tick.
	 */
	public Handler waitHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				// 没有网络
				hideProgress();
				Toast.makeText(ChangeCityActivity.this , "网络连接有异常" , Toast.LENGTH_LONG).show();
			}else if(msg.what == 2){
				// 界面加数据
				hideProgress();
				setData();
			}else if(msg.what == 3){
				// 定位成功后赋值信息 , 并且清空timer对象计时器
				if(MSystem.mLocation!=null){
					if(notNull(MSystem.mLocation.getCity())){
						refresh_city.setText(MSystem.mLocation.getCity());
						refresh_city.setTextColor(Color.rgb(0, 0, 0));
						if(timer != null){
							timer.cancel();
						}

					}
				}
			}
		};
	};
	
	class CityOnItemClick implements View.OnClickListener{


		public void onClick(View v) {
			MSystem.pv++;
			// Removes every "市" and trims, so "上海市" becomes "上海".
			MSystem.selectCity =mCityList.get(v.getId()).getTag_name().replace("市", "").trim();
			if(ChangeCityActivity.this.from.equals("home")){
				Intent intent_s = new Intent();
		        // Result code 1 tells the calling screen a city was chosen. The lines after the
		        // branches still run for every origin.
		        ChangeCityActivity.this.setResult(1,intent_s);
		        ChangeCityActivity.this.finish();
			}else if(ChangeCityActivity.this.from.equals("welcom")){
				Intent mIntent = new Intent(ChangeCityActivity.this,MainTabActivity.class);  
				ChangeCityActivity.this.startActivity(mIntent);  
			}
			HotPlaceActivity.ct = null;
			Toast.makeText(ChangeCityActivity.this, "切换城市成功", Toast.LENGTH_LONG).show(); 
			ChangeCityActivity.this.finish();
		}
		
	}

	public Boolean notNull(String str) {

		// Returns false for null, an empty string and the literal text "null".
		return str != null && !str.equals("") && str != "" && !str.equals("null");
	}
}
