/*
 * Shows the account balance and keeps local recharge orders in step with the server. Each resume
 * starts a worker thread that fetches the balance from a primary server, falling back to a backup.
 * It posts the outcome to the UI-thread handler, which updates the balance text or shows a dialog.
 * That thread also starts a scan of the local recharge table. The scan resubmits one pending order
 * and writes the returned status back to its row. initView builds five masked password fields, the
 * shared static dialogs and a popup whose five buttons post codes to the same handler.
 */
package com.torletia.payment.personalaccount;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 我的账户Fragment
 * 
 */
@SuppressLint("NewApi")
public class RechargeRecordsFragment extends Fragment{
	
	/**
	 * context
	 */
	static Context context = null;
	
	/**
	 * 余额
	 */
	String balance = "";
	/**
	 * 余额TextView
	 */
	TextView tvBalance = null;
	
	/**
	 * 锁定支付密码EditText
	 */
	EditText etPaypwdLock = null;
	/**
	 * 解锁支付密码EditText
	 */
	EditText etPaypwdUnlock = null;
	/**
	 * 改手机支付密码EditText
	 */
	EditText etPaypwdChangeMobile = null;
	/**
	 * 超额支付支付密码EditText
	 */
	EditText etPaypwdExcessPayment = null;
	/**
	 * 删除家人支付密码EditText
	 */
	EditText etPaypwdDeleteFamily = null;
	
	/**
	 * 非法操作，操作失败提示窗口
	 */
	static AlertDialog illegalOperationAlert;
	/**
	 * 密码错误，操作失败提示窗口
	 */
	static AlertDialog pwdErrorAlert;
	/**
	 * 操作成功提示窗口
	 */
	static AlertDialog operationSuccessAlert;
	/**
	 * 网络异常提示窗口
	 */
	static AlertDialog networkExceptionAlert;
	/**
	 * 错误提示窗口
	 */
	static AlertDialog errorAlert;
	
	/**
	 * 是否正在请求获取用户个人账户数据
	 */
	static boolean isGettingPersonalAccountInfo = false;
	
	/**
	 * 家人列表选择项的下标
	 */
	static int lvMyFamilyListPosition = 0;
	/**
	 * 我的家人信息列表
	 */
	static List<String> myFamilyInfoList = null;
	/**
	 * 我的家人信息数组
	 */
	static String[] myFamilyListTemp = null;
	/**
	 * 我的家人信息
	 */
	static String myFamilyInfo = "";
	/**
	 * 我的家人信息数组
	 */
	static String[] myFamilyInfoA = null;
	/**
	 * 我的家人的uid
	 */
	static String myFamilyUid = "";
	/**
	 * 我的家人的别名
	 */
	static String myFamilyAlias = "";
	
	//锁定待操作的家人账户按钮
	public Button btnLock;
	//解锁待操作的家人账户按钮
	public Button btnUnlock;
	//修改待操对方的户手机按钮
	public Button btnChangeMobile;
	//等待解除对方的家人账户的超额支付权限按钮
	public Button btnExcessPayment;
	//等待删除对方手机中的家人帐户按钮
	public Button btnDeleteFamily;
	
