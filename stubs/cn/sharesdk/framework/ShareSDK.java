/* Stand-in for the ShareSDK share service: records what it is asked to share; sends nothing. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized Platform getPlatform(String name) {
		// Only QQ here; ShareSDK serves every configured platform.
		if (!platforms.containsKey(name) && QQ.NAME.equals(name)) {
			platforms.put(name, new QQ());
		}
		return platforms.get(name);
	}
}
