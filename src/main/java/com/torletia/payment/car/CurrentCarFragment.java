/*
 * Shows the user's cars in a list, fetched from a server with a backup, and lets the user pick one
 * as the current car. Each time the fragment resumes, GetMyCarThread posts a request and parses a
 * reply of the form "n,plate|type,plate|type,...". It stores the first entry as the current car in
 * static fields and Constants.DANGQIANCAR, then hands the list to the handler. The handler stores
 * the list in myCarInfoList on the fragment's thread and re-attaches MyCarAdapter. A row's button
 * relabels the current car at once and starts SetCurrentCarThread, which sends the chosen car and
 * the rest of the list, then handles the reply the same way.
 */
package com.torletia.payment.car;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torletia.payment.R;
import com.torletia.payment.util.Constants;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class CurrentCarFragment extends Fragment {
	/**
	 * These fields are static, so all instances of the fragment and both worker threads share
	 * them; context is set in initView.
	 */
	static Context context = null;
	static ListView lvMyCarList;
	static MyCarAdapter myCarAdapter;
	static TextView tvCurrentCar;

	/**
	 * Each worker checks its flag and then sets it, so a thread that finds its flag already true
	 * does nothing.
	 */
	static boolean isGettingMyCar = false;
	static boolean isSetCurrentCaring = false;
	/**
	 * Each entry has the form "plate|type". Only the handler assigns this field, and the adapter
	 * reads it on every call.
	 */
	static List<String> myCarInfoList = null;
	static String[] myCarListTemp = null;
	/**
	 * Both public fields are set from the first entry of the latest successful reply.
	 */
	public static String currentMotorcycleType = "";
	public static String currentLicensePlateNumber = "";
	/**
	 * Holds the "plate|type" of the last clicked row, for SetCurrentCarThread to read.
	 */
	static String setCurrentCarInfo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("CurrentCarFragment  onResume");
		// A fresh fetch starts on every resume, and the list redraws only when its message reaches
		// the handler.
		GetMyCarThread getMyCar = new GetMyCarThread();
		getMyCar.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("CurrentCarFragment onPause");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_current_car, container,
				false);
		initView(view);
		
		return view;
	}

	private void initView(View view) {
		context = this.getActivity();
		lvMyCarList = (ListView) view.findViewById(R.id.lvMyCarList);
		dangqiancar = (TextView) view.findViewById(R.id.dangqiancar);
		// Shows the stored current car right away, before the fetch finishes.
		dangqiancar.setText(Constants.DANGQIANCAR);

		// The adapter is created here, but it is attached to the ListView only when the handler
		// receives a list.
		myCarAdapter = new MyCarAdapter(context);
	}

	private TextView dangqiancar;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Only message 0 is sent, from both threads, with the new list they built.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0: {

				// A null list makes getCount return 0, which empties the displayed list.
				myCarInfoList = (List<String>) msg.obj;
				// Setting the adapter again makes the ListView redraw from the new list.
				lvMyCarList.setAdapter(myCarAdapter);
				// The worker updates Constants.DANGQIANCAR before sending the message, so this
				// shows the new current car.
				dangqiancar.setText(Constants.DANGQIANCAR);
				break;
			}
			

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	class GetMyCarThread extends Thread {

		@Override
		public void run() {
			Log.e("GetMyCarThread", "0000000000000000000000000000000000000");
			System.out.println("GetMyCarThread---------------" );
			if (isGettingMyCar == false) {
				isGettingMyCar = true;
				try {
					String result = null;
					GlobalVariableUtil.strGetMyCarUrl1 = GlobalVariableUtil.lanrenUrl1
							+ "GetMyCarServlet";
					GlobalVariableUtil.strGetMyCarUrl2 = GlobalVariableUtil.lanrenUrl2
							+ "GetMyCarServlet";
					// try the main server first, then the backup server, at most twice
					for (int i = 0; i < 2; i++) {
						System.out.println("GlobalVariableUtil.strGetMyCarUrl1::::"
								+ GlobalVariableUtil.strGetMyCarUrl1);
						result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(
								GlobalVariableUtil.strGetMyCarUrl1, "0",
								UserUtil.uid, UserUtil.uid);

						// A null reply, "exception" or "1,89" from the main server sends the
						// request to the backup. A backup reply of null, "1,87" or "1,89" becomes
						// "exception" and the loop runs again. After two rounds the result can
						// still be "exception".
						if (result == null || "exception".equals(result)
								|| "1,89".equals(result)) {
							System.out.println("GlobalVariableUtil.strGetMyCarUrl2::::"
									+ GlobalVariableUtil.strGetMyCarUrl2);
							result = HttpUrlUtil
									.getHttpPostResultForGetMyCarUrl(
											GlobalVariableUtil.strGetMyCarUrl2,
											"0", UserUtil.uid, UserUtil.uid);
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
									// Any other reply from the backup ends the loop and is
									// accepted.
									break;
								}
							}

						} else {
							break;
						}
					}
					System.out.println("result:::::::::::::::::" + result);
					// The new list is built here and handed to the main thread through the handler.
					List<String> list = null;
					// A reply of "0" sends a null list, so the view shows no cars.
					if ("0".equals(result)) {
						list = null;

					} else {
						// For example, "n,AB1|car,CD2|van" splits into three tokens. The list gets
						// "AB1|car" and "CD2|van". DANGQIANCAR becomes "AB1", the plate list
						// becomes "AB1,CD2,", and the type becomes "car". A reply such as
						// "exception" does not start with "n", so it gives a null list.
						myCarListTemp = result.split(",");

						System.out.println("myCarInfoList len  "
								+ myCarListTemp.length);
						if ("n".equals(myCarListTemp[0])) {
							list = new ArrayList<String>();
							for (int j = 1; j < myCarListTemp.length; j++) {
								list.add(myCarListTemp[j]);

							}
							if (list.size() >= 1) {
								Constants.DANGQIANCAR = list.get(0)
										.split("\\|")[0];
								GlobalVariableUtil.myLicenseplateNumberList = "";
								// The bound length-1 equals list.size(), because the list skips
								// the leading "n" token.
								for (int j = 0; j < myCarListTemp.length - 1; j++) {
									GlobalVariableUtil.myLicenseplateNumberList += list
											.get(j).split("\\|")[0];
									GlobalVariableUtil.myLicenseplateNumberList += ",";
								}
								System.out
										.println("GlobalVariableUtil.myCarList::::"
												+ GlobalVariableUtil.myLicenseplateNumberList);
							}
							currentLicensePlateNumber=list.get(0)
									.split("\\|")[0];
							
							currentMotorcycleType=list.get(0)
									.split("\\|")[1];
						} else {
							list = null;
						}
					}

					// The message is sent even when the list is null.
					handler.obtainMessage(0, list).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block clears the flag after a failure too, so the next resume
					// can fetch again.
					isGettingMyCar = false;
				}
			}
		}
	}

	/**
	 * Caches a row's two views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewMyCarHolder {
		public TextView tvLicensePlateNumber;
		public Button btnOperation;
	}

	/**
	 * The adapter reads the outer static myCarInfoList on each call, not a copy.
	 */
	public class MyCarAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * These are scratch fields shared by the helpers and the click listeners.
		 */
		String carInfo = "";
		String[] carInfoA = null;
		String licensePlateNumber = "";
		String carMotorcycleType = "";

		public MyCarAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return myCarInfoList != null ? myCarInfoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			carInfo = myCarInfoList.get(position);
			return carInfo;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * An entry that does not split into exactly two parts leaves both fields as they were, so
		 * the value from the previous call is returned.
		 */
		public String getLicensePlateNumber(int position) {
			carInfo = myCarInfoList.get(position);
			carInfoA = carInfo.split("\\|");
			if (carInfoA.length == 2) {
				licensePlateNumber = carInfoA[0];
				carMotorcycleType = carInfoA[1];
			}
			return licensePlateNumber;
		}

		public String getCarType(int position) {
			carInfo = myCarInfoList.get(position);
			carInfoA = carInfo.split("\\|");
			if (carInfoA.length == 2) {
				licensePlateNumber = carInfoA[0];
				carMotorcycleType = carInfoA[1];
			}
			return carMotorcycleType;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is allocated on every call, but a recycled row replaces it with the one
			// in its tag.
			ViewMyCarHolder holder = new ViewMyCarHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_car_list, null);
				holder.tvLicensePlateNumber = (TextView) convertView
						.findViewById(R.id.tvLicensePlateNumber);
				holder.btnOperation = (Button) convertView
						.findViewById(R.id.btnOperation);

				convertView.setTag(holder);
			} else {
				holder = (ViewMyCarHolder) convertView.getTag();
			}
			// Row text and the click listener are bound on every call, so a recycled row shows
			// the car at position.
			if (myCarInfoList != null) {
				holder.tvLicensePlateNumber
						.setText(getLicensePlateNumber(position));

				holder.btnOperation
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The plate is read again at click time from the position the
								// listener captured.
								licensePlateNumber = getLicensePlateNumber(position);
								 // The label and the constant change before the server answers.
								 Constants.DANGQIANCAR=licensePlateNumber;
								 dangqiancar.setText(licensePlateNumber);
								carMotorcycleType = getCarType(position);

								// The pair is rebuilt in the same "plate|type" form as the list
								// entries, so the thread can match and exclude the chosen car.
								setCurrentCarInfo = licensePlateNumber
										+ "|" + carMotorcycleType;
								System.out.println(setCurrentCarInfo);
								SetCurrentCarThread setCurrentCar = new SetCurrentCarThread();
								setCurrentCar.start();
							}
						});

			}


			return convertView;
		}

	}

	class SetCurrentCarThread extends Thread {

		@Override
		public void run() {
			Log.e("GetMyCarThread", "0000000000000000000000000000000000000");
			System.out.println("GetMyCarThread---------------" );
			if (isSetCurrentCaring == false) {
				isSetCurrentCaring = true;
				String carinfolist = "";
				try {
					String result = null;

					// selected car first, followed by the remaining cars
					for (int j = 0; j < myCarInfoList.size(); j++) {
						System.out.println(myCarInfoList.get(j));
						// Every entry equal to the selection is skipped, including duplicates. For
						// example, with ["A|x","B|y","C|z"] and "B|y" chosen, this sends
						// "B|y,A|x,C|z,".
						if (!setCurrentCarInfo.equals(myCarInfoList.get(j))) {
							carinfolist += myCarInfoList.get(j);
							carinfolist += ",";
						}
						System.out.println(carinfolist);
					}
					carinfolist = setCurrentCarInfo + "," + carinfolist;
					System.out.println("carinfolist::::" + carinfolist);
					GlobalVariableUtil.strSetCurrentCarUrl1 = GlobalVariableUtil.lanrenUrl1
							+ "SetCurrentCarServlet";
					GlobalVariableUtil.strSetCurrentCarUrl2 = GlobalVariableUtil.lanrenUrl2
							+ "SetCurrentCarServlet";
					// Uses the same main-then-backup fallback as the fetch, but sends uuid and the
					// reordered list.
					for (int i = 0; i < 2; i++) {
						System.out.println("GlobalVariableUtil.strSetCurrentCarUrl1::::"
								+ GlobalVariableUtil.strSetCurrentCarUrl1);
						result = HttpUrlUtil
								.getHttpPostResultForSetCurrentCarUrl(
										GlobalVariableUtil.strSetCurrentCarUrl1,
										"0", UserUtil.uid, UserUtil.uuid,
										carinfolist);

						if (result == null || "exception".equals(result)
								|| "1,89".equals(result)) {
							System.out.println("GlobalVariableUtil.strSetCurrentCarUrl2::::"
									+ GlobalVariableUtil.strSetCurrentCarUrl2);
							result = HttpUrlUtil
									.getHttpPostResultForSetCurrentCarUrl(
											GlobalVariableUtil.strSetCurrentCarUrl2,
											"0", UserUtil.uid, UserUtil.uuid,
											carinfolist);
							if (result == null) {
								System.out.println("向服务器发送请求时发生异常，返回null");

								result = "exception";
							} else {
								if ("1,87".equals(result)) {
									System.out.println("备份服务器不提供服务");
									result = "exception";
								} else if ("1,89".equals(result)) {
									System.out.println("主服务器不提供服务");
									result = "exception";
								} else {
									break;
								}
							}

						} else {
							break;
						}
					}
					System.out.println("result:::::::::::::::::" + result);
					List<String> list = null;
					if ("0".equals(result)) {
						list = null;

					} else {
						// The reply is parsed as in the fetch, but DANGQIANCAR and the plate list
						// are left unchanged here.
						myCarListTemp = result.split(",");

						System.out.println("myCarInfoList len  "
								+ myCarListTemp.length);
						if ("n".equals(myCarListTemp[0])) {
							list = new ArrayList<String>();
							for (int j = 1; j < myCarListTemp.length; j++) {
								list.add(myCarListTemp[j]);
							}
							currentLicensePlateNumber=list.get(0)
									.split("\\|")[0];
							
							currentMotorcycleType=list.get(0)
									.split("\\|")[1];
						} else {
							list = null;
						}
					}

					// The flag is cleared only after the message is sent, which lets a later click
					// start a new request.
					handler.obtainMessage(0, list).sendToTarget();
					isSetCurrentCaring = false;
				} catch (Exception e) {
					// A reply just "n" or an entry without a type: the list stays as it was and
					// later selections are sent again.
					isSetCurrentCaring = false;
				}
			}
		}
	}
}
