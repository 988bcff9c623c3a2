/*
 * Shows the user's cars in a list and lets one be removed. On each resume GetMyCarThread posts to
 * GetMyCarServlet, parses the comma-separated reply and passes the list to handler, which stores
 * it in myCarList and attaches MyCarAdapter. Tapping a row's button can open a confirm dialog, and
 * confirming builds remainingCarList from every other entry, which DeleteMyCarThread posts to
 * SetCurrentCarServlet. myhand then shows a result dialog whose OK button fetches the list again.
 * Both threads ask a first server and fall back to a second one, and static busy flags skip a
 * request that is already running.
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

public class ChangeCarOwnerRequestFragment extends Fragment {
	/**
	 * Static fields are shared by every instance of this fragment, and the worker threads and
	 * handlers read and write them without locking.
	 */
	static ListView lvFamilyRequestList;
   static String setCurrentCarInfo = "";
   static MyCarAdapter myCarAdapter;
   static String[] myCarListTemp = null;
	static boolean isGettingMyCar = false;
	/**
	 * Set while DeleteMyCarThread runs its request, so a second start in the meantime returns
	 * without doing anything.
	 */
	static boolean isSetCurrentCaring = false;
	static Context context = null;
	static boolean isRefuseingFamilyRequest = false;
	/**
	 * Set while GetMyCarThread runs and cleared in its finally block, so a failed fetch does not
	 * block later ones.
	 */
	static boolean isGettingCarList = false;
	static boolean isAcceptingFamilyRequest = false;
	/**
	 * Raw entries of the form plate|type in the order the server sent them, replaced as a whole by
	 * handler and null after a fetch that did not succeed.
	 */
	static List<String> myCarList = null;
	static String[] familyRequestListTemp = null;
	private AlertDialog deleteCarAlert;
	static String remainingCarList = "";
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
		// Reloads the list on every resume, so the rows match the server after returning to this
		// screen.
		new GetMyCarThread().start();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("FamilyRequestFragment  onPause");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("FamilyRequestFragment  onCreateView");
		View view = inflater.inflate(R.layout.fragment_delete_car, container, false);
		initView(view);
		return view;
	}
	/**
	 * Fragment-level fields, separate from the adapter's fields with the same names;
	 * setCurrentCarInfo is built from these.
	 */
	String licensePlateNumber = "";
	String carMotorcycleType = "";
	private void initView(View view) {
		// context is static and is overwritten by the newest view; the dialogs built later use it.
		context = getActivity();
		myCarList = new ArrayList<String>();
		// myhand is created here on the thread that inflates the view, so its messages are handled
		// there; it must exist before any DeleteMyCarThread sends to it.
		myhand = new myhandle();
		dangqiancar = (TextView) view.findViewById(R.id.dangqiancar2);
		dangqiancar.setText(Constants.DANGQIANCAR);
		lvFamilyRequestList = (ListView) view.findViewById(R.id.lvFamilyRequestList);
		myCarAdapter = new MyCarAdapter(context);
		// 删除车辆前的确认对话框：保留除所选车辆外的其余车辆
		deleteCarAlert = new AlertDialog.Builder(context).setTitle("提示").setMessage("确定吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setCurrentCarInfo = licensePlateNumber+"|"+carMotorcycleType;
						remainingCarList = "";
						// The comparison is against carNumber, the full entry saved by the row
						// click, so every duplicate of that entry is dropped too.
						for (int i = 0 ;i < myCarList.size();i++){
							if (!carNumber.equals(myCarList.get(i))){
								// Builds a comma-terminated list of every entry except the tapped
								// one, e.g. entries "A|car" and "B|car" with "A|car" tapped give
								// "B|car,". The request below sends it as the car list.
								remainingCarList = remainingCarList + myCarList.get(i)+",";
							}
						}
						
						System.out.println("setCurrentCarInfo====="+setCurrentCarInfo);
						new DeleteMyCarThread().start();
					};
				}).setNegativeButton("否", null).create();
	}
	/**
	 * 删除车辆：先请求主服务器，失败时再请求备份服务器
	 */
	class DeleteMyCarThread extends Thread {
		@Override
		public void run() {
			android.util.Log.e("GetMyCarThread", "0000000000000000000000000000000000000");
			System.out.println("GetMyCarThread---------------");
			// Returns at once if a delete request is already in flight.
			if (!isSetCurrentCaring) {
				isSetCurrentCaring = true;
				System.out.println("requestFamilyUid========"+remainingCarList);
				String result = null;
				try {
					// Sent as the car list in the request: the cars left after the delete.
					String carinfolist = remainingCarList;
					GlobalVariableUtil.strSetCurrentCarUrl1 = GlobalVariableUtil.lanrenUrl1 + "SetCurrentCarServlet";
					GlobalVariableUtil.strSetCurrentCarUrl2 = GlobalVariableUtil.lanrenUrl2 + "SetCurrentCarServlet";
					// Up to two rounds, each trying the first URL and, on null, timeout or
					// exception, the second. Any reply other than null or timeout ends the loop,
					// so an exception string from the second server also ends it.
					for (int i = 0;i < 2;i ++){
						System.out.println("GlobalVariableUtil.strSetCurrentCarUrl1::::"+GlobalVariableUtil.strSetCurrentCarUrl1);
						result = HttpUrlUtil.getHttpPostResultForSetCurrentCarUrl(GlobalVariableUtil.strSetCurrentCarUrl1,
								"0", UserUtil.uid, UserUtil.uuid, carinfolist);
						if (result == null || "timeout".equals(result) || "exception".equals(result)) {
							System.out.println("GlobalVariableUtil.strSetCurrentCarUrl2::::"+GlobalVariableUtil.strSetCurrentCarUrl2);
							result = HttpUrlUtil.getHttpPostResultForSetCurrentCarUrl(GlobalVariableUtil.strSetCurrentCarUrl2,
									"0", UserUtil.uid, UserUtil.uuid, carinfolist);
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
					System.out.println("result::::::::::::::::: delete  " + result);
					// A reply of exactly 0 marks failure but sends no message, so no result dialog
					// appears.
					if ("0".equals(result)) {
						deleteIsOk = false;
					} else {
						// Otherwise the first comma field decides: a reply starting with n counts
						// as success, and anything else, such as exception after two failed
						// rounds, shows the failure dialog.
						myCarListTemp = result.split(",");
						System.out.println("myCarInfoList len  " + myCarListTemp.length);
						if ("n".equals(myCarListTemp[0])) {
							deleteIsOk = true;
						} else {
							deleteIsOk = false;
						}

						myhand.sendMessage(new Message());
					}
					isSetCurrentCaring = false;
				} catch (Exception e) {

				}
			}
		}
	}
	private myhandle myhand;
	private String carNumber = "";
	private boolean deleteIsOk = false;
	/**
	 * deleteIsOk is written by DeleteMyCarThread before the empty message is sent, and this
	 * handler reads it to choose the dialog text.
	 */
	class myhandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle("提示");
			
			if (deleteIsOk) {
				b.setMessage("删除成功");
			} else if (!deleteIsOk) {
				b.setMessage("删除失败");
			}
			b.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the result reloads the list, so a deleted car disappears from the
					// rows.
					new GetMyCarThread().start();
				}
			});	b.create().show();
		}
	};
	/**
	 * Bound to the looper of the thread that constructs the fragment; message what 0 carries the
	 * parsed list, which may be null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null list makes getCount return 0, so the ListView shows no rows. Setting the
				// adapter again makes the ListView rebuild its rows from the new list.
				myCarList = (List<String>) msg.obj;
				lvFamilyRequestList.setAdapter(myCarAdapter);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Reads the static myCarList directly, so it sees each new list once handler replaces it.
	 */
	public class MyCarAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		String familyRequestInfo = "";
		String[] familyRequestInfoA = null;
		String boundPlate = "";
		String boundCarType = "";
		String gatheringRecordsAccount = "";
		String carInfo = "";
		String[] carInfoA = null;
		String licensePlateNumber = "";
		String carMotorcycleType = "";
		public MyCarAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myCarList != null ? myCarList.size() : 0;
		}

		/**
		 * Rows are not looked up through getItem or getItemId; getView reads myCarList by
		 * position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Splits the entry at position on the pipe, e.g. A123|car gives A123. An entry without
		 * exactly two fields leaves the earlier value, so the plate of a previous row is returned.
		 */
		public String getLicensePlateNumber(int position) {
			carInfo = myCarList.get(position);
			carInfoA = carInfo.split("\\|");
			if (carInfoA.length == 2) {
				licensePlateNumber = carInfoA[0];
				carMotorcycleType = carInfoA[1];
			}
			return licensePlateNumber;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewMyCarHolder holder;
			if (convertView == null) {
				holder = new ViewMyCarHolder();
				convertView = mInflater.inflate(R.layout.family_request_list, null);
				
				holder.tvRequestFamilyAlias = (TextView) convertView.findViewById(R.id.tvRequestFamilyAlias);
				holder.btnAcceptFamilyRequest = (Button) convertView.findViewById(R.id.btnAcceptFamilyRequest);

				convertView.setTag(holder);

			} else {
				holder = (ViewMyCarHolder) convertView.getTag();
			}
			// The label and click target are bound on every call, so a recycled view shows the row at
			// position.
			if (myCarList != null) {
				// Reads the entry mirrored from position, e.g. with 3 entries position 0 reads
				// index 2, while the label and the click below use index position itself.
				familyRequestInfo = myCarList.get(getCount() - 1 - position);
				familyRequestInfoA = familyRequestInfo.split("\\|");
				System.out.println("familyRequestInfoA.length"+familyRequestInfoA.length);
				// boundPlate is shared by all rows and keeps its last value when a row does not
				// split into exactly two fields.
				if (familyRequestInfoA.length == 2) {
					boundPlate = familyRequestInfoA[0];
					boundCarType = familyRequestInfoA[1];
					System.out.println("familyUid"+boundPlate);
				}

				holder.tvRequestFamilyAlias.setText(getLicensePlateNumber(position));
				holder.btnAcceptFamilyRequest.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						for (int i = 0;i < myCarList.size();i++){
							System.out.println("familyRequestList的点击后的子项"+myCarList.get(i));
						}
						System.out.println();
						System.out.println("familyUid.length()"+boundPlate.length());
						// Stores the whole entry, plate and type, which the dialog's positive
						// button compares against each list entry.
						carNumber = myCarList.get(position);
						carNumber.split("\\|");
						if (myCarList != null) {
							// Tapping the only car clears Constants.DANGQIANCAR at tap time,
							// before the dialog is confirmed.
							if (myCarList.size() == 1){
								Constants.DANGQIANCAR = "";
							}
						}
						// The confirm dialog opens only when the shared boundPlate is exactly 7
						// characters long. Otherwise a tap does nothing visible.
						if (boundPlate.length()==7){
							deleteCarAlert.show();
						}
					};
				});
			}


			return convertView;
		}
	}

	/**
	 * Caches a row's views in the view's tag so a recycled row skips findViewById.
	 */
	public class ViewMyCarHolder {
		public TextView tvRequestFamilyAlias;
		public Button btnAcceptFamilyRequest;
	}
	/**
	 * 获取我的车辆列表：先请求主服务器，失败时再请求备份服务器
	 */
	class GetMyCarThread extends Thread {
		@Override
		public void run() {
			Log.e("GetFamilyRequestThread", "0000000000000000000000000000000000000");
			System.out.println("GetFamilyRequestThread----------------------------");
			if (!isGettingCarList) {
				isGettingCarList = true;
				String result = null;
				try {
					GlobalVariableUtil.strGetMyCarUrl1 = GlobalVariableUtil.lanrenUrl1 + "GetMyCarServlet";
					GlobalVariableUtil.strGetMyCarUrl2 = GlobalVariableUtil.lanrenUrl2 + "GetMyCarServlet";
					System.out.println("GlobalVariableUtil.strGetMyCarUrl1::::"+GlobalVariableUtil.strGetMyCarUrl1);
					System.out.println("GlobalVariableUtil.strGetMyCarUrl2::::"+GlobalVariableUtil.strGetMyCarUrl2);
					// Up to two rounds: null, exception or 1,89 from the first URL triggers the
					// second. The second server's null, 1,87 or 1,89 become exception and start
					// another round, and any other reply ends the loop.
					for (int i = 0; i < 2; i++) {
						result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.strGetMyCarUrl1, "0",
								UserUtil.uid, UserUtil.uid);
						if (result == null||"exception".equals(result)||"1,89".equals(result)){
							result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.strGetMyCarUrl2, "0",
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
						}else{
							break;
						}
					}
					System.out.println("result:::::::::::::::::" + result);
					// The new list is built here and handed to the main thread, which shows it.
					List<String> list = null;
					if ("0".equals(result)) {
						list = null;
					} else {
						// A reply such as n,A123|car,B456|truck yields the list A123|car and
						// B456|truck. A leading field other than n, including exception, yields
						// null.
						familyRequestListTemp = result.split(",");
						System.out.println("familyRequestListTemp的值：==="+familyRequestListTemp);
						System.out.println("merchantInfoListTemp len  " + familyRequestListTemp.length);
						if ("n".equals(familyRequestListTemp[0])) {
							list = new ArrayList<String>();
							for (int j = 1; j < familyRequestListTemp.length; j++) {
								list.add(familyRequestListTemp[j]);
							}
						} else {
							list = null;
						}
					}
					handler.obtainMessage(0, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					isGettingCarList = false;
				}
			}
		}
	}
}
