/*
 * A search screen takes a keyword, typed or spoken, and opens SearchActivity with it. It keeps the
 * search history in preferences as one "/"-joined string, newest first. Two radio buttons switch
 * the shared list between that history and hot words. Hot words are fetched on a timer thread and
 * passed back to the UI thread through the handler. The history string, its split array, the
 * static adapter and the static mHot list are shared by the click, toggle and handler paths.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.API;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.service.LocationService;
import cn.lordalio.tuangou.service.MSystem;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity handles its own button clicks, list taps, radio toggles and speech results.
 */
public class HomeActivity extends ParentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,RecognizerDialogListener {
	public static MainTabActivity parentMainTab;
	// 全局变量
	public static LinearLayout layout_shortcut;// 快捷键的层
	private Button search_btn;
	public static View mView;

	private View search_view;
	private ListView searchListView;
	public static SearchAdapter searchAdapter;
	private EditText search_content = null;
	private ImageView img_microphone = null;
	private RecognizerDialog iatDialog;
	public Boolean isFirst = true;
	/**
	 * Split history entries, starting empty so the adapter has an array before setViews fills it.
	 */
	private String[] recordSearh = {};
	
	public static Boolean refreshAds = true;
	private Timer searchtimer;
	/**
	 * Static, so it is shared by every instance; the timer thread fills it and the UI thread reads
	 * it.
	 */
	public static List<String> mHot = new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		setViews();
		// Created after setViews; since the listener is this activity, recognized text reaches
		// onResults.
		iatDialog=new RecognizerDialog(this, "appid="+API.voiceclound_appid);
		iatDialog.setListener(this);
	}

	/**
	 * Each entry is followed by "/"; searching "a" and then "b" gives "b/a/".
	 */
	public String record; // 搜索记录

	// 设置控件
	private void setViews() {
		// Falls back to an empty string when nothing has been saved, so the trim checks below
		// never see null.
		record = preFerence.getString("recordSearh", "");

		search_content = (EditText) this.findViewById(R.id.search_content);
		img_microphone = (ImageView) this.findViewById(R.id.img_microphone);
		img_microphone.setOnClickListener(this);
		search_content.setHint(R.string.seach_text);
		search_view = findViewById(R.id.search_view);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		Button back = (Button) findViewById(R.id.title_btn_left);
		back.setBackgroundResource(R.drawable.title_back);
		back.setOnClickListener(this);

		TextView mTextView = (TextView) this.findViewById(R.id.title_text_center);
		mTextView.setText("搜索");
		searchListView = (ListView) this.findViewById(R.id.search_record);

		searchAdapter = new SearchAdapter(this, recordSearh);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(this);
		((RadioButton) this.findViewById(R.id.search_history)).setOnCheckedChangeListener(this);
		((RadioButton) this.findViewById(R.id.search_remen)).setOnCheckedChangeListener(this);
		search_view.setVisibility(View.VISIBLE);
		// split drops trailing empty strings, so "b/a/" becomes ["b","a"].
		if (record.trim().length() >= 1) {
			recordSearh = record.split("/");
			searchAdapter.setData(recordSearh);
			searchAdapter.notifyDataSetChanged();
		} else {
			searchAdapter.setData(new String[] {});
			searchAdapter.notifyDataSetChanged();
			TextView tv = (TextView) this.findViewById(R.id.shopping_empty);
			// The empty view is only set up when the history is empty.
			searchListView.setEmptyView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_btn) {
			MSystem.pv++;
			String keyword = search_content.getText().toString();
			// Only the exact empty string is rejected; a keyword of spaces still starts a search.
			if (!keyword.equals("")) {
				Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
				intent.putExtra("keyword", keyword);
				intent.putExtra("type", "11");
				startActivity(intent);
				// contains is a substring test; with record "ab/c/" and keyword "a" no "/a/"
				// exists, so temp stays "ab/c/" and record becomes "a/ab/c/".
				if (record.contains(keyword)) {
					// Removes the whole entry only: each entry ends with "/", and a leading "/" is
					// added for the first one, so part of a longer entry is never cut.
					String temp = ("/" + record).replace("/" + keyword + "/", "/").substring(1);
					// With record "x/a/y/" and keyword "a": "/x/a/y/" becomes "/x/y/", then
					// "x/y/", and finally "a/x/y/", moving the keyword to the front.
					record = keyword + "/" + temp.trim();
				} else {
					record = keyword + "/" + record;
				}
				recordSearh = record.split("/");
				searchAdapter.setData(recordSearh);
				searchAdapter.notifyDataSetChanged();
				// commit writes the history synchronously, so it is saved before the keyboard is
				// hidden.
				preFerence.edit().putString("recordSearh", record).commit();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				Toast.makeText(HomeActivity.this, R.string.seach_text_not_date, Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.title_btn_left) {
			finish();
		} else if (v.getId() == R.id.title_text_center) {
			MSystem.pv++;
			Intent intents = new Intent(HomeActivity.this, ChangeCityActivity.class);
			intents.putExtra("from", "home");
			// Opens the city picker with request code 1 and marks the caller as "home".
			startActivityForResult(intents, 1);
		} else if (v.getId() == R.id.bottom_button) {
			MSystem.edit += MSystem.edit;
			LocationService locationService = new LocationService(this);
			locationService.start();
		}else if(v.getId()==R.id.img_microphone){	//语音识别
			showIatDialog();
		}
	}
	
	/**
	 * 显示语音转换框
	 */
	public void showIatDialog() {
		// 清空参数
		String area="";
		// The engine and area are fixed, and rate is always "rate16k", so only the 16k branch
		// runs.
		String engine="sms";
		iatDialog.setEngine(engine, area, null);

		// 设置采样率
		String rate="rate16k";
		if(rate.equals("rate8k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		else if(rate.equals("rate11k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		else if(rate.equals("rate16k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		else if(rate.equals("rate22k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		
		// Clears the field first, because onResults appends rather than replaces.
		search_content.setText(null);
		
		iatDialog.show();
	}

	protected void onRestart() {
		super.onRestart();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class SearchAdapter extends BaseAdapter {
		private String[] record;
		private LayoutInflater mInflater;

		public SearchAdapter(Activity context, String[] items) {
			mInflater = LayoutInflater.from(context);
			record = items;
		}

		public int getCount() {
			// The count follows the current array, so every setData call must be followed by
			// notifyDataSetChanged.
			return record.length;
		}

		public void setData(String[] items) {
			record = items;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View v = mInflater.inflate(R.layout.search_item, null);
			TextView text = (TextView) v.findViewById(R.id.record_text);
			if (record.length > 0) {
				text.setText(record[position]);
			}
			return v;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MSystem.pv++;
		Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
		// 使用列表当前显示的内容（搜索记录或热门词）
		intent.putExtra("keyword", searchAdapter.record[position]);
		intent.putExtra("type", "11");
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MSystem.pv++;
		// Unchecking also calls this with isChecked false and does nothing, though pv was already
		// incremented.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.search_history:
				if (record.trim().length() >= 1) {
					recordSearh = record.split("/");
					searchAdapter.setData(recordSearh);
					searchAdapter.notifyDataSetChanged();
				} else {
					searchAdapter.setData(new String[] {});
					searchAdapter.notifyDataSetChanged();
					TextView tv = (TextView) this.findViewById(R.id.shopping_empty);
					searchListView.setEmptyView(tv);
				}
				break;
			case R.id.search_remen:
				// A fetch only starts when mHot holds at most one word; otherwise the cached list
				// is copied into an array and shown.
				if (mHot.size() <= 1) {
					// 定时重试获取热门词，成功后停止; a fetch still retrying from an earlier toggle is
					// stopped, and each task stops its own timer.
					if (searchtimer != null) {
						searchtimer.cancel();
					}
					final Timer timer = new Timer();
					searchtimer = timer;
					TimerTask task = new TimerTask() {
						public void run() {
							// Runs on the timer thread; with no connection this tick is skipped
							// and the next one retries.
							if (getNetConnectState(HomeActivity.this)) {
								MResult result = MSystem.getHotWord(mHot);

								if (result != null && result.isSuccess()) {
									// Cancelling from inside the task stops later runs; the view
									// update goes through the handler because the timer thread
									// cannot touch views.
									timer.cancel();
									mHander.sendEmptyMessage(0);
								}
							}
						}
					};
					// The first run is immediate, then one every 6000 ms until a fetch succeeds or
					// the timer is cancelled.
					timer.schedule(task, 0, 6000);
				} else {
					String[] temp = new String[mHot.size()];
					for (int i = 0; i < mHot.size(); i++) {
						temp[i] = mHot.get(i);
					}
					searchAdapter.setData(temp);
					searchAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending retries so the task does not keep running after the screen closes.
		if (searchtimer != null) {
			searchtimer.cancel();
		}
	}

	/**
	 * Built during construction on the UI thread, so handleMessage runs on the main thread.
	 */
	public Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Copies mHot into an array so the adapter gets its own snapshot of the list.
				String[] temp = new String[mHot.size()];
				for (int i = 0; i < mHot.size(); i++) {
					temp[i] = mHot.get(i);
				}
				searchAdapter.setData(temp);
				searchAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Returns false when the string is null, empty, or the literal "null", and true otherwise.
	 */
	public static Boolean notNull(String str) {
		if (str == null || str.equals("") || str == ""
				|| str.equals("null")) {
			return false;
		} else {
			return true;
		}
	}
	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
		// Joins every result piece in the order received.
		StringBuilder builder=new StringBuilder();
		for(RecognizerResult recognizerResult : results){
			builder.append(recognizerResult.text);
		}
		//去掉第一个。号
		int index=builder.indexOf("。");
		if(index!=-1){
			builder.deleteCharAt(index);
		}
		search_content.append(builder);
		// Moves the cursor to the end of the appended text.
		search_content.setSelection(search_content.length());
	}
}
