/*
 * Two static helpers fetch text over HTTP and never throw to the caller. getBanben opens an
 * HttpURLConnection, decodes the body as UTF-8 into the shared static neirong and returns it, so
 * concurrent calls write the same field. getContent sends a GET through Apache's DefaultHttpClient
 * with short timeouts and returns the body on status 200, an "Error Response: " string on any
 * other status, or "doGetError" after a protocol or I/O exception. On an exception each method
 * prints the stack trace and returns what it holds at that point.
 */
package com.torletia.payment.updateapk;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 工具类，可以获取网络上的文件/网页源码
 * 
 */
public class NetworkTool {
	/**
	 * The text getBanben read last; each call starts it anew.
	 */
	public static String neirong = "";

	/**
	 * 获取版本信息的URL
	 * 
	 * @param url
	 * @return
	 */
	public static String getBanben(String url) {
		// Cleared first so text from an earlier call is neither appended to nor returned.
		neirong = "";
		try {

			URL url_obj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url_obj.openConnection();
			InputStream is = conn.getInputStream();
			// Reads one UTF-8 character at a time. Each append builds a new string.
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			int n = reader.read();
			while (n != -1) {
				neirong += (char) n;
				n = reader.read();
			}
			is.close();

		} catch (Exception exp) {
			exp.printStackTrace();
			
		}
		// After an exception this is whatever was read so far, empty if the connection failed
		// before any read.
		return neirong;

	}
	/**
	 * 返回网页HttpGet 通过url地址
	 * @param url
	 * @return
	 */
	public static String getContent(String url) {
		System.out.println("NetworkTool getContent url  " + url);
		Log.i("URL", url);
		// HttpClient是接口，DefaultHttpClient为其实现
		HttpClient httpClient = new DefaultHttpClient();

		HttpParams param = httpClient.getParams();
		// 设置超时时间
		HttpConnectionParams.setConnectionTimeout(param, 3000); //设置连接超时
		HttpConnectionParams.setSoTimeout(param, 5000); // 设置请求超时

		HttpGet httpRequest = new HttpGet(url);
		// Kept when either catch runs, so callers can compare against this value.
		String strResult = "doGetError";
		try {
			Log.i("11111111111111111111111111","5555555555555555555555555555");
			Log.i("11111111111111111111111111","5555555555555555555555555555");
			Log.i("11111111111111111111111111","5555555555555555555555555555");
			Log.i("11111111111111111111111111","5555555555555555555555555555");
			Log.i("11111111111111111111111111","5555555555555555555555555555");
			Log.i("11111111111111111111111111","5555555555555555555555555555");
			System.out.println("5555555555555555555555555555");
			// 调用HttpClient对象的execute()方法执行Http请求,执行此方法后会返回HttpResponse对象
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			System.out.println("3333333333333333333");
			Log.i("222222222222","3333333333333333333");
			// getStatusLine().getStatusCode()获取状态行的状态码，返回200表示请求已经成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// getEntity()获取响应内容实体
				strResult = EntityUtils.toString(httpResponse.getEntity());
				// EntityUtils.toString decoded the body with the entity's declared charset, or
				// ISO-8859-1 when none is given.
				Log.i("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@2",strResult);
			}
			else {
				// Any status but 200, other 2xx codes included, gives text such as "Error
				// Response: HTTP/1.1 404 Not Found".
				strResult = "Error Response: "	+ httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException _exp) {
			// This catch has to come before the IOException one, because ClientProtocolException
			// is a subclass of IOException.
			System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAaaa");
			Log.i("222222222222","3333333333333333333");
			Log.i("222222222222","3333333333333333333");
			Log.i("222222222222","3333333333333333333");
			Log.i("222222222222","3333333333333333333");
			Log.i("222222222222","3333333333333333333");
			Log.i("222222222222","3333333333333333333");
			_exp.printStackTrace();
		}
		catch (IOException _exp) {
			
			System.out.println("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBbbbbbb");
			
			Log.i("kkkkkkkkkkkkkkkkkkk","wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
			Log.i("kkkkkkkkkkkkkkkkkkk","wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
			Log.i("kkkkkkkkkkkkkkkkkkk","wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
			Log.i("kkkkkkkkkkkkkkkkkkk","wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
			Log.i("kkkkkkkkkkkkkkkkkkk","wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
			Log.i("kkkkkkkkkkkkkkkkkkk","wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
			_exp.printStackTrace();
			
		}
		// Every outcome, success or failure, is reported through this string.
		return strResult;
	}
	
	
	
}
