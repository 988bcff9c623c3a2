/*
 * Lets the user look up accounts by an 11-digit mobile number and move a chosen one to this
 * device. A search thread posts the number to a fixed server, parses the comma-separated reply
 * into rows, and tells the handler to attach the adapter. Tapping a row's button copies that row's
 * uid, ip and port into fragment fields and opens a password dialog, whose confirm starts a change
 * thread that posts to a URL built from that ip and port. Replies become message codes that the
 * static handler shows as prebuilt dialogs. initView must run before either thread or the handler,
 * since they read the static views and dialogs it sets.
 */
package com.torletia.payment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangeMobileFragment extends Fragment {
	
	/**
	 * Static so the static handler and the worker threads can reach it; initView sets it from the
	 * hosting activity.
	 */
	static Context context = null;
	static ListView lvMyselfList;
	static EditText etSearchMyselfByMobile;
	private Button btnSearchMyselfByMobile;
	
	/**
	 * Message codes for the handler's switch, so each value must stay distinct; codes 0 and 2 are
	 * declared at the end of the class.
	 */
	private static final int CHANGE_MOBILE_SUCCESS = 1;
	private static final int PWD_ERROR = 3;
	private static final int NETWORK_EXCEPTION = 4;
	private static final int ERROR = 5;
	private static final int DEVICE_BIND_TWO= 6;
	private static final int CHANGE_MOBILE_FAILED = 7;
	private static final int DEVICE_BIND_OTHER= 8;

	/**
	 * Guard flags: a thread started while another of its kind is running finds its flag true and
	 * returns without doing anything.
	 */
	static boolean isSearchingMyselfByMobile = false;
	static boolean isFindMyselfByMobile = false;
     
    static String strSearchMyselfByMobileUrl = "http://www.payment-server.example:9600/usersjzx/servlet/SearchMyselfByMobileServlet";
    static String strChangeMobileUrl = GlobalVariableUtil.lanrenUrl1 + "ChangeMobileServlet";
	/**
	 * Account uid sent by ChangeMobileThread; it stays empty until a row button with a
	 * seven-character uid is tapped.
	 */
	String findMyselfUid = "";  
	
	/**
	 * Search rows, each expected as "uid|alias|ip|port"; null when nothing was found, which makes
	 * the adapter report zero rows.
	 */
	static List<String> myselfInfoList = null;
	static String[] myselfInfoListTemp = null;
	private static MyselfAdapter myselfAdapter;
	
	static AlertDialog retrieveMyselfSuccessAlert;
	static AlertDialog illegalOperationAlert;
	static AlertDialog pwdErrorAlert;
	static AlertDialog networkExceptionAlert;
	static AlertDialog errorAlert;
	
	private AlertDialog retrieveMyselfAlert;
	EditText etPaypwdRetrieveMyself = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("BindingFragment onCreate");
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		System.out.println("BindingFragment onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("BindingFragment onPause");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_binding, container, false);	
		
		this.initView(view);

		return view;
	}
	
	private void initView(View view) {
		// Must be set first, because every dialog and the adapter built below use it.
		context = getActivity();
		lvMyselfList = (ListView)view.findViewById(R.id.lvMyselfList);
		btnSearchMyselfByMobile = (Button)view.findViewById(R.id.btnSearchMyselfByMobile);
		etSearchMyselfByMobile = (EditText)view.findViewById(R.id.etSearchMyselfByMobile);
		btnSearchMyselfByMobile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String text_phone = etSearchMyselfByMobile.getText().toString();
				// Only input of exactly 11 characters starts a search; an empty field gets the
				// prompt toast, and a 10-digit entry such as "1380013800" gets the wrong-number
				// toast.
				if (text_phone.length() == 0 || text_phone == null) {
					Toast.makeText(context, "请输入您要搜索的手机号", 3000).show();
				} 
				else if (text_phone.length() != 11){
					Toast.makeText(context, "您输入的手机号有误", 3000).show();
				} 
				else {
			    new SearchMyselfByMobileThread().start();
			    }
			}
		});
		
		// Password field for the retrieval dialog: digits only, at most six characters, shown
		// masked.
		etPaypwdRetrieveMyself = new EditText(context);
		etPaypwdRetrieveMyself.setKeyListener(new DigitsKeyListener(false,true));//设定输入字符为数字
		etPaypwdRetrieveMyself.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });//设定EditText键盘可输入字符数目 
		etPaypwdRetrieveMyself.setTransformationMethod(PasswordTransformationMethod.getInstance());//替换密码显示 为点
		retrieveMyselfAlert = new AlertDialog.Builder(context).setTitle("找回,请输入密码：").
				setView(etPaypwdRetrieveMyself)
				.setPositiveButton("是", new DialogInterface.OnClickListener () {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The field is cleared after reading so the next opening starts empty; a
						// password that is empty after trim starts no thread.
						mypaypwd = etPaypwdRetrieveMyself.getText().toString().trim();
						etPaypwdRetrieveMyself.setText("");
						if (!"".equals(mypaypwd)) {
						new ChangeMobileThread().start();
						}
					}
				}).setNegativeButton("否", null).create(); 
		
		retrieveMyselfSuccessAlert = new AlertDialog.Builder(context).setTitle("操作成功").
				setMessage("操作成功").
				setPositiveButton("是", null).
				setNegativeButton("否", null).create();
		
		illegalOperationAlert = new AlertDialog.Builder(context).setTitle("无效申请").
				setPositiveButton("是", null).
				setNegativeButton("否", null).create();
		
		pwdErrorAlert = new AlertDialog.Builder(context).setTitle("Error").
				setMessage("密码错误，操作失败").
				setPositiveButton("是", null).
				setNegativeButton("否", null).create();
		
		networkExceptionAlert = new AlertDialog.Builder(context).setTitle("Error").
				setMessage("网络异常，请重新操作").
				setPositiveButton("是", null).
				setNegativeButton("否", null).create();
		
		// Shared by several failure cases; the handler sets its message before each show.
		errorAlert = new AlertDialog.Builder(context).setTitle("Error").
				setMessage("网络异常，请重新操作").
				setPositiveButton("是", null).
				setNegativeButton("否", null).create();
		
		// Built here but attached to the list only when the search-success message arrives.
		myselfAdapter = new MyselfAdapter(context); 
	}
	
	//检索特定手机用户，并返回结果的Thread
	class SearchMyselfByMobileThread extends Thread {
		@Override
		public void run() {
			System.out.println("SearchMyselfByMobileThread----------------------");
			if (isSearchingMyselfByMobile) {
			} else {
				isSearchingMyselfByMobile = true;
				// Kept in the field so ChangeMobileThread later sends the same number the search
				// used.
				mobile = etSearchMyselfByMobile.getEditableText().toString().trim();
		    	String result = null;
		    	// At most two attempts: a null or "timeout" reply becomes "exception" and retries,
		    	// any other reply ends the loop; after two failures the result stays "exception".
		    	for (int i=0; i<2; i++){
		    	result = HttpUrlUtil.getHttpPostResultForSearchMyselfByMobileUrl(
		    			strSearchMyselfByMobileUrl,
				  	    "0",
				  	    mobile);
				if(result == null){
					System.out.println("向 服务器发送请求时发生异常，返回null");
					result = "exception";
				}else if("timeout".equals(result))
				{
					result = "exception";
				}else
				{
					break;
				}
		    	}
				System.out.println("result:::::::::::::::::   "+result);
				if ("0".equals(result)) {
					myselfInfoList = null;
				} else {
					myselfInfoListTemp = result.split(",");
					System.out.println("merchantInfoListTemp len  "+myselfInfoListTemp.length);
					if("n".equals(myselfInfoListTemp[0]))
					{
						myselfInfoList = new ArrayList<String>();
						for(int i=1;i<myselfInfoListTemp.length;i++)
						{
							myselfInfoList.add(myselfInfoListTemp[i]);
						}
					}else
					{
						myselfInfoList = null;
					}
				}
				//发空消息在线程中
				handler.sendEmptyMessage(SEARCH_MYSELF_BY_MOBILE_SUCCESS);
				isSearchingMyselfByMobile = false;
			}
		}
	}
		
		//绑定手机用户，并返回结果的Thread
		 String ip;
		 Integer port;
		    /**
		     * Filled by the password dialog just before it starts ChangeMobileThread.
		     */
		    String mypaypwd = "";
		class ChangeMobileThread extends Thread {
			@Override
			public void run() {
				System.out.println("FindMyselfByMobileThread--------------------");
				if (isFindMyselfByMobile) {
				} else {
					isFindMyselfByMobile = true;
					   String result = null;
					   if( "0".equals("0"))
					   {
						   // Built from the chosen row's ip and port, so the change request goes
						   // to the server listed with that account in the search result.
						   strChangeMobileUrl = "http://"+ip+":"+port+"/paymentserver/servlet/ChangeMobileServlet";
					   }else
					   {
						   strChangeMobileUrl = "http://192.168.1.111:9577/paymentserver/servlet/ChangeMobileServlet";
					   }
					   System.out.println("strRetrieveUrl::::"+strChangeMobileUrl);
			    	// Same two-attempt retry as the search, with null and "timeout" both turned
			    	// into "exception".
			    	for (int i=0; i<2; i++){
			    		result = HttpUrlUtil.getHttpPostResultForChangeMobileUrl(
			    				strChangeMobileUrl,
						  	    "0",
						  	    findMyselfUid,
						  	    mobile,
							    UserUtil.uuid,
							    UserUtil.imsi,
							    mypaypwd);
						if(result == null){
							System.out.println("向 服务器发送请求时发生异常，返回null");
							result = "exception";
						}else if("timeout".equals(result))
						{
							result = "exception";
						}else
						{
							break;
						}
			    	}
					System.out.println("result:::::::::::::::::   "+result);
					if ("exception".equals(result)) {
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} else {
						// Success replies are "0,uid,uuid,imsi,alias,mobile,email"; with limit -1
						// a trailing empty email still counts, so "0,a,b,c,d,e," gives seven
						// fields and index 6 exists.
						String[] resultA = result.split(",", -1); // 空的email也保留为一项
						if ("0".equals(resultA[0])){
									String uid = resultA[1];
									String uuid = resultA[2];
									String imsi = resultA[3];
									String alias = resultA[4];
									String mobile = resultA[5];
									String email = resultA[6];
									System.out.println("kkkkkkkkkkkkkkkkkkkkkkkk");
									// The account is saved only when the uuid and imsi the server
									// returns equal this device's values in UserUtil; any mismatch
									// shows the illegal-operation dialog instead.
									if (uuid.equals(UserUtil.uuid) && imsi.equals(UserUtil.imsi)){
										System.out.println("MMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
										// The stored row also keeps the ip and port of the server
										// the account came from.
										ContentValues values = new ContentValues();
									    values.put("uid", uid);
									    values.put("uuid", uuid);
									    values.put("imsi", imsi);
									    values.put("alias", alias);
									    values.put("mobile", mobile);
									    values.put("email", email);
									    values.put("ip", ip);
									    values.put("port", port);
									    DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
									    SQLiteDatabase db = dbHelper.getWritableDatabase();
									    db.insert("user", null, values);

										System.out.println("NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
										handler.sendEmptyMessage(CHANGE_MOBILE_SUCCESS);
										} else {
										System.out.println("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB");
										handler.sendEmptyMessage(ILLEGAL_OPERATION);
										}
								} else if ("1".equals(resultA[0])) {
									// Failure replies are "1,<code>"; for example "1,01" shows the
									// password-error dialog. A code not listed here sends no
									// message, so no dialog appears.
									if ("00".equals(resultA[1])){
										handler.sendEmptyMessage(ILLEGAL_OPERATION);//"无效申请
									}else if("01".equals(resultA[1])){
											handler.sendEmptyMessage(PWD_ERROR);//密码错误
									}else if("02".equals(resultA[1])){
											handler.sendEmptyMessage(DEVICE_BIND_TWO);//用户换手机
										}else if("5044".equals(resultA[1])){
											handler.sendEmptyMessage(CHANGE_MOBILE_FAILED);//操作失败
									}else if("5046".equals(resultA[1])){
										System.out.println("该手机设备已绑定其它帐号");
										handler.sendEmptyMessage(DEVICE_BIND_OTHER);//该手机设备已绑定其它账号
									}
								} else {
										// Any first field other than "0" or "1".
										handler.sendEmptyMessage(ERROR);//网络异常，请重新操作
								}
					}	
					isFindMyselfByMobile = false;
				}
			}
		}


	/**
	 * Each case runs on the looper the handler is bound to, so the list and dialogs are touched
	 * there and not on the worker threads.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Setting the adapter again makes the list call getCount afresh and show the
				// latest search rows.
				case SEARCH_MYSELF_BY_MOBILE_SUCCESS:
					lvMyselfList.setAdapter(myselfAdapter);
				    break;
				case CHANGE_MOBILE_SUCCESS:
					retrieveMyselfSuccessAlert.show();
					break;
				case ILLEGAL_OPERATION:
					illegalOperationAlert.show();
					break;
				case PWD_ERROR:
					pwdErrorAlert.show();
					break;
				case NETWORK_EXCEPTION:
					networkExceptionAlert.show();
					break;
				case ERROR:
					errorAlert.setMessage("网络异常，请重新操作");
					errorAlert.show();
					break;
				case DEVICE_BIND_TWO:
					errorAlert.setMessage("操作失败，用户换手机,需请家人朋友第三方证明");
					errorAlert.show();
					break;
				case CHANGE_MOBILE_FAILED:
					errorAlert.setMessage("操作失败!");
					errorAlert.show();
					break;
				case DEVICE_BIND_OTHER:
					errorAlert.setMessage("操作失败，该手机设备已绑定其它账号");
					errorAlert.show();
					break;					
			}
			super.handleMessage(msg);
		}
	};

	public class MyselfAdapter extends BaseAdapter {
		private LayoutInflater myselfInflater;
		String myselfInfo = "";
		String[] myselfInfoA = null;
		String myselfUid = "";
		String myselfAlias = "";
		
		public MyselfAdapter(Context context) {
			this.myselfInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the shared static list on each call, so rows reflect the most recent search.
			return myselfInfoList != null ? myselfInfoList.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are looked up once per inflated row and cached in its tag; recycled rows
			// reuse the cached holder.
			ViewHolder vh = new ViewHolder();  
			if(convertView == null ){  
				convertView = myselfInflater.inflate(R.layout.myself_list, null);  
				vh.tvMyselfAlias = (TextView) convertView.findViewById(R.id.tvMyselfAlias);  
				vh.btnRetrieveMyself = (Button) convertView.findViewById(R.id.btnRetrieveMyself);
			convertView.setTag(vh);  
			} else {  
				vh = (ViewHolder) convertView.getTag();  
			}  	
			// 每次都按本行绑定，复用的行不留上一行的内容
			if (myselfInfoList != null) {
				myselfInfo = myselfInfoList.get(position);
				myselfInfoA = myselfInfo.split("\\|");
				if (myselfInfoA.length == 4) {
				myselfUid = myselfInfoA[0];
				myselfAlias = myselfInfoA[1];
				ip =myselfInfoA[2];
				port = Integer.valueOf(myselfInfoA[3]);									
				}	
				vh.tvMyselfAlias.setText(myselfAlias);
				// 记下本行的账号和服务器地址，点击时使用
				final String rowUid = myselfUid;
				final String rowIp = ip;
				final Integer rowPort = port;
				vh.btnRetrieveMyself.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						System.out.println("---------------"+myselfInfoList.get(position));
						// Only a seven-character uid opens the password dialog; the copies go into
						// the fields ChangeMobileThread reads.
						if (rowUid.length() == 7) {
							findMyselfUid = rowUid;
							ip = rowIp;
							port = rowPort;
							retrieveMyselfAlert.show();
						}
					}  
				});
			}
			return convertView;
		}
	}
	
	public class ViewHolder {  
		public TextView tvMyselfAlias;
		public Button btnRetrieveMyself;
	}
	
    String mobile;
	/**
	 * Used by the search thread and the handler; together with the codes above, 0 to 8 except 4's
	 * neighbours must not repeat.
	 */
	private static final int SEARCH_MYSELF_BY_MOBILE_SUCCESS = 0;

	private static final int ILLEGAL_OPERATION = 2;

}
