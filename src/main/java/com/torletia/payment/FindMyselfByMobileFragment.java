/*
 * Lets a user look up accounts by an 11-digit mobile number and restore one of them onto this
 * device. The search button starts SearchMyselfByMobileThread, which posts the number to a server,
 * turns an "n,"-prefixed reply into rows and tells the handler to bind MyselfAdapter to the list.
 * Each row's button copies that row's uid, ip and port into the fragment's fields and opens a
 * password dialog; confirming starts FindMyselfByMobileThread, which posts those values with the
 * device's uuid and imsi and, when the returned uuid matches, writes the account into the local
 * "user" table. Worker threads never touch views themselves: they send numbered messages to the
 * shared static handler, which shows the list or a dialog. Views, dialogs, adapter and busy flags
 * are static, so initView must have run before either thread sends a message.
 */
package com.torletia.payment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class FindMyselfByMobileFragment extends Fragment {
	
	private Button btnSearchMyselfByMobile;
	/**
	 * Static and reassigned by initView each time the fragment builds its view, so the handler
	 * always reaches the latest view.
	 */
	static ListView lvMyselfList;
	static EditText etSearchMyselfByMobile;
	/**
	 * Built once per view in initView; the handler shows them by message number.
	 */
	static AlertDialog retrieveMyselfSuccessAlert,illegalOperationAlert,pwdErrorAlert,networkExceptionAlert,errorAlert;
	private AlertDialog retrieveMyselfAlert;
	
	static Context context = null;
	private static MyselfAdapter myselfAdapter;
	
	//查询用户
	 static boolean isSearchingMyselfByMobile = false;
	 /**
	  * Busy flags set at the start of a thread's work and cleared at the end, so a click made
	  * while a request is running starts a thread that does nothing.
	  */
	 static boolean isFindMyselfByMobile = false;
	 /**
	  * The search URL is fixed here, while the find URL is rebuilt from ip and port on every
	  * restore attempt.
	  */
	 static String strSearchMyselfByMobileUrl = GlobalVariableUtil.lanrenUrl1 + "SearchMyselfByMobileServlet";
	 static String strFindMyselfByMobileUrl = GlobalVariableUtil.lanrenUrl1 + "FindMyseltByMobileServlet";
	/**
	 * Written by the search thread and later sent by the find thread, so a restore uses the number
	 * from the most recent search.
	 */
	String mobile;
	/**
	 * Each list entry has the form uid|alias|ip|port; the Temp array still holds the leading "n"
	 * marker.
	 */
	static List<String> myselfInfoList = null;
	static String[] myselfInfoListTemp = null;
	/**
	 * Uid of the row whose button was tapped, set just before the password dialog opens.
	 */
	String findMyselfUid = "";
	
	EditText etPaypwdRetrieveMyself = null;
	String mypaypwd = "";
	
	/**
	 * getView overwrites these while binding rows, and the row click sets them again to the tapped
	 * row's values, which the find thread then reads.
	 */
	String ip;
	Integer port;
	
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 binds the list, 1 success, 2 uuid mismatch, 3 wrong password, 4 network failure, 5
			// general failure; 6 overwrites errorAlert's message, and because the dialog is
			// reused, later code-5 messages show that new text too.
			switch (msg.what) {
			case 0:
				// setAdapter is called again instead of notifying the adapter, so the list
				// re-reads the count from myselfInfoList.
				lvMyselfList.setAdapter(myselfAdapter);
				break;
			case 1:
				retrieveMyselfSuccessAlert.show();
				break;
			case 2:
				illegalOperationAlert.show();
				break;
			case 3:
				pwdErrorAlert.show();
				break;
			case 4:
				networkExceptionAlert.show();
				break;
			case 5:
				errorAlert.show();
				break;
			case 6:
				errorAlert.setMessage("操作失败，用户换手机,需请家人朋友第三方证明");
				errorAlert.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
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
		View view = inflater.inflate(R.layout.fragment_binding, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		
		// The hosting activity serves as the context for toasts, dialogs, the adapter and the
		// database helper.
		context = getActivity();

		lvMyselfList = (ListView) view.findViewById(R.id.lvMyselfList);
		btnSearchMyselfByMobile = (Button) view.findViewById(R.id.btnSearchMyselfByMobile);
		etSearchMyselfByMobile = (EditText) view.findViewById(R.id.etSearchMyselfByMobile);
		
		btnSearchMyselfByMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text_phone = etSearchMyselfByMobile.getText().toString();
				// Only the length is checked, and on the untrimmed text, so an 11-character entry
				// containing spaces or letters still starts a search.
				if(text_phone.length() == 0 || text_phone ==null) {
					Toast.makeText(context, "请输入您要搜索的手机号", 2000).show();
				} else if(text_phone.length() != 11) { 
					Toast.makeText(context, "您输入的手机号有误", 2000).show();
				} else {
					new SearchMyselfByMobileThread().start();
				}
			}
		});
		
		//找回时输入密码的对话框
		etPaypwdRetrieveMyself = new EditText(context);
		// Accepts digits and a decimal point without a sign, and the filter below caps input at 6
		// characters.
		etPaypwdRetrieveMyself.setKeyListener(new DigitsKeyListener(false, true));
		etPaypwdRetrieveMyself.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etPaypwdRetrieveMyself.setTransformationMethod(PasswordTransformationMethod.getInstance());
		retrieveMyselfAlert = new AlertDialog.Builder(context).setTitle("找回,请输入密码：")
				.setView(etPaypwdRetrieveMyself)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The box is cleared right away so the next opening starts empty, and an
						// empty password starts no request.
						mypaypwd = etPaypwdRetrieveMyself.getText().toString().trim();
						etPaypwdRetrieveMyself.setText("");
						if(!"".equals(mypaypwd)) {
							new FindMyselfByMobileThread().start();
						}
					}
				}).setNegativeButton("否", null).create();
		
		//找回成功
		retrieveMyselfSuccessAlert = new AlertDialog.Builder(context)
			.setTitle("操作成功")
			.setMessage("操作成功")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming success opens MainActivity.
					Intent intent = new Intent(context,MainActivity.class);
					startActivity(intent);
				}
			}).create();
		
		//非法操作
		illegalOperationAlert = new AlertDialog.Builder(context).setTitle(
				"无效申请").setPositiveButton("是", null).setNegativeButton("否", null).create();
		
		//支付密码错误
		pwdErrorAlert = new AlertDialog.Builder(context).setTitle("Error").setMessage("密码错误，操作失败").setPositiveButton("是", null).setNegativeButton("否", null).create();
		
		//网络异常
		networkExceptionAlert = new AlertDialog.Builder(context).setTitle("Error").setMessage("网络异常，请重新操作").setPositiveButton("是", null).setNegativeButton("否", null).create();
		
		//操作失败
		errorAlert = new AlertDialog.Builder(context).setTitle("Error").setMessage("操作失败").setPositiveButton("是", null).setNegativeButton("否", null).create();
		
		//查询
		myselfAdapter = new MyselfAdapter(context);
		

	}
	
	//通过手机号找回自己的账户
	class FindMyselfByMobileThread extends Thread {
		/**
		 * Runs the restore request for the tapped row, then reports the outcome to the handler.
		 */
		@Override
		public void run() {
			System.out.println("FindMyselfByMobileThread--------------------");
			if(!isFindMyselfByMobile) {
				isFindMyselfByMobile = true;
				String result = null;
				
				// The condition is always true, so the URL is always built from the tapped row's
				// ip and port.
				if("0".equals("0")) {
					strFindMyselfByMobileUrl = "http://"+ip + ":" + port +"/paymentserver/servlet/FindMyseltByMobileServlet";
				} else {
					strFindMyselfByMobileUrl = "http://192.168.1.111:9577/paymentserver/servlet/FindMyseltByMobileServlet";
				}
				System.out.println("strRetrieveUrl::::"+strFindMyselfByMobileUrl);
				// At most two attempts: null or "timeout" become "exception" and retry, and any
				// other reply ends the loop at once.
				for (int i = 0; i < 2; i++) {
					result = HttpUrlUtil.getHttpPostResultForFindMyselfByMobileUrl(strFindMyselfByMobileUrl,"0",findMyselfUid,mobile,UserUtil.uuid, UserUtil.imsi,mypaypwd);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					} else if ("timeout".equals(result)) {
						result = "exception";
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   "+result);
				if ("exception".equals(result)) {
					handler.sendEmptyMessage(4);
				} else {
					// A limit of -1 keeps trailing empty fields, so "0,u,d,i,a,m," splits into 7
					// items with an empty email at index 6.
					String[] resultA = result.split(",", -1); // 空的email也保留为一项
					if ("0".equals(resultA[0])) {
						String uid = resultA[1];
						String uuid = resultA[2];
						String imsi = resultA[3];
						String alias = resultA[4];
						String mobile = resultA[5];
						String email = resultA[6];
						System.out.println("kkkkkkkkkkkkkkkkkkkkkkkk"+UserUtil.uuid + "MMM");
						// The account is stored only when the uuid returned by the server equals
						// this device's uuid; otherwise message 2.
						if (uuid.equals(UserUtil.uuid)) {
							System.out.println("MMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
							ContentValues values = new ContentValues();
							values.put("uid", uid);
							values.put("uuid", uuid);
							values.put("imsi", imsi);
							values.put("alias", alias);
							values.put("mobile", mobile);
							values.put("email", email);
							// The row's server address is saved with the account.
							values.put("userRegAreaIP1", ip);
							values.put("userRegAreaPort", port);
							DatabaseHelper dbHelper = DatabaseHelper
									.getInstance(context);
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							db.insert("user", null, values);
							System.out
									.println("NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
							handler.sendEmptyMessage(1);
						} else {
							System.out.println("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB");
							handler.sendEmptyMessage(2);
						}
					} else if("1".equals(resultA[0])) {
						if("73".equals(resultA[1])) {//用手机号找回账户时uuid不正确
							System.out.println("用手机号找回账户时uuid不正确");
							handler.sendEmptyMessage(5);
						}else if("01".equals(resultA[1])) {//密码错误，操作失败
							handler.sendEmptyMessage(3);
						}else if("11".equals(resultA[1])) {
							System.out.println("服务器方法内错误");
						}
					}
				}
				// Cleared whichever branch ran, so a new restore can start.
				isFindMyselfByMobile = false;
			}
		}
	}
	
	//查询自己的uid
	class SearchMyselfByMobileThread extends Thread {
		@Override
		public void run() {
			System.out.println("SearchMyselfByMobileThread----------------------");
			if(!isSearchingMyselfByMobile) {
				isSearchingMyselfByMobile = true;
				// Trimmed here, after the click listener checked the raw length.
				mobile = etSearchMyselfByMobile.getEditableText().toString().trim();
				String result = null;
				for (int i = 0; i < 2; i++) {
					result = HttpUrlUtil.getHttpPostResultForSearchMyselfByMobileUrl(strSearchMyselfByMobileUrl, "0",mobile);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					} else if ("timeout".equals(result)) {
						result = "exception";
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   "+result);
				// "0" means no match. "exception" goes to the else branch, and since its first
				// item is not "n" the list becomes null too, which gives a count of 0.
				if ("0".equals(result)) {
					myselfInfoList = null;
				} else {
					myselfInfoListTemp = result.split(",");
					System.out.println("merchantInfoListTemp len  "
							+ myselfInfoListTemp.length);
					// For "n,A|B|C|80,D|E|F|81" the loop skips index 0 and leaves the two row
					// strings.
					if ("n".equals(myselfInfoListTemp[0])) {
						myselfInfoList = new ArrayList<String>();
						for (int i = 1; i < myselfInfoListTemp.length; i++) {
							myselfInfoList.add(myselfInfoListTemp[i]);
						}
					} else {
						myselfInfoList = null;
					}
				}
				// Sent in every case, so the list is rebound even when it should now be empty.
				handler.sendEmptyMessage(0);
				isSearchingMyselfByMobile = false;
			}
		}
	}
	
	/**
	 * Reads the shared myselfInfoList directly; each row shows an alias and a button that opens
	 * the password dialog.
	 */
	public class MyselfAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        /**
         * Scratch fields reused across getView calls, so a row whose entry lacks exactly four
         * parts shows the previous row's alias and uid.
         */
        String myselfInfo = "";
        String[] myselfInfoA = null;
        String myselfUid = "";
        String myselfAlias = "";
        
        public MyselfAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list means no rows.
            return myselfInfoList != null ? myselfInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
        	return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// On reuse this new holder is replaced by the one stored in the view's tag.
        	ViewHolder holder = new ViewHolder();
        	 if (convertView == null) {
        		 convertView = mInflater.inflate(R.layout.myself_list, null);
        		 holder.tvMyselfAlias = (TextView) convertView.findViewById(R.id.tvMyselfAlias);
        		 holder.btnRetrieveMyself = (Button) convertView.findViewById(R.id.btnRetrieveMyself);
        		 convertView.setTag(holder);
             }else {
                 holder = (ViewHolder) convertView.getTag();
             }
        	 // 每次都按本行绑定，复用的行不留上一行的内容
        	 if(myselfInfoList != null){
        		 myselfInfo = myselfInfoList.get(position);
        		 myselfInfoA = myselfInfo.split("\\|");

        		 // Only four-part entries update the fields; a non-numeric port part makes
        		 // Integer.valueOf throw NumberFormatException.
        		 if(myselfInfoA.length==4) {
     				myselfUid = myselfInfoA[0];
     				myselfAlias = myselfInfoA[1];
     				ip = myselfInfoA[2];
     				port = Integer.valueOf(myselfInfoA[3]);
     			}
        		 
             	holder.tvMyselfAlias.setText(myselfAlias);
             	// 记下本行的账号和服务器地址，点击时使用
             	final String rowUid = myselfUid;
             	final String rowIp = ip;
             	final Integer rowPort = port;
             	holder.btnRetrieveMyself.setOnClickListener(new View.OnClickListener() {
     				
     				@Override
     				public void onClick(View v) {
     					System.out.println("---------------"+myselfInfoList.get(position));
     					// Only a 7-character uid opens the dialog; a tap on any other row does
     					// nothing.
     					if(rowUid.length() == 7) {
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
	
	/**
	 * Caches a row's views in the view tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
    	public TextView tvMyselfAlias;
    	public Button btnRetrieveMyself;
    }

}
