package cn.lordalio.tuangou;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 设置中打开的页面, 内容来自布局 apps
 */
public class AppsActivity extends ParentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apps);
		findViewById(R.id.title_btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
