/* Stand-in for the Baidu map SDK (a renderer): keeps what the app sets so that it can be read; draws nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Does nothing here; Baidu's SDK sets itself up.
	 */
	public static void initialize(Context context) {
	}
}
