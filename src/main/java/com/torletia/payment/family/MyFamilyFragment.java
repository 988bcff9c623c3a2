/*
 * Shows the signed-in user's family-and-friends list from a server and lets the user lock, unlock,
 * attest a phone change, attest an excess payment, or delete the entry for a chosen row. onResume
 * starts a worker that fetches a comma-separated reply and hands the parsed rows to the
 * main-thread handler, which attaches the adapter. Tapping a row's button stores its position and
 * toggles a popup menu. A menu button asks the handler to open a password dialog, whose confirm
 * button copies the row's uid, alias and password into static fields and starts the matching
 * worker. Each worker posts its request up to twice, maps the reply to a handler message, then
 * sends message 15 to close the menu and refetch; the views, dialogs and popup these messages use
 * are built in initView, so onCreateView must run first.
 */
package com.torletia.payment.family;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Most state is static, so it is shared by every instance of this fragment and by the worker
 * threads, which read the chosen uid and password from these fields rather than receiving them as
 * arguments.
 */
public class MyFamilyFragment extends Fragment {
	/**
	 * Set from the hosting activity in initView and used to build the dialogs, the popup and the
	 * toasts.
	 */
	static Context context = null;
	/**
	 * Busy flags, one per worker type: a thread's run does nothing if its flag is already true,
	 * and the flag is cleared only after that thread has queued its final messages.
	 */
	static boolean isGettingFamily = false;
	static boolean isLocking = false;
	static boolean isUnlocking = false;
	static boolean isChangeingMobile = false;
	static boolean isExcessingPayment = false;
	static boolean isDeleteingFamily = false;
	/**
	 * Buttons of the popup menu, looked up in initmPopupWindowView.
	 */
	public Button btnLock,btnUnlock,btnChangeMobile,btnExcessPayment,btnDeleteFamily;
	/**
	 * Password fields used as the body of the five confirm dialogs, one field per dialog.
	 */
	EditText etPaypwdLock = null;
	EditText etPaypwdUnlock = null;
	EditText etPaypwdChangeMobile = null;
	EditText etPaypwdExcessPayment = null;
	EditText etPaypwdDeleteFamily = null;
	/**
	 * Created once in initView and shown by the handler; errorAlert and operationSuccessAlert get
	 * their message replaced before some shows, and dialogAlert's message is set by the delete and
	 * excess-payment threads.
	 */
	static AlertDialog lockAlert, changeMobileAlert,excessPaymentAlert,deleteFamilyAlert, unLockAlert, illegalOperationAlert,
			pwdErrorAlert, operationSuccessAlert, networkExceptionAlert, errorAlert, dialogAlert;
	static ListView lvMyFamilyList;
	static MyFamilyAdapter myFamilyAdapter;
	/**
	 * Index of the row whose menu was last opened; the confirm dialogs and their click listeners
	 * read it, so all five operations act on that row.
	 */
	static int lvMyFamilyListPosition = 0;
	/**
	 * One operation menu shared by every row; a row button toggles it and message 15 dismisses it.
	 */
	private PopupWindow pop;

	/**
	 * Raw rows shown by the adapter, each a "|"-separated string; null means no rows, and message
	 * 0 on the main thread replaces it.
	 */
	static List<String> myFamilyInfoList = null;
	/**
	 * Comma-split reply kept by the fetch and delete threads; its first element is "n" when the
	 * reply carries rows.
	 */
	static String[] myFamilyListTemp = null;
	static String myFamilyInfo = "";
	static String[] myFamilyInfoA = null;
	/**
	 * uid, alias and password of the current operation, copied by a dialog's confirm listener just
	 * before it starts a worker; messages 10 and 11 read myFamilyAlias for their text.
	 */
	static String myFamilyUid = "";
	static String myFamilyAlias = "";
	static String mypaypwd = "";

