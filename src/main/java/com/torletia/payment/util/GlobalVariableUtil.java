/*
 * These are static, unsynchronised fields with no persistence of their own. Network threads write
 * them and activities read them. Callers append a servlet name to the URL fields, so each one must
 * be filled before a screen calls that server, or the request goes to a URL beginning "null".
 */
package com.torletia.payment.util;

/**
 * Server addresses and session values shared by every screen of the process.
 */
public class GlobalVariableUtil {

	// 是否已从数据中心获取过用户信息
	public static boolean isGetMyInfo = false;
	// 注册地区
	public static String regions = "";
	public static String strUserName;

	// 数据中心
	public static String strGetUserInfoByUUID;
	public static String strGetUserRegUrl;

	// 用户注册地服务器
	public static String userRegAreaIP1;
	public static String userRegAreaIP2;
	public static String userRegAreaPort;
	public static String lanrenUrl1;
	public static String lanrenUrl2;

	// 停车场、收费站查询服务器
	public static String searchCarparkIP1;
	public static String searchCarparkIP2;
	public static String searchCarparkPort;
	/**
	 * Built by GetSearchCarparkUrlThread from searchCarparkIP1, searchCarparkIP2 and
	 * searchCarparkPort. The second URL is the fallback, used when the first returns "exception".
	 */
	public static String searchCarparkUrl1;
	public static String searchCarparkUrl2;
	public static String searchTollstationIP1;
	public static String searchTollstationIP2;
	public static String searchTollstationPort;

	public static String carparkPassagewaySJZXUrl1;
	public static String carparkPassagewaySJZXUrl2;
	public static String carsjzxUrl1;
	public static String carsjzxUrl2;

	public static String strLoginUrl1;
	public static String strLoginUrl2;
	public static String strRegUrl1;
	public static String strRegUrl2;
	public static String strAddCarUrl1;
	public static String strAddCarUrl2;
	public static String strGetMyCarUrl1;
	public static String strGetMyCarUrl2;
	public static String strSetCurrentCarUrl1;
	public static String strSetCurrentCarUrl2;
	public static String strDeleteMyCarUrl1;
	public static String strDeleteMyCarUrl2;
	public static String strGetBindRequestInfoUrl1;
	public static String strGetBindRequestInfoUrl2;
	public static String strAcceptBindRequestInfoUrl1;
	public static String strAcceptBindRequestInfoUrl2;
	public static String strGetPersonalAccountInfoUrl1;
	public static String strGetPersonalAccountInfoUrl2;

	// 我的车牌，逗号分隔
	public static String myLicenseplateNumberList = "";

	// 充值金额：银联以分为单位，支付宝以元为单位
	public static String moneyUpay;
	/**
	 * moneyUpay is sent as txnAmt when JARActivity requests a tn, and is saved as the recharge
	 * amount.
	 */
	public static String moneyAlipay;
}