	/**
	 * 我的支付密码
	 */
	static String mypaypwd = "";	
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MyAccountFragment onCreate");;
		
	}
	public void onResume() {
		super.onResume();
		System.out.println("RechargeRecordsFragment  onResume");
		// Each resume starts a new worker thread. A thread that finds the static
		// isGettingPersonalAccountInfo flag already set does nothing, so a resume during a running
		// fetch sends no second request.
		new GetPersonalAccountInfoThread().start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("RechargeRecordsFragment onPause");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_account, container, false);
		// The framework calls onCreateView before onResume, so tvBalance and the dialogs exist by
		// the time the fetch thread's messages reach the handler.
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		
		// The activity is kept in the static context field, which the dialogs, the popup and the
		// database helpers in the worker threads all read.
		context = getActivity();
		
		tvBalance = (TextView) view.findViewById(R.id.tvBalance);
		
		//锁定待操作的家人账户所输入的支付密码
		etPaypwdLock = new EditText(context);
		// Digits and a decimal point, no sign. The length filter below caps the
		// input at six characters.
		etPaypwdLock.setKeyListener(new DigitsKeyListener(false, true));
		etPaypwdLock.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// The typed digits are masked as a password. These fields are built in code and are not
		// attached to the inflated layout here.
		etPaypwdLock.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		// The unlock, change-mobile, excess-payment and delete-family fields get the same key
		// listener, six-character cap and masking.
		etPaypwdUnlock = new EditText(context);
		etPaypwdUnlock.setKeyListener(new DigitsKeyListener(false, true));
		etPaypwdUnlock.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etPaypwdUnlock.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		etPaypwdChangeMobile = new EditText(context);
		etPaypwdChangeMobile.setKeyListener(new DigitsKeyListener(false, true));
		etPaypwdChangeMobile.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etPaypwdChangeMobile.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		etPaypwdExcessPayment = new EditText(context);
		etPaypwdExcessPayment.setKeyListener(new DigitsKeyListener(false, true));
		etPaypwdExcessPayment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etPaypwdExcessPayment.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		etPaypwdDeleteFamily = new EditText(context);
		etPaypwdDeleteFamily.setKeyListener(new DigitsKeyListener(false, true));
		etPaypwdDeleteFamily.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etPaypwdDeleteFamily.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		
		// The dialogs are static and rebuilt each time the view is created. Handler cases 6 to 14
		// show them, so those cases depend on initView having run first. networkExceptionAlert and
		// errorAlert start with the same message, but cases 12 to 14 replace errorAlert's message.
		illegalOperationAlert = new AlertDialog.Builder(context).setTitle("非法操作").
				setPositiveButton("是", null).setNegativeButton("否", null).create();
		pwdErrorAlert = new AlertDialog.Builder(context).setTitle("Error").setMessage("密码错误，操作失败").
				setPositiveButton("是", null).setNegativeButton("否", null).create();
		operationSuccessAlert = new AlertDialog.Builder(context).setTitle("操作成功").
				setMessage("操作成功").setPositiveButton("是", null).setNegativeButton("否", null).create();
		networkExceptionAlert = new AlertDialog.Builder(context).setTitle("Error").setMessage("网络异常，请重新操作").
				setPositiveButton("是", null).setNegativeButton("否", null).create();
		errorAlert = new AlertDialog.Builder(context).setTitle("Error").setMessage("网络异常，请重新操作").
				setPositiveButton("是", null).setNegativeButton("否", null).create();
		
		//初始化PopupWindow
		initmPopupWindowView();
	}
	
	/**
	 * Popup holding the five family-account action buttons, created by initmPopupWindowView.
	 */
	private PopupWindow pop;
	public void initmPopupWindowView(){
		
		 // 获取自定义布局文件popview_item的视图
	     View customView = LayoutInflater.from(context).inflate(R.layout.popview_item, null);
	     // 创建PopupWindow实例,宽度和高度均为包裹内容
	     pop = new PopupWindow(customView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
	     // A background drawable is set together with setOutsideTouchable so that a touch outside
	     // the popup dismisses it. setFocusable lets the popup receive key events such as back.
	     pop.setBackgroundDrawable(new BitmapDrawable());
	     pop.setOutsideTouchable(true);
	     pop.setFocusable(true);
	     
	     // The buttons are looked up in the popup's own view, not the fragment layout, so these
	     // ids must exist in popview_item.
	     btnLock = (Button) customView.findViewById(R.id.btnLock);
	     btnUnlock = (Button) customView.findViewById(R.id.btnUnlock);
	     btnChangeMobile = (Button) customView.findViewById(R.id.btnChangeMobile);
	     btnExcessPayment = (Button) customView.findViewById(R.id.btnExcessPayment);
	     btnDeleteFamily = (Button) customView.findViewById(R.id.btnDeleteFamily);
	     
	     btnLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button only posts a message code, 1 to 5. The handler has no case for these
				// codes, so nothing happens.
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
	
	static AlertDialog lockAlert;
	static AlertDialog unLockAlert;
	static AlertDialog changeMobileAlert;
	static AlertDialog excessPaymentAlert;
	static AlertDialog deleteFamilyAlert;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Messages sent from the worker threads therefore run handleMessage on that thread, where
     * touching views is allowed.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Code 0 refreshes the balance text, and 6 to 9 show fixed dialogs. Codes 10 and 11
			// show a success message naming myFamilyAlias, and 12 to 14 show errorAlert with a
			// relationship-age message.
			switch (msg.what) {
			
			//重新获取数据，更新"我的账户"页面
			case 0:
				System.out.println("非法操作,操作失败");
				// balance holds the raw server reply and is formatted by StringUtil.fen2yuan
				// before display. The fetch thread writes it before sending code 0, so the handler
				// reads that reply.
				tvBalance.setText(StringUtil.fen2yuan(balance));
				break;
			//非法操作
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
			//锁定操作成功
			case 10:
				System.out.println("锁定操作成功");
				// operationSuccessAlert is shared, so the message set here stays in place for
				// later shows from code 8 and code 11.
				operationSuccessAlert.setMessage(myFamilyAlias + "的账户已成功锁定");
				operationSuccessAlert.show();
				break;
			//解锁锁操作成功
			case 11:
				System.out.println("解锁锁操作成功");
				operationSuccessAlert.setMessage(myFamilyAlias + "的账户已可正常使用");
				operationSuccessAlert.show();
				break;
			case 12:
				System.out.println("家人朋友关系超过两天才有解锁对方账户的权利");
				// errorAlert is reused for codes 12 to 14. Each case sets its message before
				// calling show, so the displayed text matches the code being handled.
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
	
	/**
	 * Runs one balance fetch off the UI thread and starts the pending-recharge check alongside it.
	 * It reports back only through handler messages.
	 */
	class GetPersonalAccountInfoThread extends Thread {
		@Override
		public void run() {
			System.out.println("GetPersonalAccountInfoThread------CCCCCCCCCCCCCCCC-------------------");
			try {
				// The flag is static, so it is shared across fragment instances. It is cleared
				// only at the end of this block.
				if(!isGettingPersonalAccountInfo) {
					isGettingPersonalAccountInfo = true;
					
					//检查本地数据库中订单的状态
					new AccountCheckingThread().start();
					
					String result = null;
					
					// The servlet name is appended to both base URLs on every run, so a change to
					// lanrenUrl1 or lanrenUrl2 takes effect at the next fetch.
					GlobalVariableUtil.strGetPersonalAccountInfoUrl1 = GlobalVariableUtil.lanrenUrl1 + "GetPersonalAccountInfoServlet";
					GlobalVariableUtil.strGetPersonalAccountInfoUrl2 = GlobalVariableUtil.lanrenUrl2 + "GetPersonalAccountInfoServlet";
					
					//先请求主服务器，失败时再请求备份服务器
					for(int i=0; i<2; i++) {
						// The loop runs up to two rounds, each trying the primary and then the
						// backup. A primary reply is kept unless it is null, exception or 1,89. A
						// backup reply of null, 1,87 or 1,89 becomes exception, and any other
						// backup reply ends the loop. Example: the primary returns 1,89 and the
						// backup returns a balance, so round one breaks with that balance. If all
						// four calls fail, result leaves the loop as exception.
						System.out.println("GlobalVariableUtil.strGetPersonalAccountInfoUrl1::::" + GlobalVariableUtil.strGetPersonalAccountInfoUrl1);
						result = HttpUrlUtil.getHttpPostResultForGetPersonalAccountInfoUrl(GlobalVariableUtil.strGetPersonalAccountInfoUrl1, "0", UserUtil.uid, UserUtil.uuid);
						if(result!=null && !"exception".equals(result) && !"1,89".equals(result)) {
							break;
						}
						System.out.println("GlobalVariableUtil.strGetPersonalAccountInfoUrl2::::" + GlobalVariableUtil.strGetPersonalAccountInfoUrl2);
						result = HttpUrlUtil.getHttpPostResultForGetPersonalAccountInfoUrl(GlobalVariableUtil.strGetPersonalAccountInfoUrl2, "0", UserUtil.uid, UserUtil.uuid);
						if(result == null){
							System.out.println("向服务器发送请求时发生异常，返回null");
							result = "exception";
						}else if("1,87".equals(result)){
							System.out.println("主服务器正常，备份服务器不提供服务");
							result = "exception";
						}else if("1,89".equals(result)) {
							System.out.println("主服务器不提供服务，请访问备份服务器");
							result = "exception";
						}else {
							break;
						}
					}
					
					System.out.println("result:::::::::::::::::   " +  result + "k");
					
					/** 保存服务器返回的结果并刷新余额显示 */
					balance = result;
						// The request runs on this worker thread, so the TextView is updated by a
						// message handled on the UI thread; when both servers failed, the network
						// error dialog is shown instead and the balance text is left as it was.
						handler.sendEmptyMessage("exception".equals(result) ? 9 : 0);
					
					
					
					// The flag is reset only after the message is posted, so the next resume can
					// start a new fetch from here on.
					isGettingPersonalAccountInfo = false;
					
				}
				
				} catch (Exception e) {
					e.printStackTrace();
			}
		}
	}
	
	/** 内部类判断订单状态 */
	class AccountCheckingThread extends Thread {
		@Override
		public void run() {				
			
				System.out.println("GetPersonalAccountInfoThread-------------------------");
				
				/** 客户端查询帐户信息处于具体位置:客户端数据库 */
				DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
				// Reads recharge rows whose status is 0, 1 or 2. Rows with any other status are
				// never resubmitted.
				SQLiteDatabase db = dbHelper.getReadableDatabase();//获取数据库对象
				String tn = "";
				String orderid = "";
				String amount = "";
				String status0 = "0";
				String status1 = "1";
				String status2 = "2";
				Cursor cursor = db.query("recharge", new String[] { "tn", "orderid", "amount", "status" },
						"status=? or status=? or status=?", new String[]{ status0, status1, status2 }, null, null, null);
				// Each row overwrites tn, orderid and amount, so after the loop they hold only the
				// last row the cursor returned. With three pending rows, only the third one is
				// resubmitted on this pass.
				while (cursor.moveToNext()) {
					tn = cursor.getString(cursor.getColumnIndex("tn"));
					orderid = cursor.getString(cursor.getColumnIndex("orderid"));
					amount = cursor.getString(cursor.getColumnIndex("amount"));
					String status = cursor.getString(cursor.getColumnIndex("status"));
					
					System.out.println("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKkkkkkkkkkkk::::");
					System.out.println("tn::::" + tn);
					System.out.println("orderid::::" + orderid);
					System.out.println("amount::::" + amount);
					System.out.println("status::::" + status);
				}
				cursor.close();

				// orderid stays empty when no row matched, so no recharge request is made. Any row
				// left pending is picked up again on a later resume.
				if(!"".equals(orderid)){
					System.out.println("EEEEEEEEEEEEEEEEEEEEEEEEEEEEeeee");
					new RechargeThread(tn, orderid, amount).start();
				}
				
		}
	}
	
	/** 内部类主要对订单号码和交易号进行非离线充值请求 */
	class RechargeThread extends Thread {
		
		/**
		 * These three fields identify the one local order to resubmit. They are set once by the
		 * constructor and read by run.
		 */
		private String tn;
		private String orderid;
		private String amount;
		
		private RechargeThread(String tn, String orderid, String amount) {
			this.tn = tn;
			this.orderid = orderid;
			this.amount = amount;
		}
		
		@Override
		public void run() {
				Log.e("RechargeThread", "000000000000000000000000000000000000000");
				System.out.println("RechargeThread---------------#################-------");
				String result = null;
				
			    /** 具体url请求 */
				/** 正常返回结果:"0,订单状态"    即：0表示处理成功 */
				/** 异常返回结果:"1,原因标识"    即：1表示处理失败 */
			 for(int i=0; i<2; i++) {
					// The loop makes up to two attempts. A null or timeout reply becomes exception
					// and triggers a retry, and any other reply ends the loop, so a 1,reason reply
					// is not retried. If both attempts fail, result ends as exception and only a
					// log line follows.
					result = HttpUrlUtil.getHttpPostResultForRechargeUrl(PersonalAccountTabActivity.strRechargeUrl, "0", UserUtil.uid, UserUtil.uuid, "123456", amount, tn, orderid);
					if(result == null){
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					}else if("timeout".equals(result)){
						result = "exception";
					}else{
						break;
					}
				}
			 System.out.println("result:::::::::::::::::" + result);
				/** 判断服务器返回的结果，并做出相应的处理 */
				if("exception".equals(result)){
					System.out.println("exception");
				}else{
					// A reply other than exception is read as 0,status or 1,reason. Example: 0,1
					// splits into 0 and 1, and status 1 is written to the row with this orderid.
					// Status 2 or any other value leaves the row as it was. Because 0, 1 and 2 are
					// all matched by the pending query, the row stays eligible for resubmission
					// either way.
					String resultStr[] = result.split(",");
					if("0".equals(resultStr[0])){
							String status = resultStr[1];
							System.out.println("status::::" + status);
							if("0".equals(status) || "1".equals(status)){
								DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
								// A writable handle is opened for this single update and closed
								// right after it.
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("status", status);
								db.update("recharge", values, "orderid=?", new String[] { orderid });
								db.close();
							}
					}else if("1".equals(resultStr[0])){
						System.out.println("sssssssssssssssssssss");
					}
				}
		}
	}
}
