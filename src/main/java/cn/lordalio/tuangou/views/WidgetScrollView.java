/*
 * A ScrollView subclass that adds nothing beyond the two-argument constructor that inflating it
 * from XML calls.
 */
package cn.lordalio.tuangou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 排序对话框中的滚动列表
 */
public class WidgetScrollView extends ScrollView {
	public WidgetScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