	/**
	 * All dialog and list updates go through this handler because the worker threads cannot touch
	 * views. what 0 puts in place the list a thread read and rebinds it, 1–5 open the confirm
	 * dialogs, 6–14 and 16 show results, and 15 closes the menu and reloads.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj is the list the worker built, or null; calling setAdapter again makes
				// the ListView reread getCount, which treats null as zero rows.
				myFamilyInfoList = (List<String>) msg.obj;
				lvMyFamilyList.setAdapter(myFamilyAdapter);
				break;
			case 1:
				System.out.println("锁定");
				// The alias shown comes from the row stored in lvMyFamilyListPosition when the
				// menu was opened.
				lockAlert.setMessage("确认锁定 '"+myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition)+"' 的账户吗? 请输入支付密码 :");
				lockAlert.show();
				break;
			case 2:
				System.out.println("解锁");
				unLockAlert.setMessage("家人朋友昵称: "
						+ myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition));
				unLockAlert.show();
				break;
			case 3:
				System.out.println("换手机");
				changeMobileAlert.setMessage("家人朋友昵称: "
						+ myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition));
				changeMobileAlert.show();
				break;
			case 4:
				System.out.println("超额支付");
				excessPaymentAlert.setMessage("家人朋友昵称: "
						+ myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition));
				excessPaymentAlert.show();
				break;
			case 5:
				System.out.println("删除家人朋友");
				deleteFamilyAlert.setMessage("要删除的家人朋友昵称: "
						+ myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition));
				deleteFamilyAlert.show();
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
				operationSuccessAlert.setMessage("操作成功");
				operationSuccessAlert.show();
				break;
			case 9:
				System.out.println("网络异常");
				networkExceptionAlert.show();
				break;
			case 10:
				System.out.println("锁定操作成功");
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
			case 15:
				// Each worker sends this after its result message, so the menu closes and the list
				// refetches only after the result dialog is queued; the refetch is skipped if one
				// is already running.
				pop.dismiss();
				new GetFamilyThread().start();
				break;
			case 16:
				dialogAlert.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The list is fetched again on every resume; the view exists by then because onCreateView runs
	 * before onResume.
	 */
	public void onResume() {
		super.onResume();
		System.out.println("MyFamilyFragment  onResume");
		new GetFamilyThread().start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("MyFamilyFragment onPause");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_my_family, container,
				false);
		initView(view);

