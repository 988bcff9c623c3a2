/*
 * Holds user login state in public static fields that any caller can read and overwrite.
 */
package com.torletia.payment.util;

public class UserUtil {

	// 登录标识
	public static String uid="";
	
	// 别名
	public static String alias="";
	public static String uuid="";
	public static String imsi="";
	//账号是否已锁定
	public static Boolean isAccountLocked=false;
}
