/*
 * Offers three preset recharge amounts or a formatted custom amount, then starts JARActivity and
 * posts a recharge request on a background thread. Each preset writes two static values in
 * GlobalVariableUtil: moneyUpay holds the amount times 100 as a string ("5000" for 50) and
 * moneyAlipay the plain amount ("50"). onResume clears both, so a choice never survives leaving
 * and returning to the screen. The recharge button refuses to continue until a preset has set
 * moneyUpay. The custom field is rewritten on every edit by a static TextWatcher that keeps
 * exactly two decimal places.
 */
package com.torletia.payment.personalaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.StringUtil;
import com.torletia.payment.util.UserUtil;

import java.util.List;

/***
 * 充值
 *
 */
public class RechargeFragment extends Activity {
	
	/**
	 * Assigned in onCreate and again in initView; the recharge button's Toast uses it.
	 */
	static Context context = null;
	private Button btnRecharge;
	
	private Button reCharge50Btn;
	private Button reCharge100Btn;
	private Button reCharge200Btn;

	static ListView lvFamilyUseByMobileList;
	

	/**
	 * Static because the static textWatcher writes back into it; it must be assigned before the
	 * watcher is attached, which initView does.
	 */
	static EditText otherJineEdt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the translucent, title-less style applies to
		// this layout.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		System.out.println("FamilyMobileFragment onCreate");
		setContentView(R.layout.fragment_recharge);
		context = RechargeFragment.this;
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("FamilyMobileFragment onResume");
		// Resetting both shared amounts forces a fresh preset selection after each return to the
		// screen.
		GlobalVariableUtil.moneyUpay = null;
		GlobalVariableUtil.moneyAlipay = null;
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("FamilyMobileFragment onPause");
	}
	
	private ImageView callback_image;
	
	private TextView money_text;
		
	private Double money;
	
    private LinearLayout chonzhi_layout;
	
	private void initView(){
		
		context = RechargeFragment.this;

		lvFamilyUseByMobileList = (ListView) findViewById(R.id.lvFamilyUseByMobileList);

		btnRecharge = (Button)findViewById(R.id.btnSearchFamilyByMobile);
		
		reCharge50Btn = (Button) findViewById(R.id.recharge_50);
		reCharge100Btn = (Button) findViewById(R.id.recharge_100);
		reCharge200Btn = (Button) findViewById(R.id.recharge_200);		

		otherJineEdt = (EditText) findViewById(R.id.etSearchFamilyByMobile);
		
		
		money_text = (TextView) findViewById(R.id.money_text);
		
		chonzhi_layout = (LinearLayout) findViewById(R.id.chonzhi_layout);
		// The custom-amount area starts hidden, and every preset tap hides it again.
		chonzhi_layout.setVisibility(View.GONE);
		
		callback_image = (ImageView) findViewById(R.id.callback_image);
		callback_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
		otherJineEdt.setKeyListener(new DigitsKeyListener(false,true)); 	// 只可以输入数字和小数点
		// Caps the field at 11 characters, including the decimal point.
		otherJineEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		otherJineEdt.setKeyListener(new DigitsKeyListener(false,true));
		otherJineEdt.addTextChangedListener(textWatcher);
		// Setting "0" runs the watcher at once: no dot is removed, "0" is padded to "000" and
		// split into "0.00".
		otherJineEdt.setText("0");

		btnRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// 得到数据,发送充值请求
				System.out.println("amount======"+GlobalVariableUtil.moneyUpay);
								
				// Only the preset buttons set moneyUpay, so a typed custom amount alone does not
				// pass this check.
				if ((GlobalVariableUtil.moneyUpay == null) || ("".equals(GlobalVariableUtil.moneyUpay))) {
		            Toast.makeText(RechargeFragment.context, "请选择充值金额", 2000).show();
		            return;
				}
				
				// money_text holds the preset's plain amount, such as "100".
				GlobalVariableUtil.moneyAlipay = money_text.getText().toString();

		    	Intent intent = new Intent();		    	
		    	// JARActivity is started first and the request thread afterwards; the thread does
		    	// not wait for that activity.
		    	intent.setClass(context, JARActivity.class);
		    	startActivity(intent);
		    			
				new RechargeThreadPrivate().start();
			}
		});
		
		reCharge50Btn.setOnClickListener(vClickListener);
		reCharge100Btn.setOnClickListener(vClickListener);
		reCharge200Btn.setOnClickListener(vClickListener);
	}
	
	
	/**
	 * Each case clears all three highlights before highlighting one, so at most one preset looks
	 * selected, and it writes both shared amounts together.
	 */
	private View.OnClickListener vClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recharge_50:
				setRechargeJineBtnUnSelect();
				setRechargeJineBtnSelected(reCharge50Btn);
				chonzhi_layout.setVisibility(View.GONE);
				money_text.setText("50");
				
				// 50 is stored as "5000" in moneyUpay and "50" in moneyAlipay.
				GlobalVariableUtil.moneyUpay = "5000";
				GlobalVariableUtil.moneyAlipay = "50";

				break;
			case R.id.recharge_100:
				setRechargeJineBtnUnSelect();
				setRechargeJineBtnSelected(reCharge100Btn);
				chonzhi_layout.setVisibility(View.GONE);
				money_text.setText("100");
				
				GlobalVariableUtil.moneyUpay = "10000";
				GlobalVariableUtil.moneyAlipay = "100";
				
				break;
			case R.id.recharge_200:
				setRechargeJineBtnUnSelect();
				setRechargeJineBtnSelected(reCharge200Btn);
				chonzhi_layout.setVisibility(View.GONE);
				money_text.setText("200");

				GlobalVariableUtil.moneyUpay = "20000";
				GlobalVariableUtil.moneyAlipay = "200";
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Matches the view by id, so any view other than the three preset buttons changes nothing.
	 */
	private void setRechargeJineBtnSelected(View v) {
		switch (v.getId()) {
		case R.id.recharge_50:
			reCharge50Btn.setBackgroundResource(R.drawable.btn_can_select_selected_bg);
			break;
		case R.id.recharge_100:
			reCharge100Btn.setBackgroundResource(R.drawable.btn_can_select_selected_bg);
			break;
		case R.id.recharge_200:
			reCharge200Btn.setBackgroundResource(R.drawable.btn_can_select_selected_bg);
			break;
		default:
			break;
		}
	}
	
	
	private void setRechargeJineBtnUnSelect(){
		reCharge50Btn.setBackgroundResource(R.drawable.btn_my_info_btn_bg);
		reCharge100Btn.setBackgroundResource(R.drawable.btn_my_info_btn_bg);
		reCharge200Btn.setBackgroundResource(R.drawable.btn_my_info_btn_bg);
	}

	/**
	 * Converts the displayed amount with StringUtil.yuan2fen and posts it to strRechargePUrl,
	 * making at most two attempts.
	 */
	class RechargeThreadPrivate extends Thread {
		@Override
		public void run() {
			Log.e("etSearchFimilyInPhone", "000000000000000000000000000000000000000");
			System.out.println("RechargeThreadPrivate----------------------");

			// 读取选择的充值金额(元)
			String amount = money_text.getText().toString().trim();

			String result = null;
			for (int k = 0; k < 2; k++) {

				// 发送请求
				result = HttpUrlUtil.getHttpPostResultForRechargeUrl(
						PersonalAccountTabActivity.strRechargePUrl, 
						"0",
						UserUtil.uid, 
						UserUtil.uuid,
						"123456",
						StringUtil.yuan2fen(amount), // 充值金额,单位:分
						"123456",
						"123456");

				// A null or "timeout" result is recorded as "exception" and retried; any other
				// string, including "exception", ends the loop, so two failed attempts leave
				// "exception".
				if (result == null) {					
					System.out.println("向 服务器发送请求时发生异常，返回null");
					result = "exception";
					continue;
				} else if ("timeout".equals(result)) {
					result = "exception";
					continue;
				} else if ("exception".equals(result)) {
				} else {
				}
				break;
			}

			// The result is only printed; no UI is updated from this thread.
			System.out.println("result:::::::::::::::::   " + result);
		}
	}

	static List<String> familyInfoList = null;
	static String[] familyInfoListTemp = null;
	static int lvFamilyByMobileListPosition = 0;
	static String requestFamilyUid = "";
	static String familyByMobileInfo = "";
	static String[] familyByMobileInfoA = null;

	/***
	 * 监听输入框的值的变化
	 */
	static TextWatcher textWatcher = new TextWatcher() {
		// setText inside afterTextChanged fires the watcher again; this flag makes that nested
		// call return immediately.
		private boolean isChanged = false;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (isChanged) {
				return;
			}
			String str = s.toString();
			isChanged = true;

			char c = 0;
			String cuttedStr = str;
			// Only the last '.' is removed, leaving a plain digit string; "0.001" becomes "0001".
			for (int i = (str.length() - 1); i >= 0; i--) {
				c = str.charAt(i);
				if ('.' == c) {
					cuttedStr = str.substring(0, i) + str.substring(i + 1);
					break;
				}
			}

			final int NUM = cuttedStr.length();
			int firstKeptIndex = -1;
			// Skips leading zeros but never past index NUM-3, so at least three characters remain;
			// "0001" keeps from index 1, giving "001".
			for (int i = 0; i < NUM - 2; i++) {
				if (cuttedStr.charAt(i) != '0') {
					firstKeptIndex = i;
					break;
				}
				else {
					if (i == NUM - 3) {
						firstKeptIndex = i;
						break;
					}
				}
			}

			if (firstKeptIndex != -1) {
				cuttedStr = cuttedStr.substring(firstKeptIndex);
			}

			// Short input is left-padded to three digits, e.g. "00" after deleting from "0.00"
			// becomes "000".
			while (cuttedStr.length() < 3) {
				cuttedStr = "0" + cuttedStr;
			}
			// A point goes before the last two digits, so "001" shows as "0.01" and each typed
			// digit shifts the value left one place.
			cuttedStr = cuttedStr.substring(0, cuttedStr.length() - 2) + "."
					+ cuttedStr.substring(cuttedStr.length() - 2);

			otherJineEdt.setText(cuttedStr);
			// Puts the cursor at the end, since setText otherwise moves it to the start.
			otherJineEdt.setSelection(otherJineEdt.length());
			isChanged = false;
		}
	};

}
