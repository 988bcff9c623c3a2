/* Stand-in for the WeChat SDK (a share service): records the requests it is asked to send; sends nothing. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
	public String text;
}
