/*
 * Shows the installed app's versionName, read from the package manager, with a back image that
 * finishes the activity.
 */
package com.torletia.payment.updateapk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletia.payment.R;

/**
 * 当前版本
 */
public class current_version extends Activity {

	private ImageView callback_image;
	private TextView current_version_textview2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.current_version);

		current_version_textview2 = (TextView) findViewById(R.id.current_version_textview2);
		try {
			// Looks up this app's own package, so NameNotFoundException is not expected. If it
			// does happen, the text keeps its layout default.
			current_version_textview2.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		callback_image = (ImageView) findViewById(R.id.callback_image);
		callback_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
