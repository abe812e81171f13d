/*
 * Fetches payment order info off the UI thread and hands it to the UnionPay plugin. The
 * constructor used picks the path: with an order id, doInBackground asks MSystem for that order's
 * info again; otherwise it creates a new order from shop, quantity, contact and coupon data and
 * caches the returned user id, session and temporary flag in the "user" preferences. orderInfo is
 * the shared result: onPreExecute shows a blocking wait dialog, and onPostExecute either shows a
 * network error or starts the plugin with orderInfo, offering to install it when startPay returns
 * -1.
 */
package cn.lordalio.tuangou.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.MRsa;
import cn.lordalio.tuangou.service.MSystem;

import com.unionpay.UPPayAssist.UPPayAssist;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.json.JSONObject;

public class InitTask extends AsyncTask<Integer, Void, Boolean> {
	
	public static final String SP_ID                   = "SpId";
	public static final String SYS_PROVIDE             = "SysProvide";
	public static final String PAY_DATA                = "PayData";
	public static final String USE_TEST_MODE           = "UseTestMode";
	public static final String SECURITY_CHIP_TYPE      = "SecurityChipType";
	
    private AlertDialog dialog;
	private String orderInfo = null;
	private MRsa mRsa = null;
	private Activity activity;
	private String session="";
	private String uid="";
	private String mobile="";
	
	private String receiver_name = "";
	private String receiver_address = "";
	private String leave_msg = "";
	private String order_id=""; //订单ID（针对再次付款）
	private String shop_id=""; 
	private String mCouponCode = "";
	
	private String size = "1";
	private boolean isDummy=true; //是否是匿名用户 或 临时用户
	
	/**
	 * Static so it is still available when the pay result broadcast arrives; each new task
	 * overwrites it, so the most recently started order's title is the one used.
	 */
	public static String shopTitle = "";
	
	/**
	 * Leaves order_id empty, so doInBackground takes the first-payment path with empty uid,
	 * session and shop fields.
	 */
	public InitTask(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * A non-empty order_id selects the repeat-payment path; uid and session are copied from
	 * MSystem now, so later login changes do not affect this task.
	 */
	public InitTask(Activity activity,String order_id,String shop_title) { //再次付款
		this.activity = activity;
		this.order_id = order_id;
		isDummy = MSystem.isLoginDummy(activity);
		session = MSystem.session;
		uid = MSystem.uid;
		InitTask.shopTitle = shop_title;
	}
	
	public InitTask(Activity activity,String shop_id,String size,String mobile,String shop_title,String receiver_name,String receiver_address,String leave_msg,String couponCode) { //第一次付款
		this.activity = activity;
		this.shop_id = shop_id;
		this.size = size;
		this.mobile = mobile;
		isDummy = MSystem.isLoginDummy(activity);
		session = MSystem.session;
		uid = MSystem.uid;
		InitTask.shopTitle = shop_title;
		this.receiver_name = receiver_name;
		this.receiver_address = receiver_address;
		this.leave_msg = leave_msg;
		this.mCouponCode = couponCode;
	}
	
	@Override
	protected void onPreExecute() {
        // Non-cancelable so the user cannot dismiss it while the order is fetched; onPostExecute
        // closes it.
        dialog = new AlertDialog(activity) {
        };

        dialog.setTitle("提示信息");
        dialog.setMessage("请稍等正在获取订单交易信息!");
        dialog.setCancelable(false);
        dialog.show();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// order_id stays "" unless the repeat-payment constructor set it, so this check alone
		// chooses the path.
		if(!"".equals(order_id)){ //再次付款
			again_unionpay();
		}else { //第一次付款
			unionpay();
		}
		// Returns an error flag: true when no order info was obtained, which onPostExecute shows
		// as a network error.
		return orderInfo != null ? false : true;
	}
	
    /**
     * 判断当前的网络类型为PC（not is mobile net work）,或wap网络
     * @param context
     * @return
     */
	private boolean needSetProxy(Context context) {
 
        // True only for a mobile connection that should use the system proxy: no active network or
        // Wi-Fi gives false, CDMA needs a default proxy host and port, other types need "wap" in
        // the extra info.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
         
        if(mobNetInfo == null)
            return false;   
         
        String netType = mobNetInfo.getTypeName();
        if("WIFI".equals(netType))
            return false;
        else if(mobNetInfo.getSubtypeName().toLowerCase().contains("cdma")) 
        {
            if(Proxy.getDefaultHost() != null && Proxy.getDefaultPort() != -1)
                return true;
            else
                return false;
        } else {//else 2g , 3g . wap
            String extraInfo = mobNetInfo.getExtraInfo();
            if(extraInfo.contains("wap")) {
                return true;
            } 
            
        }
         
        return false;
    }

	@Override
	protected void onPostExecute(Boolean isErr) {
		super.onPostExecute(isErr);
		
		// Replaces the wait dialog with an error dialog whose only button closes it.
		if(isErr) {
			dialog.dismiss();
	        dialog = new AlertDialog(activity) {
	        };

	        dialog.setTitle("异常提示");
	        dialog.setMessage("网络异常，获取订单失败！");
	        dialog.setButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
	        });
	        
	        dialog.show();
	        dialog.setCancelable(false);
		}else {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A -1 result means the plugin could not be started, so the user is offered an
			// installation instead.
			if (UPPayAssist.startPay(activity, "0163", "10731000", orderInfo) == -1) {
				DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int which) {
						// OK launches the plugin installer; the cancel listener does nothing.
						if (dlg instanceof AlertDialog) {
							UPPayAssist.installUPPayPlugin(activity);
						}
					}
				};

