/*
 * Finds the parking or toll station at the phone's GPS position, syncs it with a server, and then
 * enters or exits it for the current user, speaking a short message on success. Each button sets
 * the entry or exit mode, shows a progress dialog and starts a search thread. That thread waits
 * for a GPS fix and reads nearby rows from the local carpark table. It then posts to the server
 * and parses the reply into remoteTollStationInfoList, and dealPostionInfo syncs the table to it.
 * A single match starts the enter or exit thread at once, while several are shown as a list
 * through the handler. Fields such as remoteTollStationInfoList, tollStationUid, pd and tts are
 * shared between the worker threads and the main thread.
 */
package com.torletia.payment.tollstation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.PositionUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also the speech engine's init listener: onActivityResult creates the TextToSpeech with this as
 * listener, so onInit below is called on it.
 */
public class TollStationActivity extends Activity implements
		TextToSpeech.OnInitListener {
	/**
	 * Set to this in initView; dealPostionInfo uses it to get the DatabaseHelper.
	 */
	public Context context;
	private String contextService;
	/**
	 * GPS updates are requested in initView, onResume and the search threads, and removed in
	 * onPause, always with the same listener object.
	 */
	private LocationManager loctionManager;
	private String provider;
	/**
	 * Written by the lifecycle methods on the main thread and by both search threads; the search
	 * threads use only the value they read themselves.
	 */
	private Location location;
	private Button btnEnterTollStation;
	private Button btnExitTollStation;
	/**
	 * Replaced on each button click. The search threads cancel it after a failed request or after
	 * the sync, and the enter and exit threads cancel it after a failed request.
	 */
	private ProgressDialog pd;
	/**
	 * Written by a search thread for a single match or by a list row tap, just before an enter or
	 * exit thread starts; those threads send it to the server.
	 */
	private String tollStationUid;
	/**
	 * Static, so every instance shares the helper set by the last initView.
	 */
	private static DatabaseHelper dbHelper;
	private ListView lvTollStationList ;
	private TollStationAdapter tollStationAdapter;
	/**
	 * EnterTollStationThread sets it before posting and clears it on both outcomes; a thread that
	 * finds it already set returns without sending anything.
	 */
	static boolean isEnteringTollStation = false;
	// Set by the 进站 and 出站 buttons: the station list's rows then enter or exit.
	private boolean isExitingTollStation = false;
	private TextToSpeech tts;

	/**
	 * Built once when the class loads, by appending the servlet name to the
	 * GlobalVariableUtil.lanrenUrl1 prefix.
	 */
	private static String strSearchTollStationUrl = GlobalVariableUtil.lanrenUrl1
			+ "SearchTollStationServlet";
	private static String strEnterTollStationUrl = GlobalVariableUtil.lanrenUrl1
			+ "EnterTollStationServlet";
	private static String strExitTollStationUrl = GlobalVariableUtil.lanrenUrl1
			+ "ExitTollStationServlet";

	/**
	 * Each element is one station record whose fields are split on "|" as uid, name, entry
	 * latitude, entry longitude, exit latitude, exit longitude. Null means the last search found
	 * no station or got an unusable reply. The adapter reads it directly.
	 */
	private  List<String> remoteTollStationInfoList = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up the buttons and list in it.
		setContentView(R.layout.activity_tollstation);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates every 2000 ms or 1 m keep the GPS provider active while the screen is visible,
		// so the search threads can read fresh fixes with getLastKnownLocation.
		location = loctionManager.getLastKnownLocation(provider);
		loctionManager.requestLocationUpdates(provider, 2000, 1,
				locationListener);
		System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes every registration of this listener, including those made from the search
		// threads on the main looper.
		loctionManager.removeUpdates(locationListener);
		System.out.println("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBb");
	}

	private void initView() {
		context = this;
		dbHelper = DatabaseHelper.getInstance(context);
		contextService = Context.LOCATION_SERVICE;
		loctionManager = (LocationManager) getSystemService(contextService);
		// Only GPS is used; getLastKnownLocation returns null until that provider has a fix, which
		// the search threads handle by polling.
		provider = LocationManager.GPS_PROVIDER;
		location = loctionManager.getLastKnownLocation(provider);
		loctionManager.requestLocationUpdates(provider, 2000, 1,
				locationListener);
		btnEnterTollStation = (Button) findViewById(R.id.btnEnterTollStation);
		btnExitTollStation = (Button) findViewById(R.id.btnExitTollStation);
		lvTollStationList = (ListView) findViewById(R.id.lvTollStationList);

		btnEnterTollStation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("进停车场");
				// Cleared before the search so list rows are labelled 进站 and a tap enters rather
				// than exits.
				isExitingTollStation = false;
				Log.e("CarPark", "进停车场");
				// Indeterminate and cancelable, so the user can dismiss it with Back while the
				// search thread keeps running.
				pd = ProgressDialog.show(TollStationActivity.this, "请稍候",
						"正在连接服务器...", true, true);
				// Location, database and network work run on this thread; the ListView is changed
				// only through handler messages.
				new SearchTollStationINThread().start();
			}
		});

		btnExitTollStation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("出停车场");
				isExitingTollStation = true;
				Log.e("CarPark", "出停车场");
				pd = ProgressDialog.show(TollStationActivity.this, "请稍候",
						"正在连接服务器...", true, true);
				new SearchTollStationExitThread().start();
			}
		});

		// Created once and attached to the ListView only when the handler gets message 1.
		tollStationAdapter = new TollStationAdapter(this);
		// fire off an intent to check if a TTS engine is installed
		 Intent checkIntent = new Intent();
		 checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		 // The answer arrives in onActivityResult under this request code, and the speech engine
		 // is created only there.
		 startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

	}

	/**
	 * Instance field initializers run before onCreate, so this is already 0 when initView uses it,
	 * even though it is declared further down.
	 */
	private int MY_DATA_CHECK_CODE = 0;


    /**
     * Every callback is empty and the location field is not updated here; registering it only
     * keeps GPS fixes coming for getLastKnownLocation.
     */
    private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	
	//根据当前地理位置按入口坐标查找本地停车场的信息
	private String[] searchLocalTollStationIN(String latitude_current,
			String longitude_current) {
		// 将当前坐标附近范围内的停车场视为同一个停车场，并返回停车场的UID
		int latitude_less = Integer.valueOf(latitude_current).intValue() - 90 ;
		// Treats every station whose entry point lies strictly within 90 units of the current
		// formatted coordinates as a match. For example, latitude "3123456" gives bounds 3123366
		// and 3123546. Integer.valueOf throws NumberFormatException if PositionUtil's string is
		// not an int.
		int latitude_more = Integer.valueOf(latitude_current).intValue() + 90 ;
		int longitude_less = Integer.valueOf(longitude_current).intValue() - 90;
		int longitude_more = Integer.valueOf(longitude_current).intValue() + 90;

		// Only the entrance columns latitudein and longitudein are filtered here; the exit search
		// filters the exit columns instead.
		String searchTollStationSql = "select uid,name,latitudein,longitudein,latitudeexit,longitudeexit from carpark where latitudein>"
				+ latitude_less
				+ " and latitudein<"
				+ latitude_more
				+ " and longitudein>"
				+ longitude_less
				+ " and longitudein<"
				+ longitude_more;
		System.out.println(searchTollStationSql);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(searchTollStationSql, null);

		String localCarParkInfoListStr = "";
		String localCarParkUidListStr = "";

		// No rows leaves both strings empty. Each row adds a trailing comma, which the remote
		// string built by the search threads also has, so the two can be compared directly.
		while (cursor.moveToNext()) {
			System.out.println("@@##$$%%^^&&**(())");
			String localCarParkUid = cursor.getString(cursor
					.getColumnIndex("uid"));
			String localCarParkName = cursor.getString(cursor
					.getColumnIndex("name"));
			String localCarParkLatitudeIN = cursor.getString(cursor
					.getColumnIndex("latitudein"));
			String localCarParkLongitudeIN = cursor.getString(cursor
					.getColumnIndex("longitudein"));
			String localCarParkLatitudeExit = cursor.getString(cursor
					.getColumnIndex("latitudeexit"));
			String localCarParkLongitudeExit = cursor.getString(cursor
					.getColumnIndex("longitudeexit"));

			localCarParkUidListStr = localCarParkUidListStr + localCarParkUid
					+ ",";
			// A row with uid u and name A becomes "u|A|latin|lngin|latexit|lngexit,", matching the
			// remote record format.
			localCarParkInfoListStr = localCarParkInfoListStr + localCarParkUid
					+ "|" + localCarParkName + "|" + localCarParkLatitudeIN
					+ "|" + localCarParkLongitudeIN + "|"
					+ localCarParkLatitudeExit + "|" + localCarParkLongitudeExit
					+ ",";

		}

		System.out.println("localCarParkUidListStr  :: "
				+ localCarParkUidListStr);
		System.out.println("localCarParkInfoListStr  :: "
				+ localCarParkInfoListStr);

		// Index 0 holds the comma-joined uids used for deletion and sent to the server, and index
		// 1 holds the full records used for comparison.
		return new String[] { localCarParkUidListStr, localCarParkInfoListStr };

	}
	
	
	//根据当前地理位置按出口坐标查找本地停车场的信息
		private String[] searchLocalTollStationExit(String latitude_current,
						String longitude_current) {
		// 将当前坐标附近范围内的停车场视为同一个停车场，并返回停车场的UID
		int latitude_less = Integer.valueOf(latitude_current).intValue() - 90 ;
		// Same window and output as the entry search, but it matches on exit coordinates, so a
		// station can be found when standing at its exit.
		int latitude_more = Integer.valueOf(latitude_current).intValue() + 90 ;
		int longitude_less = Integer.valueOf(longitude_current).intValue() - 90;
		int longitude_more = Integer.valueOf(longitude_current).intValue() + 90;

		// Filters latitudeexit and longitudeexit with the same strict bounds as the entry query.
		String searchTollStationSql = "select uid,name,latitudein,longitudein,latitudeexit,longitudeexit from carpark where latitudeexit>"
				+ latitude_less
				+ " and latitudeexit<"
				+ latitude_more
				+ " and longitudeexit>"
				+ longitude_less
				+ " and longitudeexit<"
				+ longitude_more;
		System.out.println(searchTollStationSql);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(searchTollStationSql, null);

		String localCarParkInfoListStr = "";
		String localCarParkUidListStr = "";

		while (cursor.moveToNext()) {
			System.out.println("@@##$$%%^^&&**(())");
			String localCarParkUid = cursor.getString(cursor
					.getColumnIndex("uid"));
			String localCarParkName = cursor.getString(cursor
					.getColumnIndex("name"));
			String localCarParkLatitudeIN = cursor.getString(cursor
					.getColumnIndex("latitudein"));
			String localCarParkLongitudeIN = cursor.getString(cursor
					.getColumnIndex("longitudein"));
			String localCarParkLatitudeExit = cursor.getString(cursor
					.getColumnIndex("latitudeexit"));
			String localCarParkLongitudeExit = cursor.getString(cursor
					.getColumnIndex("longitudeexit"));

			localCarParkUidListStr = localCarParkUidListStr + localCarParkUid
					+ ",";
			localCarParkInfoListStr = localCarParkInfoListStr + localCarParkUid
					+ "|" + localCarParkName + "|" + localCarParkLatitudeIN
					+ "|" + localCarParkLongitudeIN + "|"
					+ localCarParkLatitudeExit + "|" + localCarParkLongitudeExit
					+ ",";
		}

		System.out.println("localCarParkUidListStr  :: "
				+ localCarParkUidListStr);
		System.out.println("localCarParkInfoListStr  :: "
				+ localCarParkInfoListStr);

		// Same two-element layout as searchLocalTollStationIN, so dealPostionInfo handles the
		// result of either search.
		return new String[] { localCarParkUidListStr, localCarParkInfoListStr };
	}


		/**
		 * Compares the local and remote record strings exactly, so any difference in order or
		 * fields counts as a mismatch. For example, local "u|A|1|2|3|4," and reply "n,u|A|1|2|3|4"
		 * give equal strings and no database write. On a mismatch it deletes the local rows and
		 * inserts the remote record only when exactly one came back.
		 */
		private void dealPostionInfo(String localTollStationUid,
				String localTollStationInfo, String remoteTollStationInfo)
				{
			
			// 原则是以服务器端的数据为准，本地数据与服务器数据做同步处理！

			if (localTollStationInfo.equals(remoteTollStationInfo)) {// 本地与远程的停车场信息相同
				if ("".equals(localTollStationInfo)) {// 本地和远程都没有获取到停车场信息
					// Both sides are empty, so the shared list is cleared and the adapter shows no
					// rows.
					remoteTollStationInfoList = null;
					System.out.println("本地和远程获取到停车场信息相同 ///本地和远程都没有获取到停车场信息");
				} else if (localTollStationInfo.indexOf(",") >= 0) {// 获取多条停车场信息
					System.out.println("本地和远程获取到停车场信息相同 ///获取多条停车场信息");
				} else {// 获取1条停车场信息
					System.out.println("本地和远程获取到停车场信息相同  /// 获取1条停车场信息");

				}

			} else {// 本地和远程获取到的停车场信息不同

				// Writes go through a new local reference to the same singleton helper as the
				// static field.
				DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				if (!"".equals(localTollStationInfo)) {// 本地有停车场信息，与远程不同，则将本地的停车场信息删掉
					System.out.println("将本地的停车场信息删除，");
					ContentValues cv = new ContentValues(); 
					// "a,b," splits into ["a","b"], because String.split drops trailing empty
					// strings, so each listed uid gets one delete.
					String[] args=localTollStationUid.split(",");
					System.out.println("args"+localTollStationUid);
					int i=0;
					for (i=0;i<args.length;i++) {
						// The uid is bound as a parameter rather than concatenated into the SQL.
						String deleteCarParkSql = "delete from carpark where uid = ?";
						System.out.println("deleteCarParkSql  ::  "
								+ deleteCarParkSql + "  " + args[i]);

						db.execSQL(deleteCarParkSql, new Object[] { args[i] });
					}

					System.out.println("将本地的停车场信息删除，OK");
					// With several remote matches nothing is stored locally after the delete, so
					// the next search finds no local rows.
					if(remoteTollStationInfoList != null && remoteTollStationInfoList.size()==1){// 只保存一条远程停车场信息
						// The record is split on "|", which must be escaped because split takes a
						// regex. A record with fewer than six fields throws
						// ArrayIndexOutOfBoundsException.
						cv.put("uid", (remoteTollStationInfoList.get(0).split("\\|"))[0]);
			    		cv.put("name",(remoteTollStationInfoList.get(0).split("\\|"))[1]);
						cv.put("latitudein",(remoteTollStationInfoList.get(0).split("\\|"))[2]);
						cv.put("longitudein",(remoteTollStationInfoList.get(0).split("\\|"))[3]);	
						cv.put("latitudeexit",(remoteTollStationInfoList.get(0).split("\\|"))[4]);
						cv.put("longitudeexit",(remoteTollStationInfoList.get(0).split("\\|"))[5]);	
						// Keys match the carpark columns read by the local searches, so the next
						// search can find this row.
						db.insert("carpark", null, cv);
					}
					
					
				
				} else {// 本地没有停车场信息，远程有停车场信息，则将远程的停车场信息存入本地数据库
						System.out.println("将远程获取到的停车场信息保存到本地数据库");	
						// In this branch the remote string is non-empty, which happens only after
						// the search thread built the list, so the list is not null here.
						if(remoteTollStationInfoList.size()==1){// 只保存一条远程停车场信息
							ContentValues cv = new ContentValues(); 
							cv.put("uid", (remoteTollStationInfoList.get(0).split("\\|"))[0]);
				    		cv.put("name",(remoteTollStationInfoList.get(0).split("\\|"))[1]);
							cv.put("latitudein",(remoteTollStationInfoList.get(0).split("\\|"))[2]);
							cv.put("longitudein",(remoteTollStationInfoList.get(0).split("\\|"))[3]);	
							cv.put("latitudeexit",(remoteTollStationInfoList.get(0).split("\\|"))[4]);
							cv.put("longitudeexit",(remoteTollStationInfoList.get(0).split("\\|"))[5]);	
							db.insert("carpark", null, cv);
						}

				}
			}

		}

		
		/**
		 * Runs the whole entry search off the main thread, from waiting for a fix to deciding
		 * between direct entry and the list.
		 */
		class SearchTollStationINThread extends Thread {
			@Override
			public void run() {
				Log.e("SearchCarParkThread",
						"0000000000000000000000000000000000000");
				location = loctionManager.getLastKnownLocation(provider);
				System.out.println("aaaaaaaaaaaa      "+location);
				// getLastKnownLocation can return null until a fix exists, so it is polled again
				// every second until one is available. This thread has no message loop, so the
				// updates are delivered on the main thread's.
				while (location==null) {
					location = loctionManager.getLastKnownLocation(provider);
					loctionManager.requestLocationUpdates(provider, 2000, 1,
							locationListener, Looper.getMainLooper());
					System.out.println("location=================null");
					SystemClock.sleep(1000);
				}
				// Read once after the loop, so later fixes do not change this search.
				Double latitude_tmp = location.getLatitude();
				Double longitude_tmp = location.getLongitude();
				// The formatted strings are used both for the local integer window and as the
				// coordinates posted to the server.
				String latitude_current = PositionUtil
						.formatLatitude(latitude_tmp);
				String longitude_current = PositionUtil
						.formatLongitude(longitude_tmp);
				System.out.println(latitude_current);
				System.out.println(longitude_current);
				String localTollStationUidListStr = "";
				String localTollStationInfoListStr = "";
				String remoteTollStationInfoListStr = "";
				String result = null;
				// 本地查询
				String[] localCarPark = searchLocalTollStationIN(
						latitude_current, longitude_current);
				localTollStationUidListStr = localCarPark[0];// 多个Carpark的uid，用“,”连接
				localTollStationInfoListStr= localCarPark[1];// 多个CarPark的信息，用“,”连接

				// At most two attempts. A null or "timeout" reply becomes "exception" and is
				// retried, any other reply ends the loop, and two failures leave "exception".
				for (int i = 0; i < 2; i++) {
					// Sends "0", the locally known uids and the current coordinates to the search
					// servlet.
					result = HttpUrlUtil.getHttpPostResultForSearchTollStationUrl(
							strSearchTollStationUrl, "0",
							localTollStationUidListStr, latitude_current,
							longitude_current);

					if (result == null) {// 向 服务器发送请求时发生异常，返回null
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					} else if (("timeout").equals(result)) {// http访问超时
						result = "exception";
					} else {
						break;
					}
				}

				System.out.println("result::::::::::::::::   " + result);

				// 1、请求异常
				if (("exception").equals(result)) {
					// On failure only the dialog closes; the shared list, local table and ListView
					// keep their last state.
					pd.cancel();
				}

				else {
					if (("0").equals(result)) {// 0,远程没有获取到停车场信息
						remoteTollStationInfoList = null;
					} else {

						// A reply "n,r1,r2" gives the list [r1, r2] and the string "r1,r2,"; a
						// bare "n" gives an empty list and an empty string.
						String[] remoteTollStationInfoListTemp = result.split(",");
						System.out.println("merchantInfoListTemp len  "
								+ remoteTollStationInfoListTemp.length);

						// 每条停车场信息中，各个属性之间采用"|"进行分隔
						if (("n").equals(remoteTollStationInfoListTemp[0])) {// 获取到停车场信息列表
							remoteTollStationInfoList = new ArrayList<String>();
							for (int i = 1; i < remoteTollStationInfoListTemp.length; i++) {
								remoteTollStationInfoList.add(remoteTollStationInfoListTemp[i]);
								remoteTollStationInfoListStr += remoteTollStationInfoListTemp[i] + ",";
							}

						} else {// 其他返回格式，不作处理
							// A reply whose first token is not "n" is treated like no station
							// found.
							remoteTollStationInfoList = null;
						}
					}


					
					// 将本地和远程的停车场信息进行处理
					dealPostionInfo(localTollStationUidListStr,
							localTollStationInfoListStr,
							remoteTollStationInfoListStr);

					// Closed only after the database sync, so the dialog covers the whole search.
					pd.cancel();

					// 展示停车场列表
					if (remoteTollStationInfoList != null) {
						// A single match enters right away and hides the list. With several
						// matches, the list is shown so the user can pick one. With none, the
						// list of an earlier search is hidden.
						if (remoteTollStationInfoList.size() == 1) {
							// 只有一个停车场，直接进站
							System.out.println("1111111111111111111111");
							// The uid is the first "|" field of the record.
							tollStationUid = (remoteTollStationInfoList.get(0)
									.split("\\|"))[0];
							new EnterTollStationThread().start();
							// Hides the list on the main thread through the handler, because this
							// worker thread must not touch views.
							handler.sendEmptyMessage(0);

						} else {
							System.out.println("nnnnnnnnnnnnnnnnnnnnnnnnnn");
							// Also reached when the reply was a bare "n", which leaves an empty
							// list; the adapter then shows no rows.
							handler.sendEmptyMessage(1);
						}
					} else {// 没有停车场，隐藏上次的列表
						handler.sendEmptyMessage(0);
					}
				}
			}

		}

		
		
	/**
	 * Mirrors the entry search but matches local rows on exit coordinates and starts
	 * ExitTollStationThread for a single match; rows tapped in the list exit, because
	 * isExitingTollStation was set.
	 */
	class SearchTollStationExitThread extends Thread {
				@Override
				public void run() {
					Log.e("SearchCarParkExitThread",
							"0000000000000000000000000000000000000");
					location = loctionManager.getLastKnownLocation(provider);
					System.out.println("aaaaaaaaaaaa      "+location);
					while (location==null) {
						location = loctionManager.getLastKnownLocation(provider);
						loctionManager.requestLocationUpdates(provider, 2000, 1,
								locationListener, Looper.getMainLooper());
						System.out.println("location=================null");
						SystemClock.sleep(1000);
					}
					Double latitude_tmp = location.getLatitude();
					Double longitude_tmp = location.getLongitude();
					String latitude_current = PositionUtil
							.formatLatitude(latitude_tmp);
					String longitude_current = PositionUtil
							.formatLongitude(longitude_tmp);
					System.out.println(latitude_current);
					System.out.println(longitude_current);
					String localTollStationUidListStr = "";
					String localTollStationInfoListStr = "";
					String remoteTollStationInfoListStr = "";
					String result = null;
					// 本地查询
					String[] localCarPark = searchLocalTollStationExit(
							latitude_current, longitude_current);
					localTollStationUidListStr = localCarPark[0];// 多个Carpark的uid，用“,”连接
					localTollStationInfoListStr= localCarPark[1];// 多个CarPark的信息，用“,”连接

					for (int i = 0; i < 2; i++) {
						// Posts to the same search servlet with the same arguments as the entry
						// search; only the local uid list differs, because it comes from the
						// exit-coordinate query.
						result = HttpUrlUtil.getHttpPostResultForSearchTollStationUrl(
								strSearchTollStationUrl, "0",
								localTollStationUidListStr, latitude_current,
								longitude_current);

						if (result == null) {// 向 服务器发送请求时发生异常，返回null
							System.out.println("向 服务器发送请求时发生异常，返回null");
							result = "exception";
						} else if (("timeout").equals(result)) {// http访问超时
							result = "exception";
						} else {
							break;
						}
					}

					System.out.println("result::::::::::::::::   " + result);

					// 1、请求异常
					if (("exception").equals(result)) {
						pd.cancel();
					}

					else {
						if (("0").equals(result)) {// 0,远程没有获取到停车场信息
							remoteTollStationInfoList = null;
						} else {

							String[] remoteTollStationInfoListTemp = result.split(",");
							System.out.println("merchantInfoListTemp len  "
									+ remoteTollStationInfoListTemp.length);

							// 每条停车场信息中，各个属性之间采用"|"进行分隔
							if (("n").equals(remoteTollStationInfoListTemp[0])) {// 获取到停车场信息列表
								remoteTollStationInfoList = new ArrayList<String>();
								for (int i = 1; i < remoteTollStationInfoListTemp.length; i++) {
									remoteTollStationInfoList.add(remoteTollStationInfoListTemp[i]);
									remoteTollStationInfoListStr += remoteTollStationInfoListTemp[i] + ",";
								}

							} else {// 其他返回格式，不作处理
								remoteTollStationInfoList = null;
							}
						}


						
						// 将本地和远程的停车场信息进行处理
						dealPostionInfo(localTollStationUidListStr,
								localTollStationInfoListStr,
								remoteTollStationInfoListStr);

						pd.cancel();

						// 展示停车场列表
						if (remoteTollStationInfoList != null) {
							if (remoteTollStationInfoList.size() == 1) {
								// 只有一个停车场，直接出站
								System.out.println("1111111111111111111111");
								// The chosen uid is read by ExitTollStationThread, which is
								// started right after.
								tollStationUid = (remoteTollStationInfoList.get(0)
										.split("\\|"))[0];
								new ExitTollStationThread().start();
								handler.sendEmptyMessage(0);

							} else {
								System.out.println("nnnnnnnnnnnnnnnnnnnnnnnnnn");
								handler.sendEmptyMessage(1);
							}
						} else {// 没有停车场，隐藏上次的列表
							handler.sendEmptyMessage(0);
						}
					}

				}
			}
	
	
	
	/**
	 * Posts the user's entry into the station held in tollStationUid and speaks a greeting when
	 * the server confirms it.
	 */
	class EnterTollStationThread extends Thread {
		@Override
		public void run() {
			Log.e("EnterTollStationThread",
					"0000000000000000000000000000000000000");
			System.out.println("EnterTollStationThread---------------------------");
			if (!isEnteringTollStation) {
				isEnteringTollStation = true;
				String result = null;
				for (int i = 0; i < 2; i++) {
					// Sends "0", the logged-in user's uid from UserUtil and the selected station
					// uid.
					result = HttpUrlUtil.getHttpPostResultForEnterTollStationUrl(
							strEnterTollStationUrl, "0", UserUtil.uid, tollStationUid);

					if (result == null) {// 向 服务器发送请求时发生异常，返回null
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					} else if (("timeout").equals(result)) {// http访问超时
						result = "exception";
					} else {
						break;
					}
				}

				System.out.println("result::::::::::::::::   " + result);

				// 1、请求异常
				if (("exception").equals(result)) {
					// Cleared on failure too, so a later tap or search can try again.
					isEnteringTollStation = false;
					pd.cancel();
				} else {
					// Only the exact reply "EnterTollStationSuccess" plays the greeting, and only once
					// the speech engine exists. Any other non-failure reply just clears the busy flag.
					if (("EnterTollStationSuccess").equals(result)) {// 进站成功

						// 播放语言（文本转换为语音）
			            String text = "welcome";
			 
			            if (tts != null && text != null && text.length() > 0) 
			                tts.speak(text, TextToSpeech.QUEUE_ADD, null);

					}

					// Cleared for every reply that is not a failure, whether or not it was a
					// success.
					isEnteringTollStation = false;

				}
			}

		}

	}

	/**
	 * Unlike entry, it has no busy flag, so every tap or single-match search sends its own exit
	 * request.
	 */
	class ExitTollStationThread extends Thread {
		@Override
		public void run() {
			Log.e("EnterCarParkThread",
					"0000000000000000000000000000000000000");
			System.out.println("ExitCarParkThread---------------------------");
			
			String result = null;
			for (int i = 0; i < 2; i++) {
				// Retries like the other requests: null or "timeout" is tried once more before it
				// counts as a failure.
				result = HttpUrlUtil.getHttpPostResultForExitTollStationUrl(
						strExitTollStationUrl, "0", UserUtil.uid, tollStationUid);

				if (result == null) {// 向 服务器发送请求时发生异常，返回null
					System.out.println("向 服务器发送请求时发生异常，返回null");
					result = "exception";
				} else if (("timeout").equals(result)) {// http访问超时
					result = "exception";
				} else {
					break;
				}
			}

			System.out.println("result::::::::::::::::   " + result);

			// 1、请求异常
			if (("exception").equals(result)) {
				// Only the dialog is closed on failure; no message is spoken.
				pd.cancel();
			} else {
				// Only the exact reply "ExitTollStationSuccess" plays the goodbye message, once the
				// speech engine exists.
				if (("ExitTollStationSuccess").equals(result)) {// 出站成功
					// 播放语言（文本转换为语音）
		            String text = "bye bye";
		 
		            // tts stays null when the check failed or the engine is not yet created, and
		            // then nothing is spoken.
		            if (tts != null && text != null && text.length() > 0) 
		                tts.speak(text, TextToSpeech.QUEUE_ADD, null);

					}
				}			

		}

	}
	


	/**
	 * what 0 hides the list after a direct entry or exit or when no station was found, and what 1
	 * shows the list and attaches the adapter so it reads the current remote list. Any other value
	 * is ignored.
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so these view changes run
		// there even when worker threads send the message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lvTollStationList.setVisibility(View.GONE);
				break;
			case 1:
				lvTollStationList.setVisibility(View.VISIBLE);
				// Setting the adapter again makes the ListView rebuild its rows from the current
				// remote list.
				lvTollStationList.setAdapter(tollStationAdapter);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows one row per record in remoteTollStationInfoList, with the station name and a button
	 * that enters or exits it.
	 */
	private class TollStationAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TollStationAdapter(Context context) {
			// ListView中加载数据，LayoutInflater.from
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list counts as zero rows, so message 1 after no result shows an empty list.
			return remoteTollStationInfoList != null ? remoteTollStationInfoList
					.size() : 0;
		}

		/**
		 * Rows are tied to their position only; getItem and getItemId are not used to find a
		 * station.
		 */
		public Object getItem(int itemID) {
			return null;
		}

		public long getItemId(int itemID) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its child views are
			// cached in the tag so later calls skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				// 将merchant_list布局转换为view对象
				convertView = mInflater.inflate(R.layout.merchant_list, null);

				holder.tvMerchantAlias = (TextView) convertView
						.findViewById(R.id.tvMerchantAlias);
				holder.btnRequestPayment = (Button) convertView
						.findViewById(R.id.btnRequestPayment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row content and click handler are bound on every call, so a recycled
			// convertView shows and enters the station at this position.
			if (remoteTollStationInfoList != null) {
				String[] remoteTollStationInfoA = remoteTollStationInfoList
						.get(position).split("\\|");
				// Records that do not split into exactly six parts are not bound.
				if (remoteTollStationInfoA.length == 6) {
					final String remoteTollStationUid = remoteTollStationInfoA[0];
					String remoteTollStationAlias = remoteTollStationInfoA[1];

					holder.tvMerchantAlias.setText(remoteTollStationAlias);
					// The label follows the mode at bind time, so rows are relabelled when a new
					// search rebinds them.
					holder.btnRequestPayment.setText(isExitingTollStation ? "出站" : "进站");
					holder.btnRequestPayment
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									System.out.println("---------------"
											+ remoteTollStationInfoList
													.get(position));
									// Entry or exit is started only for a uid that is exactly
									// seven characters long; a tap on any other uid does nothing.
									if (remoteTollStationUid.length() == 7) {
										System.out
												.println("MMMMMMMMMMMMMMMMMMMMMMMMMMVVVVVVVVVVVVVVVVV "
														+ remoteTollStationUid);

										// Stored in the shared field because the enter and exit
										// threads read the station from there.
										tollStationUid = remoteTollStationUid;
										if (isExitingTollStation) {
											new ExitTollStationThread().start();
										} else {
											new EnterTollStationThread().start();
										}

									}
								}
							});
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's name view and action button, kept in the row view's tag.
	 */
	private class ViewHolder {
		public TextView tvMerchantAlias;
		public Button btnRequestPayment;
	}

		// 覆盖Activity接收结果的方法
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only the speech data check started in initView is handled here.
			if (requestCode == MY_DATA_CHECK_CODE) {
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					// 启动text-to-speech引擎验证成功
					tts = new TextToSpeech(this, this);
					System.out.println("OKkkkkkkkkkkkk");
				} else {
					System.out.println("ssssssssssssOKkkkkkkkkkkkk");
					// 启动text-to-speech数据安装
					Intent installIntent = new Intent();
					// When the check fails, tts stays null and the data installer opens, so enter
					// and exit stay silent until a later check passes.
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
			}
		}

		// 覆盖OnInitListener接口OnInit的方法
		public void onInit(int status) {
			// 状态
			if (status == TextToSpeech.SUCCESS) {
				// Runs once the engine created in onActivityResult has started.
				Toast.makeText(this,
	                "Text-To-Speech engine is initialized", Toast.LENGTH_LONG).show();
				
				// US English for the English messages "welcome" and "bye bye".
				tts.setLanguage(Locale.US);
			}
			else if (status == TextToSpeech.ERROR) {
				// On an error, tts still exists and the enter and exit threads will still call
				// speak on it.
				Toast.makeText(this,
	                "Error occurred while initializing Text-To-Speech engine", Toast.LENGTH_LONG).show();
	      }
		}
}
