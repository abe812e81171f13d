/*
 * Shows the order form for one Shop passed in the launching Intent. The user can change the
 * quantity and apply a coupon; the form then checks the contact fields and hands the shop, the
 * final total and the confirmed coupon type to ConfirmOrderActivity. cardType holds the coupon
 * being tried, taken from the Intent extra "type" or from a coupon result. showNotInRange checks
 * it against the undiscounted amount and, when it qualifies, writes totalprice, the shown total
 * and mCardType. Each quantity click and each coupon result recomputes unit price times quantity
 * and runs that check again.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Order;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.StringTool;

import java.math.BigDecimal;

public class OrderApprobateActivity extends ParentActivity implements
        View.OnClickListener {

    private Button back = null;
    private Button register = null;
    /**
     * Static, so code outside this instance can reach it; the submit handler disables it on tap
     * and turns it back on after each failed check.
     */
    public static Button button_next = null;
    private EditText order_mobile = null;
    private TextView title = null;
    private TextView price = null;
    private TextView total_price = null;
    private TextView button_adding = null;
    private TextView button_minus = null;
    public static String shop_title = null;

    public TextView text_shop_name = null;
    public TextView text_pay_price = null;
    public TextView text_shop_size = null;
    public TextView text_buyTip = null;
    public TextView text_shop_mobile = null;
    public TextView textview_coupon = null;
    public LinearLayout layout_coupon = null;

    private TextView order_size = null;
    private TextView order_receiver_name = null;
    private TextView order_receiver_address = null;
    public TextView payTip = null;

    public Button mAlipay,mBankCard;
    public TextView mDialog_title;

    /**
     * Static copies of the form fields, filled from the views when submit is tapped; mobile and
     * receiver_name are first loaded from preferences in setViews.
     */
    public static String mobile = "";
    public static String o_size;
    public static String leave_msg;

    public static String receiver_name = "";
    public static String receiver_address = "";
    private String pay_tip = "";
    private static EditText mEditText_Msg;

    private InputMethodManager imm = null;

    private Order order = null;
    private Shop shop = null;

    private MResult mResult;
    private int size;
    private Boolean isFlower;//是否是订花
    private TextView product_title;
    /**
     * shop_details 过来的cardType
     */
    private int cardType = 0;
    /**
     * shop的折前价
     */
    private BigDecimal shopprice = new BigDecimal("0");
    /**
     * 商品数量
     */
    private BigDecimal count = new BigDecimal("0");
    /**
     * 购买商品的总价钱
     */
    private BigDecimal totalprice = new BigDecimal("0");
    /**
     * 传给confirmOrder的cardType
     */
    private int mCardType = 0;

    /**
     * Static dialog slots; onRestart dismisses mDialog if it is still showing when the user comes
     * back to this screen.
     */
    public static Dialog mCouponDialog;
    public static Dialog mDialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.alipay_go);
        //设置切换动画效果
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
        // The Shop, the flower flag and the starting coupon type must be read before setViews,
        // because setViews uses all three; the flag is set whenever the "flower" extra exists,
        // whatever its value.
        shop = (Shop) getIntent().getSerializableExtra("shop");
        isFlower=this.getIntent().hasExtra("flower");
        cardType = getIntent().getIntExtra("type", 0);
        setViews();
        setOnClickListeners();
        // Registering here lets showHome finish this screen together with the others in the list.
        ShopDetailActivity.mList.add(this);
        // With no coupon, showNotInRange leaves totalprice untouched, so it is seeded here with
        // the unit price for a quantity of one; with a coupon, setViews already set it if the
        // price qualified.
        if(cardType == 0){
        	totalprice = new BigDecimal(shop.getPrice());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    //得到优惠券的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK changes anything, so a cancelled coupon pick keeps the current cardType
    	// and totals. Example: unit 12.5 x 2 = 25 with type 2 passes the 20 minimum and becomes
    	// 20.
    	switch (resultCode) {
		case Activity.RESULT_OK:
			cardType = data.getIntExtra("type", 0);
			shopprice = new BigDecimal(shop.getPrice());
        	// Quantity is read back from the view, which the plus and minus handlers keep as a
        	// whole number.
        	count = new BigDecimal(order_size.getText().toString());
        	temPrice = shopprice.multiply(count);
        	temPrice.setScale(2, BigDecimal.ROUND_UNNECESSARY);
        	showNotInRange(temPrice.doubleValue());
			break;

		default:
			break;
		}
    }
    
    
    /**
     * 判断金额是否可以使用优惠券，并刷新页面数值
     */
    private void showNotInRange(Double price) {
    	// The builder is given both choices up front but is shown only when the chosen coupon's
    	// minimum is not met; price is always the undiscounted total.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		// "换个商品" abandons this order and closes the ShopDetailActivity stack through showHome.
		builder.setPositiveButton("换个商品", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                showHome();
            }
        });
		// "原价支付" drops the coupon: both type fields go to 0, so later quantity changes stop
		// subtracting a discount, and totalprice becomes the full amount.
		builder.setNeutralButton("原价支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	mCardType = 0;
            	cardType = 0;
            	totalprice = BigDecimal.valueOf(price);
            }
        });
		// Back on this dialog acts like the full-price choice and returns true, so the dialog does
		// not also handle the key itself.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isKeyListener = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					isKeyListener = true;
					mCardType = 0;
					cardType = 0;
					totalprice = BigDecimal.valueOf(price);
				}
				return isKeyListener;
			}
		});
    			// Each coupon type has a minimum and a flat discount: 1 needs 10 and takes 2, 2
    			// needs 20 and takes 5, 3 needs 30 and takes 10, 4 needs 50 and takes 30, 5 needs
    			// 168 and takes 100. Example: type 4 with 60 gives 30; with 45 the message dialog
    			// appears and nothing changes until a button is chosen.
    			if(cardType == 1){
    				if(price < 10){
    					builder.setMessage("订单金额超过10元才可以使用");
    					builder.show();
    				}else{
    					totalprice = new BigDecimal(price -2);
    	    			total_price.setText("￥" + totalprice.doubleValue());
    	    			// mCardType is set only when the minimum is met, so it is the value that
    	    			// confirms the coupon to ConfirmOrderActivity.
    	    			mCardType = 1;
    	    			textview_coupon.setText("");
    				}
    			}else if(cardType == 2){
    				if(price < 20){
    					builder.setMessage("订单金额超过20元才可以使用");
    					builder.show();
    				}else{
    					totalprice = new BigDecimal(price -5);
    	    			total_price.setText("￥" + totalprice.doubleValue());
    	    			mCardType = 2;
    	    			textview_coupon.setText("");
    				}
    			}else if(cardType == 3){
    				if(price < 30){
    					builder.setMessage("订单金额超过30元才可以使用");
    					builder.show();
    				}else{
    					totalprice = new BigDecimal(price -10);
    	    			total_price.setText("￥" + totalprice.doubleValue());
    	    			mCardType =3;
    	    			textview_coupon.setText("");
    				}
    			}else if(cardType == 4){
    				if(price < 50){
    					builder.setMessage("订单金额超过50元才可以使用");
    					builder.show();
    				}else{
    					totalprice = new BigDecimal(price -30);
    	    			total_price.setText("￥" + totalprice.doubleValue());
    	    			mCardType = 4;
    	    			textview_coupon.setText("");
    				}
    			}else if(cardType == 5){
    				if(price < 168){
    					builder.setMessage("订单金额超过168元才可以使用");
    					builder.show();
    				}else{
    					totalprice = new BigDecimal(price -100);
    	    			total_price.setText("￥" + totalprice.doubleValue());
    	    			mCardType = 5;
    	    			textview_coupon.setText("");
    				}
    			}else{
    				// Type 0 or any unknown value means no coupon, and totalprice is left as it
    				// was.
    				mCardType = 0;
    			}
    		}
    /**
     * Scratch total, used only by onActivityResult.
     */
    private BigDecimal temPrice = new BigDecimal("0");
	/**
     * 返回主界面
     */
    private void showHome() {
    	// Finishes every entry of ShopDetailActivity.mList except the last one, then this
    	// activity; with three entries, indices 0 and 1 are finished here.
    	for (int i = 0; i < ShopDetailActivity.mList.size() - 1; i++) {
			ShopDetailActivity.mList.get(i).finish();
		}
		finish();
	}

    /**
     * 初始化控件
     */
    private void setViews() {
        order_size = (TextView) findViewById(R.id.order_size);
        order_receiver_name = (TextView) findViewById(R.id.receiver_name);
        order_receiver_address = (TextView) findViewById(R.id.receiver_address);
        mEditText_Msg = (EditText) findViewById(R.id.leave_msg);
        order_mobile = (EditText) findViewById(R.id.order_mobile);
        product_title= (TextView) findViewById(R.id.textview_product_name);
        // Needs shop already read in onCreate; its title and price fill the header and the
        // starting total for a quantity of one.
        product_title.setText(shop.getShop_title());
        // The receiver name and address rows are shown only for flower orders, which are also the
        // only orders where submit requires them.
        if(isFlower){
            findViewById(R.id.layout_name).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
        }
        back = (Button) findViewById(R.id.title_btn_left);
        back.setBackgroundResource(R.drawable.title_back_normal);
        register = (Button) findViewById(R.id.title_btn_right);
        register.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title_text_center);
        title.setText(R.string.submit_order);
        price = (TextView) findViewById(R.id.textview_product_price);
        price.setText(shop.getPrice());
        total_price = (TextView) findViewById(R.id.textview_product_total_price);
        total_price.setText("￥" + shop.getPrice());
        button_next = (Button) findViewById(R.id.button_next);
        button_adding = (TextView) findViewById(R.id.button_adding);
        button_minus = (TextView) findViewById(R.id.button_minus);
        textview_coupon = (TextView) findViewById(R.id.textview_coupon);
		layout_coupon = (LinearLayout) findViewById(R.id.layout_coupon);
		layout_coupon.setOnClickListener(this);
        //读取上次保存的手机号和收货人
	    mobile = preFerence.getString("phoneNum", "");
	    receiver_name = preFerence.getString("receiverName", "");
	    if(!mobile.equals("")){
	    	order_mobile.setText(mobile);
	    }
	    if(!receiver_name.equals("")){
	    	order_receiver_name.setText(receiver_name);
	    }
	    	// Runs the coupon check once for a quantity of one, so a coupon from the Intent is
	    	// applied, or rejected through the dialog, as soon as the screen opens.
	    	showNotInRange(Double.parseDouble(shop.getPrice()));
	    
    }

    /*设置监听事件*/
    private void setOnClickListeners() {
        button_next.setOnClickListener(this);
        order_mobile.setOnClickListener(this);
        button_adding.setOnClickListener(this);
        button_minus.setOnClickListener(this);
        back.setOnClickListener(this);
        // Minus starts disabled when the layout's starting quantity is 1; the plus handler turns
        // it back on.
        if (order_size.getText().toString().equals("1")) {
            button_minus.setClickable(false);
        }
    }
    //点击事件：增减数量、提交订单、返回
    public void onClick(View v) {
        // Every click counts in MSystem.pv, including views with no case below, such as the coupon
        // row and the phone field.
        MSystem.pv++;
    	switch (v.getId()) {
            case R.id.button_minus: {
                int size_m = 0;
                // An empty quantity is treated as 0 before the step.
                if (!"".equals(order_size.getText().toString())) {
                    size_m = Integer.parseInt(order_size.getText().toString());
                }
                size_m--;
                // The view never drops below 1: from 1 the decrement gives 0, which is not
                // written, so count below stays 1.
                if (size_m > 0) {
                    order_size.setText(String.valueOf(size_m));
                }
            	// Example: at 2 a tap shows 1 and disables minus.
            	if (size_m == 1) {
                    button_minus.setClickable(false);
                }
                shopprice = new BigDecimal(shop.getPrice());
                count = new BigDecimal(order_size.getText().toString());
                // Recomputed from the unit price and quantity and then discounted by cardType;
                // showNotInRange then checks the coupon's minimum amount. Example: 3 x 8.00 with
                // type 2 gives 19.00.
                totalprice = shopprice.multiply(count);
            	if(cardType == 1){
            		totalprice = totalprice.subtract(new BigDecimal(2));
            	}else if(cardType == 2){
            		totalprice = totalprice.subtract(new BigDecimal(5));
            	}else if(cardType == 3){
            		totalprice = totalprice.subtract(new BigDecimal(10));
            	}else if(cardType == 4){
            		totalprice = totalprice.subtract(new BigDecimal(30));
            	}else if(cardType == 5){
            		totalprice = totalprice.subtract(new BigDecimal(100));
            	}
            	// doubleValue drops trailing zeros, so 24.00 shows as 24.0.
            	total_price.setText("￥" + totalprice.doubleValue());
            	// The check gets the undiscounted amount. A quantity that falls under the coupon
            	// minimum brings up the dialog, and a qualifying one rewrites the same discounted
            	// total.
            	showNotInRange(shopprice.multiply(count).doubleValue());
                break;
            }
            case R.id.button_adding: {
                int size_a = 0;
                if (!"".equals(order_size.getText().toString())) {
                    size_a = Integer.parseInt(order_size.getText().toString());
                }
                size_a++;
                // Any quantity above 1 turns minus back on.
                if (size_a > 1) {
                    button_minus.setClickable(true);
                }
                order_size.setText(String.valueOf(size_a));
                shopprice = new BigDecimal(shop.getPrice());
                count = new BigDecimal(order_size.getText().toString());
                // Uses the same discount table as the minus case; for cardType 0 the shown total
                // is just unit price times quantity, e.g. 8.00 x 3 = 24.00.
                totalprice = shopprice.multiply(count);
            	if(cardType == 1){
            		totalprice = totalprice.subtract(new BigDecimal(2));
            	}else if(cardType == 2){
            		totalprice = totalprice.subtract(new BigDecimal(5));
            	}else if(cardType == 3){
            		totalprice = totalprice.subtract(new BigDecimal(10));
            	}else if(cardType == 4){
            		totalprice = totalprice.subtract(new BigDecimal(30));
            	}else if(cardType == 5){
            		totalprice = totalprice.subtract(new BigDecimal(100));
            	}
            	// toString keeps the scale of the price string, e.g. 24.00, while a qualifying
            	// coupon then rewrites the text through doubleValue.
            	total_price.setText("￥" + totalprice.toString());
            	showNotInRange(shopprice.multiply(count).doubleValue());
                break;
            }
            case R.id.button_next: {
                // Disabled at once so repeated taps cannot start several confirmations; each
                // failed check below turns it back on before leaving the switch.
                button_next.setEnabled(false);
                // All fields are copied into the static strings before checking, so those strings
                // hold the latest input even when a check fails.
                mobile = order_mobile.getText().toString();
                o_size = order_size.getText().toString();
                receiver_name = order_receiver_name.getText().toString();
                receiver_address = order_receiver_address.getText().toString();
                leave_msg=mEditText_Msg.getText().toString();
                    // Checks run in this order and stop at the first failure: phone empty, phone
                    // format, quantity 0, quantity empty, then for flower orders the receiver name
                    // and the address.
                    if (StringTool.isNull(mobile)) {
                        button_next.setEnabled(true);
                        Toast.makeText(this, R.string.error_phonenum_null, Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (!StringTool.isMobileNO(mobile)) {
                        button_next.setEnabled(true);
                        Toast.makeText(this, R.string.error_phonenum_format, Toast.LENGTH_LONG).show();
                        break;
                    }
                    if ("0".equals(o_size)) {
                        button_next.setEnabled(true);
                        Toast.makeText(this, R.string.error_count_num, Toast.LENGTH_LONG).show();
                        break;
                    }
                    if(TextUtils.isEmpty(o_size)){
                        button_next.setEnabled(true);
                        Toast.makeText(this, R.string.error_count_num_null, Toast.LENGTH_LONG).show();
                        break;
                    }
                    if(isFlower && StringTool.isNull(receiver_name)){
                        button_next.setEnabled(true);
                        Toast.makeText(this, R.string.error_receiver_name_null, Toast.LENGTH_LONG).show();
                        break;
                    }
                if(isFlower && StringTool.isNull(receiver_address)){
                    button_next.setEnabled(true);
                    Toast.makeText(this, R.string.error_receiver_address_null, Toast.LENGTH_LONG).show();
                    break;
                }
                // Extras carry the shop, the total as a decimal string, the confirmed coupon type
                // and, only for flower orders, the flower flag.
                Intent mIntent = new Intent(OrderApprobateActivity.this, ConfirmOrderActivity.class);
                mIntent.putExtra("shop", shop);
                // Passes the last computed total; picking full price resets it with the coupon type.
                mIntent.putExtra("mTotalprice", String.valueOf(totalprice.doubleValue()));
                mIntent.putExtra("mCardType", mCardType);
                if(isFlower){
                    mIntent.putExtra("flower",true);
                }
                startActivity(mIntent);
                // Phone number and receiver name are saved only after every check passes, and
                // setViews fills them in on the next order.
                SharedPreferences.Editor edit = preFerence.edit();
                edit.putString("phoneNum", mobile);
                edit.putString("receiverName", receiver_name);
                edit.commit();
                break;
            }
            case R.id.title_btn_left:
            	// Leaving removes this screen from ShopDetailActivity.mList, so a later showHome
            	// does not try to finish it.
            	if (ShopDetailActivity.mList.contains(this)) {
                    ShopDetailActivity.mList.remove(this);
                }
            	if(imm != null){
            		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,  0);
            	}
            	finish();
                break;
        }
    }

    /**
     * 最大透明度0.3
     * setShadow(true);  背景效果
     * setShadow(false); 去除效果
     *
     * @param isTransparent
     */
    public void setShadow(Boolean isTransparent) {
        // isTransparent must be non-null because it is unboxed; the shaded state sets both window
        // alpha and dim to 0.3, the other state to 1.0.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (isTransparent) {
            params.alpha = 0.3f;
            params.dimAmount = 0.3f;
            getWindow().setAttributes(params);
            getWindow().setAttributes(params);
        } else {
            params.alpha = 1.0f;
            params.dimAmount = 1.0f;
            getWindow().setAttributes(params);
            getWindow().setAttributes(params);
        }
    }
    /**
     * 物理返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed: it turns submit back on, drops this screen from
    	// ShopDetailActivity.mList and finishes. Other keys return false without calling
    	// super.onKeyDown.
    	boolean isKeyListener = false;
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
    		 button_next.setEnabled(true);
    		 isKeyListener = true;
    		 if (ShopDetailActivity.mList.contains(this)) {
                 ShopDetailActivity.mList.remove(this);
             }
    		 if(imm != null){
    			 	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,  0);
    			}
             finish();
         }
            return isKeyListener;
       
    }

}