		return view;
	}

	/**
	 * 初始化UI
	 */
	private void initView(View view) {
		// Must run before any handler message arrives, since it builds every dialog, the list view
		// and the popup those messages touch.
		context = getActivity();
		lvMyFamilyList = (ListView) view.findViewById(R.id.lvMyFamilyList);
		myFamilyAdapter = new MyFamilyAdapter(context);

		// Each password field accepts digits and a decimal point, at most six characters, and is
		// masked. The same field instance is reused every time its dialog opens.
		etPaypwdLock = new EditText(context);
		etPaypwdLock.setKeyListener(new DigitsKeyListener(false, true));
		etPaypwdLock.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etPaypwdLock.setTransformationMethod(PasswordTransformationMethod.getInstance());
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

		// Unlike the other four dialogs, this one trims the password and clears the field only
		// when the thread starts; an entry of spaces trims to length 0, shows the toast, and stays
		// in the field.
		lockAlert = new AlertDialog.Builder(context)
		.setTitle("锁定家人朋友账户").setView(etPaypwdLock)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myFamilyUid = myFamilyAdapter
						.getFamilyUid(lvMyFamilyListPosition);
				myFamilyAlias = myFamilyAdapter
						.getFamilyAlias(lvMyFamilyListPosition);
				mypaypwd = etPaypwdLock.getText().toString().trim();
				if(mypaypwd.length()<1){
					Toast.makeText(context, "请输入密码", 2000).show();
				}else{
					etPaypwdLock.setText("");
					new LockThread().start();
					}
			}
		}).setNegativeButton("否", null).create();

		// The other four confirm listeners share one pattern: take uid and alias for the stored
		// row, read the password untrimmed, clear the field at once, and start the worker only if
		// the password has at least one character.
		unLockAlert = new AlertDialog.Builder(context)
		.setTitle("解锁家人朋友账户").setView(etPaypwdUnlock)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myFamilyUid = myFamilyAdapter.getFamilyUid(lvMyFamilyListPosition);
				myFamilyAlias = myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition);
				mypaypwd = etPaypwdUnlock.getText().toString();
				etPaypwdUnlock.setText("");
				if (mypaypwd.length() < 1) {
					Toast.makeText(context, "请输入密码", 2000).show();
				} else {
					new UnlockThread().start();
				}
			}

		}).setNegativeButton("否", null).create();

		changeMobileAlert = new AlertDialog.Builder(context)
		.setTitle("证明家人朋友换手机").setView(etPaypwdChangeMobile)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myFamilyUid = myFamilyAdapter.getFamilyUid(lvMyFamilyListPosition);
				myFamilyAlias = myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition);
				mypaypwd = etPaypwdChangeMobile.getText().toString();
				etPaypwdChangeMobile.setText("");
				if (mypaypwd.length() < 1) {
					Toast.makeText(context, "请输入密码", 2000).show();
				} else {
					new ChangeMobileThread().start();
				}
			}

		}).setNegativeButton("否", null).create();

		excessPaymentAlert = new AlertDialog.Builder(context)
		.setTitle("证明家人朋友换超额支付或额度设置").setView(etPaypwdExcessPayment)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myFamilyUid = myFamilyAdapter.getFamilyUid(lvMyFamilyListPosition);
				myFamilyAlias = myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition);
				mypaypwd = etPaypwdExcessPayment.getText().toString();
				etPaypwdExcessPayment.setText("");
				if (mypaypwd.length() < 1) {
					Toast.makeText(context, "请输入密码", 2000).show();
				} else {
					new ExcessPaymentThread().start();
				}
			}

		}).setNegativeButton("否", null).create();
		
		deleteFamilyAlert = new AlertDialog.Builder(context)
		.setTitle("删除家人朋友").setView(etPaypwdDeleteFamily)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myFamilyUid = myFamilyAdapter.getFamilyUid(lvMyFamilyListPosition);
				myFamilyAlias = myFamilyAdapter.getFamilyAlias(lvMyFamilyListPosition);
				mypaypwd = etPaypwdDeleteFamily.getText().toString();
				etPaypwdDeleteFamily.setText("");
				if (mypaypwd.length() < 1) {
					Toast.makeText(context, "请输入密码", 2000).show();
				} else {
					new DeleteFamilyThread().start();
				}
			}

		}).setNegativeButton("否", null).create();
		
		// The result dialogs below have no listeners; both buttons only close them.
		illegalOperationAlert = new AlertDialog.Builder(context)
				.setTitle("非法操作").setPositiveButton("是", null)
				.setNegativeButton("否", null).create();

		pwdErrorAlert = new AlertDialog.Builder(context).setTitle("Error")
				.setMessage("密码错误，操作失败").setPositiveButton("是", null)
				.setNegativeButton("否", null).create();

		operationSuccessAlert = new AlertDialog.Builder(context)
				.setTitle("操作成功").setMessage("操作成功")
				.setPositiveButton("是", null).setNegativeButton("否", null)
				.create();

		networkExceptionAlert = new AlertDialog.Builder(context)
				.setTitle("Error").setMessage("网络异常，请重新操作")
				.setPositiveButton("是", null).setNegativeButton("否", null)
				.create();

		// This message is only a default; cases 12–14 replace it before showing.
		errorAlert = new AlertDialog.Builder(context)
				.setTitle("Error").setMessage("网络异常，请重新操作")
				.setPositiveButton("是", null).setNegativeButton("否", null)
				.create();
		
		// Has no message of its own; callers set it before sending message 16.
		dialogAlert = new AlertDialog.Builder(context).setTitle("提示")
				.setPositiveButton("确定", null)
				.create();

		initmPopupWindowView();
	}

	/**
	 * Builds the per-row operation menu once; each of its five buttons only posts message 1–5, so
	 * the handler opens the matching password dialog for the row in lvMyFamilyListPosition.
	 */
	public void initmPopupWindowView() {

		// 获取弹出菜单布局的视图
		View view = LayoutInflater.from(context).inflate(R.layout.popview_item, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		// The background drawable together with outside-touchable lets a tap outside the menu
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true); 
		
		 btnLock = (Button)view.findViewById(R.id.btnLock);
		 btnUnlock = (Button)view.findViewById(R.id.btnUnlock);
		 btnChangeMobile = (Button)view.findViewById(R.id.btnChangeMobile);
		 btnExcessPayment = (Button)view.findViewById(R.id.btnExcessPayment);
		 btnDeleteFamily = (Button)view.findViewById(R.id.btnDeleteFamily);
		 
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
	 * Posts the phone-change attestation for myFamilyUid: reply "0" shows success (8), "1,00"
	 * illegal operation (6), "1,01" wrong password (7), "1,03" the two-day rule (13), and "1" with
	 * no subcode a network error (9).
	 */
	class ChangeMobileThread extends Thread {

		public void run() {

			Log.e("ChangeMobileThread", "0000000000000000000000000000000000000");
			System.out.println("ChangeMobileThread--------------------");
			if (isChangeingMobile == false) {
				isChangeingMobile = true;
				// The request is tried at most twice: null or "timeout" becomes "exception" and
				// retries, any other reply stops the loop. For example, null then "0" ends with
				// "0"; null then "timeout" ends with "exception".
				int count = 2;
				String result = null;
				for (int i = 0; i < count; i++) {
					result = HttpUrlUtil
							.getHttpPostResultForChangeMobileThirdPartyUrl(
									FamilyTabActivity.strChangeMobileThirdPartyUrl,
									"0", UserUtil.uid, myFamilyUid,
									mypaypwd, UserUtil.uuid);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
						continue;
					} else if ("timeout".equals(result)) {
						result = "exception";
						continue;
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   " + result);

				// "exception" is checked first, so a failed request never reaches the comma split.
				if ("exception".equals(result)) {
					handler.sendEmptyMessage(9);
				} else if ("0".equals(result)) {
					handler.sendEmptyMessage(8);
				} else {
					// If the first field is not "1", or the subcode matches no branch, no result
					// dialog is queued and only message 15 follows.
					String[] resultA = result.split(",");
					if ("1".equals(resultA[0])) {
						if (resultA.length < 2) {  // 无错误码的结果按网络异常处理
							handler.sendEmptyMessage(9);
						} else if ("00".equals(resultA[1])) {
							handler.sendEmptyMessage(6);
						} else if ("01".equals(resultA[1])) {
							handler.sendEmptyMessage(7);
						} else if ("03".equals(resultA[1])) {
							handler.sendEmptyMessage(13);
						}
					}
				}
				// Sent on every path after the request, so the menu closes and the list is
				// refetched whatever the outcome.
				handler.sendEmptyMessage(15);
				isChangeingMobile = false;
			}
		}
	}

	/**
	 * Posts the delete request for myFamilyUid. Its reply can carry the new list: "n,row1,row2"
	 * replaces the rows directly, while every other outcome sends a null list before the refetch.
	 */
	class DeleteFamilyThread extends Thread {

		public void run() {

			Log.e("DeleteFamilyThread", "0000000000000000000000000000000000000");
			System.out.println("DeleteFamilyThread---------------------");
			if (isDeleteingFamily == false) {
				isDeleteingFamily = true;
				int count = 2;
				String result = null;
				for (int i = 0; i < count; i++) {
					result = HttpUrlUtil
							.getHttpPostResultForDeleteFamilyUrl(
									FamilyTabActivity.strDeleteFamilyUrl, "0",
									UserUtil.uid, UserUtil.uuid,
									mypaypwd, myFamilyUid);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
						continue;
					} else if ("timeout".equals(result)) {
						result = "exception";
						continue;
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   " + result);
				List<String> family = null;

				// On "0" the success text is put into dialogAlert here, on the worker thread,
				// before message 16 asks the handler to show it.
				if ("0".equals(result)) {
					family = null;
					dialogAlert.setMessage("删除成功");
					handler.sendEmptyMessage(16);
				} else {
					// A failed request arrives as "exception", which splits to one field that is
					// not "n" and so reaches the length check below as message 9;
					// "n,1234567|A|b|c" yields a one-row list.
					myFamilyListTemp = result.split(",");
					System.out.println("merchantInfoListTemp len  " + myFamilyListTemp.length);
					if ("n".equals(myFamilyListTemp[0])) {
						family = new ArrayList<String>();
						for (int i = 1; i < myFamilyListTemp.length; i++) {
							family.add(myFamilyListTemp[i]);
						}
					} else {
						// 无错误码的结果（如网络异常）按网络异常处理
						if (myFamilyListTemp.length < 2) {
							handler.sendEmptyMessage(9);
						} else if ("01".equals(myFamilyListTemp[1])) {
							dialogAlert.setMessage("密码错误，删除失败");
							handler.sendEmptyMessage(16);
						}else if ("02".equals(myFamilyListTemp[1])) {
							handler.sendEmptyMessage(9);
						}
						family = null;
					}
				}
				// Message 0 goes first, so the list shown matches this reply (empty unless it
				// started with "n") until the refetch started by message 15 replaces it.
				handler.obtainMessage(0, family).sendToTarget();
				handler.sendEmptyMessage(15);
				isDeleteingFamily = false;
			}
		}
	}
	
	/**
	 * Same retry loop and reply mapping as ChangeMobileThread, for the excess-payment attestation,
	 * except that "1,03" shows message 14 and "1,09" puts a failure text into dialogAlert and
	 * shows it through message 16.
	 */
	class ExcessPaymentThread extends Thread {

		public void run() {

			Log.e("ExcessPaymentThread", "0000000000000000000000000000000000000");
			System.out.println("ExcessPaymentThread--------------------");
			if (isExcessingPayment == false) {
				isExcessingPayment = true;
				int count = 2;
				String result = null;
				for (int i = 0; i < count; i++) {
					result = HttpUrlUtil
							.getHttpPostResultForExcessPaymentThirdPartyUrl(
									FamilyTabActivity.strExcessPaymentThirdPartyUrl,
									"0", UserUtil.uid, myFamilyUid,
									mypaypwd, UserUtil.uuid);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
						continue;
					} else if ("timeout".equals(result)) {
						result = "exception";
						continue;
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   " + result);

				if ("exception".equals(result)) {
					handler.sendEmptyMessage(9);
				} else if ("0".equals(result)) {
					handler.sendEmptyMessage(8);
				} else {
					String[] resultA = result.split(",");
					if ("1".equals(resultA[0])) {
						if (resultA.length < 2) {  // 无错误码的结果按网络异常处理
							handler.sendEmptyMessage(9);
						} else if ("00".equals(resultA[1])) {
							handler.sendEmptyMessage(6);
						} else if ("01".equals(resultA[1])) {
							handler.sendEmptyMessage(7);
						} else if ("03".equals(resultA[1])) {
							handler.sendEmptyMessage(14);
						}else if ("09".equals(resultA[1])) {
							dialogAlert.setMessage("支付申请失败");
							handler.sendEmptyMessage(16);
						}
					}
				}
				handler.sendEmptyMessage(15);
				isExcessingPayment = false;
			}
		}
	}

	/**
	 * Posts the lock request; success shows message 10, naming myFamilyAlias. Its arguments pass
	 * uuid before the password and the family uid last, an order shared with the delete request
	 * but not with the unlock, phone-change and excess-payment requests.
	 */
	class LockThread extends Thread {

		public void run() {
			System.out.println("LockThread--------------------");
			if (isLocking == false) {
				isLocking = true;
				int count = 2;
				String result = null;
				for (int i = 0; i < count; i++) {
					result = HttpUrlUtil
							.getHttpPostResultForLockThirdPartyUrl(
									FamilyTabActivity.strLockThirdPartyUrl,
									"0", UserUtil.uid, UserUtil.uuid,
									mypaypwd, myFamilyUid);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
						continue;
					} else if ("timeout".equals(result)) {
						result = "exception";
						continue;
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   " + result);

				if ("exception".equals(result)) {
					System.out.println("网络异常");
					handler.sendEmptyMessage(9);
				} else if ("0".equals(result)) {
					handler.sendEmptyMessage(10);
				} else {
					String[] resultA = result.split(",");
					if ("1".equals(resultA[0])) {
						if (resultA.length < 2) {  // 无错误码的结果按网络异常处理
							handler.sendEmptyMessage(9);
						} else if ("00".equals(resultA[1])) {
							handler.sendEmptyMessage(6);
						} else if ("01".equals(resultA[1])) {
							handler.sendEmptyMessage(7);
						} else if ("02".equals(resultA[1])) {
							// Subcode "02" is shown as a network error; in lock and unlock, "03" shows
							// the two-day relationship rule for unlocking (message 12).
							handler.sendEmptyMessage(9);
						}else if ("03".equals(resultA[1])) {
							handler.sendEmptyMessage(12);
						}
					}
				}
				handler.sendEmptyMessage(15);
				isLocking = false;
			}
		}
	}

	/**
	 * Posts the unlock request; success shows message 11 and "1,03" shows message 12. Subcode "02"
	 * matches no branch here, so it shows no result dialog.
	 */
	class UnlockThread extends Thread {

		public void run() {

			Log.e("UnlockThread", "0000000000000000000000000000000000000");
			System.out.println("UnlockThread--------------------");
			if (isUnlocking == false) {
				isUnlocking = true;
				int count = 2;
				String result = null;
				for (int i = 0; i < count; i++) {
					result = HttpUrlUtil
							.getHttpPostResultForUnlockThirdPartyUrl(
									FamilyTabActivity.strUnlockThirdPartyUrl,
									"0", UserUtil.uid, myFamilyUid,
									mypaypwd, UserUtil.uuid);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
						continue;
					} else if ("timeout".equals(result)) {
						result = "exception";
						continue;
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   " + result);

				if ("exception".equals(result)) {
					handler.sendEmptyMessage(9);
				} else if ("0".equals(result)) {
					handler.sendEmptyMessage(11);
				} else {
					String[] resultA = result.split(",");
					if ("1".equals(resultA[0])) {
						if (resultA.length < 2) {  // 无错误码的结果按网络异常处理
							handler.sendEmptyMessage(9);
						} else if ("00".equals(resultA[1])) {
							handler.sendEmptyMessage(6);
						} else if ("01".equals(resultA[1])) {
							handler.sendEmptyMessage(7);
						}else if ("03".equals(resultA[1])) {
							handler.sendEmptyMessage(12);
						}
					}
				}
				handler.sendEmptyMessage(15);
				isUnlocking = false;
			}
		}
	}

	/**
	 * Fetches the user's rows: the reply "n,row1,row2" becomes the list [row1, row2], while "0",
	 * "exception" after two failed tries, or any reply not starting with "n" becomes null, shown
	 * as zero rows.
	 */
	class GetFamilyThread extends Thread {

		public void run() {

			System.out.println("GetFamilyThread------------------------");
			if (isGettingFamily == false) {
				isGettingFamily = true;
				int count = 2;
				String result = null;
				for (int i = 0; i < count; i++) {
					result = HttpUrlUtil.getHttpPostResultForGetMyFamilyUrl(
									FamilyTabActivity.strGetMyFamilyUrl, "0",
									UserUtil.uid);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
						continue;
					} else if ("timeout".equals(result)) {
						result = "exception";
						continue;
					} else {
						break;
					}
				}
				System.out.println("result:::::::::::::::::   " + result);
				List<String> family = null;

				if ("0".equals(result)) {
					family = null;
				} else {
					myFamilyListTemp = result.split(",");
					System.out.println("merchantInfoListTemp len  " + myFamilyListTemp.length);
					// A reply of "n" alone splits to one field and gives an empty, non-null list;
					// "n,a|b|c|d" gives one row.
					if ("n".equals(myFamilyListTemp[0])) {
						family = new ArrayList<String>();
						for (int i = 1; i < myFamilyListTemp.length; i++) {
							family.add(myFamilyListTemp[i]);
						}
					} else {
						family = null;
					}
				}
				// The new list goes to the main thread, which puts it in place and reattaches the
				// adapter so the ListView rereads getCount.
				handler.obtainMessage(0, family).sendToTarget();
				// A refetch requested while this one runs, such as by message 15 right after
				// resume, finds the flag set and is dropped.
				isGettingFamily = false;
			}
		}
	}

	/**
	 * 家人朋友列表
	 * 
	 */
	public class MyFamilyAdapter extends BaseAdapter {
		/**
		 * Scratch fields overwritten by getItem, getFamilyUid and getFamilyAlias; each of those
		 * methods returns its own value, so callers need not read these.
		 */
		String familyInfo = "";
		String[] familyInfoA = null;
		String familyUid = "";
		String familyAlias = "";
		private LayoutInflater mInflater;

		public MyFamilyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reads the fragment's static list, so the count changes when message 0 replaces it and
		 * reattaches the adapter.
		 */
		public int getCount() {
			return myFamilyInfoList != null ? myFamilyInfoList.size() : 0;
		}

		public Object getItem(int position) {
			familyInfo = myFamilyInfoList.get(position);
			return familyInfo;
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Splits the row on "|": "1234567|Mom|x|y" gives uid "1234567", while "1234567|Mom" gives
		 * "". It also sets familyAlias as a side effect.
		 */
		public String getFamilyUid(int position) {
			familyInfo = myFamilyInfoList.get(position);
			familyInfoA = familyInfo.split("\\|");
			// Only a row with exactly four "|"-separated fields gives a uid and alias; any other
			// row gives empty ones, so no operation opens on it.
			if (familyInfoA.length == 4) {
				familyUid = familyInfoA[0];
				familyAlias = familyInfoA[1];
			} else {
				familyUid = "";
				familyAlias = "";
			}
			return familyUid;
		}

		/**
		 * Same parsing as getFamilyUid but returns field 1, so a row without exactly four fields
		 * shows an empty alias.
		 */
		public String getFamilyAlias(int position) {
			familyInfo = myFamilyInfoList.get(position);
			familyInfoA = familyInfo.split("\\|");
			if (familyInfoA.length == 4) {
				familyUid = familyInfoA[0];
				familyAlias = familyInfoA[1];
			} else {
				familyUid = "";
				familyAlias = "";
			}
			return familyAlias;
		}

		/**
		 * A new holder is allocated on each call but is replaced by the one stored in the tag when
		 * convertView is reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewMyFamilyHolder holder = new ViewMyFamilyHolder();
			// Text and the listener are bound on every call, so a recycled convertView shows
			// this position.
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.my_family_list, null);
				holder.tvMyFimilyAlias = (TextView) convertView.findViewById(R.id.tvMyFimilyAlias);
				holder.btnOperation = (Button) convertView.findViewById(R.id.btnOperation);
				convertView.setTag(holder);
			} else {
				holder = (ViewMyFamilyHolder) convertView.getTag();
			}
			if (myFamilyInfoList != null) {
				holder.tvMyFimilyAlias.setText(getFamilyAlias(position));
				holder.btnOperation.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The operation menu opens only when this row's uid is exactly seven
						// characters long. Otherwise a tap does nothing. Before opening, the
						// tapped row is stored so the dialogs act on it.
						if(getFamilyUid(position).length()==7){
							lvMyFamilyListPosition = position;
							// The single popup is shared, so tapping any eligible row's button
							// while it shows closes it rather than moving it under that button.
							if (pop.isShowing()) {
								pop.dismiss();
							} else {
								pop.showAsDropDown(v);
							}
						}
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Cached child views of one row, kept in the row view's tag so findViewById runs only when the
	 * row is inflated.
	 */
	public class ViewMyFamilyHolder {
		public TextView tvMyFimilyAlias;
		public Button btnOperation;
	}
}
