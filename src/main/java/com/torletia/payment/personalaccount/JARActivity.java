/*
 * Runs one UnionPay top-up. onCreate builds an order id and fetches a tn on a background thread.
 * handleMessage then runs on the main thread, stores a pending recharge row and starts the
 * UnionPay plugin. onActivityResult shows the outcome in a dialog whose button closes the screen.
 * The amount comes from GlobalVariableUtil.moneyUpay, so it must be set before this activity
 * starts.
 */
package com.torletia.payment.personalaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.UserUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 银联充值：获取tn，保存待确认的充值记录，启动银联支付控件，显示支付结果
 */
public class JARActivity extends Activity implements Handler.Callback {

	private Handler mHandler;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler(this);
		// Fourteen digits of local time followed by the uid, so two orders by the same user in the
		// same second get the same id.
		orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + UserUtil.uid;
		new Thread() {
			@Override
			public void run() {
				String tn = null;
				try {
					URLConnection conn = new URL(PersonalAccountTabActivity.TN_URL_01 + "?txnAmt="
							+ GlobalVariableUtil.moneyUpay).openConnection();
					// Only the connect timeout is set. The loop below copies the whole body one
					// byte at a time, and the text becomes the tn.
					conn.setConnectTimeout(120000);
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int i;
					while ((i = is.read()) != -1) {
						out.write(i);
					}
					tn = out.toString();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// tn stays null after any exception. handleMessage treats null and empty the same
				// way, as a network failure.
				Message msg = mHandler.obtainMessage();
				msg.obj = tn;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		String tn = (String) msg.obj;
		if (tn == null || tn.length() == 0) {
			showResult("网络连接失败,请重试!");
			return false;
		}
		// 支付结果未确认(status "2")，由我的账户里的对账线程向服务器确认
		ContentValues values = new ContentValues();
		values.put("tn", tn);
		values.put("orderid", orderid);
		values.put("amount", GlobalVariableUtil.moneyUpay);
		values.put("status", "2");
		DatabaseHelper.getInstance(this).getWritableDatabase().insert("recharge", null, values);
		// The plugin starts only after the row is inserted, so a pending record exists even if the
		// payment is never completed.
		UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null, null, tn, "01");
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no data, no dialog is shown and the screen stays open.
		if (data == null) {
			return;
		}
		// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			showResult("支付成功！");
		} else if (payResult.equalsIgnoreCase("fail")) {
			showResult("支付失败！");
		} else if (payResult.equalsIgnoreCase("cancel")) {
			showResult("用户取消了支付");
		}
	}

	private void showResult(String message) {
		new AlertDialog.Builder(this).setTitle("支付结果通知").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
