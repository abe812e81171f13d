/*
 * Asks the user to allow matching against the phone's contacts. If they agree, it opens
 * ForgetPwdActivity with from set to contacts and the incoming which value, then closes itself.
 */
package cn.lordalio.tuangou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 手机通讯录匹配
 */
public class CompareContacts extends ParentActivity implements View.OnClickListener{

	private Button mTitle_left;
	private String mWhich = "";
	private Button mBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//自定义标题 
		setContentView(R.layout.compare_contacts);
		
		mTitle_left = (Button) findViewById(R.id.title_btn_left);
		mTitle_left.setBackgroundResource(R.drawable.title_back);
		mTitle_left.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text_center)).setText("手机通讯录匹配");
		mBtn = (Button) findViewById(R.id.btn);
		mBtn.setOnClickListener(this);
		// Null when the intent lacks the extra, which replaces the empty default.
		mWhich = getIntent().getStringExtra("which");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is passed on, with its data, to the activity that started this one, and
		// then this screen closes.
		if(resultCode == 1){
			this.setResult(1,data);
			finish();
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.btn:
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("启用手机通讯录匹配")
			     .setMessage("看看手机通讯录里谁在使用微购？(不保存通讯录的任何资料，仅使用特征码作匹配识别)")
			     .setPositiveButton("是",new DialogInterface.OnClickListener() {
	                public void	onClick(DialogInterface dialog, int whichButton) {
			    
	                	// The which value is carried through unchanged.
	                	Intent in =new Intent(CompareContacts.this,ForgetPwdActivity.class);
	                	in.putExtra("from","contacts");
	                	in.putExtra("which",mWhich);
	                	startActivity(in);
	                	dialog.dismiss();
	                	// Calling finish after startActivity takes this screen off the back stack,
	                	// so pressing back on the next screen skips it.
	                	finish();
	                }
	            })
	            .setNegativeButton("否",new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	dialog.dismiss();
	                }
	            })
	        .create().show();
			break;
		}
	}
	/**
	 * Only back is consumed, by closing the screen; other keys return false without calling super,
	 * so this screen does not handle them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			temp = true;
		}
		return temp;
	}
}
