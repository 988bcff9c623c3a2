/*
 * Initializes the Baidu map SDK when the application process starts, before any activity shows a
 * map.
 */
package com.torletia.payment.map;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class PayMentApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}

}
