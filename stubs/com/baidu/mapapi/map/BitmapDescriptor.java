/* Stand-in for the Baidu map SDK (a renderer): keeps what the app sets so that it can be read; draws nothing. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
