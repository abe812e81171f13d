/*
 * A Gallery subclass that adds no behaviour, only the two-argument constructor that inflating it
 * from XML calls.
 */
package cn.lordalio.tuangou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 团购图片的画廊
 */
public class ImageAdsGallery extends Gallery {
	public ImageAdsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
