/*
 * Checks a mobile number: eleven digits, the first 1 and the second 3, 5, 7 or 8.
 */
package com.torletia.payment.util;

import android.text.TextUtils;

public class MobileUtil {
	public static boolean isMobileNO(String mobiles) {  
	    String telRegex = "[1][3578]\\d{9}";
	    if (TextUtils.isEmpty(mobiles)) return false;  
	    else return mobiles.matches(telRegex);  
	}  
}
