/*
 * Splash screen that logs the device's user in before any other screen opens. onCreate shows a
 * progress dialog and starts LoginThread once GPS and a network are both on; onResume retries
 * after the user comes back from the location settings. LoginThread looks the device ID up in the
 * local user table and either logs in against a primary and a backup payment server, or hands off
 * to GetMyInfoThread. GetMyInfoThread fetches the user from a data center, stores the row and
 * restarts login, or moves on to GetUserRegUrlThread when the user is unknown. The worker threads
 * share the static GlobalVariableUtil URLs and the pd dialog, and report outcomes to the UI
 * through handler messages 0 to 5.
 */
package com.torletia.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.torletia.payment.carpark.EnterOrExitCarparkActivity;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GetSearchCarparkUrlThread;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.SystemUiHider;
import com.torletia.payment.util.UserUtil;

/**
 * 启动界面Activity
 */
public class MainActivity extends Activity {
	private static final boolean AUTO_HIDE = true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 1500;

	private static final boolean TOGGLE_ON_CLICK = true;

	private static final int HIDER_FLAGS = 6;

	private static final int SPLASH_DISPLAY_LENGHT = 1500; // 延迟1.5秒

	private SystemUiHider mSystemUiHider;

	private Context context;

	private TelephonyManager mTelephonyMgr; // 获取设备信息

	/**
	 * Static guard checked and set at the start of LoginThread.run. A thread that sees it true
	 * does nothing, and the finally block clears it even when login throws.
	 */
	static boolean isLogining = false;
	/**
	 * Account-locked dialog built in initView. Message 5 shows it, and its button sends the user
	 * to the launcher home screen.
	 */
	static AlertDialog dialogAlert;
	/**
	 * Shown by message 4 after its text is replaced with a prompt to turn the network on.
	 */
	static AlertDialog connectionExceptionAlert;

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Progress dialog opened by initView. The worker threads dismiss it after their network step,
	 * and onDestroy cancels it.
	 */
	private ProgressDialog pd;
	// 数据库
	private static DatabaseHelper dbHelper;

	/**
	 * Set true when the login server answers "0", and false for most of the failure codes that
	 * LoginThread handles.
	 */
	public static Boolean isLogin = false;

	public static String strInputAccountUrl;
	public static String strMerchantExitUrl;
	public static String strGetPaymentRequestListUrl;
	public static String strReportUrl;

