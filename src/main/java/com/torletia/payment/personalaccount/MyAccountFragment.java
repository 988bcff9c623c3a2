/*
 * Shows the user's account balance and finishes pending recharges, refreshing both each time the
 * fragment resumes. onResume starts GetPersonalAccountInfoThread, which asks two server URLs for
 * the balance and starts AccountCheckingThread at the same time. AccountCheckingThread reads a
 * pending row from the local recharge table and hands it to RechargeThread, which reports it to
 * the server and stores the returned status. Background threads talk to the UI only through
 * handler message codes, which show the balance or one of the alert dialogs built in initView. A
 * pop-up window holds five action buttons that post codes 1 to 5 to the same handler.
 */
package com.torletia.payment.personalaccount;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torletia.payment.R;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.StringUtil;
import com.torletia.payment.util.UserUtil;

import java.util.List;

public class MyAccountFragment extends Fragment{
	public Button btnLock;
	public Button btnUnlock;
	public Button btnChangeMobile;
	public Button btnExcessPayment;
	public Button btnDeleteFamily;
	/**
	 * Raw server reply for the balance, written by GetPersonalAccountInfoThread and parsed by
	 * handler case 0; it may hold the string "exception" when every request failed.
	 */
	String balance = "";
	
	TextView tvBalance = null;
	EditText etPaypwdLock = null;
	EditText etPaypwdUnlock = null;
	EditText etPaypwdChangeMobile =null;
	EditText etPaypwdExcessPayment = null;
	EditText etPaypwdDeleteFamily =null; 
	
	/**
	 * Static and set in initView, so the worker threads can open the database through it.
	 */
	static Context context = null;
	
	private PopupWindow pop;
	/**
	 * Static guard that lets only one balance fetch run at a time: a resume during a running fetch
	 * starts a thread that exits at once.
	 */
	static boolean isGettingPersonalAccountInfo = false;
	 
	static AlertDialog lockAlert;
	static AlertDialog unLockAlert;
	static AlertDialog excessPaymentAlert;
	static AlertDialog changeMobileAlert;
	static AlertDialog deleteFamilyAlert;
	
