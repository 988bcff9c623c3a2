/*
 * Shows the signed-in user's cars in a list and lets the user delete one. onResume starts
 * GetCarOwnerThread, which fetches a comma-separated car list from one of two servers and posts it
 * to handler. handler stores the list in the static myCarList and reattaches MyCarAdapter. A row
 * button records the chosen entry and opens a confirm dialog, whose yes button builds
 * remainingCarList from the other entries and starts DeleteMyCarThread. That thread sends the
 * remaining list to the server, sets deleteIsOk from the reply and signals myhandle, which shows
 * the outcome and reloads the list when the dialog is dismissed.
 */
package com.torletia.payment.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Most state is static, so it is shared by every instance of the fragment and by the worker
 * threads. The views, dialogs and handlers are created in initView, so the threads and click
 * handlers assume onCreateView has already run.
 */
public class CarOwnerFragment extends Fragment {
	static MyCarAdapter myCarAdapter;
	static ListView lvFamilyRequestList;
	static String setCurrentCarInfo = "";//设置当前车的
	static	String[] myCarListTemp = null;
	static boolean isGettingMyCar = false;
	static boolean isSetCurrentCaring = false;
	static Context context=null;
	static boolean isRefuseingFamilyRequest = false;
	static boolean isGettingCarList = false;
	static boolean isAcceptingFamilyRequest = false;
	/**
	 * Each entry has the form "plate|type". handler replaces the whole list after each load, and
	 * null means the user has no cars, which getCount turns into an empty list.
	 */
	static List<String> myCarList = null;
	
		static String[] familyRequestListTemp = null;
	/**
	 * Holds every entry except the one being deleted, each followed by a comma, so the string
	 * always ends with a trailing comma when it is not empty.
	 */
	static String remainingCarList = "";
	
	String licensePlateNumber="";
	String  carMotorcycleType = ""; 
	private String carNumber="";
	
