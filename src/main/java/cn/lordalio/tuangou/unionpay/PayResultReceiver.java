/*
 * Handles the pay plugin's result broadcast and shows a matching message; on "success" it also
 * opens CompleteOrderActivity with the shop title that InitTask stored statically. Values other
 * than success, fail and cancel produce no dialog.
 */
package cn.lordalio.tuangou.unionpay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.lordalio.tuangou.CompleteOrderActivity;

public class PayResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String payResult = intent.getStringExtra("PayResult");
		if (payResult.equals("success")) {
			showResultDialog("支付成功",context);
			Intent inten_result = new Intent(context, CompleteOrderActivity.class); //支付成功后跳转订单完成界面
			inten_result.putExtra("shopTitle", InitTask.shopTitle);
			context.startActivity(inten_result);
		} else if (payResult.equals("fail")) {
			showResultDialog("支付失败,请重试",context);
		} else if (payResult.equals("cancel")) {
			showResultDialog("支付取消,谢谢使用", context);
		}
	}

	/**
	 * One-button dialog whose OK only dismisses it; passing null for the second button leaves no
	 * cancel option.
	 */
	public void showResultDialog(String message, Context context) {
		DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int which) {
				if (dlg instanceof AlertDialog) {
					dlg.dismiss();
				}
			}
		};

		UPPayUtils.showAlertDlg(context, null, message, "确定", clickedOk, null, null);
	}
}
