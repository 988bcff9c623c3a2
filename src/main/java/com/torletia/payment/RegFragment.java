/*
 * Registers a new user: when the view is created it makes a six-character SMS code, sends that
 * code to the entered mobile number over HTTP on a background thread, and checks the form before
 * registering. Registration runs on RegThread. It posts to a primary servlet URL and falls back to
 * a mirror, and on success it stores the returned uid in the local user table and starts
 * MainActivity. Worker threads report outcomes to the UI through myHandler by message number,
 * shown as a toast or in the shared errorAlert dialog. The static isReging flag makes a RegThread
 * return at once while another one holds it.
 */
package com.torletia.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.MobileUtil;
import com.torletia.payment.util.UserUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class RegFragment extends Fragment {
	private EditText etAlias, etPwd1, etPwd2, etMobile, etYanzhengma;
	private Button btnReg;
	/**
	 * Set to the hosting activity in initView. Being static, it is shared by the listeners, the
	 * worker threads and myHandler.
	 */
	static Context context = null;
	static AlertDialog errorAlert;
	static boolean isReging = false;

	private TextView findMyself;
	private TextView user_xieyi;
	
	private CheckBox check_box;
	private Button btnYanzhengma;
	
	private int random;
	/**
	 * Made once per onCreateView. DoSendSms sends it by SMS, and checkEdit compares the typed code
	 * against it exactly.
	 */
	private String smsCode;

	private android.content.SharedPreferences sharepreferences; 
	private SharedPreferences.Editor editor;
	public static final int MODE_PRIVATE = 0;
	public static final String POST_URL = "http://www.jianzhou.sh.cn/JianzhouSMSWSServer/http/sendBatchMessage";
	private ConnectivityManager mConnectivityManager = null;
	private NetworkInfo mActiveNetInfo = null;

	ProgressDialog pd = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reg, container, false);
		// 生成6位短信验证码
		SecureRandom r = new SecureRandom();
		// The string form of a double in [0,1) starts with "0.", so substring(3, 9) skips the
		// first fractional digit and keeps the next six. For example, "0.8372914056" becomes
		// "372914".
		smsCode = "" + r.nextDouble();
		smsCode = smsCode.substring(3, 9);
		
		initView(view);
		return view;
	}

	private void initView(View view) {
		context = getActivity();

		etAlias = (EditText) view.findViewById(R.id.etAlias);
		etPwd1 = (EditText) view.findViewById(R.id.etPwd1);
		etPwd2 = (EditText) view.findViewById(R.id.etPwd2);
		etMobile = (EditText) view.findViewById(R.id.etMobile);
		
		etYanzhengma = (EditText) view.findViewById(R.id.etYanzhengma);

		findMyself = (TextView) view.findViewById(R.id.findMyself);
		findMyself.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, newChangeMobileFragment.class);
				startActivity(intent);
			}
		});
		
		user_xieyi = (TextView) view.findViewById(R.id.user_xieyi);
		user_xieyi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, welcome.class);
				startActivity(intent);
			}
		});
		
		check_box = (CheckBox) view.findViewById(R.id.check_box);
		// An unchecked box disables both the register and code buttons, and setPressed(true)
		// leaves them drawn as pressed as a visual cue. onResume reapplies the same rule when the
		// fragment returns.
		check_box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!check_box.isChecked()){
					btnReg.setClickable(false);
					btnReg.setPressed(true);
					
					btnYanzhengma.setClickable(false);
					btnYanzhengma.setPressed(true);
				}else if(check_box.isChecked()){
					btnReg.setClickable(true);
					btnReg.setPressed(false);
					
					btnYanzhengma.setClickable(true);
					btnYanzhengma.setPressed(false);
				}
			}
		});

		/**
		 * 限制EditText可输入的长度
		 */
		etAlias.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		// The six-character limit on both password fields matches the exact length of 6 that
		// checkEdit requires.
		etPwd1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etPwd2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etMobile.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		
		
		/**
		 * 检查用户输入的密码是否正确
		 */
		etPwd1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Only warns when focus leaves the field. The form is still blocked later by
					// checkEdit.
					if (etPwd1.getText().toString().trim().length() < 6) {
						Toast.makeText(context, "密码是6位数字", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		/**
		 * 检查用户输入的密码是否正确
		 */
		etPwd2.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!etPwd2.getText().toString().trim()
							.equals(etPwd1.getText().toString().trim())) {
						Toast.makeText(context, "两次密码输入不一致",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		/**
		 * 检查用户输入的手机号码是否正确
		 */
		etMobile.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!MobileUtil.isMobileNO(etMobile.getText().toString()
							.trim())) {
						Toast.makeText(context, "手机号码格式不正确",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		btnYanzhengma = (Button) view.findViewById(R.id.btYanzhengma);
		btnYanzhengma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MobileUtil.isMobileNO(etMobile.getText().toString().trim())) {
					Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();;
				}else{
					// 60000 ms total with 1000 ms ticks. The button counts down from about 59
					// seconds and stays unclickable until onFinish restores it.
					TimeCountUtil timeCountUtil = new TimeCountUtil(RegFragment.this,
							60000, 1000, btnYanzhengma);// 构造CountDownTimer对象
					timeCountUtil.start();// 开始计时
					
					/**
					 * 访问服务器发送验证码
					 */
					new DoSendSms().start();
				}
			}
		});

		/**
		 * 点击注册
		 */
		btnReg = (Button) view.findViewById(R.id.btnReg);
		btnReg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkEdit()) {
					// Blocks the UI until RegThread.run dismisses it at the end of the attempt.
					pd = ProgressDialog.show(context, "请稍候...", "正在连接服务器...",
							false);
					new RegThread().start();
				}
			}
		});

		// Built once and reused. myHandler sets the message for each failure case before showing
		// it.
		errorAlert = new AlertDialog.Builder(context).setTitle("注册失败")
				.setPositiveButton("是", null).create();
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "注册失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "注册过程中网络异常!", Toast.LENGTH_SHORT)
						.show();
				break;
			// Cases 3 and 4 correspond to the server codes 5003 and 5005 in RegThread.
			case 3:
				errorAlert.setMessage("手机号已注册!");
				errorAlert.show();
				break;
			case 4:
				errorAlert.setMessage("手机号已注册!");
				errorAlert.show();
				break;
			case 5:
				errorAlert.setMessage("设备已注册!");
				errorAlert.show();
				break;
			case 6:
				errorAlert.setMessage("error: 102");
				errorAlert.show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 发送短信验证码
	 */
	class DoSendSms extends Thread{
		
		public void run(){
			try{
				String smsurl="http://www.jianzhou.sh.cn/JianzhouSMSWSServer/http/sendBatchMessage";  
				//创建url 
			    URL postUrl = new URL(smsurl);
			    //打开连接 
			    HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
			    //设置是否向connection输出，因为这个是post请求，参数要放在  http 正文内，因此需要设为true  
			    connection.setDoOutput(true);
				//设置是否向connection读入，默认true  
			    connection.setDoInput(true);
			    //设置请求方式，默认为GET
			    connection.setRequestMethod("POST");
			 	 //设置是否使用缓存  
			    connection.setUseCaches(false);
			 	// 跟随重定向
			    connection.setInstanceFollowRedirects(true);
			 	 // 配置本次连接的Content-type，配置为application/x-www-form-urlencoded
			    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			 	 // 连接，以上的配置必须要在connect之前完成
			    connection.connect();
			 	//DataOutputStream.writeBytes将字符串中的16位的unicode字符以8位的字符形式写到流中
			    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			 	 // 正文，正文内容其实跟get的URL中'?'后的参数字符串一致 
			    String content = "account=YOUR_ACCOUNT&password=YOUR_PASSWORD&sendDateTime=&destmobile="+etMobile.getText().toString().trim()+"&msgText=" + URLEncoder.encode("验证码:"+smsCode+"请勿泄露。【快捷行】", "UTF-8");
			    	
			        //将参数输出到连接  
			        out.writeBytes(content);  
			        //输出完成后刷新并关闭流    
			        out.flush();  
			        out.close();  
			        //连接发起请求，处理服务器响应  (从连接获取到输入流并包装为bufferedReader)
			        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			        System.out.println("=============================");  
			        System.out.println("Contents of post request");  
			        System.out.println("=============================");  
			        String lines;  
			        while ((lines = reader.readLine()) != null){ 
			        	System.out.println(lines);  
			        }
			        System.out.println("=============================");  
			        System.out.println("Contents of post request ends");  
			        System.out.println("=============================");  
			        reader.close();  
			        //断开连接  
			        connection.disconnect();  

			}catch (Exception e){ 
		
			}
		}
		
	}
	
	public static String getLocalIpAddress() {

        try {
        	for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
        	{
        		NetworkInterface intf = en.nextElement();
        		for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
        		{
        			InetAddress inetAddress = enumIpAddr.nextElement();
        			// IPv6 addresses are skipped because the host-address string is accepted only
        			// if it parses as IPv4.
        			if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
                    { 
                          return inetAddress.getHostAddress().toString();
                    }
        	    }
           }
        }
        catch (SocketException ex){
             System.out.println("WifiPreference IpAddress---error-"+ex.toString());
        }
        return "0.0.0.0";
    }

	/**
	 * 取得网络连接管理器
	 */
	@Override
	public void onResume() {
		// The active network info is used only to choose which log line to print. Either branch
		// still looks up the local IP.
		mConnectivityManager = (ConnectivityManager) 
		        context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mActiveNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if(mActiveNetInfo == null){
			System.out.println("获取本地IP失败"+getLocalIpAddress());
		}else{
			System.out.println("获取本地IP成功"+getLocalIpAddress());
		}
		
		// Restores the button states to match the checkbox, for example after returning from the
		// agreement screen, since the buttons' pressed and clickable state does not track the box
		// by itself.
		if(!check_box.isChecked()){
			btnReg.setClickable(false);
			btnReg.setPressed(true);
			
			btnYanzhengma.setClickable(false);
			btnYanzhengma.setPressed(true);
		}else if(check_box.isChecked()){
			btnReg.setClickable(true);
			btnReg.setPressed(false);
			
			btnYanzhengma.setClickable(true);
			btnYanzhengma.setPressed(false);
		}
		super.onResume();
	}

	/**
	 * 检查用户输入
	 * 
	 * @return
	 */
	private boolean checkEdit() {
		// Checks run in order. The first failing one shows its toast and the method returns false,
		// so only one problem is reported per tap.
		boolean validate = false;
		if ("".equals(etAlias.getText().toString().trim())) {
			Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
		} else if (("快捷行").equals(etAlias.getText().toString().trim())) {
			Toast.makeText(context, "昵称不正确", Toast.LENGTH_SHORT).show();
		} else if (("lixiaohua").equals(etAlias.getText().toString().trim())) {
			Toast.makeText(context, "昵称不正确", Toast.LENGTH_SHORT).show();
		} else if (("悠闲小组").equals(etAlias.getText().toString().trim())) {
			Toast.makeText(context, "昵称不正确", Toast.LENGTH_SHORT).show();
		} else if (("youxianxiaozu").equals(etAlias.getText().toString().trim())) {
			Toast.makeText(context, "昵称不正确", Toast.LENGTH_SHORT).show();
		} else if (etPwd1.getText().toString().trim().length() != 6) {
			Toast.makeText(context, "密码是6位数字", Toast.LENGTH_SHORT).show();
		} else if (!etPwd1.getText().toString().trim()
				.equals(etPwd2.getText().toString().trim())) {
			Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		} else if (!MobileUtil.isMobileNO(etMobile.getText().toString().trim())) {
			Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if("".equals(etYanzhengma.getText().toString())){
			Toast.makeText(context, "验证码为空", Toast.LENGTH_SHORT).show();
		} else if(!smsCode.equals(etYanzhengma.getText().toString())){
			Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
		}
		else {
			validate = true;
		}
		return validate;
	}

	/**
	 * 注册线程
	 */
	class RegThread extends Thread {
		@Override
		public void run() {
			Log.d("RegThread", "0000000000000000000000000000000000000");
			// Returns without starting a request if a user is already logged in or another
			// registration holds isReging.
			if (MainActivity.isLogin || isReging) {
				return;
			}
			isReging = true;
			String result = null;
			String email = "";
			String alias = etAlias.getText().toString().trim();
			String paypwd = etPwd1.getText().toString().trim();
			String mobile = etMobile.getText().toString().trim();
			String localip = getLocalIpAddress();

			// Both endpoints are built by appending "RegServlet" to the primary and mirror base
			// URLs in GlobalVariableUtil.
			GlobalVariableUtil.strRegUrl1 = GlobalVariableUtil.lanrenUrl1
					+ "RegServlet";
			GlobalVariableUtil.strRegUrl2 = GlobalVariableUtil.lanrenUrl2
					+ "RegServlet";
			System.out.println("GlobalVariableUtil.strRegUrl1::::"
					+ GlobalVariableUtil.strRegUrl1);
			System.out.println("GlobalVariableUtil.strRegUrl2::::"
					+ GlobalVariableUtil.strRegUrl2);

			/**
			 * 在连接服务器中断的情况
			 */
			for (int i = 0; i < 2; i++) {
				result = HttpUrlUtil.getHttpPostResultForUserReg(
						GlobalVariableUtil.strRegUrl1, UserUtil.uuid,
						UserUtil.imsi, alias, paypwd, email, mobile,
						GlobalVariableUtil.userRegAreaIP1,
						GlobalVariableUtil.userRegAreaIP2,
						GlobalVariableUtil.userRegAreaPort, localip, "0");

				/**
				 * 增加对返回异常信息的判断 这些异常 采取切换镜像的解决方案
				 */
				if ((null == result) || ("exception".equals(result))
						|| ("timeout".equals(result)) || ("1,89".equals(result))) {
					result = HttpUrlUtil.getHttpPostResultForUserReg(
							GlobalVariableUtil.strRegUrl2, UserUtil.uuid,
							UserUtil.imsi, alias, paypwd, email, mobile,
							GlobalVariableUtil.userRegAreaIP1,
							GlobalVariableUtil.userRegAreaIP2,
							GlobalVariableUtil.userRegAreaPort, localip, "0");

					// Every failing mirror reply, including "1,87", is turned into "exception", so
					// after two failed rounds the thread reports message 2.
					if (null == result) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					} else if ("timeout".equals(result)) {
						result = "exception";
					} else if ("1,87".equals(result)) {
						System.out
								.println("主服务器正常，备份服务器不提供服务");
						result = "exception";
					} else if ("1,89".equals(result)) {
						System.out
								.println("主服务器不提供服务，请访问备份服务器");
						result = "exception";
					} else {
						/**
						 * 连接成功退出循环 重新将其他分支条件验证
						 */
						break;
					}
				} else {
					break;
				}

			}

			System.out.println("result=============" + result + "k");
			if ("exception".equals(result)) {
				System.out.println("exception");
				myHandler.sendEmptyMessage(2);
			} else {
				// The reply is "status,detail". For example, "0,12345" gives the uid "12345",
				// while "1,5009" leads to message 5, "设备已注册!". A first field other than "0" or "1"
				// sends no message.
				String[] resultStr = result.split(",");
				if ("0".equals(resultStr[0])) {
					String uid  = resultStr[1];
					ContentValues values = new ContentValues();
					values.put("uid", uid);
					values.put("uuid", UserUtil.uuid);
					values.put("imsi", UserUtil.imsi);
					values.put("alias", alias);
					values.put("mobile", mobile);
					values.put("email", email);
					
					values.put("userRegAreaIP1",GlobalVariableUtil.userRegAreaIP1);
					values.put("userRegAreaIP2",GlobalVariableUtil.userRegAreaIP2);
					values.put("userRegAreaPort",GlobalVariableUtil.userRegAreaPort);
					
					DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// Saves the new account along with the area IPs and port it registered
					// against, so later screens can read them from the local user table.
					db.insert("user", null, values);

					System.out.println("gggggggggggggggggggggggggggggggggggggggggg");
					myHandler.sendEmptyMessage(0);
					// Clears this flag so the profile is fetched again after MainActivity starts.
					GlobalVariableUtil.isGetMyInfo = false;
					Intent intent = new Intent(context,MainActivity.class);
					startActivity(intent);
				} else if ("1".equals(resultStr[0])) {
					if ("5003".equals(resultStr[1])) {
						myHandler.sendEmptyMessage(3);
					} else if ("5005".equals(resultStr[1])) {
						myHandler.sendEmptyMessage(4);
					} else if ("5009".equals(resultStr[1])) {
						myHandler.sendEmptyMessage(5);
					} else if ("02".equals(resultStr[1])) {
						myHandler.sendEmptyMessage(6);
					} else {
						myHandler.sendEmptyMessage(1);
					}
				}
			}
			// Runs after every path that got past the guard, closing the progress dialog and
			// clearing isReging so the button can register again.
			pd.dismiss();
			isReging = false;
		}
	}
}