	/**
	 * Runs on the main thread and turns the what codes sent by the worker threads into UI actions.
	 * 0 opens EnterOrExitCarparkActivity, 1 and 3 open RegTabActivity, 2 toasts a network error, 4
	 * shows the connection alert and 5 shows the locked-account dialog. Other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) { // 定义一个Handler，用于处理登录等后台线程与UI间通讯
			switch (msg.what) {
			case 0:
				System.out.println("登陆成功");
				// Both arms start the same activity, and because the condition compares two equal
				// constants, the first arm is the one that runs.
				if ("0".equals("0")) {
					System.out.println("生产环境");
					Intent intent = new Intent(MainActivity.this,
							EnterOrExitCarparkActivity.class);
					startActivity(intent);
				} else {
					System.out.println("测试环境");
					Intent intent = new Intent(MainActivity.this,
							EnterOrExitCarparkActivity.class);
					startActivity(intent);
				}

				break;
			// Sent for an invalid-user answer, for example a login result of "1" or "1,00".
			case 1:
				System.out.println("登陆失败，无效用户，删除，进入注册界面");
				Intent intent = new Intent(MainActivity.this,
						RegTabActivity.class);
				startActivity(intent);
				break;

			case 2:
				System.out.println("登陆时网络异常");
				Toast.makeText(MainActivity.this, "登陆时网络异常!", Toast.LENGTH_LONG)
						.show();

				break;

			// Sent by GetUserRegUrlThread after it has set lanrenUrl1 and lanrenUrl2 from the
			// registration area servers.
			case 3:
				System.out.println("没有用户，进入注册界面");
				Intent regIntent = new Intent(MainActivity.this,
						RegTabActivity.class);
				startActivity(regIntent);
				break;

			case 4:
				connectionExceptionAlert.setMessage("请手动打开设备网络!");
				connectionExceptionAlert.show();
				break;

			case 5:
				dialogAlert.show();
				break;

			}
		}
	};
	// ------------------------------------------------------------------------------
	boolean GPS_status;// GPS状态标志

	/**
	 * Window flags must be set before setContentView, because requestWindowFeature fails once
	 * content has been added. context is assigned before initView, since the dialog builder and
	 * the network check there read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		System.out.println("MainActivity onCreate");
		context = this;

		initView();
	}

	// GPS是否打开
	public void isGpsOpen() {
		// Writes the GPS provider state into GPS_status, which initView and onResume read right
		// after calling this.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS定位是否开启标志
		GPS_status = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 网络定位是否开启标志位
		boolean network_status = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// -------------------------------------------------------------------------------
	private void initGPS() {
		// When GPS is off, this sends the user to the system location settings. Login is then
		// started from onResume once they return with GPS on.
		LocationManager locationProvider = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationProvider.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(context, "GPS未开启，请在设置中开启GPS精确模式",
					Toast.LENGTH_LONG).show();

			Intent intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			return;
		}

	}

	// -------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		// onResume also runs right after the first onCreate. If GPS was already on then,
		// GPS_status is true and this block is skipped, so login is not started a second time. If
		// the user returns from settings with GPS and a network on, this starts the login that
		// initView could not.
		super.onResume();
		System.out.println("MainActivity onResume");
		// 从设置中打开GPS后返回，再登录
		if (!GPS_status) {
			isGpsOpen();
			if (GPS_status && isNetworkConnected(context)) {
				new LoginThread().start();
			}
		}
	}

	// -------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("MainActivity onPause");
	}

	// -------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pd is created in initView during onCreate, so it exists here. Cancelling also closes it
		// if a worker thread has not dismissed it yet.
		pd.cancel();
		System.out.println("MainActivity onDestroy");
	}

	// --------------------------------------------------------------------------------

	public void initView() {
		// The last argument makes the dialog cancelable, so the user can close it with back while
		// the threads keep running.
		pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
		dialogAlert = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("您的账户已被锁定")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent MyIntent = new Intent(Intent.ACTION_MAIN);
						MyIntent.addCategory(Intent.CATEGORY_HOME);
						startActivity(MyIntent);
					}
				}).create();
		// GPS is checked before the network. Without GPS, no login thread is started here, and
		// onResume takes over after the settings screen.
		try {
			isGpsOpen();
			initGPS();

			if (GPS_status == true) {
				if (isNetworkConnected(context)) {

					new LoginThread().start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the active network's isAvailable value. When context is null or no network is
	 * active, it toasts and returns false; it is called on the main thread, where the toast can
	 * show.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		Toast.makeText(context, "网络无连接,请打开网络", Toast.LENGTH_SHORT).show();

		return false;
	}

	// ----------------------------------------------------------------------------------------------
	class GetMyInfoThread extends Thread {

		/**
		 * Device ID read by LoginThread. It is sent to the data center, and the fetched row is
		 * stored under it.
		 */
		private String uuid;

		public GetMyInfoThread(String uuid) {
			this.uuid = uuid;
		}