				DialogInterface.OnClickListener clickedCancel = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int which) {
						if (dlg instanceof AlertDialog) {
						}
					}

				};

				String messageMsg = "银联安全支付控件未被正确安装，检查并重新安装？";
				UPPayUtils.showAlertDlg(activity, null, messageMsg, "确定", clickedOk, "取消", clickedCancel);
			}
		}
	}
	
	public void unionpay() {
		// The mRsa check keeps a second call on the same task from creating another order once one
		// has been returned.
		if (this.mRsa == null) {
			mRsa = MSystem.first_unionpay(uid,session, this.shop_id, this.size, this.mobile,receiver_name,receiver_address,leave_msg,mCouponCode);
			if(mRsa != null) {
				//cache temp UID or Session
				SharedPreferences sp = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("uid", mRsa.getUser_id());
				if(mRsa.getSession()!=null && !mRsa.getSession().equals("")){
					edit.putString("session", mRsa.getSession());
				}
				edit.putString("isTmp", mRsa.getIsTmp());
				edit.commit();
				// If first_unionpay returns null, orderInfo stays null and doInBackground reports
				// an error.
				orderInfo = mRsa.getInfo();
			}
		}
	}
	
	public void again_unionpay(){ //再次付款
		MResult mResult = MSystem.agian_unionpay(uid,this.order_id);
		// A null result leaves orderInfo null, which leads to the error dialog.
		if(mResult != null){
			orderInfo = mResult.getInfo();
		}
	}
	
	/**
	 * Reads the whole response byte by byte, parses it as JSON and copies data.orderData into
	 * orderInfo; missing keys leave orderInfo unchanged and any exception is printed and
	 * swallowed.
	 */
	public void getUrlData() {
		try {
			URL myURL = new URL("http://api.shop.example/unionpay/mk_order?uid=10017&coupon_id=180974&appkey=YOUR_APP_KEY");
			// The proxy is set through JVM-wide system properties, so it also applies to later URL
			// connections in the process.
			if (needSetProxy(activity)) {
				Properties prop = System.getProperties();
				prop.put("http.proxyHost", Proxy.getDefaultHost());
				prop.put("http.proxyPort", "" + Proxy.getDefaultPort());
			}
			
			URLConnection ucon = myURL.openConnection();

			// 连接超时120秒
			ucon.setConnectTimeout(120000);
			
			InputStream is = ucon.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			int current = 0;
			while ((current = is.read()) != -1) {
				baos.write(current);
			}
			 
			// Decodes the bytes with the platform default charset.
			String info = baos.toString();
			JSONObject json = new JSONObject(info);
			if(json.has("data")){
				String json_data = json.getString("data");
				JSONObject info_data = new JSONObject(json_data);
				if(info_data.has("orderData")){
					this.orderInfo = info_data.getString("orderData");
				}
			}

			is.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
