/* Stand-in for the Baidu location SDK (a device): reports the host's GPS fix. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
