/*
 * Shows a static page without a title bar; layout() picks the page, and the left title button
 * closes it.
 */
package cn.lordalio.tuangou;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 设置中打开的说明页面: 常见问题, 内容来自布局 faq; AppsActivity 换用它的布局
 */
public class FAQActivity extends ParentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because Android only accepts window features
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout());
		findViewById(R.id.title_btn_left).setOnClickListener(this);
	}

	protected int layout() {
		return R.layout.faq;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
