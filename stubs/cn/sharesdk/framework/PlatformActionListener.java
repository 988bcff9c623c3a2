/* Stand-in for the ShareSDK share service: records what it is asked to share; sends nothing. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onCancel(Platform platform, int action);

	void onError(Platform platform, int action, Throwable t);
}
