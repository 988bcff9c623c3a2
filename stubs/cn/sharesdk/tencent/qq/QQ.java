/* Stand-in for the ShareSDK share service: records what it is asked to share; sends nothing. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";
}