	private boolean deleteIsOk=false;
	private myhandle myhand;
	private String carName = "";//车名
	private TextView dangqiancar;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			System.out.println("FamilyRequestFragment  onCreate");
		}

		@Override
		public void onResume() {
			super.onResume();
			System.out.println("FamilyRequestFragment  onResume");
			
			// Each resume starts a new load. If a load is already running, the new one exits at
			// once.
			new GetCarOwnerThread().start();///得到车主车信息***

		}


		@Override
		public void onPause() {
			super.onPause();
			 System.out.println("FamilyRequestFragment  onPause");
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("FamilyRequestFragment  onCreateView");
		 View view = inflater.inflate(R.layout.fragment_delete_car, container,
				false);
	
		 initView(view);
		
		return view;
	}
    
	
	private void initView(View view) {
		// context is static and is used by the adapter, the confirm dialog and myhandle's result
		// dialog, so it must be set before any of them is built.
		context = getActivity();
		myCarList = new ArrayList<String>();
		myhand = new myhandle();
		dangqiancar = (TextView) view.findViewById(R.id.dangqiancar2);
		dangqiancar.setText(Constants.DANGQIANCAR);
		
		// 车列表
		lvFamilyRequestList = (ListView) view
				.findViewById(R.id.lvFamilyRequestList);
		myCarAdapter = new MyCarAdapter(context);
		// The dialog is built once per view and shown again for each delete. Its yes handler reads
		// carNumber and myCarList as they are when the button is pressed.
		deleteCarAlert = new AlertDialog.Builder(context)
		.setTitle("确认").setMessage("确定吗？")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击"确认"后的操作
			
					setCurrentCarInfo =  licensePlateNumber+"|"+carMotorcycleType;
					// The string is reset before rebuilding so entries from an earlier delete are
					// not carried over. Example: with myCarList [A|x, B|y, C|z] and carNumber
					// "B|y", the result is "A|x,C|z,". Every entry equal to carNumber is dropped,
					// duplicates included.
					remainingCarList = "";
					for (int i = 0; i < myCarList.size(); i++) {
						if(!carNumber.equals(myCarList.get(i))){
							remainingCarList = remainingCarList
									+ myCarList.get(i) + ",";
						}
					}
					System.out.println("setCurrentCarInfo====="+setCurrentCarInfo);
				new DeleteMyCarThread().start();
				
			}
		}).setNegativeButton("否", null).create();
	
		
		
	}
	
	/**
	 * Loads this user's car list, trying the first server and then the second, at most twice. The
	 * static isGettingCarList flag lets only one load run at a time, so a refresh asked for
	 * while another is in flight is dropped, not queued. The flag is a plain static boolean, so
	 * two threads can both see false and both start a load.
	 */
	class GetCarOwnerThread extends Thread {
		public void run() {
			Log.e("GetCarOwnerThread",
					"0000000000000000000000000000000000000");
			System.out.println("GetCarOwnerThread----------------------------");
			if (isGettingCarList == false) {
				isGettingCarList = true;
				String result = null;

				try {
					GlobalVariableUtil.strGetMyCarUrl1 = GlobalVariableUtil.lanrenUrl1
							+ "GetMyCarServlet";
					GlobalVariableUtil.strGetMyCarUrl2 = GlobalVariableUtil.lanrenUrl2
							+ "GetMyCarServlet";
					System.out.println("GlobalVariableUtil.strGetMyCarUrl1::::"
							+ GlobalVariableUtil.strGetMyCarUrl1);
					System.out.println("GlobalVariableUtil.strGetMyCarUrl2::::"
							+ GlobalVariableUtil.strGetMyCarUrl2);
					// Each pass tries the first server. A reply of null, "exception" or "1,89"
					// sends the request to the second server. On the second server, a null, "1,87"
					// or "1,89" reply becomes "exception" and another pass runs, while any other
					// reply ends the loop. After two failed passes, result is "exception", so it
					// is never null below.
					for (int i = 0; i < 2; i++) {
						result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(
								GlobalVariableUtil.strGetMyCarUrl1, "0",
								UserUtil.uid, UserUtil.uid);
						if (result == null || "exception".equals(result)
								|| "1,89".equals(result)) {

							result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(
									GlobalVariableUtil.strGetMyCarUrl2, "0",
									UserUtil.uid, UserUtil.uid);
							if (result == null) {
								System.out.println("向服务器发送请求时发生异常，返回null");
								result = "exception";
							} else if ("1,87".equals(result)) {
								System.out.println("主服务器正常，备份服务器不提供服务");
								result = "exception";
							} else if ("1,89".equals(result)) {
								System.out.println("主服务器不提供服务，请访问备份服务器");
								result = "exception";
							} else {
								break;
							}
						} else {
							break;
						}

					}
					System.out.println("result:::::::::::::::::" + result);
					// The new list is built here and handed to the main thread, which shows it.
					List<String> list = null;
					// A reply of "0" means no cars. Otherwise the reply must start with "n":
					// "n,A|x,B|y" gives [A|x, B|y]. Any other first token, "exception" included,
					// also gives a null list.
					if ("0".equals(result)) {
						
						list = null;
					} else {
						familyRequestListTemp = result.split(",");
						System.out.println("familyRequestListTemp的值：==="+familyRequestListTemp);
						System.out.println("merchantInfoListTemp len  "
								+ familyRequestListTemp.length);
						if ("n".equals(familyRequestListTemp[0])) {
							list = new ArrayList<String>();
							for (int j = 1; j < familyRequestListTemp.length; j++) {
								list.add(familyRequestListTemp[j]);
							}
						} else {
							list = null;
						}

					}
					// The list is handed over as msg.obj with what 0. handler runs on the thread
					// that created the fragment, so the ListView is only touched there.
					handler.obtainMessage(0, list).sendToTarget();

					

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The flag is cleared in finally, so a failed parse or request still lets the
					// next resume load again.
					isGettingCarList = false;
				}
			}
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Calling setAdapter again makes the ListView query getCount and getView with the
				// new list. A null list shows no rows.
				myCarList = (List<String>) msg.obj;
				lvFamilyRequestList.setAdapter(myCarAdapter);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private AlertDialog deleteCarAlert;
	private AlertDialog refuseFamilyRequestAlert;
	public class MyCarAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		String familyRequestInfo = "";
		String[] familyRequestInfoA = null;
		String boundPlate = "";
		String boundCarType = "";
		String gatheringRecordsAccount = "";
		
		String carInfo = "";
		String[] carInfoA = null;
		String licensePlateNumber="";
		String  carMotorcycleType = ""; 
		
		
		public MyCarAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of entries in
		 * myCarList, or 0 if there is no list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			if (myCarList != null)
				return myCarList.size();
			else
				return 0;
		}

		/**
		 * Items are not exposed; always returns null.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Item ids are not used; always returns 0.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Splits the entry at position on "|". If the split does not give exactly two parts, the
		 * method returns the plate kept in the adapter field from the previous call, which is ""
		 * on the first call.
		 */
		public String getLicensePlateNumber(int position){
			carInfo = myCarList
					.get(position);
			carInfoA = carInfo.split("\\|");
			if (carInfoA.length == 2) {
				 licensePlateNumber = carInfoA[0];
				 carMotorcycleType = carInfoA[1];
				
			}
			return licensePlateNumber;
		}
		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The holder is filled when a row is first inflated; the text and click listener are
			// bound on every call, so a recycled convertView shows the row at position.
			ViewMyCarHolder holder = new ViewMyCarHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.family_request_list,
						null);
				holder.tvRequestFamilyAlias = (TextView) convertView
						.findViewById(R.id.tvRequestFamilyAlias);
				holder.btnAcceptFamilyRequest = (Button) convertView.findViewById(R.id.btnAcceptFamilyRequest);
		
				convertView.setTag(holder);
			} else {
				holder = (ViewMyCarHolder) convertView.getTag();
			}
			if (myCarList != null) {
				// This reads the entry counted from the end, so position 0 reads the last entry in
				// myCarList. The row text below uses getLicensePlateNumber(position), which reads
				// from the start.
				familyRequestInfo = myCarList
						.get(getCount() - 1 - position);
				familyRequestInfoA = familyRequestInfo.split("\\|");
				System.out.println("familyRequestInfoA.length"+familyRequestInfoA.length);
				if (familyRequestInfoA.length == 2) {
					boundPlate = familyRequestInfoA[0];
					boundCarType = familyRequestInfoA[1];
					System.out.println("familyUid"+boundPlate);
				}
					holder.tvRequestFamilyAlias.setText(getLicensePlateNumber(position));
				
				holder.btnAcceptFamilyRequest
				.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						
						for (int i = 0; i < myCarList.size(); i++) {
							System.out.println("familyRequestList的点击后的子项"+myCarList.get(i));
						}
						System.out.println();
						// 用户点击后的操作
						System.out.println("familyUid.length()"+boundPlate.length());
						// The full "plate|type" entry at position is kept. The confirm handler
						// compares it against each myCarList entry when it builds
						// remainingCarList.
						carNumber=myCarList.get(position);
						carNumber.split("\\|");
							
						// When only one car is listed, the current-car constant is cleared on the
						// click itself, before the user answers the confirm dialog.
						if (myCarList != null && myCarList.size() == 1) {
							Constants.DANGQIANCAR = "";
						}
						// The confirm dialog opens only when boundPlate has exactly 7
						// characters. boundPlate is shared adapter state, set by whichever row
						// was bound last.
						if (boundPlate.length() == 7) {
							deleteCarAlert.show();
						}
					}
				});
			}
			return convertView;
		}// -- end getView
	}
	
	public class ViewMyCarHolder {
		public TextView tvRequestFamilyAlias;
		public Button btnAcceptFamilyRequest;
	}
	
	/**
	 * Sends the set-current-car request with the cars left after the delete, using the same two-server
	 * retry, at most twice. The isSetCurrentCaring flag blocks overlapping sends.
	 */
	class DeleteMyCarThread extends Thread {
		@Override
		public void run() {
			Log.e("GetMyCarThread","0000000000000000000000000000000000000");
			System.out.println("GetMyCarThread---------------");
			if (!isSetCurrentCaring) {
				isSetCurrentCaring = true;
				

				System.out.println("requestFamilyUid========"+remainingCarList);
				String result = null;
				try {
					
					
					// The request loop sends this local copy on both servers and both passes.
					String carinfolist = remainingCarList;
					GlobalVariableUtil.strSetCurrentCarUrl1 = GlobalVariableUtil.lanrenUrl1
							+ "SetCurrentCarServlet";
					GlobalVariableUtil.strSetCurrentCarUrl2 = GlobalVariableUtil.lanrenUrl2
							+ "SetCurrentCarServlet";
					// The second server is tried only when the first replies null, "timeout" or
					// "exception". A final null or "timeout" becomes "exception" and another pass
					// runs. Any other reply, including "exception" from the second server, ends
					// the loop.
					for (int i = 0; i < 2; i++) {
						System.out.println("GlobalVariableUtil.strSetCurrentCarUrl1::::"
								+ GlobalVariableUtil.strSetCurrentCarUrl1);
						result = HttpUrlUtil
								.getHttpPostResultForSetCurrentCarUrl(
										GlobalVariableUtil.strSetCurrentCarUrl1,
										"0", UserUtil.uid, UserUtil.uuid, carinfolist);
						if (result == null || "timeout".equals(result)
								|| "exception".equals(result)) {
							System.out.println("GlobalVariableUtil.strSetCurrentCarUrl2::::"
									+ GlobalVariableUtil.strSetCurrentCarUrl2);
							result = HttpUrlUtil
									.getHttpPostResultForSetCurrentCarUrl(
											GlobalVariableUtil.strSetCurrentCarUrl2,
											"0", UserUtil.uid, UserUtil.uuid,
											carinfolist);
						}

						if (result == null) {
							System.out.println("向 服务器发送请求时发生异常，返回null");
							result = "exception";
						} else if ("timeout".equals(result)) {
							result = "exception";
							
						} else {
							break;
						}

					}
					System.out.println("result::::::::::::::::: delete  " +result);
					// A reply of "0" sends no message, so no result dialog appears and the list is
					// not reloaded.
					if ("0".equals(result)) {
						deleteIsOk = false;
					


					} else {
						myCarListTemp = result.split(",");
						System.out.println("myCarInfoList len  "
								+ myCarListTemp.length);
						// A first token of "n" counts as success. An "exception" reply splits into
						// ["exception"], which sets deleteIsOk to false and shows the failure
						// dialog.
						if ("n".equals(myCarListTemp[0])) {
							deleteIsOk = true;
							
						} else {
							deleteIsOk=false;
							
						}
						Message msg = new Message();
						myhand.sendMessage(msg);
					}
					// The flag is cleared only when the try block finishes without an exception.
					isSetCurrentCaring = false;
					
				} catch (Exception e) {

				}
			}
		}
	}
	/**
	 * This handler is created in initView on the fragment's thread. It reads deleteIsOk, which the
	 * worker thread sets before sendMessage, and shows a success or failure dialog based on it.
	 */
	class myhandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle("提示");
			
			if (deleteIsOk == true) {
				b.setMessage("删除成功");
				
				

			}  else if(deleteIsOk == false){
				b.setMessage("删除失败");
			}
			// Dismissing the result dialog starts a new load, so the list shows what the server
			// now holds and not a local edit.
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 重新加载车辆列表
					
					new GetCarOwnerThread().start();

					
				}
			}); 
			b.create().show();

		}
	}
}
