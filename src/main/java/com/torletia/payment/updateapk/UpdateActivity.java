/*
 * Menu screen that opens one of four sub-screens: feature introduction, customer service, nearby
 * car parks and current version. All of them share one click listener.
 */
package com.torletia.payment.updateapk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torletia.payment.R;
import com.torletia.payment.map.NearPark;

/**
 * 其他：功能介绍、联系客服、附近停车场、当前版本
 */
public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.banben_activity);

		findViewById(R.id.callback_image).setOnClickListener(onClick);
		findViewById(R.id.setting_zhanghuyue_layout1).setOnClickListener(onClick);
		findViewById(R.id.setting_kefu_layout).setOnClickListener(onClick);
		findViewById(R.id.near_park_layout).setOnClickListener(onClick);
		findViewById(R.id.setting_banben_layout).setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_zhanghuyue_layout1:
				startActivity(new Intent(UpdateActivity.this, Function_Introduce.class));
				break;
			case R.id.setting_kefu_layout:
				startActivity(new Intent(UpdateActivity.this, KefuActivity.class));
				break;
			case R.id.near_park_layout:
				startActivity(new Intent(UpdateActivity.this, NearPark.class));
				break;
			case R.id.setting_banben_layout:
				startActivity(new Intent(UpdateActivity.this, current_version.class));
				break;
			default:
				// Any other id reaches this branch; among the views registered here, that is only
				// callback_image. A newly registered view needs its own case, or tapping it closes
				// the screen.
				finish();
				break;
			}
		}
	};
}