		@Override
		public void run() {
			System.out.println("GetMyInfoThread---------------------------");
			// Once isGetMyInfo has been set by a data-center answer below, later runs of this
			// thread only log. A failed login that restarts the thread therefore does not fetch
			// again.
			if (!GlobalVariableUtil.isGetMyInfo) {
				String result = null;
				if ("0".equals("0")) {
					System.out.println("生产环境");
					GlobalVariableUtil.strGetUserInfoByUUID = "http://info.example:9600/usersjzx/servlet/GetMyInfoByUUIDServlet";
				} else {
					System.out.println("测试环境");
					GlobalVariableUtil.strGetUserInfoByUUID = "http://192.168.1.111:9600/usersjzx/servlet/GetMyInfoByUUIDServlet";
				}

				System.out.println("strSearchMyUrlUrl::::"
						+ GlobalVariableUtil.strGetUserInfoByUUID);
				// Up to two attempts are made. Both null and "timeout" become "exception" and are
				// retried, while any other answer ends the loop; if both attempts fail, result
				// stays "exception".
				for (int i = 0; i < 2; i++) {
					result = HttpUrlUtil
							.getHttpPostResultForGetMyInfoByUUID(
									GlobalVariableUtil.strGetUserInfoByUUID,
									"0", uuid);
					if (result == null) {
						System.out.println("向服务器发送请求时发生异常，返回null");
						result = "exception";
					} else {
						if ("timeout".equals(result)) {
							result = "exception";
						} else {
							break;
						}
					}
				}
				System.out
						.println("result获取个人信息:::::::::::::::::   " + result);
				if (!"exception".equals(result)) {
					// The success reply is comma-separated, with the status first and nine user
					// fields after it, so it needs at least ten fields. For example,
					// "0,u,a,d,i,m,e,A,B,P" stores uid=u, userRegAreaIP1=A and userRegAreaPort=P.
					String[] resultA = result.split(",");
					if ("0".equals(resultA[0])) {
						ContentValues values = new ContentValues();
						values.put("uid", resultA[1]);
						values.put("alias", resultA[2]);
						values.put("uuid", resultA[3]);
						values.put("imsi", resultA[4]);
						values.put("mobile", resultA[5]);
						values.put("email", resultA[6]);
						values.put("userRegAreaIP1", resultA[7]);
						values.put("userRegAreaIP2", resultA[8]);
						values.put("userRegAreaPort", resultA[9]);
						DatabaseHelper dbHelper = DatabaseHelper
								.getInstance(context);
						// Inserting the row lets the next LoginThread find this uuid locally and
						// go straight to the server login.
						dbHelper.getWritableDatabase().insert("user", null,
								values);
						System.out.println("已经获取到用户信息，并存入本地");
						GlobalVariableUtil.isGetMyInfo = true;
						// Restarts login. It proceeds only if the earlier LoginThread has already
						// cleared isLogining in its finally block.
						new LoginThread().start();
					} else if ("1"
							.equals(resultA[0])) {
						System.out
								.println("从数据中心没有获取到获取到用户信息,获取用户注册地址,然后进入注册界面");
						System.out.println("result::::" + result);
						GlobalVariableUtil.isGetMyInfo = true;
						// Status "1" means the data center has no user for this device, so the
						// registration servers are looked up next. Other statuses send no message.
						new GetUserRegUrlThread().start();
					}
				} else {
					// A network failure leaves isGetMyInfo false, so a later login can try the
					// fetch again.
					handler.sendEmptyMessage(2);
				}
				pd.dismiss();
			} else {
				System.out.println("已经获取过用户信息，并存入本地");
			}
		}
	}

	// ----------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------
	class GetUserRegUrlThread extends Thread {

		@Override
		public void run() {
			String result = null;
			if ("0".equals("0")) {
				System.out.println("生产环境");
				GlobalVariableUtil.strGetUserRegUrl = "http://reg.example:9600/service/servlet/GetUserRegUrl";
			} else {
				System.out.println("测试环境");
				GlobalVariableUtil.strGetUserRegUrl = "http://192.168.1.111:9600/service/servlet/GetUserRegUrl";
			}
			System.out.println("GlobalVariableUtil.strGetUserRegUrl::::"
					+ GlobalVariableUtil.strGetUserRegUrl);
			// Uses the same two-try rule as GetMyInfoThread, but sends GlobalVariableUtil.regions
			// instead of a device ID.
			for (int i = 0; i < 2; i++) {
				result = HttpUrlUtil.getHttpPostResultForGetUserRegUrl(
						GlobalVariableUtil.strGetUserRegUrl, "0",
						GlobalVariableUtil.regions);
				if (result == null) {
					System.out.println("向服务器发送请求时发生异常，返回null");
					result = "exception";
				} else {
					if ("timeout".equals(result)) {
						result = "exception";
					} else {
						break;
					}
				}
			}
			System.out.println("result:::::::::::::::::   " + result + "k");
			// On failure, the registration screen is not opened; the user gets only the network
			// toast.
			if ("exception".equals(result)) {
				pd.dismiss();
				handler.sendEmptyMessage(2);
			} else {
				// "0,IP1,IP2,PORT,"
				String[] resultA = result.split(",");
				// A status other than "0" leaves the progress dialog open and sends no message.
				if ("0".equals(resultA[0])) {
					pd.dismiss();
					GlobalVariableUtil.userRegAreaIP1 = resultA[1];
					GlobalVariableUtil.userRegAreaIP2 = resultA[2];
					GlobalVariableUtil.userRegAreaPort = resultA[3];

					if ("0".equals("0")) {
						System.out.println("生产环境");
						GlobalVariableUtil.lanrenUrl1 = "http://"
								+ GlobalVariableUtil.userRegAreaIP1
								+ ":"
								+ GlobalVariableUtil.userRegAreaPort
								+ "/paymentserver/servlet/";
						GlobalVariableUtil.lanrenUrl2 = "http://"
								+ GlobalVariableUtil.userRegAreaIP2
								+ ":"
								+ GlobalVariableUtil.userRegAreaPort
								+ "/paymentserver/servlet/";
					} else {
						System.out.println("测试环境");
						GlobalVariableUtil.lanrenUrl1 = "http://"
								+ GlobalVariableUtil.userRegAreaIP1
								+ ":"
								+ GlobalVariableUtil.userRegAreaPort
								+ "/paymentserver/servlet/";
						GlobalVariableUtil.lanrenUrl2 = "http://"
								+ GlobalVariableUtil.userRegAreaIP2
								+ ":"
								+ GlobalVariableUtil.userRegAreaPort
								+ "/paymentserver/servlet/";
					}
					System.out.println("GlobalVariableUtil.lanrenUrl1::::"
							+ GlobalVariableUtil.lanrenUrl1);
					System.out.println("GlobalVariableUtil.lanrenUrl2::::"
							+ GlobalVariableUtil.lanrenUrl2);
					handler.sendEmptyMessage(3);
				}
			}
		}

	}

	// ----------------------------------------------------------------------------------------------
	class LoginThread extends Thread {
		@Override
		public void run() {
			Log.e("login", "0000000000000000000000000000000000000");
			System.out.println("LoginThread--------------------");
			if (!isLogining) {
				isLogining = true;
				String uid = "";
				String name = "";
				String mobile = "";
				String email = "";
				try {
					// getDeviceId and getSubscriberId need the phone-state permission. If they
					// throw, the catch below reports it as message 2.
					TelephonyManager mTelephonyMgr = (TelephonyManager) MainActivity.this.getSystemService(TELEPHONY_SERVICE);
					String uuid = mTelephonyMgr.getDeviceId(); // 获取设备的唯一标识
					String imsi = mTelephonyMgr.getSubscriberId(); // imsi
					// With no device ID, nothing further happens: no message is sent and pd stays
					// open. A missing IMSI is replaced by a fixed string, so the login request
					// always carries one.
					if (uuid != null && !"".equals(uuid)) {
						if (imsi == null || "".equals(imsi)) {
							imsi = "0123456789aaaaa";
						}

						UserUtil.uuid = uuid;
						UserUtil.imsi = imsi;

						System.out.println("先去本地读取数据，是否有数据存在");
						// 读取数据
						dbHelper = DatabaseHelper.getInstance(context);
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						// Looks up the cached user row by device ID. If several rows match, the
						// loop keeps the values of the last one, and null columns set the matching
						// globals to null.
						Cursor cursor = db.query("user", new String[] { "uid",
								"name", "alias", "mobile", "email", "uuid",
								"userRegAreaIP1", "userRegAreaIP2",
								"userRegAreaPort", "searchcarparkip1",
								"searchcarparkip2", "searchcarparkport",
								"searchtollstationip1",
								"searchtollstationip2",
								"searchtollstationport" }, "uuid=?",
								new String[] { uuid }, null, null, null);
						while (cursor.moveToNext()) {
							uid = cursor.getString(cursor.getColumnIndex("uid"));
							GlobalVariableUtil.strUserName = cursor.getString(cursor.getColumnIndex("alias"));
							mobile = cursor.getString(cursor.getColumnIndex("mobile"));
							email = cursor.getString(cursor.getColumnIndex("email"));
							GlobalVariableUtil.userRegAreaIP1 = cursor.getString(cursor.getColumnIndex("userRegAreaIP1"));
							GlobalVariableUtil.userRegAreaIP2 = cursor.getString(cursor.getColumnIndex("userRegAreaIP2"));
							GlobalVariableUtil.userRegAreaPort = cursor.getString(cursor.getColumnIndex("userRegAreaPort"));
							GlobalVariableUtil.searchCarparkIP1 = cursor.getString(cursor.getColumnIndex("searchcarparkip1"));
							GlobalVariableUtil.searchCarparkIP2 = cursor.getString(cursor.getColumnIndex("searchcarparkip2"));
							GlobalVariableUtil.searchCarparkPort = cursor.getString(cursor.getColumnIndex("searchcarparkport"));
							GlobalVariableUtil.searchTollstationIP1 = cursor.getString(cursor.getColumnIndex("searchtollstationip1"));
							GlobalVariableUtil.searchTollstationIP2 = cursor.getString(cursor.getColumnIndex("searchtollstationip2"));
							GlobalVariableUtil.searchTollstationPort = cursor.getString(cursor.getColumnIndex("searchtollstationport"));
						}
						cursor.close();
						System.out.println("本地读取到的uid================" + uid);
						System.out.println("本地读取到的alias================"+ GlobalVariableUtil.strUserName);
						System.out.println("本地读取到的mobile================" + mobile);
						System.out.println("本地读取到的email================" + email);
						System.out.println("本地读取到的userRegAreaIP1================"+ GlobalVariableUtil.userRegAreaIP1);
						System.out.println("本地读取到的userRegAreaIP2================"+ GlobalVariableUtil.userRegAreaIP2);
						System.out.println("本地读取到的userRegAreaPort================" + GlobalVariableUtil.userRegAreaPort);
						System.out.println("本地读取到的searchCarparkIP1================" + GlobalVariableUtil.searchCarparkIP1);
						System.out.println("本地读取到的searchCarparkIP2================" + GlobalVariableUtil.searchCarparkIP2);
						System.out.println("本地读取到的searchCarparkPort===============" + GlobalVariableUtil.searchCarparkPort);
						System.out.println("本地读取到的searchTollstationIP1================" + GlobalVariableUtil.searchTollstationIP1);
						System.out.println("本地读取到的searchTollstationIP2================" + GlobalVariableUtil.searchTollstationIP2);
						System.out.println("本地读取到的searchTollstationPort================" + GlobalVariableUtil.searchTollstationPort);
						// uid keeps its starting "" when no row matched, which sends the flow to
						// the data-center fetch. A row with an empty IP1 or port does the same.
						if (("".equals(uid) || "".equals(GlobalVariableUtil.userRegAreaIP1)|| "".equals(GlobalVariableUtil.userRegAreaPort))) {
							System.out.println("本地没有获取到用户信息，需要先从数据中心获取用户信息，如果获取不到再进入注册界面");
							if ("0".equals("0")) {
								System.out.println("生产环境");
								new GetMyInfoThread(uuid).start();
							} else if ("1".equals("0")) {
								System.out.println("测试环境");
								new GetMyInfoThread(uuid).start();
							}
						} else {
							UserUtil.uid = uid;
							UserUtil.alias = name;

							if ("0".equals("0")) {
								System.out.println("生产环境");
								// Login base URLs come from the cached registration area servers,
								// built the same way as in GetUserRegUrlThread. The car-park and
								// car data-center URLs are fixed strings.
								GlobalVariableUtil.lanrenUrl1 = "http://"+ GlobalVariableUtil.userRegAreaIP1+ ":"+ GlobalVariableUtil.userRegAreaPort+ "/paymentserver/servlet/";
								GlobalVariableUtil.lanrenUrl2 = "http://"+ GlobalVariableUtil.userRegAreaIP2+ ":"+ GlobalVariableUtil.userRegAreaPort+ "/paymentserver/servlet/";
								
								GlobalVariableUtil.carparkPassagewaySJZXUrl1 = "http://203.0.113.10:9600/carparkpassagewaysjzx/servlet/";
								GlobalVariableUtil.carparkPassagewaySJZXUrl2 = "http://203.0.113.10:9600/carparkpassagewaysjzx/servlet/";

								GlobalVariableUtil.carsjzxUrl1 = "http://203.0.113.10:9600/carsjzx/servlet/";
								GlobalVariableUtil.carsjzxUrl2 = "http://203.0.113.10:9600/carsjzx/servlet/";
							} else {
								System.out.println("测试环境");
								GlobalVariableUtil.lanrenUrl1 = "http://" + GlobalVariableUtil.userRegAreaIP1 + ":" + GlobalVariableUtil.userRegAreaPort + "/paymentserver/servlet/";
								GlobalVariableUtil.lanrenUrl2 = "http://" + GlobalVariableUtil.userRegAreaIP2 + ":" + GlobalVariableUtil.userRegAreaPort + "/paymentserver/servlet/";

								GlobalVariableUtil.carparkPassagewaySJZXUrl1 = "http://192.168.1.111:9600/carparkpassagewaysjzx/servlet/";
								GlobalVariableUtil.carparkPassagewaySJZXUrl2 = "http://192.168.1.111:9600/carparkpassagewaysjzx/servlet/";

								GlobalVariableUtil.carsjzxUrl1 = "http://http://192.168.1.111:9600/carsjzx/servlet/";
								GlobalVariableUtil.carsjzxUrl2 = "http://http://192.168.1.111:9600/carsjzx/servlet/";
							}
							GlobalVariableUtil.strLoginUrl1 = GlobalVariableUtil.lanrenUrl1+ "LoginServlet";
							GlobalVariableUtil.strLoginUrl2 = GlobalVariableUtil.lanrenUrl2+ "LoginServlet";
							String result = null;
							System.out.println("loginUrl1::::" + GlobalVariableUtil.strLoginUrl1);
							System.out.println("loginUrl2::::" + GlobalVariableUtil.strLoginUrl2);
							// Each round tries the primary server first, and tries the backup only
							// when the primary returns null, "exception", "timeout" or "1,89". A
							// backup answer of null, "1,87" or "1,89" becomes "exception" and
							// starts the next round, so at most four requests are made. Any other
							// answer, from either server, ends the loop.
							for (int i = 0; i < 2; i++) {
								System.out.println("===================uid="+ uid + "name="+ name + "mobile="+ mobile+ "email="+ email + "uuid="+ uuid+ "imsi="+ imsi);
								result = HttpUrlUtil.getHttpPostResultForLoginUrl(GlobalVariableUtil.strLoginUrl1,uid, name, mobile, email,uuid, imsi);
								if (result == null|| "exception".equals(result)|| "timeout".equals(result)|| "1,89".equals(result)) {
									result = HttpUrlUtil.getHttpPostResultForLoginUrl(GlobalVariableUtil.strLoginUrl2,uid, name, mobile, email,uuid, imsi);
									if (result == null) {
										System.out.println("向服务器发送请求时发生异常，返回null");
										result = "exception";
									} else {
										if ("1,87".equals(result)) {
											System.out.println("主服务器正常，备份服务器不提供服务");
											result = "exception";
										} else if ("1,89".equals(result)) {
											System.out.println("主服务器不提供服务，请访问备份服务器");
											result = "exception";
										} else {
											break;
										}
									}
								} else {
									break;
								}
							}
							System.out.println("result:::::::::::::::::   "+ result + "k");

							// After both rounds fail, the cached server addresses may be stale, so
							// the user is fetched again from the data center. That fetch only
							// happens if isGetMyInfo is still false.
							if ("exception".equals(result)) {// IP地址变了
								System.out.println("登录失败，有可能是服务器IP变了，也有可能是服务器出问题或网络出问题");
								System.out.println("重新获取用户信息");
								if ("0".equals("0")) {
									System.out.println("生产环境");
									new GetMyInfoThread(uuid).start();
								} else if ("1".equals("0")) {
									System.out.println("测试环境");
									new GetMyInfoThread(uuid).start();
								}
							} else if ("0".equals(result)) {// 登绿成功

								isLogin = true;
								handler.sendEmptyMessage(0);
							} else if ("1".equals(result)) {// 无效用户
																						// "1"
								isLogin = false;
								handler.sendEmptyMessage(1);
							} else {
								// Other answers are "status,code" pairs. For example, "1,02"
								// splits into ["1","02"] and shows the locked dialog through
								// message 5, while "1,00", "1,1000" and "1,1001" send the user to
								// registration.
								String[] resultA = result.split(",");
								if ("1".equals(resultA[0])) {
									if ("00".equals(resultA[1])) {
										isLogin = false;
										handler.sendEmptyMessage(1);// 跳转到注册界面
									} else if ("01".equals(resultA[1])) {
										isLogin = false;
										
									} else if ("02".equals(resultA[1])) {// 02 锁定
										isLogin = false;
										handler.sendEmptyMessage(5);
									} else if ("03".equals(resultA[1])) {
										isLogin = false;
										handler.sendEmptyMessage(5);
									} else if ("1000".equals(resultA[1])) {
										handler.sendEmptyMessage(1);
									} else if ("1001".equals(resultA[1])) {
										isLogin = false;
										handler.sendEmptyMessage(1);
									} else if ("11".equals(resultA[1])) {
										isLogin = false;
										System.out.println("服务器方法内错误");
									}
								}
							}
							// Dismissed whatever the login outcome, before the car-park lookup
							// that follows.
							pd.dismiss();

							// The car-park search URLs are built from the cached row when all
							// three values are non-null. Otherwise, GetSearchCarparkUrlThread is
							// started with the shared dbHelper to fetch them. This happens after
							// every login that reached this point, whether it succeeded or failed.
							if (GlobalVariableUtil.searchCarparkIP1 != null
									&& GlobalVariableUtil.searchCarparkIP2 != null
									&& GlobalVariableUtil.searchCarparkPort != null) {
								System.out.println("本地数据库已有searchCarparkUrl数据::::"
										+ GlobalVariableUtil.searchCarparkIP1);
								GlobalVariableUtil.searchCarparkUrl1 = "http://"
										+ GlobalVariableUtil.searchCarparkIP1
										+ ":"
										+ GlobalVariableUtil.searchCarparkPort
										+ "/carparkpassagewaysjzx/servlet/";

								GlobalVariableUtil.searchCarparkUrl2 = "http://"
										+ GlobalVariableUtil.searchCarparkIP2
										+ ":"
										+ GlobalVariableUtil.searchCarparkPort
										+ "/carparkpassagewaysjzx/servlet/";
							} else {
								System.out.println("本地数据库没有searchCarparkUrl数据");
								new GetSearchCarparkUrlThread(uuid, dbHelper)
										.start();
							}
						}

					}
				} catch (Exception e) {
					// Any failure in the block, including a database or permission error, closes
					// the dialog and shows the network-error toast.
					e.printStackTrace();
					pd.dismiss();
					handler.sendEmptyMessage(2);
				} finally {
					// Cleared in finally, so a later onResume or GetMyInfoThread can start a new
					// login.
					isLogining = false;
				}
			}
		}
	}

}
