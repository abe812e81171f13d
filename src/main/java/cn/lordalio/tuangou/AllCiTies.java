/*
 * Shows a city picker: a list of fifteen hot cities followed by every city grouped under
 * first-letter headers, 26 index views for jumping to a letter, and a row for the current,
 * relocatable city. Each city is keyed by a pinyin string, and sortMap turns a key back into the
 * Chinese name shown and chosen. webNameArr holds the 15 hot keys and then the sorted pinyin keys,
 * so list row p at or past 15 matches pinYinArry[p - 15]; onScroll, the adapter and the letter
 * jump all rely on this offset. A floating TextView added to the window shows the current letter
 * while scrolling and is hidden 800 ms after scrolling stops. Choosing a city writes it to
 * MSystem.selectCity, sets result code 1 and finishes; relocation starts LocationService and polls
 * MSystem.mLocation once a second until a city arrives.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.service.LocationService;
import cn.lordalio.tuangou.service.MSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AllCiTies extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener
{
	private MyListAdapter adapter = null;// 适配器
	private Handler handler;// 自定义handler
	private DisapearThread disapearThread;// 延迟隐藏提示字母的任务
	/**
	 * Last state passed to onScrollStateChanged. It starts at 0, which is SCROLL_STATE_IDLE, so
	 * DisapearThread can hide the overlay even before any scroll has happened.
	 */
	private int scrollState;// 自定义界面的滚动状态
	private TextView txtOverlay;// 布局中的TextView
	private WindowManager windowManager;// 系统窗体对象
	private ListView list;// 列表

	/**
	 * Parallel to pinYinArry by index only until pinYinArry is sorted; after that the pairing
	 * survives only in sortMap.
	 */
	private String[] hanZiArry;// 汉字数组
	private String[] pinYinArry;// 拼音数组
	private ArrayList<String> webNameArr;// 加载到页面的webName列表
	/**
	 * Keys must be unique, which is why cities sharing a spelling carry a trailing 1 or 2 in their
	 * keys; a duplicate key would overwrite the earlier city.
	 */
	private Map<String, String> sortMap = new HashMap<String, String>();// 拼音到汉字的映射
	private List<TextView> textViews = new ArrayList<TextView>();
	TextView back = null;
	private RelativeLayout rl_current_city;
	private TextView current_city;
	private TextView relocation;
	
	/**
	 * Polling timer for a relocation. It is null until the first relocation and is replaced by
	 * each getCityResult call.
	 */
	private Timer timer;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allcity);
		back=(TextView)findViewById(R.id.title_btn_left);
		back.setOnClickListener(this);
		back.setBackgroundResource(R.drawable.title_back_normal);
		hanZiArry = new String[] { "鞍山", "安阳", "安庆", "北京", "包头", "保定","蚌埠","北海","宝鸡","白山","霸州","重庆", "成都", "长沙", "长春", "常州","常熟","常德","承德","池州","巢湖","滁州","沧州","从化","郴州","潮州","大连","东莞","东营","大庆","德阳", "德州","大理","大同","丹东","敦化","定州","敦煌","丹阳","峨眉山","鄂州","恩施", "福州","佛山","抚顺","阜阳","抚州","阜新","富阳","广州","贵阳","桂林","赣州","杭州","合肥","哈尔滨","呼和浩特","海口","惠州","邯郸","衡阳", "湖州", "黄山", "淮南", "淮北", "葫芦岛","河源","淮安","花都","黄石","黑河","鹤壁","汉中","菏泽","和田","海宁","济南","金华","锦州","吉林", "嘉兴", "济宁","焦作", "江门", "荆州", "江阴", "九江","景德镇","晋中","晋城","吉安","吉首","荆门","昆明","昆山","开封","临沂", "廊坊","洛阳", "兰州", "柳州", "连云港","临汾", "丽江","聊城","乐山","丽水","莱芜","拉萨","辽阳","六安", "泸州", "绵阳","马鞍山","茂名", "牡丹江", "梅州","南京","南宁","南昌","宁波","南通","宁德","南充","南阳","南平","莆田","萍乡","盘锦","平顶山","青岛","泉州","秦皇岛","齐齐哈尔","清远","曲阜","钦州","迁安","日照","上海","深圳","沈阳","苏州", "石家庄","三亚","绍兴","汕头","上饶","韶关","商丘","十堰","石嘴山","宿迁","三明","宿州", "汕尾","三河","三门峡", "天津","太原","泰安","唐山","台州","泰州","铜陵","桐乡","通化","铜仁","武汉","无锡","潍坊", "威海", "芜湖","温州","乌鲁木齐","文登","武夷山","吴忠","西安","厦门","徐州","新乡","西宁","湘潭","咸阳","咸宁","宣城","西昌","邢台","信阳","许昌","烟台","扬州","银川","宜昌","岳阳","运城","义乌", "盐城", "阳江","玉林","延吉","营口","雅安","宜春","濮阳","益阳","宜宾", "浏阳","郑州","珠海","淄博", "株洲","镇江","中山","湛江","遵义", "漳州","张家港", "舟山","张家界", "肇庆", "涿州", "张家口","自贡","枣庄","周口","衢州","增城" };
		// 用初始化的汉字数组表示的拼音数组
		pinYinArry = new String[] { "an shan", "an yang", "an qing", "bei jing","bao tou", "bao ding","bang bu", "bei hai", "bao ji","bai shan", "ba zhou", "chong qing", "cheng du","chang sha", "chang chun","chang zhou","chang shu", "chang de", "cheng de", "chi zhou", "Chao hu", "chu zhou", "cang zhou", "cong hua", "chen zhou", "chao zhou", "da lian", "dong guan", "dong ying", "da qing", "de yang", "de zhou", "da li ","Da tong", "dan dong", "dun hua", "ding zhou","dun huang", "dan yang","e mei shan","e zhou", "en shi", "fu zhou","Fu shan", "fu shun", "fu yang", "fu zhou2", "fu xin", "fu yang2", "guang zhou", "gui yang", "gui lin", "gan zhou", "hang zhou", "he fei", "ha er bin ","Hu he hao te", "hai kou", "hui zhou", "han dan", "heng yang", "hu zhou", "huang shan", "huai nan", "huai bei","hu lu dao", "He yuan", "huai an", "hua du", "huang shi", "hei he", "he bi","han zhong", "he ze", "he tian", "hai ning","ji nan", "jin hua", "jin zhou","ji lin", "jia xing", "ji ning","jiao zuo", "jiang men", "jing zhou","jiang yin", "jiu jiang","jing de zhen","jin zhong","Jin cheng","ji an", "ji shou", "jing men","kun ming", "kun shan", "kai feng", "lin yi", "lang fang","luoyang", "lanzhou", "liuzhou","lianyungang ","Linfen", "lijiang","liaocheng","yaoshan","lishui","laiwu", "lasa","liaoyang","liu an","luzhou","Mianyang", "ma'anshan", "maoming", "mudanjiang", "meizhou","nan jing","nanning", "nanchang","ning bo", "nantong", "ningde", "nanchong","nanyang ","Nanping", "putian", "pingxiang","panjin","pingdingshan","qing dao", "quanzhou", "qinhuangdao", "qiqiha'er","qingyuan","Qufu", "qinzhou","qian an","rizhao","shang hai", "shen zhen","chenyang","su zhou1", "shijiazhuang", "sanya", "shaoxing", "shantou", "shang rao", "shaoguan","shangqiu","shiyan", "shizuishan", "suqian", "sanming", "su zhou2","shanwei", "sanhe","sanmenxia","tian jin","taiyuan", "tai'an", "tangshan", "taizhou","taizhou2","tongling","tongxiang","tonghua", "tongren","wu han", "wuxi", "weifang ","Weihai", "wuhu", "wenzhou", "wulumuqi", "wendeng", "wuyishan", "wuzhong","xi an", "xiamen", "xuzhou","Xinxiang", "xining","xiangtan","xianyang", "xianning", "xuan cheng", "xichang", "xingtai","xinyang", "xuchang", "yantai", "yangzhou", "yin chuan", "yichang","yueyang","yuncheng", "yiwu","yancheng", "yangjiang", "yulin", "yanji", "yingkou","ya'an","yichun","Puyang","yiyang", "yibin","liuyang", "zhengzhou","zhuh\u01cei", "zibo", "zhuzhou", "zhenjiang","zhongshan", "zhanjiang", "zunyi","zhangzhou ","Zhangjiagang","zhoushan","zhangjiajie", "zhaoq\u00ecng","zhuozhou", "zhangjiakou","zigong","zaozhuang","zhoukou","quzhou","Zengcheng" 
		};
		// Exactly 15 keys, each also a key of sortMap. The adapter's header rules and every
		// +15/-15 offset assume this count, so adding or removing a hot city means changing those
		// constants too.
		hotCityArray = new String[] { "bei jing","shang hai","guang zhou","shen zhen","tian jin","cheng du","chong qing", "wu han", "xi an", "nan jing","hang zhou","qing dao", "da lian","su zhou1", "ning bo"};
		
		// 初始化web数据到map
		for (int i = 0; i < hanZiArry.length; i++)
		{
			// Built before pinYinArry is sorted, while index i still pairs a pinyin key with its
			// Chinese name.
			sortMap.put(pinYinArry[i], hanZiArry[i]);
		}

		TextView title=(TextView)findViewById(R.id.title_text_center);
		title.setText("所有城市");
		// 窗体管理器获取系统的界面风格服务功能，以便记录加载到加载到界面的TextView的引用
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_popup_char_hint, null);
		// Kept invisible until a scroll or a letter tap. It is added to the window with no-touch
		// and no-focus flags, so it never blocks the list beneath.
		txtOverlay.setVisibility(View.INVISIBLE);
		// 窗体管理时的设置对象
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// 获取窗体管理器的引用
		windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		// 添加显示的view到窗体管理上，也就是显示自定义的TextView到界面
		windowManager.addView(txtOverlay, lp);
		handler = new Handler();// 初始化自定义的handler
		disapearThread = new DisapearThread();// 初始化延迟隐藏任务
	    // Case-insensitive, so keys written with a capital first letter sort with their lowercase
	    // neighbours. A space sorts before letters, so "ba zhou" comes before "bai shan".
	    Arrays.sort(pinYinArry,String.CASE_INSENSITIVE_ORDER);//排序
		webNameArr = new ArrayList<String>();
		//添加热门城市到城市列表
		for(int i=0;i<hotCityArray.length;i++){
			webNameArr.add(hotCityArray[i]);
		}
		// Alphabetical keys start at row 15, after the hot cities, so hot cities appear twice in
		// the list.
		for (int i = 0; i < pinYinArry.length; i++)
		{
			webNameArr.add(pinYinArry[i]);
		}
		
		list = (ListView) findViewById(R.id.list);
		adapter = new MyListAdapter(this);// 初始化自定义的适配器
		list.setAdapter(adapter);
		list.setOnScrollListener(this);// 设置滚动的listener
		list.setOnItemClickListener(this);// 设置点击的listener
		((TextView)findViewById(R.id.all1)).setOnClickListener(this);
		((TextView)findViewById(R.id.all2)).setOnClickListener(this);
		((TextView)findViewById(R.id.all3)).setOnClickListener(this);
		((TextView)findViewById(R.id.all4)).setOnClickListener(this);
		((TextView)findViewById(R.id.all5)).setOnClickListener(this);
		((TextView)findViewById(R.id.all6)).setOnClickListener(this);
		((TextView)findViewById(R.id.all7)).setOnClickListener(this);
		((TextView)findViewById(R.id.all8)).setOnClickListener(this);
		((TextView)findViewById(R.id.all9)).setOnClickListener(this);
		((TextView)findViewById(R.id.all10)).setOnClickListener(this);
		((TextView)findViewById(R.id.all11)).setOnClickListener(this);
		((TextView)findViewById(R.id.all12)).setOnClickListener(this);
		((TextView)findViewById(R.id.all13)).setOnClickListener(this);
		((TextView)findViewById(R.id.all14)).setOnClickListener(this);
		((TextView)findViewById(R.id.all15)).setOnClickListener(this);
		((TextView)findViewById(R.id.all16)).setOnClickListener(this);
		((TextView)findViewById(R.id.all17)).setOnClickListener(this);
		((TextView)findViewById(R.id.all18)).setOnClickListener(this);
		((TextView)findViewById(R.id.all19)).setOnClickListener(this);
		((TextView)findViewById(R.id.all20)).setOnClickListener(this);
		((TextView)findViewById(R.id.all21)).setOnClickListener(this);
		((TextView)findViewById(R.id.all22)).setOnClickListener(this);
		((TextView)findViewById(R.id.all23)).setOnClickListener(this);
		((TextView)findViewById(R.id.all24)).setOnClickListener(this);
		((TextView)findViewById(R.id.all25)).setOnClickListener(this);
		((TextView)findViewById(R.id.all26)).setOnClickListener(this);
		
		rl_current_city = (RelativeLayout) findViewById(R.id.rl_current_city);
		rl_current_city.setOnClickListener(this);
		current_city = (TextView) findViewById(R.id.current_city);
		// Shown as it is; tapping this row passes its text straight through as the chosen city.
		current_city.setText(MSystem.city);
		
		relocation = (TextView) findViewById(R.id.relocation);
		relocation.setOnClickListener(this);
		
	}
	/**
	 * ListView滚动
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Rows 0 to 14 are hot cities, so no letter is previewed until the first visible row
		// reaches 14.
		if (firstVisibleItem >= 14)
		{
			// Maps the middle visible row to its key. For example, firstVisibleItem 20 with 10
			// rows visible gives 20 - 15 + 5 = 10, i.e. list row 25, which is pinYinArry[10].
			char previewChar = pinYinArry[firstVisibleItem - 15 + (visibleItemCount >> 1)].charAt(0);// 获取中间项的首字符
			txtOverlay.setText(String.valueOf(previewChar).toUpperCase());// 显示字母到布局的TextView
		}
	}
	/**
	 * 滚动状态变化
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// Drops any earlier pending hide, so only the latest idle moment starts the 800 ms
			// countdown.
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 800);
		}
		else
		{
			// Any non-idle state, whether a touch scroll or a fling, shows the overlay; onScroll
			// sets its text.
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * ListView的item点击事件
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		MSystem.pv++;
		Intent intent_s=new Intent();
		// Both hot rows and alphabetical rows hold pinyin keys, so the same lookup gives the
		// Chinese name; every "市" is removed before the name is stored.
		MSystem.selectCity=sortMap.get(webNameArr.get(position)).replace("市", "").trim();
		// Result code 1 with an empty Intent; the selection itself travels through
		// MSystem.selectCity.
		setResult(1,intent_s);
		HotPlaceActivity.ct=null;
		Toast.makeText(this, "切换城市成功", Toast.LENGTH_LONG).show();
		finish();
	}
	/**
	 * 
	 * 自定义的listView适配器
	 *
	 */
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// 15 hot rows plus one row per pinyin key.
			return webNameArr.size();
		}

		@Override
		public Object getItem(int position) {
			return webNameArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;//引用
			// Reused rows keep their holder in the tag, so each branch below must set the header
			// visibility explicitly, or a recycled row would keep its old header.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.firstCharHintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);//字母对应listview中的segment
				holder.nameTextView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);//给convertView添加tag
			} else {
				holder = (ViewHolder) convertView.getTag();//取出holder
			}

			holder.nameTextView.setText(sortMap.get(webNameArr.get(position)));//显示取出的值

			// Row 0 carries the hot-city section header; rows 1 to 14 have none.
			if (position == 0) {
				holder.firstCharHintTextView.setVisibility(View.VISIBLE);
				holder.firstCharHintTextView.setText("热门城市");
			}else if(position>0&&position<=14){
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}else if (position > 14) {
				char currentChar;
				char previewChar = ' ';
				// Row position maps to pinYinArry[position - 15], and the previous key is at
				// position - 16. For row 15 that index is -1, so the blank default makes the first
				// alphabetical row always get a header.
				int i=position-16;
				if(i>=0){
					previewChar = pinYinArry[position - 16].charAt(0);
				}
				currentChar = pinYinArry[position - 15].charAt(0);
				
				// Compared upper-cased so that keys like "Da tong" and "da lian" share one D
				// header.
				previewChar = Character.toUpperCase(previewChar);
				currentChar = Character.toUpperCase(currentChar);
				if (currentChar != previewChar) {
					holder.firstCharHintTextView.setVisibility(View.VISIBLE);
					holder.firstCharHintTextView.setText(String.valueOf(currentChar));
				} else {
					holder.firstCharHintTextView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/*
	 * 优化显示加载到界面的View,这样可以更快速响应，而不是每次都实例化对象
	 */
	public final class ViewHolder {
		public TextView firstCharHintTextView;
		public TextView nameTextView;
		public TextView urlTextView;
		public ImageView imgView;
	}
	/**
	 * 使 TextView延迟消失的任务
	 *
	 */
	private class DisapearThread implements Runnable
	{
		public void run()
		{
			// Checked again when the task runs: if scrolling restarted within the 800 ms, the
			// overlay stays up.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * 按键监听器
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{			    
			// Finishes, then still passes the key on to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 顺序查找首字母与目标相同的第一个拼音的位置，未找到返回-1
	 */
	public static int binSearch(String[] pinYinArry, String target)
	{
		// Returns the first index whose key's first character equals target, ignoring case. On the
		// sorted array that is the start of the letter's group; for example, target "B" gives 3
		// because the three "an" keys come first. A target longer than one character never
		// matches.
		int result = -1;
		String tempString;
		for (int i = 0; i < pinYinArry.length; i++)
		{
			tempString = "" + pinYinArry[i].charAt(0);
			if (target.equalsIgnoreCase(tempString))
			{
				result = i;
				break;
			}
		}
		return result;
	}

	public void onDestroy()
	{
		super.onDestroy();
		// A relocation still waiting for its city stops polling.
		if(timer != null){
			timer.cancel();
		}
		// The overlay was added straight to the window manager in onCreate, so it must be removed
		// here or it outlives this activity's window.
		txtOverlay.setVisibility(View.INVISIBLE);
		windowManager.removeView(txtOverlay);
	}
	@Override
	public void onClick(View v) {
		// Counted for every click; the current-city row adds a second count below.
		MSystem.pv++;
		if(v.getId()==R.id.title_btn_left){
			finish();
		}else if(v.getId()==R.id.rl_current_city){
			MSystem.pv++;
			// While relocating, the row shows the locating text, not a city.
			if(current_city.getText().toString().equals("正在定位...")){
				return;
			}
			Intent intent_s=new Intent();
			// Unlike list picks, the text is used as shown, without removing "市".
			MSystem.selectCity=current_city.getText().toString();
			setResult(1,intent_s);
			HotPlaceActivity.ct=null;
			finish();
		}else if(v.getId()== R.id.relocation){
			// The placeholder text doubles as a busy flag: the current-city row ignores taps while
			// it is shown.
			current_city.setText("正在定位...");
			relocation.setEnabled(false);
			// Cleared so that polling only succeeds on a location produced after this tap.
			MSystem.mLocation = null;
			LocationService locationService = new LocationService(AllCiTies.this);
			locationService.start();
			// Starts one-second polling; waitHandler stops it once a city name arrives.
			getCityResult();
		}else{
			// Any other click comes from the 26 index views. Each is cast to TextView, and its
			// text is matched against the first letters of the keys.
			String s=((TextView)v).getText().toString();
			txtOverlay.setText(s);
			txtOverlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 800);
			int i=binSearch(pinYinArry, s);
			// On a match the preview is hidden at once and the list jumps past the 15 hot rows, so
			// index 3 selects row 18. With no match the letter stays shown until the delayed hide.
			if(i!=-1){
				txtOverlay.setVisibility(View.INVISIBLE);
				list.setSelection(i + 15);
			}
		}
	}
	
	
	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and may touch
	 * views, while the timer thread only sends messages.
	 */
	public Handler waitHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				// Any location object re-enables the relocate button, even one with no city yet;
				// polling continues until notNull accepts the city name.
				if (MSystem.mLocation != null){
					relocation.setEnabled(true);
					if(notNull(MSystem.mLocation.getCity())){
						current_city.setText(MSystem.mLocation.getCity());
						current_city.setTextColor(Color.rgb(0, 0, 0));
						if(timer != null){
							timer.cancel();
						}
					}
				}
			}
		}
		;
	}; 
	
	private String[] hotCityArray;// 热门城市数组
	/**
	 * 每秒轮询一次定位结果
	 */
	public void getCityResult(){
		// Cancelling first keeps a single timer polling when relocation is tapped again.
		if(timer != null){
			timer.cancel();
		}		
		// Runs on the Timer's own thread, so it only posts message 1 and leaves view changes to
		// waitHandler.
		TimerTask task = new TimerTask(){	    	 
			@Override
			public void run(){		        	
				waitHandler.sendEmptyMessage(1);		        
			}	 
		};		
		timer = new Timer();    
		// First poll runs immediately, then every 1000 ms until waitHandler or onDestroy cancels
		// the timer.
		timer.schedule(task, 0,1000);
	}
	
	public Boolean notNull(String str){
		// Treats null, the empty string and the literal text "null" as no value.
		if( str == null || str.equals("") || str == "" || str.equals("null") ){	
			return false ;
		}
		return true ;
	}
}
