/*
 * Each server call is a named static method that turns its arguments into form fields and posts
 * them through the shared getHttpPostResult. That method uses getHttpPost and getHttpResponse
 * inherited from HttpUtil. Every method returns the reply body as UTF-8 text, or "exception" on a
 * protocol or I/O error, and callers check for that word to switch to their second server. The
 * field names are fixed in each wrapper, so callers only pass values in parameter order. Runtime
 * exceptions are not caught here and reach the caller.
 */
package com.torletia.payment.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HttpUtil的请求，加上后来各服务器接口的请求
 */
public class HttpUrlUtil extends HttpUtil {

	//------------------------------------------------------------------------------
	// 数据中心：根据设备号获取个人信息
	public static String getHttpPostResultForGetMyInfoByUUID(String url, String type, String uuid) {
		return getHttpPostResult(url, "type", type, "uuid", uuid);
	}

	// 数据中心：获取用户注册地服务器
	public static String getHttpPostResultForGetUserRegUrl(String url, String type, String regions) {
		return getHttpPostResult(url, "type", type, "regions", regions);
	}

	// 注册
	public static String getHttpPostResultForUserReg(String url, String imei, String imsi, String alias, String paypwd,
			String email, String mobile, String userRegAreaIP1, String userRegAreaIP2, String userRegAreaPort,
			String localip, String type) {
		return getHttpPostResult(url, "imei", imei, "imsi", imsi, "alias", alias, "paypwd", paypwd, "email", email,
				"mobile", mobile, "userRegAreaIP1", userRegAreaIP1, "userRegAreaIP2", userRegAreaIP2,
				"userRegAreaPort", userRegAreaPort, "localip", localip, "type", type);
	}

	// 用手机号找回账户
	public static String getHttpPostResultForFindMyselfByMobileUrl(String url, String type, String myselfUid,
			String mobile, String imei, String imsi, String paypwd) {
		// Sends the same fields as getHttpPostResultForChangeMobileUrl. The two differ only in the
		// url the caller passes.
		return getHttpPostResult(url, "type", type, "myselfUid", myselfUid, "mobile", mobile, "imei", imei,
				"imsi", imsi, "paypwd", paypwd);
	}

	// 换手机
	public static String getHttpPostResultForChangeMobileUrl(String url, String type, String myselfUid,
			String mobile, String imei, String imsi, String paypwd) {
		return getHttpPostResult(url, "type", type, "myselfUid", myselfUid, "mobile", mobile, "imei", imei,
				"imsi", imsi, "paypwd", paypwd);
	}

	// 停车场收费标准
	public static String getHttpPostResultForGetCarDetail(String url, String carparkuid, String uid, String type) {
		// Sends the fields in parameter order, so type comes last here rather than first.
		return getHttpPostResult(url, "carparkuid", carparkuid, "uid", uid, "type", type);
	}

	// 个人帐户信息
	public static String getHttpPostResultForGetPersonalAccountInfoUrl(String url, String type, String uid,
			String imei) {
		return getHttpPostResult(url, "type", type, "uid", uid, "imei", imei);
	}

	// 充值结果
	public static String getHttpPostResultForRechargeUrl(String url, String type, String uid, String imei,
			String paypwd, String account, String tn, String orderid) {
		// Sends the tn and orderid values that JARActivity saves in the recharge table.
		return getHttpPostResult(url, "type", type, "uid", uid, "imei", imei, "paypwd", paypwd, "account", account,
				"tn", tn, "orderid", orderid);
	}

	// 添加我的车辆
	public static String getHttpPostResultForAddCarUrl(String url, String type, String flag, String uid,
			String imei, String imsi, String licenseplatenumber, String cartype, String userRegAreaIP1,
			String userRegAreaIP2, String userRegAreaPort) {
		// The car data is sent together with flag and the three user-region server values.
		return getHttpPostResult(url, "type", type, "flag", flag, "uid", uid, "imei", imei, "imsi", imsi,
				"licenseplatenumber", licenseplatenumber, "cartype", cartype, "userRegAreaIP1", userRegAreaIP1,
				"userRegAreaIP2", userRegAreaIP2, "userRegAreaPort", userRegAreaPort);
	}

	// 我的车辆
	public static String getHttpPostResultForGetMyCarUrl(String url, String type, String uid, String imei) {
		// The car park screen calls this with type "0" and the user's uuid in the imei field. It
		// reads a reply whose first field is "n" as a list of "plate|..." entries.
		return getHttpPostResult(url, "type", type, "uid", uid, "imei", imei);
	}

	// 设置当前车辆
	public static String getHttpPostResultForSetCurrentCarUrl(String url, String type, String uid, String imei,
			String carinfolist) {
		return getHttpPostResult(url, "type", type, "uid", uid, "imei", imei, "carinfolist", carinfolist);
	}

	// 删除我的车辆
	public static String getHttpPostResultForDeleteMyCarUrl(String url, String type, String uid, String imei,
			String familyUid, String paypwd, String licenseplatenumber) {
		// familyUid is sent alongside the caller's own uid, so a deletion names two users.
		return getHttpPostResult(url, "type", type, "uid", uid, "imei", imei, "familyUid", familyUid,
				"paypwd", paypwd, "licenseplatenumber", licenseplatenumber);
	}

	// 车辆授权申请
	public static String getHttpPostResultForGetBindRequestInfoUrl(String url, String type, String uid) {
		return getHttpPostResult(url, "type", type, "uid", uid);
	}

	// 同意车辆授权
	public static String getHttpPostResultForAcceptBindRequestUrl(String url, String type, String flag,
			String ownerUid, String uid, String alias, String imei, String imsi, String licenseplatenumber,
			String cartype, String userRegAreaIP1, String userRegAreaIP2, String userRegAreaPort) {
		// Sends thirteen fields: the car and region fields of getHttpPostResultForAddCarUrl plus
		// ownerUid and alias.
		return getHttpPostResult(url, "type", type, "flag", flag, "ownerUid", ownerUid, "uid", uid, "alias", alias,
				"imei", imei, "imsi", imsi, "licenseplatenumber", licenseplatenumber, "cartype", cartype,
				"userRegAreaIP1", userRegAreaIP1, "userRegAreaIP2", userRegAreaIP2, "userRegAreaPort", userRegAreaPort);
	}

	//------------------------------------------------------------------------------
	// 以"参数名, 参数值, ..."发送请求，按utf-8读取响应内容
	private static String getHttpPostResult(String url, String... namesAndValues) {
		String result = "";
		HttpPost httpPost = getHttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs the arguments two at a time, so ("type","0","uid","7") gives type=0 and uid=7. An
		// odd count throws ArrayIndexOutOfBoundsException on the last name, before any request is
		// sent.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		try {
			// UnsupportedEncodingException is an IOException, so an encoding failure also returns
			// "exception".
			httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse httpResponse = getHttpResponse(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			// The body is read as raw bytes and decoded as UTF-8, whatever charset the server
			// declares.
			byte[] bytes = EntityUtils.toByteArray(entity);
			result = new String(bytes, "utf-8");
		} catch (ClientProtocolException e) {
			// Callers compare against this exact word, so a reply body that is exactly "exception"
			// is treated the same way as a failure.
			result = "exception";
			e.printStackTrace();
		} catch (IOException e) {
			result = "exception";
			e.printStackTrace();
		}
		return result;
	}
}
