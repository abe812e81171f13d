/*
 * Shows the apps page by overriding only the layout that FAQActivity inflates.
 */
package cn.lordalio.tuangou;

/**
 * 设置中打开的精品应用页面, 内容来自布局 apps
 */
public class AppsActivity extends FAQActivity {
	@Override
	protected int layout() {
		return R.layout.apps;
	}
}
