/*
 * Sort dialog with six check boxes that act as a single choice. CheckOnClike records the clicked
 * box's index in onSelect. OK turns that index into order, sort and distance values in
 * ShoppingsActivity's static fields, returns result code 1 and closes. Cancel only closes.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.views.WidgetScrollView;
import cn.lordalio.tuangou.views.WidgetScrollViewRight;

import java.util.ArrayList;
import java.util.List;

public class DialogWidgetActivity extends ParentActivity implements
		View.OnClickListener {
	public static LinearLayout parent2;
	public static WidgetScrollViewRight scrollView2;
	private LinearLayout parent1;
	private WidgetScrollView scrollView1;
	private TextView tv = null;
	private String city = "";
	private View footerView;
	private ProgressDialog mProgress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogwidget);
		overridePendingTransition(R.anim.push_bottom_in, android.R.anim.fade_out);
		findViewById(R.id.widget_cancel).setOnClickListener(this);
		findViewById(R.id.widget_ok).setOnClickListener(this);
		// The order in which the boxes are added fixes their index, 0 to 5, in onSelect.
		list.add((CheckBox)findViewById(R.id.checkone));
		list.add((CheckBox)findViewById(R.id.checktwo));
		list.add((CheckBox)findViewById(R.id.checkthree));
		list.add((CheckBox)findViewById(R.id.checkfour));
		list.add((CheckBox)findViewById(R.id.checkfive));
		list.add((CheckBox)findViewById(R.id.checksix));
		for(CheckBox checkBox:list){
			checkBox.setOnClickListener(new CheckOnClike());
		}


	}
	/**
	 * Filled in onCreate. A field initializer has already run by then, so the list exists before
	 * the first add.
	 */
	public List<CheckBox> list = new ArrayList<CheckBox>();
	/**
	 * Index of the last clicked box. It defaults to 0, so OK without a click applies the first
	 * option.
	 */
	private int onSelect;
	@Override
	public void onClick(View v) {
		MSystem.pv++;
		Intent intent_s;
		switch (v.getId()) {
		case R.id.widget_cancel:
			finish();
			break;

		case R.id.widget_ok:
			// Each index sets a fixed pair of order and sort values. Every case sets distance to
			// "3".
			switch (onSelect) {
			case 0:
				ShoppingsActivity.order = 2;
				ShoppingsActivity.sort = 2;
				ShoppingsActivity.distance="3";
				break;
			case 1:
				ShoppingsActivity.order = 3;
				ShoppingsActivity.sort = 3;
				ShoppingsActivity.distance="3";
				break;
			case 2:
				ShoppingsActivity.order = 4;
				ShoppingsActivity.sort = 3;
				ShoppingsActivity.distance="3";
				break;
			case 3:
				ShoppingsActivity.order = 5;
				ShoppingsActivity.sort = 3;
				ShoppingsActivity.distance="3";
				break;
			case 4:
				ShoppingsActivity.order = 0;
				ShoppingsActivity.sort = 0;
				ShoppingsActivity.distance="3";
				break;
			case 5:
				ShoppingsActivity.order = 2;
				ShoppingsActivity.sort = 3;
				ShoppingsActivity.distance="3";
				break;
			}
			 intent_s = new Intent(this,
					ShoppingsActivity.class);
			// Result code 1 tells the caller that ShoppingsActivity's static fields have changed.
			setResult(1, intent_s);
			finish();
			break;
		}
		// Runs after any click, including cancel.
		hideProgress();
	}
	/**
	 * Message 0 shows a no-business-area toast and closes the dialog. Message 1 only hides the
	 * progress dialog.
	 */
	public Handler resultHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				hideProgress();
				Toast.makeText(DialogWidgetActivity.this,
						"亲,没有这个城市的商圈信息..", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 1:
			
				hideProgress();
				break;
			}
		}

	};
	class CheckOnClike implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Walks the list with a running index. It checks the clicked box, records its index
			// and unchecks every other box.
			int i=0;
			for(CheckBox checkBox:list){
				if(checkBox.equals(v)){
					onSelect = i;
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
				++i;
			}

		}

	}
	
}
