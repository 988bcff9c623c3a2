/* Stand-in for the ShareSDK share service: records what it is asked to share; sends nothing. */
package cn.sharesdk.framework;

// 没有登录授权：用户名和用户号都没有
public class PlatformDb {
	public String getUserName() {
		return null;
	}

	public String getUserId() {
		return null;
	}
}
