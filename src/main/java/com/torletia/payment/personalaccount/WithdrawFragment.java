/*
 * Lets the user enter a withdrawal amount and send it, and lists "uid|alias" rows that each have a
 * request button. A text watcher keeps the amount field as digits, a dot and two digits by
 * treating the typed digits as cents. The withdraw button starts WithdrawThread, which converts
 * the text with StringUtil.yuan2fen, posts it and retries once on null or "timeout". FamilyAdapter
 * builds rows from the static familyInfoList; a row button with a seven-character uid stores its
 * position and opens a confirm dialog, whose Yes reads that position to set requestFamilyUid.
 */
package com.torletia.payment.personalaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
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
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.StringUtil;
import com.torletia.payment.util.UserUtil;

import java.util.List;

/**
 * 提现
 * 
 */

public class WithdrawFragment extends Activity {

	/**
	 * Static, so the static text watcher can write back to the field; initView reassigns it on
	 * each onCreate.
	 */
	static EditText etWithdrawAmount;
	static ListView lvFamilyUseByMobileList;
	static FamilyAdapter familyAdapter;
	private Button btnWithdraw;
	private AlertDialog requestFamilyAlert;

	static Context context = null;

	/**
	 * Set and cleared only inside WithdrawThread.run; a thread that finds it true returns without
	 * sending.
	 */
	static boolean isWithdrawing = false;// 标识，用于判断是否只需开启一个线程

	/**
	 * Row chosen in the list: a row button writes it and the confirm dialog's positive button
	 * reads it.
	 */
	static int lvFamilyByMobileListPosition = 0;

	/**
	 * Entries are "uid|alias" strings; while this is null the adapter reports zero rows.
	 */
	static List<String> familyInfoList = null;
	static String[] familyInfoListTemp = null;

	/**
	 * Changes only when the chosen entry splits into exactly two parts; otherwise it keeps its
	 * earlier value.
	 */
	static String requestFamilyUid = "";
	static String familyByMobileInfo = "";
	static String[] familyByMobileInfoA = null;

