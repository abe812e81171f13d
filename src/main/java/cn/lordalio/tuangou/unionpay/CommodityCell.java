/*
 * Builds one list row for a commodity: a RelativeLayout with an alternating background, an icon
 * pinned to the left and a price line placed to its right. The two private helpers are separate
 * utilities: one builds a pressed/focused background from a pair of drawable ids, the other turns
 * a digit string into a decimal amount.
 */
package cn.lordalio.tuangou.unionpay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordalio.tuangou.R;

public class CommodityCell extends RelativeLayout {

	/**
	 * Local view ids so that later children can be placed with RIGHT_OF against the icon; they
	 * only need to be unique within this row.
	 */
	private static final int ID_COMMODITY = 0x01;
	private static final int ID_PRICE     = 0x02;
	
	public CommodityCell(Context context, String amount, int commodityIndex) {
		super(context);
		
		Resources res = this.getResources();
		// Parity of the index picks the background, so adjacent rows alternate: index 4 uses
		// item1, index 3 uses item2.
		if (commodityIndex % 2 == 0) {
			this.setBackgroundDrawable(res.getDrawable(R.drawable.item1));
		}else {
			this.setBackgroundDrawable(res.getDrawable(R.drawable.item2));
		}
		
		//绘商品图标
		int resId = R.drawable.img1;
		ImageView commimg = new ImageView(context);
		// The icon id is computed as an offset from img1, so index 0 gives img1 and index 2 gives
		// the resource id two past img1; this depends on the generated ids being consecutive.
		commimg.setBackgroundResource(resId + commodityIndex);
		commimg.setId(ID_COMMODITY);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		param1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		this.addView(commimg, param1);
		
		// Container placed right of the icon; nothing is added to it here.
		RelativeLayout detail = new RelativeLayout(context);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.RIGHT_OF, ID_COMMODITY);
		param2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		param2.leftMargin = 5;
		param2.topMargin = 10;
		this.addView(detail, param2);
		
		//显示价格
		TextView tvprice = new TextView(context);
		// The amount string is shown exactly as passed, e.g. "12.50" displays as 商品价格：12.50 元.
		tvprice.setText("商品价格：" + amount + " " + "元");
		tvprice.setId(ID_PRICE);
		tvprice.setTextColor(Color.GRAY);
		tvprice.setTextSize(17.0f);
		// FILL_PARENT width lets the price take the remaining row width to the right of the icon.
		RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		param4.addRule(RelativeLayout.RIGHT_OF, ID_COMMODITY);
		param4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		param4.leftMargin = 10;
		param4.topMargin = 10;
		this.addView(tvprice, param4);
		
		this.setPadding(10, 5, 10, 5);
	}
	
	/**
	 * Maps pressed or focused enabled states to ids[1] and the plain enabled or empty state to
	 * ids[0]; StateListDrawable uses the first matching entry, so the highlight entries must stay
	 * ahead of ENABLED_STATE_SET. ids needs at least two entries.
	 */
	private StateListDrawable createCompoundBgDrawable(int[] ids) {
		Resources resources = this.getResources();
		StateListDrawable stateListDrawable_display = new StateListDrawable();
        Drawable enabledDrawable = resources.getDrawable(ids[0]); 
        Drawable highlightDrawable = resources.getDrawable(ids[1]); 
        
		stateListDrawable_display.addState(View.PRESSED_ENABLED_STATE_SET,highlightDrawable);
		stateListDrawable_display.addState(View.ENABLED_FOCUSED_STATE_SET,highlightDrawable);
		stateListDrawable_display.addState(View.ENABLED_STATE_SET, enabledDrawable);
		stateListDrawable_display.addState(View.FOCUSED_STATE_SET,highlightDrawable); 
		stateListDrawable_display.addState(View.EMPTY_STATE_SET, enabledDrawable);
		
		return stateListDrawable_display;
	}
	
	/**
	 * Drops leading zeros and inserts a point before the last two digits, keeping at least one
	 * digit before it: "001250" gives "12.50", "000005" gives "0.05", "000" gives "0.00". Null
	 * returns null; input is expected to have three or more characters.
	 */
	private String translateFormatAmountToReadable(String amount) {
		if( amount != null ) {
			int length = amount.length();
			StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < length; i ++) {
				if( amount.charAt(i) != '0' || i == length - 3) {
					buffer.append(amount.substring(i, length - 2));
					buffer.append('.');
					buffer.append(amount.substring(length-2));
					break;
				}
			}
			
			return buffer.toString();
		}
		
		return null;
	}
}
