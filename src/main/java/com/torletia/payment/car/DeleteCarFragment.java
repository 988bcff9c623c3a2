/*
 * Lists the user's cars from a server and lets the user delete one after entering a payment
 * password. GetMyCarThread fetches a comma-separated reply and posts the parsed list to the
 * main-thread handler. That handler stores the list in the shared static myCarList and re-attaches
 * MyCarAdapter to the ListView. Clicking a row's button records the chosen entry in carNumber and
 * may open the password dialog built in initView; confirming it computes remainingCarList and
 * starts DeleteMyCarThread. That thread sets deleteIsOk and signals myhandle, whose result dialog
 * reloads the list when confirmed.
 */
package com.torletia.payment.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.util.Constants;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteCarFragment extends Fragment {
	static ListView lvFamilyRequestList;
	static MyCarAdapter myCarAdapter; // 用来向ListView
	String licensePlateNumber = "";
	String delete_carName="";
	String carMotorcycleType = ""; 
	private String carNumber = "";
	static String setCurrentCarInfo = ""; // 车牌号|车型
	static String[] myCarListTemp = null;
	static boolean isGettingMyCar = false;// 避免多次点击时重复读取数据
	static boolean isDeletingCar = false;// 避免多次点击时重复读取数据
	static Context context = null;
	static boolean isRefuseingFamilyRequest = false; // false表示没有在拒绝中，true表示在拒绝中
	static boolean isGettingCarList = false; // false表示没有在获取车辆列表，true表示正在获取车辆列表
	static boolean isAcceptingFamilyRequest = false; // false表示没有在接受请求，true表示正在接受请求
	/**
	 * Read by both threads, the adapter and the dialog, and replaced as a whole on the main thread
	 * by handler; it is null after a reply that carries no car list.
	 */
	static List<String> myCarList = null;
	/**
	 * Written by DeleteMyCarThread just before it signals myhandle, which reads it to pick the
	 * dialog text.
	 */
	private boolean deleteIsOk = false;
	static String[] familyRequestListTemp = null;
	// 删除后剩余的车辆列表，以逗号分隔
	static String remainingCarList = "";
	private AlertDialog refuseFamilyRequestAlert;
	private AlertDialog deleteCarAlert;
	String carType="";
	 String paypwd="";
	 private String carName="";
	 private myhandle myhand;
	class myhandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Uses the static context set in initView, so initView must have run before a delete
			// result arrives.
			AlertDialog.Builder b=new AlertDialog.Builder(context);
			b.setTitle("提示");			
			if (deleteIsOk) {
				b.setMessage("删除成功");
			} else if(!deleteIsOk) {
				b.setMessage("删除失败");
			}
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming starts a fresh fetch after either outcome, so the list reflects
					// what the server now holds.
					new GetMyCarThread().start();
				}
			});
			b.create().show();
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("FamilyRequestFragment  onCreate");

	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("FamilyRequestFragment  onResume");
		
		// Runs on every resume, so returning to the screen refetches. onCreateView has already
		// called initView by then, so myCarList and the adapter exist when the reply comes back.
		new GetMyCarThread().start();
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
		View view = inflater.inflate(R.layout.fragment_delete_car,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		context = getActivity();
		// Starts empty so getCount reports 0 until the first reply replaces it.
		myCarList = new ArrayList<String>();
		myhand=new myhandle();
		lvFamilyRequestList = (ListView) view
				.findViewById(R.id.lvFamilyRequestList);
		myCarAdapter = new MyCarAdapter(context);
		final EditText passward =new EditText(context);
		passward.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Input is masked as a password and capped at six characters.
		passward.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		deleteCarAlert = new AlertDialog.Builder(
				context).setTitle("提示").setMessage("请输入密码")
				.setView(passward).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A blank or all-space entry only shows a toast and starts no request;
						// otherwise the untrimmed text becomes paypwd.
						if(!passward.getText().toString().trim().equals("")){
							paypwd=passward.getText().toString();
							setCurrentCarInfo = licensePlateNumber+"|"+carMotorcycleType;
							remainingCarList="";
							// Keeps every entry that differs from carNumber, each followed by a
							// comma. For example, the list ["A|x","B|y","C|z"] with carNumber
							// "B|y" gives "A|x,C|z,". Any duplicates of the chosen entry are
							// dropped too.
							for(int i=0;i<myCarList.size();i++){
								if(!carNumber.equals(myCarList.get(i))){
									remainingCarList+=myCarList.get(i)+",";
								}
							}
							System.out.println("setCurrentCarInfo====="+setCurrentCarInfo);
							new DeleteMyCarThread().start();
						}
						else{
							Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton("否", null).create();
	}
	
	/*
	 * 获取我的车辆列表
	 */
	class GetMyCarThread extends Thread {
		public void run() {
			Log.e("GetFamilyRequestThread",
					"0000000000000000000000000000000000000");
			System.out.println("GetFamilyRequestThread----------------------------");
			// A second fetch started while one is running returns at once; the flag is cleared in
			// finally, so a failed fetch does not block later ones.
			if (isGettingCarList) {
				return;
			}
			isGettingCarList = true;
			String result = null;
			try {
				GlobalVariableUtil.strGetMyCarUrl1=GlobalVariableUtil.lanrenUrl1+"GetMyCarServlet";
				GlobalVariableUtil.strGetMyCarUrl2=GlobalVariableUtil.lanrenUrl2+"GetMyCarServlet";
				System.out.println("GlobalVariableUtil.strGetMyCarUrl1::::"+GlobalVariableUtil.strGetMyCarUrl1);
				System.out.println("GlobalVariableUtil.strGetMyCarUrl2::::"+GlobalVariableUtil.strGetMyCarUrl2);
				// Each pass asks the first URL and falls back to the second when the reply is
				// null, "exception" or "1,89". The second URL's null, "timeout", "1,87" or "1,89"
				// become "exception" and cause one more pass. Any other reply from either server
				// ends the loop, so at most four requests are made.
				for(int i=0;i<2;i++){
					result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.strGetMyCarUrl1,"0", UserUtil.uid, UserUtil.uid);
					if(result==null||"exception".equals(result)||"1,89".equals(result)){
						result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.strGetMyCarUrl2,"0", UserUtil.uid, UserUtil.uid);
						if (result == null) {
							System.out.println("向服务器发送请求时发生异常，返回null");
							result = "exception";
						} else if ("timeout".equals(result)) {
							result = "exception";
						}else if ("1,87".equals(result)) {
							result = "exception";
							System.out.println("主服务器正常，备份服务器不提供服务");
						}  
						else if("1,89".equals(result)){
							result = "exception";
							System.out.println("主服务器不提供服务，请访问备份服务器");
						}
						else{
							break;
						}
					}
					else{
						break;
					}
				}
				System.out.println("result:::::::::::::::::"+result);
				// The new list is built here and handed to the main thread, which shows it.
				List<String> list = null;
				// A reply of "0" gives a null list. Otherwise the reply is split on commas, and
				// only a leading "n" yields a list of the remaining tokens. For example,
				// "n,A|x,B|y" gives ["A|x","B|y"], while "exception" gives null.
				if("0".equals(result)){
					list = null;
				}else{
					familyRequestListTemp = result.split(",");
					System.out.println("familyRequestListTemp的值："+"==="+familyRequestListTemp);
					System.out.println("merchantInfoListTemp len  " + familyRequestListTemp.length);
					if ("n".equals(familyRequestListTemp[0])) {// 返回的第一个标志位为 "n" 语句成立
						list = new ArrayList<String>();
						for (int i = 1; i < familyRequestListTemp.length; i++) {
							list.add(familyRequestListTemp[i]);
						}
					} else {
						list = null;
					}
				}
				// What 0 routes the list to case 0 of handler, which runs on the main thread.
				handler.obtainMessage(0, list).sendToTarget();
			} catch (Exception e) {// 读取服务器资源可能失败
				e.printStackTrace();

			} finally {
				isGettingCarList = false;
			}
		}
	};
	public class MyCarAdapter extends BaseAdapter {
		String familyRequestInfo= "";
		String[] familyRequestInfoA = null; // 一个存放车辆信息的字符串数组 familyRequestInfo.split("\\|");
		String boundPlate= "";
		String boundCarType = "";
		String gatheringRecordsAccount = "";
		private LayoutInflater mInflater; // 用它把family_request_list布局变成View

		public MyCarAdapter(Context context) { // Viewadapter构造器
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myCarList != null ? myCarList.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		String carInfo = "";
		String[] carInfoA = null; // 一个用于存放车牌号和车型的数组
		String licensePlateNumber = "";
		String carMotorcycleType = "";
		// 从列表项中取出车牌号和车型
		public String getLicensePlateNumber(int position) {
			// An entry that does not split into exactly two parts leaves both fields as the
			// previous call set them, or "" on the first call.
			carInfo = myCarList.get(position);
			carInfoA = carInfo.split("\\|");
			if (carInfoA.length == 2) {
				licensePlateNumber = carInfoA[0];
				carMotorcycleType = carInfoA[1];
			}
			return licensePlateNumber;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// This fresh holder is replaced by the tagged one when a recycled row is passed in.
			ViewMyCarHolder holder = new ViewMyCarHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.family_request_list,
						null);
				holder.tvRequestFamilyAlias = (TextView) convertView
						.findViewById(R.id.tvRequestFamilyAlias);
				holder.btnAcceptFamilyRequest = (Button) convertView
						.findViewById(R.id.btnAcceptFamilyRequest);
				convertView.setTag(holder);
			} else {
				holder = (ViewMyCarHolder) convertView.getTag();
			}
			// Text and the click handler are bound on every call, so a recycled row shows the
			// content of its position.
			//服务器返回的字符串数组，注意格式所以先使用一个字符串接收，然后分割数组获取。
			if (myCarList != null) {
				// The index counts from the end of the list. With three cars, position 0 reads
				// index 2; that entry fills boundPlate and boundCarType.
				familyRequestInfo = myCarList.get(getCount() - 1
						- position);
				// 由服务器发回来的数据形式为：车牌号|车型
				familyRequestInfoA = familyRequestInfo.split("\\|");
				System.out.println("familyRequestInfoA.length"
						+ familyRequestInfoA.length);
				if (familyRequestInfoA.length == 2) {  
					boundPlate = familyRequestInfoA[0];
					boundCarType = familyRequestInfoA[1];
					System.out.println("familyUid" + boundPlate);
					
				}
				holder.tvRequestFamilyAlias.setText(getLicensePlateNumber(position));
				holder.btnAcceptFamilyRequest
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								for (int i = 0; i < myCarList.size(); i++) {
									System.out.println("familyRequestList的点击后的子项"
											+ myCarList.get(i));
								}
								System.out.println();
								System.out.println("familyUid.length()"
										+ boundPlate.length());
								// Stores the whole entry, plate and type, at the row's own
								// position; DeleteMyCarThread later takes its first seven
								// characters as the plate.
								carNumber = myCarList.get(position);
								
								carNumber.split("\\|");
								
								// Cleared when the chosen car is the only one in the list.
								if(myCarList!=null && myCarList.size()==1){
									Constants.DANGQIANCAR="";
								}
								// boundPlate is the adapter field last written by whichever row
								// was bound most recently, not necessarily the row clicked;
								// the password dialog opens only when that plate is seven
								// characters long.
								if (boundPlate.length() == 7) {
									deleteCarAlert.show();
								}
							}
						});
			}
			return convertView;
		}
	}

	public class ViewMyCarHolder {
		public TextView tvRequestFamilyAlias;
		public Button btnAcceptFamilyRequest;
	}
	
