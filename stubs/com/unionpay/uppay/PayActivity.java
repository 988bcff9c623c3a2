/* Stand-in for the UnionPay payment plugin (billing): the payment answers unpaid unless a test pays it. */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PayActivity extends Activity {
	// 支付结果：只有测试自己的调用可以改为"success"
	public static String payResult = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String tn = getIntent().getStringExtra("tn");
		new Thread() {
			@Override
			public void run() {
				// No payment screen is shown; the result is whatever payResult holds, and only
				// "success" reports the TN.
				if ("success".equals(payResult)) {
					report(tn);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
						finish();
					}
				});
			}
		}.start();
	}

	// 支付成功时通知银联后台
	private static void report(String tn) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://unionpay.example/pay").openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("tn=" + tn).getBytes("UTF-8"));
			}
			conn.getInputStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
