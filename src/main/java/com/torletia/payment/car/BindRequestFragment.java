/*
 * Shows the incoming bind requests for the user's car in a list and lets the user accept one. Each
 * resume starts a worker thread that posts to a main URL, falls back to a backup URL, and turns a
 * reply of the form n,entry,entry... into a list of strings. The handler swaps that list into the
 * shared static field and sets the adapter again. The adapter splits each entry on '|' into nine
 * fields. Tapping a row's accept button copies that row's fields into static fields and shows a
 * confirmation dialog; its positive button starts a second thread that sends those fields and
 * refreshes the list from the reply.
 */
package com.torletia.payment.car;

import android.annotation.SuppressLint;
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
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning raised for the anonymous Handler subclass below, which holds a
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class BindRequestFragment extends Fragment {
	
	/**
	 * Set from getActivity in initView; being static, it is shared by every instance of this
	 * fragment.
	 */
	static Context context = null;
	private AlertDialog acceptBindRequestAlert;
	private AlertDialog deleteBindRequestAlert;

	
	static ListView lvBindRequestList;
	static BindRequestAdapter bindRequestAdapter;
	/**
	 * Guards that let only one list fetch and one accept request run at a time; each is set at the
	 * start of its thread's run and cleared in that run's finally block.
	 */
	static boolean isGettingBindRequestInfoList = false;
	static boolean isAcceptBindRequesting = false;
	
	/**
	 * Fields of the row whose accept button was tapped last, written by that row's click listener
	 * and read by AcceptBindRequestThread as request parameters.
	 */
	static String uid = null;
	static String alias = null;
	static String uuid = null;
	static String imsi = null;
	static String licenseplateNumber = null;
	static String carType = null;
	static String userRegAreaIP1 = null;
	static String userRegAreaIP2 = null;
	static String userRegAreaPort = null;
	
	/**
	 * Entries shown by the adapter, one unsplit server entry each; null counts as an empty list
	 * because getCount returns 0 for it.
	 */
	static List<String> bindRequestList = null;
	/**
	 * Comma-split server reply, overwritten by both worker threads.
	 */
	static String[] bindRequestListTemp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		System.out.println("BindRequestFragment  onCreate");
	}

	@Override
	public void onResume() {
		// The list is fetched again on every resume, so returning to the fragment picks up
		// requests that arrived in the meantime.
		super.onResume();
		System.out.println("BindRequestFragment  onResume");
		// 获取绑定请求列表
		new GetBindRequestListThread().start();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("BindRequestFragment  onPause");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("BindRequestFragment  onCreateView");
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_bind_request, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		context = getActivity();
		
		// Starts empty, so getCount returns 0 until the first reply arrives.
		bindRequestList = new ArrayList<String>();
		
		lvBindRequestList = (ListView) view.findViewById(R.id.lvBindRequestList);
		// The adapter is not set on the ListView here; the handler does that when a list arrives.
		bindRequestAdapter = new BindRequestAdapter(context);
		
	   
		// Built each time the view is created and shown only by a row's accept listener; the
		// negative button just dismisses it.
		acceptBindRequestAlert = new AlertDialog.Builder(context)
		.setTitle("提示").setMessage("授权后对方可使用您的车辆")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
					// 确认后发送接受绑定请求
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				// Sends the fields that the last tapped row stored in the static fields.
  				new AcceptBindRequestThread().start();
  			}
  					}) 
		.setNegativeButton("否", null).create();
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment, and handleMessage runs there rather than on the worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The worker threads hand the new list here. Setting the adapter again makes the
			// ListView re-read getCount.
			case 0: // 刷新绑定请求列表
				// A null list, meaning no requests or a failed reply, makes getCount return 0 and
				// clears the rows.
				bindRequestList = (List<String>) msg.obj;
				lvBindRequestList.setAdapter(bindRequestAdapter);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	
	/**
	 * Fetches the bind requests addressed to the signed-in user and posts the parsed list to the
	 * handler.
	 */
	class GetBindRequestListThread extends Thread {

		
		@Override
		public void run() {
			Log.e("GetBindRequestListThread", "0000000000000000000000000000000000000");
			System.out.println("GetBindRequestListThread----------------------------");
			// Returns at once when another fetch is still running.
			if (!isGettingBindRequestInfoList) {
				// 防止重复请求
				isGettingBindRequestInfoList = true;
				String result = null;
				try {
					// Both URLs are rebuilt on every run from the two base URLs, so a change to
					// either base takes effect on the next fetch.
					GlobalVariableUtil.strGetBindRequestInfoUrl1 = GlobalVariableUtil.carsjzxUrl1
							+ "GetBindRequestInfoServlet";
					GlobalVariableUtil.strGetBindRequestInfoUrl2 = GlobalVariableUtil.carsjzxUrl2
							+ "GetBindRequestInfoServlet";
					
					System.out
							.println("GlobalVariableUtil.strGetBindRequestInfoUrl1::::"
									+ GlobalVariableUtil.strGetBindRequestInfoUrl1);
					System.out
							.println("GlobalVariableUtil.strGetBindRequestInfoUrl2::::"
									+ GlobalVariableUtil.strGetBindRequestInfoUrl2);
					// 先请求主服务器，失败时再请求备份服务器，最多两轮
					for (int p = 0; p < 2; p++) {
						// Worked case: the main server returns '1,89', so the backup is tried. If
						// the backup returns 'timeout', result becomes 'exception' and the second
						// round tries both servers again. If the backup then returns 'n,...', the
						// loop breaks with that reply. After two failed rounds, result is left as
						// 'exception'.
						result = HttpUrlUtil.getHttpPostResultForGetBindRequestInfoUrl(
								GlobalVariableUtil.strGetBindRequestInfoUrl1,
								"0",UserUtil.uid);
						// 发送请求，正常获得返回值就不循环了
						if (result != null && !"exception".equals(result) 
								&& !"1,89".equals(result)) {
							break;
						} else {
							result = HttpUrlUtil.getHttpPostResultForGetBindRequestInfoUrl(
									GlobalVariableUtil.strGetBindRequestInfoUrl2,
									"0",UserUtil.uid);
							// Each failing backup reply is mapped to 'exception', so the next
							// round and the parsing below see a single failure value, and result
							// is never null after the loop.
							if (result == null) {
								System.out.println("向服务器发送请求时发生异常，返回null");
								result = "exception";
							} else if ("timeout".equals(result)) {
								result = "exception";
							} 
							// 备份服务器不提供服务
							else if ("1,87".equals(result)) {
								System.out.println("主服务器正常，备份服务器不提供服务");
								result = "exception";
							}
							// 主服务器不提供服务
							else if ("1,89".equals(result)) {
								System.out.println("主服务器不提供服务，请访问备份服务器");
								result = "exception";
							} else {
								// 备份服务器正常返回，停止循环
								break;
							}
						}
					}
					System.out.println("result:::::::::::::::::" + result);
					/*****************解析返回值***********************/
					List<String> list = null;
					if ("0".equals(result)) {
						// 没有绑定请求
						list = null;
					}
					// 如果服务器返回了数据就要处理并显示给用户
					else {
						// Example: 'n,A|..,C|..' splits to ['n','A|..','C|..'] and the list gets
						// the two entries after 'n'. A reply of 'exception' splits to
						// ['exception'], which yields a null list and an emptied view.
						bindRequestListTemp = result.split(",");
						System.out.println("bindRequestListTemp的值：==="
								+ bindRequestListTemp);
						System.out.println("merchantInfoListTemp len  "
								+ bindRequestListTemp.length);

						// 返回值以 n 开头时才更新列表
						if ("n".equals(bindRequestListTemp[0])) {
							list = new ArrayList<String>();
							for (int i = 1; i < bindRequestListTemp.length; i++) {
								list.add(bindRequestListTemp[i]);
							}
						} else {
							list = null;
						}

					}
					// Posted after every completed parse, so a failed fetch also clears the list
					// on screen; an exception thrown before this line leaves the shown list
					// unchanged.
					handler.obtainMessage(0, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cleared in finally so that a thrown exception does not block later fetches.
					isGettingBindRequestInfoList = false;
				}
			}
		}
	}
	

	
	/**
	 * 绑定请求列表的适配器
	 */
	public class BindRequestAdapter extends BaseAdapter {	
		private LayoutInflater mInflater;

		/**
		 * Scratch fields shared by all the getters below; each call overwrites them.
		 */
		String bindRequestInfo = "";
		String[] bindRequestInfoA = null;

		public BindRequestAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bindRequestList != null ? bindRequestList.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			// Rows are read by position through the field getters below, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		//获取绑定请求方ID
	    public String getUid(int position) {
			// Each entry must split into exactly nine '|' fields in the order uid, alias, UUID,
			// IMSI, plate, car type, IP1, IP2, port, or every getter returns null. The pipe is
			// escaped because split takes a regex. Example: 'a|b|c|d|e|f|g|h|i' gives uid 'a' and
			// port 'i'. 'a|b|c|d|e|f|g|h|' loses its trailing empty field and has eight fields, so
			// every getter returns null.
			bindRequestInfo = bindRequestList.get(position);
		    bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[0]:null;
		}
	    //获取绑定请求方昵称
	    public String getAlias(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[1]:null;
		}
	    //获取绑定请求方UUID
	    public String getUUID(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[2]:null;
		}
	    //获取绑定请求方IMSI
	    public String getIMSI(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[3]:null;
		}
	    // 获取绑定请求的车牌号
	    public String getLicensePlateNumber(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[4]:null;
		}
	    // 获取车型
	    public String getCarType(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[5]:null;
		}
	    //  用户登录所在网络的IP前半段
	    public String getUserRegAreaIP1(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[6]:null;
		}
	    //   用户登录所在网络的IP后半段
	    public String getUserRegAreaIP2(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[7]:null;
		}
	    //   用户登录所在网络的IP端口号
	    public String getUserRegAreaPort(int position) {
	    	bindRequestInfo  = bindRequestList.get(position);
			bindRequestInfoA = bindRequestInfo.split("\\|");
		     
		    return (bindRequestInfoA.length == 9)?bindRequestInfoA[8]:null;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh holder is made on every call but is kept only when a new row view is
			// inflated; a recycled view brings back its holder from the tag.
			ViewBindRequestHolder holder = new ViewBindRequestHolder();

			// A new view is inflated when there is none to reuse; the row is filled on every call,
			// so a recycled view shows the request at position.
			if (convertView == null) {

				// Inflated without a parent, so the row's root layout parameters from the XML are
				// not applied against the ListView.
				convertView = mInflater.inflate(
						R.layout.bind_request_list, null);

			
				// convertView为null的时候初始化
				
				holder.tvLicenseplateNumber = (TextView) convertView.findViewById(R.id.tvLicenseplateNumber);
				holder.tvBindRequesterAlias = (TextView) convertView.findViewById(R.id.tvBindRequesterAlias);
				holder.btnAcceptBindRequest = (Button) convertView.findViewById(R.id.btnAcceptBindRequest);
				holder.btnDeleteBindRequest = (Button) convertView.findViewById(R.id.btnDeleteBindRequest);
				convertView.setTag(holder);
			} else {
				holder = (ViewBindRequestHolder) convertView.getTag();
			}
			if (bindRequestList != null) {
				holder.tvLicenseplateNumber.setText(getLicensePlateNumber(position));
				holder.tvBindRequesterAlias.setText(getAlias(position));
				
				// A new listener is set on every bind so that the captured position matches the
				// row this view now shows.
				holder.btnAcceptBindRequest.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// These static fields are shared with AcceptBindRequestThread, which reads
						// them to build the accept request: the tapped row's request is stored.
						uid = getUid(position);
						alias = getAlias(position);
						uuid = getUUID(position);
						imsi = getIMSI(position);
						licenseplateNumber = getLicensePlateNumber(position);
						carType = getCarType(position);
						userRegAreaIP1 = getUserRegAreaIP1(position);
						userRegAreaIP2 = getUserRegAreaIP2(position);
						userRegAreaPort = getUserRegAreaPort(position);

						// The dialog appears only when the requester uid has exactly seven
						// characters; for any other length the tap only updates the stored fields.
						if ((uid.length() == 7)) {
							acceptBindRequestAlert.show(); // 确定是否授权
						}
					}
				});
			}


			return convertView;
		}
	}
	
	
	/**
	 * Sends the stored requester fields to the accept servlet using the same main-then-backup
	 * retry as the list fetch. It then parses the reply as a bind request list and posts it, so
	 * the list on screen is replaced with what the server returns.
	 */
	class AcceptBindRequestThread extends Thread {
		@Override
		public void run() {
			Log.e("AcceptBindRequestThread", "0000000000000000000000000000000000000");
			System.out.println("AcceptBindRequestThread---------------");
			if (!isAcceptBindRequesting) {
				// 防止重复请求
				isAcceptBindRequesting = true;
				String result = null;
				try {
					GlobalVariableUtil.strAcceptBindRequestInfoUrl1 = GlobalVariableUtil.carsjzxUrl1
							+ "AcceptBindRequestServlet";
					GlobalVariableUtil.strAcceptBindRequestInfoUrl2 = GlobalVariableUtil.carsjzxUrl2
							+ "AcceptBindRequestServlet";
					
					System.out
							.println("GlobalVariableUtil.strAcceptBindRequestInfoUrl1::::"
									+ GlobalVariableUtil.strAcceptBindRequestInfoUrl1);
					System.out
							.println("GlobalVariableUtil.strAcceptBindRequestInfoUrl2::::"
									+ GlobalVariableUtil.strAcceptBindRequestInfoUrl2);
					// 先请求主服务器，失败时再请求备份服务器，最多两轮
					for (int p = 0; p < 2; p++) {
						// After the URL come the constant arguments '1' and '0', then the
						// signed-in user's uid, then the nine fields stored from the tapped row.
						result = HttpUrlUtil.getHttpPostResultForAcceptBindRequestUrl(
								GlobalVariableUtil.strAcceptBindRequestInfoUrl1,
								"1","0",UserUtil.uid,uid,
								alias,uuid,imsi,licenseplateNumber,carType,
								userRegAreaIP1,userRegAreaIP2,userRegAreaPort);
						// 发送请求，正常获得返回值就不循环了
						if (result != null && !"exception".equals(result) 
								&& !"1,89".equals(result)) {
							break;
						} else {
							result = HttpUrlUtil.getHttpPostResultForAcceptBindRequestUrl(
									GlobalVariableUtil.strAcceptBindRequestInfoUrl2,
									"1","0",UserUtil.uid,uid,
									alias,uuid,imsi,licenseplateNumber,carType,
									userRegAreaIP1,userRegAreaIP2,userRegAreaPort);
							// A 'timeout' from the backup falls through to the last branch and
							// ends the loop. It has no leading 'n', so it is parsed into a null
							// list.
							if (result == null) {
								System.out.println("向服务器发送请求时发生异常，返回null");
								result = "exception";
							} 
							// 备份服务器不提供服务
							else if ("1,87".equals(result)) {
								System.out.println("主服务器正常，备份服务器不提供服务");
								result = "exception";
							}
							// 主服务器不提供服务
							else if ("1,89".equals(result)) {
								System.out.println("主服务器不提供服务，请访问备份服务器");
								result = "exception";
							} else {
								// 备份服务器正常返回，停止循环
								break;
							}
						}
					}
					System.out.println("result:::::::::::::::::" + result);
					/*****************解析返回值***********************/
					List<String> list = null;
					if ("0".equals(result)) {
						// 没有绑定请求
						list = null;
					}
					// 如果服务器返回了数据就要处理并显示给用户
					else {
						bindRequestListTemp = result.split(",");
						System.out.println("bindRequestListTemp的值：==="
								+ bindRequestListTemp);
						System.out.println("merchantInfoListTemp len  "
								+ bindRequestListTemp.length);

						// 返回值以 n 开头时才更新列表
						if ("n".equals(bindRequestListTemp[0])) {
							list = new ArrayList<String>();
							for (int i = 1; i < bindRequestListTemp.length; i++) {
								list.add(bindRequestListTemp[i]);
							}
						} else {
							list = null;
						}

					}
					// Posted even after a failed reply, so a failed accept also empties the list
					// on screen until the next fetch.
					handler.obtainMessage(0, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cleared in finally so that a thrown exception does not block later accepts.
					isAcceptBindRequesting = false;
				}
			}
		}
	}
 
	
	/**
	 * Holds a row's child views in the row view's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewBindRequestHolder {
		public TextView tvLicenseplateNumber;   // 绑定请求车辆车牌
		public TextView tvBindRequesterAlias;   // 绑定请求人名称
		public Button   btnAcceptBindRequest;   // 绑定请求接受
		public Button	btnDeleteBindRequest;   // 绑定请求删除
	}

}