	/**
	 * All five are built in initView, so initView must have run before the handler receives codes
	 * 6 to 14.
	 */
	static AlertDialog illegalOperationAlert;
	static AlertDialog pwdErrorAlert;
	static AlertDialog operationSuccessAlert;
	static AlertDialog networkExceptionAlert;
	static AlertDialog errorAlert;
	
	
	static  int lvMyFamilyListPosition = 0;
	static List<String> myFamilyInfoList = null;
	static String[] myFamilyListTemp = null;
	static String myFamilyInfo = "";
	static String[] myFamilyInfoA = null;
	static String myFamilyUid = "";
	/**
	 * Placed at the front of the success messages for codes 10 and 11; it stays empty unless
	 * something else assigns it.
	 */
	static String myFamilyAlias = "";
	static String mypaypwd = "";
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MyAccountFragment onCreate");
	}
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("MyAccountFragment  onResume");
		// Runs on every resume, so returning to the fragment always refetches the balance and
		// re-checks pending recharges.
		new GetPersonalAccountInfoThread().start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("MyAccountFragment onPause");
	}

	
    /** 
     * fragment 创建时调用此方法
     */ 
	// 返回放入Activity中的view , 并初始化Activity中的控件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_my_account, container, false);
		initView(view);
		return view;
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// A non-numeric reply such as "exception" makes Integer.valueOf throw, and the
					// catch below leaves the balance text unchanged. For "-150" the sign is cut to
					// give "150", and the label shows "-" plus fen2yuan("150") plus "元".
					if (Integer.valueOf(balance) >= 0) {
						tvBalance.setText(StringUtil.fen2yuan(balance));
					} else {
						// 去掉负号，下面再单独加上
						balance = balance.substring(1);
						System.out.println("balance::::"+balance);
						tvBalance.setText("-" + StringUtil.fen2yuan(balance)+"元");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				System.out.println("非法操作,操作失败");
				illegalOperationAlert.show();
				break;
			case 7:
				System.out.println("密码错误，操作失败");
				pwdErrorAlert.show();
				break;
			case 8: 
				System.out.println("操作成功");
				operationSuccessAlert.show();
				break;
			case 9: 
				System.out.println("网络异常");
				networkExceptionAlert.show();
				break;
			case 10:
				System.out.println("锁定操作成功");
			 	// The shared success dialog keeps this message for later code 8 displays, because
			 	// nothing resets it.
			 	operationSuccessAlert.setMessage(myFamilyAlias+"的账户已成功锁定");
				operationSuccessAlert.show();
				break;
			case 11:
				System.out.println("解锁锁操作成功");
			 	operationSuccessAlert.setMessage(myFamilyAlias+"的账户已可正常使用");
				operationSuccessAlert.show();
				break;
			case 12:
				System.out.println("家人朋友关系超过两天才有解锁对方账户的权利");
			 	// errorAlert is reused for codes 12 to 14, and each case sets its own message
			 	// before showing the dialog.
			 	errorAlert.setMessage("家人朋友关系超过两天才有解锁对方账户的权利");
			 	errorAlert.show();
				break;
			case 13:
				System.out.println("家人朋友关系超过两天才有第三方证明对方换手机的权利");
			 	errorAlert.setMessage("家人朋友关系超过两天才有第三方证明对方换手机的权利");
			 	errorAlert.show();
				break;
			case 14:
				System.out.println("家人朋友关系超过两天才有第三方证明对方超额支付的权利");
			 	errorAlert.setMessage("家人朋友关系超过两天才有第三方证明对方超额支付的权利");
			 	errorAlert.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initView(View view) {
		context = getActivity();
		tvBalance = (TextView) view.findViewById(R.id.tvBalance);
		
		// The password boxes are created in code rather than inflated, one for each action, so
		// each can later be set as the content of its own dialog.
		etPaypwdLock = new EditText(context); 
		// Digits and a decimal point (the second argument), no sign, capped at 6
		// characters, and shown masked.
		etPaypwdLock.setKeyListener(new DigitsKeyListener(false,true) ); 
		etPaypwdLock.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		etPaypwdLock.setTransformationMethod(PasswordTransformationMethod.getInstance());  
		
		etPaypwdUnlock = new EditText(context); 
		etPaypwdUnlock.setKeyListener(new DigitsKeyListener(false,true) ); 
		etPaypwdUnlock.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		etPaypwdUnlock.setTransformationMethod(PasswordTransformationMethod.getInstance());  
		
		etPaypwdChangeMobile = new EditText(context); 
		etPaypwdChangeMobile.setKeyListener(new DigitsKeyListener(false,true) ); 
		etPaypwdChangeMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		etPaypwdChangeMobile.setTransformationMethod(PasswordTransformationMethod.getInstance());  
		
		etPaypwdExcessPayment = new EditText(context); 
		etPaypwdExcessPayment.setKeyListener(new DigitsKeyListener(false,true) ); 
		etPaypwdExcessPayment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		etPaypwdExcessPayment.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		etPaypwdDeleteFamily = new EditText(context); 
		etPaypwdDeleteFamily.setKeyListener(new DigitsKeyListener(false,true) ); 
		etPaypwdDeleteFamily.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		etPaypwdDeleteFamily.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		
		// Both buttons have null listeners, so either one only dismisses the dialog.
		illegalOperationAlert = new AlertDialog.Builder(context)
		.setTitle("非法操作")
		.setPositiveButton("是", null)
		.setNegativeButton("否", null)
		.create();
		
		pwdErrorAlert = new AlertDialog.Builder(context)
		.setTitle("Error")
		.setMessage("密码错误，操作失败")
		.setPositiveButton("是", null)
		.setNegativeButton("否", null)
		.create();
		
		operationSuccessAlert = new AlertDialog.Builder(context)
		.setTitle("操作成功")
		.setMessage("操作成功")
		.setPositiveButton("是", null)
		.setNegativeButton("否", null)
		.create();
		
		networkExceptionAlert = new AlertDialog.Builder(context)
		.setTitle("Error")
		.setMessage("网络异常，请重新操作")
		.setPositiveButton("是", null)
		.setNegativeButton("否", null)
		.create();
		errorAlert = new AlertDialog.Builder(context)
		.setTitle("Error")
		.setMessage("网络异常，请重新操作")
		.setPositiveButton("是", null)
		.setNegativeButton("否", null)
		.create();
		
		// Must follow the dialog setup because it uses the context field set at the start of this
		// method.
		initmPopupWindowView();
	}
	 
	// 获取PopupWindow实例
	public void initmPopupWindowView() {
		 // 获取自定义布局文件popview_item.xml的视图
        View view = LayoutInflater.from(context).inflate(
				R.layout.popview_item, null);
        pop = new PopupWindow(view,
                 ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A non-null background lets the window close on outside touches on older platform
        // versions, which makes setOutsideTouchable effective.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // The buttons come from the pop-up's own inflated view, not from the fragment layout.
        btnLock = (Button) view.findViewById(R.id.btnLock);
        btnUnlock = (Button) view.findViewById(R.id.btnUnlock);
        btnChangeMobile = (Button) view.findViewById(R.id.btnChangeMobile);
        btnExcessPayment = (Button) view.findViewById(R.id.btnExcessPayment);
        btnDeleteFamily = (Button) view.findViewById(R.id.btnDeleteFamily);
		
		// Each button only posts its code, 1 to 5, and leaves the work to the handler on the main
		// thread.
		btnLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
			}
		});
		btnUnlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(2);
			}
		});
		btnChangeMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(3);
			}
		});
		btnExcessPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(4);
			}
		});
		
		btnDeleteFamily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(5);
			}
		});
	}
	
	/**
	 * Finds recharges left in status "2" and passes one of them on for reporting to the server.
	 */
	class AccountCheckingThread extends Thread {
		@Override
		public void run() {
			System.out.println("GetPersonalAccountInfoThread-------------------------");
        	DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
    		String tn = "";
    		String orderid = "";
    		String amount = "";
    		String status = "2";
    		Cursor cursor = db.query("recharge", new String[] {"tn","orderid","amount","status"}, "status=?", new String[] {status}, null, null, null);
		    // Each row overwrites the previous values, so with several pending rows only the last
		    // one read is sent in this pass.
		    while (cursor.moveToNext()) {
		    	tn = cursor.getString(cursor.getColumnIndex("tn"));
    			orderid = cursor.getString(cursor.getColumnIndex("orderid"));
    			amount = cursor.getString(cursor.getColumnIndex("amount"));
    			cursor.getString(cursor.getColumnIndex("status"));
    			System.out.println("KKKKKKKKKKKKKKKKKKKKKKKKKK");
		    }
		    cursor.close();
		    // orderid stays empty when no row matched, and then no request is made.
		    if(!"".equals(orderid)) {
		    	System.out.println("EEEEEEEEEEEEEEEEEEEEEEEEEEEEeeee");
		    	new RechargeThread(tn,orderid,amount).start();
		    }
		}
	}
	
	/**
	 * Fetches the balance with fallback: each of up to two rounds tries the first URL, then the
	 * second if the reply is null or "exception".
	 */
	class GetPersonalAccountInfoThread extends Thread {
		@Override
		public void run() {
			System.out.println("GetPersonalAccountInfoThread--------AAAAAAAAAAAAa-----------------");
			if (!isGettingPersonalAccountInfo) {
				isGettingPersonalAccountInfo = true;
				try {
					String result = null;
					new AccountCheckingThread().start();
					// Rebuilds the shared URL fields on every run from the two base URLs in
					// GlobalVariableUtil.
					GlobalVariableUtil.strGetPersonalAccountInfoUrl1 = GlobalVariableUtil.lanrenUrl1 + "GetPersonalAccountInfoServlet";
					GlobalVariableUtil.strGetPersonalAccountInfoUrl2 = GlobalVariableUtil.lanrenUrl2 + "GetPersonalAccountInfoServlet";
					for (int i = 0; i < 2; i++) {
						System.out.println("GlobalVariableUtil.strGetPersonalAccountInfoUrl1::::" + GlobalVariableUtil.strGetPersonalAccountInfoUrl1);
						result = HttpUrlUtil.getHttpPostResultForGetPersonalAccountInfoUrl(GlobalVariableUtil.strGetPersonalAccountInfoUrl1, "0", UserUtil.uid, UserUtil.uuid);
						if (result == null || "exception".equals(result)) {
							System.out.println("GlobalVariableUtil.strGetPersonalAccountInfoUrl2::::" + GlobalVariableUtil.strGetPersonalAccountInfoUrl2);
							result = HttpUrlUtil.getHttpPostResultForGetPersonalAccountInfoUrl(GlobalVariableUtil.strGetPersonalAccountInfoUrl2, "0", UserUtil.uid, UserUtil.uuid);
						}
						// null and the server codes "1,87" and "1,89" all count as failure and
						// start another round; any other reply ends the loop. After two failed
						// rounds, result is "exception".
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
					}
					
					System.out.println("result:::::::::::::::::   "+result+"k");
					// Published before the message is sent, so handler case 0 reads this reply.
					balance = result;
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cleared even when a request throws, so a failed fetch does not block later
					// resumes.
					isGettingPersonalAccountInfo = false;
				}
			}
		}
	}
	/**
	 * Reports a single pending recharge, identified by tn, orderid and amount, and records the
	 * server's verdict in the local table.
	 */
	class RechargeThread extends Thread {
		private String tn = "";
		private String orderid = "";
		private String amount = "";
		private RechargeThread(String tn,String orderid,String amount) {
			this.tn = tn;
			this.orderid = orderid;
			this.amount = amount;
		}
		
		
		@Override
		public void run() {
			Log.e("RechargeThread", "000000000000000000000000000000000000000");
			System.out.println("RechargeThread---------------#################-------");
			String result = null;
			// At most two attempts; null or "timeout" leads to a retry, and any other reply is
			// used as it is.
			for (int i = 0; i < 2; i++) {
				result = HttpUrlUtil.getHttpPostResultForRechargeUrl(PersonalAccountTabActivity.strRechargeUrl, "0", UserUtil.uid, UserUtil.uuid,"123456", amount,tn,orderid);
				if (result == null) {
					System.out.println("向 服务器发送请求时发生异常，返回null");
					result = "exception";
				} else if ("timeout".equals(result)) {
					result = "exception";
				} else {
					break;
				}
			}
			
			System.out.println("result:::::::::::::::::" + result);
			if ("exception".equals(result)) {
				System.out.println("exception");
			}else {
				// A reply whose first comma-separated field is "0" must carry a second field, the
				// status, or indexing resultStr[1] throws on this thread.
				String[] resultStr = result.split(",");
				if ("0".equals(resultStr[0])) {
					// 存入结果信息
					String status = resultStr[1];
					System.out.println("status::::"+status);
					// Only status "0" or "1" is written back. Any other value leaves the row at
					// "2", so AccountCheckingThread picks it up again on the next resume.
					if("0".equals(status)||"1".equals(status)) {
						DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
				    	SQLiteDatabase db = dbHelper.getWritableDatabase();
				    	ContentValues values = new ContentValues();
				    	values.put("status",status);
				    	db.update("recharge", values, "orderid=?", new String[] {orderid});
				    	db.close();
					}
				} else if ("1".equals(resultStr[0])) {
					System.out.println("sssssssssssssssssssss");
				}
			}
		}
	}
}