//删除车辆线程
	class DeleteMyCarThread extends Thread {
		public void run() {
			Log.e("GetMyCarThread",
					"0000000000000000000000000000000000000");
			System.out.println("GetMyCarThread---------------");
			// Repeated taps while a delete is running return here; the flag is reset in finally.
			if (isDeletingCar) {
				return;
			}
			isDeletingCar = true;
							
				System.out.println("requestFamilyUid========"+remainingCarList);
			String result = null;
			
			try {
				GlobalVariableUtil.strDeleteMyCarUrl1=GlobalVariableUtil.lanrenUrl1+"DeleteCarServlet";
				GlobalVariableUtil.strDeleteMyCarUrl2=GlobalVariableUtil.lanrenUrl2+"DeleteCarServlet";
				// For an entry such as "1234567|x" this yields "1234567". An entry shorter than
				// seven characters throws, which the catch turns into a failed delete.
				String currentDeleteCarNumber = carNumber.substring(0,7);
				System.out.println("需要删除的车牌号码为"+currentDeleteCarNumber);
				System.out.println("删除后剩余的车牌序列："+remainingCarList);
			
			// Uses the same two-server fallback as the car fetch, except that "timeout" from the
			// second URL is not remapped. Any reply from the second URL other than null, "1,87" or
			// "1,89" ends the loop.
			for(int i=0;i<2;i++){
				System.out.println("GlobalVariableUtil.strDeleteMyCarUrl1::::"+GlobalVariableUtil.strDeleteMyCarUrl1);
				result = HttpUrlUtil.getHttpPostResultForDeleteMyCarUrl(GlobalVariableUtil.strDeleteMyCarUrl1,"0", UserUtil.uid, UserUtil.uuid,remainingCarList,paypwd,currentDeleteCarNumber);
				if(result==null||"exception".equals(result)||"1,89".equals(result)){
					System.out.println("GlobalVariableUtil.strDeleteMyCarUrl2::::"+GlobalVariableUtil.strDeleteMyCarUrl2);
					result = HttpUrlUtil.getHttpPostResultForDeleteMyCarUrl(GlobalVariableUtil.strDeleteMyCarUrl2,"0", UserUtil.uid, UserUtil.uuid,remainingCarList,paypwd,currentDeleteCarNumber);
					if (result == null) {
						System.out.println("向服务器发送请求时发生异常，返回null");
						result = "exception";
					} else if ("1,87".equals(result)) {
						System.out.println("备份服务器不提供服务");
						result = "exception";
					}else if("1,89".equals(result)){
						System.out.println("主服务器不提供服务");
						result = "exception";
					}
					else{
						break;
					}
				}
				else{
					break;
				}
			}
			System.out.println("result::::::::::::::::: delete  "+result);
			// Only the reply "0" counts as a successful delete; "1,01" (wrong password),
			// "exception" after both servers fail and any other result are shown as failure.
			if(!"0".equals(result)){
				deleteIsOk = false;
			
			}else{
				deleteIsOk = true;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			deleteIsOk = false;
		} finally {
			isDeletingCar = false;
			// Sent from finally, so the result dialog appears even when the request threw, as
			// a failure.
			myhand.sendMessage(new Message());
			
		}
		}
	};
	// Handler

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// A null list makes getCount return 0, so the ListView shows no rows.
				myCarList = (List<String>) msg.obj;
				// Setting the adapter again makes the ListView query the new count and rebind
				// every visible row.
				lvFamilyRequestList.setAdapter(myCarAdapter);
			}
			}
			super.handleMessage(msg);
		}
	};
}
