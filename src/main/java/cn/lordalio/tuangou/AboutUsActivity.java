/*
 * Shows the about-us screen. onCreate wires the title bar's left button and the phone row to
 * onClick, hides the right button, and makes the two link text views clickable. onClick adds one
 * to the shared MSystem.pv counter on every click, then dispatches by view id: the back button
 * finishes the activity and the phone row runs call(), which hands a tel: URI to the dialer.
 */
package cn.lordalio.tuangou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordalio.tuangou.service.MSystem;

/**
 * 关于我们，联系我们
 * 
 */
public class AboutUsActivity extends ParentActivity implements View.OnClickListener {

	private TextView mTitle_btn_right = null;
	private TextView mTitle_btn_left = null;
	private TextView mTitle_center = null;
	private LinearLayout mPhone = null;
	
	private TextView sina=null,qq=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		// Called after setContentView so this screen enters with the push-in and push-out
		// animations.
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
		
		mTitle_btn_left = (TextView) findViewById(R.id.title_btn_left);
		mTitle_btn_left.setBackgroundResource(R.drawable.title_back_normal);
		mTitle_btn_left.setOnClickListener(this);
		mTitle_btn_right = (TextView) findViewById(R.id.title_btn_right);
		mTitle_btn_right.setVisibility(View.GONE);
		
		mTitle_center = (TextView) findViewById(R.id.title_text_center);
		
		mPhone = (LinearLayout) findViewById(R.id.phone);
		mPhone.setOnClickListener(this);
		
		mTitle_center.setText(R.string.about_us);
		
		mTitle_btn_right.setOnClickListener(this);
		sina= (TextView) findViewById(R.id.sina);
		qq= (TextView) findViewById(R.id.qq);
		// LinkMovementMethod makes link spans in these texts react to taps; without it the links
		// are drawn but do nothing.
		sina.setMovementMethod(LinkMovementMethod.getInstance());
		qq.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// Counted before the switch, so clicks on ids that fall through to default are counted
		// too.
		MSystem.pv++;
		switch(v.getId()){
		
		case R.id.title_btn_left:
			finish();
			break;
			
		case R.id.title_btn_right:
			Intent mIntent = new Intent(this, RegisterActivity.class);
			startActivity(mIntent);
			break;
			
		case R.id.phone:
			call();
			break;

		default:
			break;
		}
	}
	/**
	 * 打电话
	 */
	public void call(){
		Uri uri =  Uri.parse("tel:400-123-4567");
		// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than placing
		// the call directly.
		Intent intent =   new Intent(Intent.ACTION_VIEW, uri);
		   intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
		startActivity(intent);
	}
}
