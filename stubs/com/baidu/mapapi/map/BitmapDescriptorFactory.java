/* Stand-in for the Baidu map SDK (a renderer): keeps what the app sets so that it can be read; draws nothing. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
