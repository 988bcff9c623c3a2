/* Stand-in for the WeChat SDK (a share service): records the requests it is asked to send; sends nothing. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return appId.equals(id);
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				// Only records; the real SDK opens WeChat.
				sent.add(req);
				return true;
			}
		};
	}
}
