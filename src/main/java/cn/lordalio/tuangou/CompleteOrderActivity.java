/*
 * Confirms a finished order. It shows the shop title and the phone number that will get the
 * confirmation text, and lowers the stored unread-order count by one. Its two buttons close the
 * screens held in ShopDetailActivity.mList along with this one. The orders button also opens
 * OrdersActivity through waitHandler and sets the static isAnima flag.
 */
package cn.lordalio.tuangou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.lordalio.tuangou.service.MSystem;

/**
 * 订单完成
 */
public class CompleteOrderActivity extends ParentActivity implements View.OnClickListener {

	
	private TextView mShopTextView;
	private Button mShowOrder_Btn;
	private String shop_title;
	private String phone_num;
	private SharedPreferences mSharedPreference = null;
	private Button show_buy = null;
	private TextView text_center = null;
	/**
	 * Static, so it stays set for the whole process; in this code only showOrders sets it to true.
	 */
	public static Boolean isAnima = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//自定义标题 
		setContentView(R.layout.complete_order);
		show_buy = (Button) findViewById(R.id.show_buy);
		show_buy.setOnClickListener(this);
		((Button)findViewById(R.id.title_btn_left)).setVisibility(View.GONE);
		text_center= (TextView)findViewById(R.id.title_text_center);
		text_center.setText("完成订单");
		
		if(mSharedPreference == null){
			mSharedPreference = getSharedPreferences("user", MODE_PRIVATE);
		}
		
		// Empty string when no phone number was saved.
		phone_num = mSharedPreference.getString("phoneNum", "");
		
		shop_title = getIntent().getStringExtra("shopTitle");
		mShopTextView = (TextView)findViewById(R.id.shop_title);
		mShopTextView.setText(shop_title);
		// shop_title is read as HTML, so any markup in it renders; a null title prints as the text
		// null.
		mShopTextView.setText(Html.fromHtml(shop_title+"<br><br>"+"*确认短信将会发送到手机号："+
				"<font color=#6e9ecf>"+phone_num+"</font> "+"请凭短信与商家预约消费"));
		mShowOrder_Btn = (Button)findViewById(R.id.show_order);
		mShowOrder_Btn.setOnClickListener(this);
		SharedPreferences.Editor edit = preFerence.edit();
		// The shared counter and its saved copy are changed together so they keep the same value.
		MSystem.unReadOrder--;
		edit.putInt("unread_order", MSystem.unReadOrder);
		edit.commit();
	}
	
	public void onClick(View v) {
		// Every click is counted in MSystem.pv, whichever view it came from.
		MSystem.pv++;
		switch(v.getId()){
		case R.id.show_buy:
				showHome();
				break;
		case R.id.show_order:
				showOrders();
				break;
		}
	}

	/**
	 * Finishes every activity in mList but leaves the list contents in place; showOrders also
	 * clears the list.
	 */
	private void showHome() {
		for (int i=0;i<ShopDetailActivity.mList.size();i++){
			ShopDetailActivity.mList.get(i).finish();
		}
		finish();
	}

	private void showOrders() {
		// Starting OrdersActivity is queued rather than run now, so it happens on a later pass of
		// the main loop, after finish() below has been called.
		waitHandler.sendEmptyMessage(0);
		isAnima = true;
		for (int i=0;i<ShopDetailActivity.mList.size();i++){
			ShopDetailActivity.mList.get(i).finish();
		}
		ShopDetailActivity.mList.clear();
		finish();
	}
	
	private Handler waitHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent mIntent = new Intent(CompleteOrderActivity.this,OrdersActivity.class);
				mIntent.putExtra("from", "CompleteOrder");
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	};
	
}
