/*
 * Sends form-encoded HTTP POST requests to a url supplied by the caller, each request carrying its
 * own fixed set of named string fields, and returns the reply body as a string. Every request
 * starts in getHttpPost, which adds a proxy when the JVM property http.proxyHost is set. The
 * calling method then adds its fields in a fixed order, encodes them as UTF-8 form data and
 * executes the request. The getHttpPostResultFor methods run through getHttpResponse, which
 * applies HTTP/1.1 and 3000 ms connect and 5000 ms read timeouts; they return the body whatever
 * the status, or the literal "exception" on an I/O or protocol failure. The four methods at the
 * end run on a bare client and return null unless the status is 200, while getURL is the only
 * writer, within this class, of the static URL field.
 */
package com.torletia.payment.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Holds no per-call state: each method builds its own request, parameter list and client.
 * Concurrent calls therefore share only the public static URL and the JVM proxy properties read in
 * getHttpPost. All members are static, so the class is used without an instance.
 */
public class HttpUtil {

	//需要修改此处为对应的服务URL
    
	public static String URL;
	/**
	 * Creates the POST for the given address and, when http.proxyHost is set, stores a proxy route
	 * on the request's own parameters, so the proxy applies whichever client later runs the
	 * request. The port comes from http.proxyPort, defaulting to 80: with only the host set, the
	 * route is host:80. A port that is not a number throws NumberFormatException. Every caller
	 * invokes this before its try block, so that exception leaves the caller instead of becoming
	 * "exception".
	 */
	protected static HttpPost getHttpPost(String url){
		HttpPost httpPost = new HttpPost(url);
		// 系统代理设置(http.proxyHost/http.proxyPort)
		String proxyHost = System.getProperty("http.proxyHost");
		// Without a proxy host the request goes direct, and http.proxyPort on its own has no
		// effect.
		if (proxyHost != null) {
			ConnRouteParams.setDefaultProxy(httpPost.getParams(),
					new HttpHost(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
		}
		return httpPost;
	}

	/**
	 * Chooses a base address, stores it in the static URL field and returns it. The request
	 * methods below take their address as an argument and never read this field themselves.
	 */
	public static String getURL(){
		// Prints the label followed by the outcome of the same literal comparison tested below,
		// which is false.
		System.out.println("什么环境：0"+"0".equals("1"));
		// Both operands are fixed literals, so the test depends on no input: it is false and the
		// else branch runs on every call. Choosing the first address means editing this condition,
		// since nothing supplied at run time can change it.
		if( "0".equals("1")){  //0 内网   1外网
			URL="http://203.0.113.91:20659/paymentmanager/";				
		}else{
			URL="http://192.168.1.111/";
		}
        // The returned string is the one just stored, so HttpUtil.URL and the return value agree
        // until another writer changes the field.
        return URL;
	}
	
	/**
	 * Runs a prepared request on a freshly built client and returns the response with its body
	 * still unread. Protocol and I/O failures, timeouts included, are thrown to the caller, and
	 * each getHttpPostResultFor method catches them and returns "exception". A new client is made
	 * for every call, so no connection is carried over from one call to the next.
	 */
	protected static HttpResponse getHttpResponse(HttpPost httpPost) throws ClientProtocolException, IOException {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The first client serves only as a source of defaults: its connection manager supplies
		// the scheme registry, so the replacement manager handles the same schemes as a default
		// client.
		ClientConnectionManager manager = httpClient.getConnectionManager();
        // These are the first client's parameters. The settings below modify this object in place,
        // and the same object is then handed to both the new manager and the new client.
        HttpParams httpParams = httpClient.getParams();
        // HTTP/1.1 is set on the shared parameters so the second client inherits it.
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // Read timeout: if the server sends nothing for 5000 ms while a reply is awaited or read,
        // an IOException is raised, and callers turn it into "exception".
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        // Disables Nagle's algorithm so a small form body is written out without waiting to
        // coalesce with later writes.
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // Connect timeout: a TCP connection not established within 3000 ms fails with an
        // IOException, so an unreachable host is reported after about 3 s instead of waiting on
        // the platform default.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        // Because the variable is replaced, only this second client runs the request. It is built
        // on a ThreadSafeClientConnManager with the tuned parameters.
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, manager.getSchemeRegistry()), httpParams);
		
		// Settings held on the request itself, such as the proxy from getHttpPost, are honoured
		// here together with the client settings above.
		HttpResponse response = httpClient.execute(httpPost);
		// The entity stream is still open, and the caller reads it fully with
		// EntityUtils.toByteArray.
		return response;

	}

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForUrl( String url,String uid, String pass, String name){
		
        // Posts uid, name and pass and returns the reply body decoded as UTF-8. The empty initial
        // value is overwritten on every normal return, either by the body (which may itself be
        // empty) or by the literal "exception".
        String result = "";  
        // Built outside the try, so a bad proxy port property, or a url that HttpPost cannot parse
        // into a URI, throws out of this method instead of producing "exception".
        HttpPost httpPost = getHttpPost(url);
        // Body order follows insertion, not the signature: the method takes pass before name but
        // sends uid, name, pass. For example, uid=7, name=Li and pass=a b encode as
        // uid=7&name=Li&pass=a+b.
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("name", name));  
           params.add(new BasicNameValuePair("pass", pass));  
		