	static TextWatcher textWatcher = new TextWatcher() {
		// Guards against re-entry: setText inside afterTextChanged fires this watcher again, and
		// that nested call must return at once.
		private boolean isChanged = false;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (isChanged)
				return;
			String str = s.toString();// 转化成字符串
			isChanged = true;
			String cuttedStr = str;
			// Scans from the end and drops only the last '.', leaving a digit string that counts
			// cents.
			for (int i = str.length() - 1; i >= 0; i--) {
				char c = str.charAt(i);
				if ('.' == c) {// 去除小数点
					cuttedStr = str.substring(0, i) + str.substring(i + 1);
					break;
				}
			}
			int len = cuttedStr.length();
			int firstKeptIndex = -1;
			// Finds where to cut leading zeros while keeping at least three digits: for "0001"
			// (len 4) the loop reaches i = 1 = len - 3 and keeps "001"; for "12345" it stops at i
			// = 0.
			for (int i = 0; i < len - 2; i++)
				if (cuttedStr.charAt(i) != '0') {// 找到第一个不为0的位置，至少保留最后三位
					firstKeptIndex = i;
					break;
				} else if (i == len - 3) {
					firstKeptIndex = i;
					break;
				}

			if (firstKeptIndex != -1) {// 去掉多余的前导0
				cuttedStr = cuttedStr.substring(firstKeptIndex);
			}
			// Pads short input, e.g. deleting from "0.05" leaves "0.0", which becomes "00", then
			// "000", and finally "0.00".
			while (cuttedStr.length() < 3) {// 不足3位数字时前面补0
				cuttedStr = "0" + cuttedStr;
			}
			// 加上小数点
			cuttedStr = cuttedStr.substring(0, cuttedStr.length() - 2) + "."
					+ cuttedStr.substring(cuttedStr.length() - 2);

			// Typing 5 after "12.34" gives "12.345", then "12345", then "123.45", so digits shift
			// left through the two decimals; the cursor is then put at the end.
			etWithdrawAmount.setText(cuttedStr);
			etWithdrawAmount.setSelection(etWithdrawAmount
					.length());
			isChanged = false;
		}
	};

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread and may
	 * touch views; codes 0–3 toast request outcomes, 4 attaches familyAdapter and 5 only prints.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "申请成功,等待对方处理", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(context, "对方名额已满，申请失败", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "已申请过，等待对方处理", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(context, "已是对方家人朋友", Toast.LENGTH_LONG).show();
				break;
			case 4:
				lvFamilyUseByMobileList.setAdapter(familyAdapter);

				break;
			case 5:
				System.out.println("网络异常，请从新申请");
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("FamilyMobileFragment onCreate");
		setContentView(R.layout.fragment_withdraw);
		// Assigned before initView because the dialog builder and FamilyAdapter are created from
		// it there.
		context = WithdrawFragment.this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("FamilyMobileFragment onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("FamilyMobileFragment onPause");
	}

	private void initView() {

		lvFamilyUseByMobileList = (ListView) findViewById(R.id.lvFamilyUseByMobileList);
		btnWithdraw = (Button) findViewById(R.id.btnSearchFamilyByMobile);
		etWithdrawAmount = (EditText) findViewById(R.id.etSearchFamilyByMobile);
		etWithdrawAmount.setKeyListener(new DigitsKeyListener(false, true));
		// Eleven characters with the fixed ".dd" ending allow at most 8 digits before the dot.
		etWithdrawAmount.setFilters(new InputFilter[] { // 最大11字符
				new InputFilter.LengthFilter(11) });
		etWithdrawAmount.setKeyListener(new DigitsKeyListener(false,
				true));
		etWithdrawAmount.addTextChangedListener(textWatcher);
		// Passes through the watcher unchanged: "000" keeps its first zero and gets the dot back.
		etWithdrawAmount.setText("0.00");
		btnWithdraw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click starts a new thread.
				new WithdrawThread().start();
			}
		});

		requestFamilyAlert = new AlertDialog.Builder(context).setTitle("确认")
				.setMessage("确定吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.out
								.println(">>>>>>>>>>>>>>>>>>>>>>>>>" + requestFamilyUid);

						// Reads back the row stored by the row button.
						if (familyInfoList != null) {
							familyByMobileInfo = familyInfoList
									.get(lvFamilyByMobileListPosition);
							familyByMobileInfoA = familyByMobileInfo
									.split("\\|");
							if (familyByMobileInfoA.length == 2) {
								requestFamilyUid = familyByMobileInfoA[0];
							}
						}

					}
				}).setNegativeButton("否", null).create();
		familyAdapter = new FamilyAdapter(context);
	}

	public class FamilyAdapter extends BaseAdapter {

		String familyInfo = "";
		String[] familyInfoA = null;
		String familyUid = "";
		String familyAlias = "";
		private LayoutInflater mInflater;

		public FamilyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Row count follows the static list, so familyInfoList must be filled for any rows to
			// appear.
			return (familyInfoList != null) ? familyInfoList.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A row's label and click handler are set on every call, from position, so a recycled
		 * convertView shows the row it is reused for.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is used only for a new view; a recycled view brings its own through the
			// tag set below.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.search_family_list,
						null); // 根据search_family_list.xml布局文件的描述

				// 实例化search_family_list布局中的组件
				holder.tvFamilyAlias = (TextView) convertView
						.findViewById(R.id.tvFamilyAlias);
				holder.btnRequestFamily = (Button) convertView
						.findViewById(R.id.btnRequestFamily);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();// 复用原待回收View的Holder
			}

			if (familyInfoList != null) {
				familyInfo = familyInfoList.get(position);
				familyInfoA = familyInfo.split("\\|");
				// These are adapter fields, so an entry that does not split into two parts shows
				// the uid and alias of the row bound before it.
				if (familyInfoA.length == 2) {
					familyUid = familyInfoA[0];
					familyAlias = familyInfoA[1];
				}
				// A final copy lets the listener keep this row's uid after later rows overwrite
				// the shared field.
				final String rowUid = familyUid;

				holder.tvFamilyAlias.setText(familyAlias);

				holder.btnRequestFamily
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								System.out
										.println("---------------"
												+ familyInfoList
														.get(position));

								// The confirm dialog opens only when this row's uid is exactly 7
								// characters.
								if (rowUid.length() == 7) {
									// One dialog serves all rows, so the position is stored before
									// it is shown.
									lvFamilyByMobileListPosition = position;
									requestFamilyAlert.show();
								}

							}
						});

			}
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView tvFamilyAlias;
		public Button btnRequestFamily;
	}

	class WithdrawThread extends Thread {
		public void run() {
			Log.e("etSearchFimilyInPhone",
					"000000000000000000000000000000000000000");
			System.out.println("WithdrawThread------------------------");
			if (!isWithdrawing) {
				isWithdrawing = true;
				// 提现金额，单位:分
				String amount = StringUtil.yuan2fen(etWithdrawAmount.getEditableText()
						.toString().trim());
				
				// Ends as "exception" if both tries return null or "timeout"; otherwise it holds
				// the first other reply, e.g. null then "ok" ends with "ok".
				String result = null;
				// A null or "timeout" reply is retried once; any other reply ends the loop.
				for (int i = 0; i < 2; i++) {
					result = HttpUrlUtil.getHttpPostResultForRechargeUrl(
							PersonalAccountTabActivity.strWithdrawUrl, "0",
							UserUtil.uid, UserUtil.uuid, "123456", amount);
					if (result == null) {
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					} else if (!"timeout".equals(result)) {
						break;
					} else
						result = "exception";
				}
				System.out.println("result:::::::::::::::::   " + result);
				// Cleared after the loop so a later click can send again.
				isWithdrawing = false;
				
			}

		}
	}
}
