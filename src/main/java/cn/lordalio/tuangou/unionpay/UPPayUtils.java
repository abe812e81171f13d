/*
 * Builds and shows an alert dialog in one call, and adds the cancel button only when the cancel
 * text is not null.
 */
package cn.lordalio.tuangou.unionpay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 银联支付的提示框
 */
public class UPPayUtils {
	public static void showAlertDlg(Context context, String title, String message, String ok,
			DialogInterface.OnClickListener okListener, String cancel,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message).setPositiveButton(ok, okListener);
		if (cancel != null) {
			builder.setNegativeButton(cancel, cancelListener);
		}
		// Has to be called on the UI thread, with a context that can show a window, such as an
		// Activity.
		builder.show();
	}
}