		// The try spans encoding, sending and reading, so an unsupported charset name, a timeout
		// or a dropped connection all end in the catch blocks below.
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            // No status check here: a 404 or 500 reply is decoded and returned just like a
            // successful one.
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            // Reads the whole body into a single byte array, consuming the stream, so a large
            // reply is held entirely in memory before decoding.
            byte[] bytes = EntityUtils.toByteArray(entity);
            // Decodes as UTF-8 regardless of any charset the server names in its Content-Type
            // header.
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	// Callers tell a failure from a reply by comparing with this literal; a reply whose
        	// body is exactly exception would look the same.
        	result = "exception";
            // The stack trace goes to standard error, and the exception is not rethrown.
            e.printStackTrace();  
        } catch (IOException e) { 
        	// IOException covers timeouts, refused connections and the unsupported-charset case,
        	// all reported with the same sentinel.
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForRegUrl( String url, String imei,String imsi, String alias,String paypwd,String email,String mobile){
        // Sends the six registration fields in signature order: imei, imsi, alias, paypwd, email,
        // mobile. Nothing is written to the console, and the reply body comes back whatever the
        // status, or "exception" when sending or reading fails.
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("imei", imei));  
           params.add(new BasicNameValuePair("imsi", imsi));  
           params.add(new BasicNameValuePair("alias", alias));  
           params.add(new BasicNameValuePair("paypwd", paypwd));  
           params.add(new BasicNameValuePair("email", email)); 
           params.add(new BasicNameValuePair("mobile", mobile)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	
	
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForSearchMyselfByMobileUrl(String url, String type,String mobile){
		// Logs type and mobile to standard output, then posts them as the only two fields. The
		// result is the decoded reply or "exception".
		System.out.println("type   " + type	);
		System.out.println("mobile   " + mobile	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("mobile", mobile));  					

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            // This status test only prints a line. A non-200 reply still falls through and its
            // body is decoded and returned, so callers see the server's error text rather than
            // "exception". The other methods that test SC_OK behave the same way.
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}		

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForRetrieveMyselfUrl(String url, String type,String myselfUid,String paypwd, String imei,String imsi){
		// Logs type, myselfUid, imei and imsi but not paypwd, then sends five fields in signature
		// order: type, myselfUid, paypwd, imei, imsi.
		System.out.println("type   " + type	);
		System.out.println("myselfUid   " + myselfUid	);		
		System.out.println("imei   " + imei	);		
		System.out.println("imsi   " + imsi	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("myselfUid", myselfUid)); 
           params.add(new BasicNameValuePair("paypwd", paypwd)); 
           params.add(new BasicNameValuePair("imei", imei)); 
           params.add(new BasicNameValuePair("imsi", imsi)); 
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}			
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForLoginUrl(String url, String uid,String alias, String mobile,String email,String imei,String imsi){
		// Logs all six inputs, then posts uid, alias, mobile, email, imei and imsi in signature
		// order; none of these fields carries a password.
		System.out.println("uid  :::  " + uid	);
		System.out.println("alias  :::  " + alias	);		
		System.out.println("mobile  :::  " + mobile	);		
		System.out.println("email  :::  " + email	);		
		System.out.println("imei  :::  " + imei	);		
		System.out.println("imsi  :::  " + imsi	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("alias", alias));  
           params.add(new BasicNameValuePair("mobile", mobile)); 
           params.add(new BasicNameValuePair("email", email)); 
           params.add(new BasicNameValuePair("imei", imei)); 
           params.add(new BasicNameValuePair("imsi", imsi)); 
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForReportUrl(String url, String type,String uid,String latitude,String longitude){
		// Posts type, uid, latitude and longitude. The coordinates are strings passed through
		// untouched, so a value such as 31.2304 is sent exactly as the caller wrote it, with no
		// numeric check.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("latitude   " + latitude	);		
		System.out.println("longitude   " + longitude	);	
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("latitude", latitude)); 
           params.add(new BasicNameValuePair("longitude", longitude)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}		

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForMerchantExitUrl(String url, String type,String uid){
		// Posts just type and uid after logging both, and returns the reply body regardless of
		// status.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForSearchCarParkUrl(String url, String type,String carparkuid,String latitude,String longitude){
		// Posts type, carparkuid, latitude and longitude after logging all four. The toll-station
		// search further down builds the same shape with tollstationuid in place of carparkuid.
		System.out.println("type   " + type	);
		System.out.println("carparkuid   " + carparkuid	);		
		System.out.println("latitude   " + latitude	);		
		System.out.println("longitude   " + longitude	);	
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("carparkuid", carparkuid));  
           params.add(new BasicNameValuePair("latitude", latitude)); 
           params.add(new BasicNameValuePair("longitude", longitude)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}		

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForEnterCarParkUrl(String url, String type,String uid,String carparkuid){
		// Logs and posts type, uid and carparkuid, returning the decoded body or "exception".
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("carparkuid   " + carparkuid	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("carparkuid", carparkuid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForExitCarParkUrl(String url, String type,String uid,String carparkuid){
		// Builds exactly the same three-field body as getHttpPostResultForEnterCarParkUrl, so the
		// two calls differ only in the url the caller supplies.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("carparkuid   " + carparkuid	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("carparkuid", carparkuid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}		

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForEnterTollStationUrl(String url, String type,String uid,String tollstationuid){
		// Logs and posts type, uid and tollstationuid; the result follows the same
		// body-or-"exception" rule as the other calls.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("tollstationuid   " + tollstationuid	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("tollstationuid", tollstationuid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForExitTollStationUrl(String url, String type,String uid,String tollstationuid){
		// Same body as getHttpPostResultForEnterTollStationUrl; the url passed in is the only
		// thing that tells the two requests apart.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("tollstationuid   " + tollstationuid	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("tollstationuid", tollstationuid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForSearchTollStationUrl(String url, String type,String tollstationuid,String latitude,String longitude){
		// Posts type, tollstationuid, latitude and longitude after logging them; like the other
		// searches, the coordinates go as the caller's strings.
		System.out.println("type   " + type	);
		System.out.println("tollstationuid   " + tollstationuid	);		
		System.out.println("latitude   " + latitude	);		
		System.out.println("longitude   " + longitude	);	
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("tollstationuid", tollstationuid));  
           params.add(new BasicNameValuePair("latitude", latitude)); 
           params.add(new BasicNameValuePair("longitude", longitude)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}		

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForSearchMerchantUrl(String url, String type,String uid,String latitude,String longitude){
		// Sends the same four field names as getHttpPostResultForReportUrl (type, uid, latitude,
		// longitude), so the two requests differ only by url.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("latitude   " + latitude	);		
		System.out.println("longitude   " + longitude	);	
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("latitude", latitude)); 
           params.add(new BasicNameValuePair("longitude", longitude)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForSearchMerchantInPhoneUrl(String url, String type,String uid,String mobile){
		// Posts type, uid and mobile; getHttpPostResultForSearchFamilyUrl sends the identical
		// field set to whatever url it is given.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("mobile   " + mobile	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("mobile", mobile));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForRequestPaymentUrl( String url, String type,String customerUid,String alias,String merchantUid){
		// Logs each input with long separator runs, then posts type, customerUid, alias and
		// merchantUid in signature order.
		System.out.println("type   :::::::::::::::::::::::::  " + type	);
		System.out.println("customerUid   :::::::::::::::::::::::::::::  " + customerUid	);		
		System.out.println("alias  :::::::::::::::: " + alias	);		
		System.out.println("merchantUid  :::::::::::::::::::: " + merchantUid	);		
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("customerUid", customerUid));  
           params.add(new BasicNameValuePair("alias", alias)); 
           params.add(new BasicNameValuePair("merchantUid", merchantUid)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForGetPaymentRequestListUrl( String url, String merchantUid){
		// Unlike most calls here, no type field is sent: the body holds merchantUid alone, for
		// example merchantUid=42, and the status is not examined.
		System.out.println("merchantUid   " + merchantUid	);		
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("merchantUid", merchantUid)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForInputAccountUrl( String url, String type,String merchantUid,String swiftNumber, String customerUid,String account){
		// Logs all five inputs, then posts type, merchantUid, swiftNumber, customerUid and
		// account. The account value is a string, so something like 12.50 is sent exactly as
		// written, with no numeric checking.
		System.out.println("type   >>>>>>>>>>>>>>>>>>>>>" + type	);
		System.out.println("merchantUid   >>>>>>>>>>>>>>>>>>>>>" + merchantUid	);		
		System.out.println("swiftNumber   >>>>>>>>>>>>>>>>>>>>>>" + swiftNumber	);		
		System.out.println("customerUid   >>>>>>>>>>>>>>>>>>>>>>" + customerUid	);	
		System.out.println("account   >>>>>>>>>>>>>>>>>>>>>>>>>>" + account	);	
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("merchantUid", merchantUid));  
           params.add(new BasicNameValuePair("swiftNumber", swiftNumber)); 
           params.add(new BasicNameValuePair("customerUid", customerUid)); 
           params.add(new BasicNameValuePair("account", account)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForGetPaymentInfoUrl( String url, String type,String customerUid,String merchantUid,String swiftNumber){
		// Posts type, customerUid, merchantUid and swiftNumber in signature order after logging
		// them.
		System.out.println("type   " + type	);
		System.out.println("customerUid   " + customerUid	);		
		System.out.println("merchantUid   " + merchantUid	);		
		System.out.println("swiftNumber   " + swiftNumber	);	
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("customerUid", customerUid));  
           params.add(new BasicNameValuePair("merchantUid", merchantUid)); 
           params.add(new BasicNameValuePair("swiftNumber", swiftNumber)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForConfirmPaymentUrl(String url, String type,String swiftNumber,String customerUid,String merchantUid,String account,String paypwd, String imei){
			
		// Posts seven fields in signature order, paypwd and imei among them, with no console
		// output and no status test. The result is the decoded body or "exception".
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("swiftNumber", swiftNumber));  
           params.add(new BasicNameValuePair("customerUid", customerUid)); 
           params.add(new BasicNameValuePair("merchantUid", merchantUid)); 
           params.add(new BasicNameValuePair("account", account)); 
           params.add(new BasicNameValuePair("paypwd", paypwd)); 
           params.add(new BasicNameValuePair("imei", imei)); 

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	

	//------------------------------------------------------------------------------
	public static String getHttpPostResultForGetPaymentRecordsUrl( String url, String type,String customerUid){
		// Posts type and customerUid after logging them. It is the counterpart of
		// getHttpPostResultForGetGatheringRecordsUrl, which sends merchantUid instead.
		System.out.println("type   " + type	);
		System.out.println("customerUid   " + customerUid	);		
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("customerUid", customerUid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForGetGatheringResultUrl( String url, String type,String swiftNumber){
		// Posts type and swiftNumber with no logging and no status test.
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("swiftNumber", swiftNumber));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForGetGatheringRecordsUrl( String url, String type,String merchantUid){
		// Logs and posts type and merchantUid; apart from that field name, the body matches the
		// customer payment-records call.
		System.out.println("type   " + type	);
		System.out.println("merchantUid   " + merchantUid	);		
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("merchantUid", merchantUid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}	
	
	//------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @param mobile
	 * @return
	 * 注释：根据手机号码搜索家庭成员
	 */
	public static String getHttpPostResultForSearchFamilyUrl(String url, String type,String uid,String mobile) {
		// Logs type, uid and mobile, then posts them; a non-200 reply is still returned as text
		// after the status line is printed.
		System.out.println("type   " + type);
		System.out.println("uid   " + uid);
		System.out.println("mobile   " + mobile);
		String result = "";
		HttpPost httpPost = getHttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("mobile", mobile));

		try {

			// 设置httpPost请求参数
			httpPost
					.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			HttpResponse httpResponse = getHttpResponse(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				System.out.println("getstatuscode=200");
			}
			// 读取响应内容，按utf-8转为字符串
			HttpEntity entity = httpResponse.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);
			result = new String(bytes, "utf-8");
		} catch (ClientProtocolException e) {
			result = "exception";
			e.printStackTrace();
		} catch (IOException e) {
			result = "exception";
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @param familyUid
	 * @return
	 * 注释： 发送家庭成员请求
	 */
	public static String getHttpPostResultForRequestFamilyUrl( String url, String type,String uid,String familyUid){
		// Logs type, uid and familyUid, then posts the three as form fields.
		System.out.println("type   :::::::::::::::::::::::::  " + type	);
		System.out.println("uid   :::::::::::::::::::::::::::::  " + uid	);		
		System.out.println("familyUid  :::::::::::::::::::: " + familyUid	);		

		String result = "";
		HttpPost httpPost = getHttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("familyUid", familyUid));

		try {

			// 设置httpPost请求参数
			httpPost
					.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			HttpResponse httpResponse = getHttpResponse(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				System.out.println("getstatuscode=200");
			}
			// 读取响应内容，按utf-8转为字符串
			HttpEntity entity = httpResponse.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);
			result = new String(bytes, "utf-8");
		} catch (ClientProtocolException e) {
			result = "exception";
			e.printStackTrace();
		} catch (IOException e) {
			result = "exception";
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @return
	 * 注释：获取FamilyMember的Request
	 */
	public static String getHttpPostResultForGetFamilyRequestUrl( String url, String type,String uid){
		// Posts type and uid, the same body as getHttpPostResultForGetMyFamilyUrl and
		// getHttpPostResultForGetMyCarUrl, so only the url separates them. The status code is not
		// examined.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);				
		 String result = "";  
	        HttpPost httpPost = getHttpPost(url);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();  
	           params.add(new BasicNameValuePair("type", type));  
	           params.add(new BasicNameValuePair("uid", uid));  

			try {  

	            //设置httpPost请求参数  
	            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
	              
	            HttpResponse httpResponse = getHttpResponse(httpPost);
	              
	            //读取响应内容，按utf-8转为字符串
	            HttpEntity entity  =  httpResponse.getEntity();
	            byte[] bytes = EntityUtils.toByteArray(entity);
	            result = new String(bytes, "utf-8");
	        } catch (ClientProtocolException e) {  
	        	result = "exception";
	            e.printStackTrace();  
	        } catch (IOException e) { 
	        	result = "exception";
	            e.printStackTrace();  
	        } 
			return result;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @param imei
	 * @param paypwd
	 * @param familyUid
	 * @return
	 * 注释： 同意添加Family
	 */
	public static String getHttpPostResultForAcceptFamilyRequestUrl( String url, String type,String uid,String imei,String paypwd,String familyUid){
		// Logs type, uid, imei and familyUid but leaves paypwd out of the log, then posts type,
		// uid, imei, paypwd and familyUid in signature order.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("imei   " + imei	);		
		System.out.println("familyUid   " + familyUid	);	
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("imei", imei));  
           params.add(new BasicNameValuePair("paypwd", paypwd));  
           params.add(new BasicNameValuePair("familyUid", familyUid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @param familyUid
	 * @return
	 * 注释： 忽略Request
	 */
	public static String getHttpPostResultForRefuseFamilyRequestUrl( String url, String type,String uid,String familyUid){
		// Carries no paypwd or imei, unlike the accept call: the body is just type, uid and
		// familyUid.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("familyUid   " + familyUid	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("familyUid", familyUid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @return
	 * 注释：Load 我的家庭成员
	 */
	public static String getHttpPostResultForGetMyFamilyUrl( String url, String type,String uid){
		// Posts type and uid without logging, returning the reply body or "exception".
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @param imei
	 * @param paypwd
	 * @param familyUid
	 * @return
	 * 注释：第三方冻结
	 */
	public static String getHttpPostResultForLockThirdPartyUrl( String url, String type,String uid,String imei,String paypwd,String familyUid){
		// Posts type, uid, imei, paypwd and familyUid in signature order; nothing is logged except
		// the 200 line. Its argument order differs from the unlock call below, which takes
		// familyUid, paypwd, imei after uid.
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));
           params.add(new BasicNameValuePair("imei", imei)); 
           params.add(new BasicNameValuePair("paypwd", paypwd)); 
           params.add(new BasicNameValuePair("familyUid", familyUid)); 

		try {  
            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//------------------------------------------------------------------------------
	public static String getHttpPostResultForUnlockThirdPartyUrl(String url, String type,String uid,String familyUid,String paypwd,String imei){
		// Logs every input except paypwd. Its signature order (uid, familyUid, paypwd, imei)
		// differs from getHttpPostResultForLockThirdPartyUrl (uid, imei, paypwd, familyUid). Every
		// argument is a String, so swapped arguments compile and send values under the wrong field
		// names.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("familyUid   " + familyUid	);		
		System.out.println("imei   " + imei	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid)); 
           params.add(new BasicNameValuePair("familyUid", familyUid)); 
           params.add(new BasicNameValuePair("paypwd", paypwd)); 
           params.add(new BasicNameValuePair("imei", imei)); 
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//----------------------------------------------------------------------------------
	public static String getHttpPostResultForChangeMobileThirdPartyUrl( String url, String type,String uid,String familyUid,String paypwd,String imei){
		// Same signature, logging and body as the unlock call (type, uid, familyUid, paypwd,
		// imei); only the url differs.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("familyUid   " + familyUid	);		
		System.out.println("imei   " + imei	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("familyUid", familyUid));  
           params.add(new BasicNameValuePair("paypwd", paypwd));  
           params.add(new BasicNameValuePair("imei", imei));  
		try {  
            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//--------------------------------------------------------------------------------------
	public static String getHttpPostResultForExcessPaymentThirdPartyUrl( String url, String type,String uid,String familyUid,String paypwd,String imei){
		// Identical in inputs, logging and body to the change-mobile and unlock calls, so the url
		// alone decides which operation the server receives.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("familyUid   " + familyUid	);		
		System.out.println("imei   " + imei	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("familyUid", familyUid));  
           params.add(new BasicNameValuePair("paypwd", paypwd));  
           params.add(new BasicNameValuePair("imei", imei));  
		try {  
            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//--------------------------------------------------------------------------------------
	public static String getHttpPostResultForDeleteFamilyUrl( String url, String type,String uid,String imei,String paypwd,String familyUid){
		// Posts type, uid, imei, paypwd and familyUid in the same order as the lock call, with no
		// console output and no status test.
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("imei", imei));
           params.add(new BasicNameValuePair("paypwd", paypwd));
           params.add(new BasicNameValuePair("familyUid", familyUid));
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @return
	 * 注释：get个人帐户 信息
	 */
	public static String getHttpPostResultForGetPersonalAccountInfoUrl( String url, String type,String uid){
		// Posts type and uid, with no logging and no status test.
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//-------------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @param imei
	 * @param paypwd
	 * @param account
	 * @return
	 注释： 充值
	 */
	public static String getHttpPostResultForRechargeUrl( String url, String type,String uid,String imei,String paypwd,String account){
		// Logs every input except paypwd, then posts type, uid, imei, paypwd and account in
		// signature order; account goes as the caller's string.
		System.out.println("type   " + type	);
		System.out.println("uid   " + uid	);		
		System.out.println("imei   " + imei	);		
		System.out.println("account   " + account	);		
        String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("imei", imei));  
           params.add(new BasicNameValuePair("paypwd", paypwd));  
           params.add(new BasicNameValuePair("account", account));
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                System.out.println("getstatuscode=200");
            }  
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//-------------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param uid
	 * @param imei
	 * @param imsi
	 * @param licenseplatenumber
	 * @param cartype
	 * @return
	 * 注释：添加我的车辆
	 */
	public static String getHttpPostResultForAddCarUrl( String url, String uid,String imei,String imsi,String licenseplatenumber,String cartype){
		// No type field here: the body is uid, imei, imsi, licenseplatenumber and cartype in
		// signature order, and nothing is logged.
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("uid", uid));  
           params.add(new BasicNameValuePair("imei", imei)); 
           params.add(new BasicNameValuePair("imsi", imsi));
           params.add(new BasicNameValuePair("licenseplatenumber", licenseplatenumber));
           params.add(new BasicNameValuePair("cartype", cartype));
		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	//-------------------------------------------------------------------------------------
	/**
	 * @param url
	 * @param type
	 * @param uid
	 * @return
	 * 注释：获取我的车辆信息
	 */
	public static String getHttpPostResultForGetMyCarUrl( String url, String type,String uid){
		// Posts type and uid and returns the reply body whatever the status.
		String result = "";  
        HttpPost httpPost = getHttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
           params.add(new BasicNameValuePair("type", type));  
           params.add(new BasicNameValuePair("uid", uid));  

		try {  

            //设置httpPost请求参数  
            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
              
            HttpResponse httpResponse = getHttpResponse(httpPost);
              
            //读取响应内容，按utf-8转为字符串
            HttpEntity entity  =  httpResponse.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            result = new String(bytes, "utf-8");
        } catch (ClientProtocolException e) {  
        	result = "exception";
            e.printStackTrace();  
        } catch (IOException e) { 
        	result = "exception";
            e.printStackTrace();  
        } 
		return result;
	}
	
	/**
	 * Differs from the getHttpPostResultFor methods in two ways. The request runs on a plain
	 * DefaultHttpClient, so the HTTP/1.1, timeout and TCP_NODELAY settings of getHttpResponse do
	 * not apply, and the body is read only when the status is 200. The result is the decoded body
	 * on 200, null on any other status, or "exception" on failure. Field names, longtitudeBaidu
	 * included, are sent exactly as spelled.
	 */
	public static String getHttpPostGetGPS(String path,String type,String distance,String longtitudeBaidu,String latitudeBaidu){
        HttpPost post = getHttpPost(path);      
        // Stays null when the server answers with anything but 200, so callers must check for null
        // as well as for "exception".
        String content = null;
        List<NameValuePair> params= new ArrayList<NameValuePair>();  
        params.add(new BasicNameValuePair("type", type));  
        params.add(new BasicNameValuePair("distance", distance));  
        params.add(new BasicNameValuePair("longtitudeBaidu", longtitudeBaidu));  
        params.add(new BasicNameValuePair("latitudeBaidu",latitudeBaidu ));          
        try {
        	// HTTP.UTF_8 names the same charset as the "utf-8" string used in the methods above.
        	post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
			// A new bare client for each call. The proxy stored on the request by getHttpPost
			// still applies, because it lives in the request's own parameters.
			HttpResponse response = new DefaultHttpClient().execute(post);
            //如果服务器成功地返回响应  
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	//获得服务器响应的内容 
	            byte[] bytes = EntityUtils.toByteArray(response.getEntity());
	            // Skipped on a non-200 reply, and the entity is then left unread.
	            content = new String(bytes, "utf-8");
            }  
		} catch (ClientProtocolException e) {
			// Both failure branches store "exception", replacing the null start value.
			content = "exception";
            e.printStackTrace();  
		} catch (IOException e) {
			content = "exception";
            e.printStackTrace();  		}  
            return content;
	}
	
	
	/**
	 * Posts the single field carNo on a bare client. It returns the UTF-8 body only for status
	 * 200, null for other statuses, and "exception" when sending or reading fails.
	 */
	public static String getHttpPostGetIsMonthCar(String path,String carNo){
        HttpPost post = getHttpPost(path);      
        String content = null;
        List<NameValuePair> params= new ArrayList<NameValuePair>();  
        params.add(new BasicNameValuePair("carNo", carNo));  
        try {  
        	post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
			HttpResponse response = new DefaultHttpClient().execute(post);
			//如果服务器成功地返回响应  
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	//获得服务器响应的内容 
	            byte[] bytes = EntityUtils.toByteArray(response.getEntity());
	            content = new String(bytes, "utf-8");
            }  
		} catch (ClientProtocolException e) {
			content = "exception";
            e.printStackTrace();  
		} catch (IOException e) {
			content = "exception";
            e.printStackTrace();  		}  
        	return content;
	}
	
	
	/**
	 * One-field overload that posts only carparkID. It follows the same bare-client rules: the
	 * body on 200, otherwise null, or "exception" on failure.
	 */
	public static String getHttpPostGetMoney(String path,String carparkID){
        HttpPost post = getHttpPost(path);      
        String content = null;
        List<NameValuePair> params= new ArrayList<NameValuePair>();  
        params.add(new BasicNameValuePair("carparkID", carparkID));  
        try {  
        	post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  

			// A plain client again, so the 3000 ms connect and 5000 ms read limits of
			// getHttpResponse are not applied to this request.
			HttpResponse response = new DefaultHttpClient().execute(post);
			//如果服务器成功地返回响应  
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	//获得服务器响应的内容 
            	byte[] bytes = EntityUtils.toByteArray(response.getEntity());
	            content = new String(bytes, "utf-8");
            }  
		} catch (ClientProtocolException e) {
			content = "exception";
            e.printStackTrace();  
		} catch (IOException e) {
			content = "exception";
            e.printStackTrace();  		}  
            return content;
	}
	/**
	 * Twelve-argument overload that posts eleven fields in signature order, carNo through uuid,
	 * with the password sent under the name password rather than paypwd. Its result follows the
	 * same rule as the one-field overload. Java selects between the two overloads by argument
	 * count, two versus twelve.
	 */
	public static String getHttpPostGetMoney(String path,String carNo,String carparkID,String type,String time,String beginTime,String password,
	String userName,String carType,String mobile,String customerUid,String uuid){
		HttpPost post = getHttpPost(path);      
		String content = null;
		List<NameValuePair> params= new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("carNo", carNo));  
		params.add(new BasicNameValuePair("carparkID", carparkID));  
		params.add(new BasicNameValuePair("type", type));  
		params.add(new BasicNameValuePair("time", time));  
		params.add(new BasicNameValuePair("beginTime", beginTime));  
		params.add(new BasicNameValuePair("password", password));  
		params.add(new BasicNameValuePair("userName", userName));  
		params.add(new BasicNameValuePair("carType", carType));  
		params.add(new BasicNameValuePair("mobile", mobile));  
		params.add(new BasicNameValuePair("customerUid", customerUid));  
		params.add(new BasicNameValuePair("uuid", uuid));  
	try {  
		// All eleven fields go into one UTF-8 form body in the order added above; with carNo=A1
		// and carparkID=9, the body starts carNo=A1&carparkID=9 and continues with type.
		post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  

		HttpResponse response = new DefaultHttpClient().execute(post);
		//如果服务器成功地返回响应  
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			//获得服务器响应的内容 
			byte[] bytes = EntityUtils.toByteArray(response.getEntity());
            content = new String(bytes, "utf-8");
		}  
	} catch (ClientProtocolException e) {
		content = "exception";
		e.printStackTrace();  
	} catch (IOException e) {
		content = "exception";
		e.printStackTrace();  		}  
	// Returns null when a reply arrived with a status other than 200, which is distinct from the
	// "exception" set in the catch blocks.
	return content;
	}
}
