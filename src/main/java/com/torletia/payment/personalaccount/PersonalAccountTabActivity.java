/*
 * Builds a four-tab screen on a FragmentTabHost, pairing each class in fragmentArray with the icon
 * and label at the same index; tabs whose class is an Activity launch it with startActivity on tap
 * instead of showing content. It also holds static endpoint URLs built from a shared base, which
 * other classes in the package read. A UnionPay path runs through shared static state set in
 * initView: mClickListener stores the tapped view's tag and shows a progress dialog, handleMessage
 * receives a transaction number as a String in msg.obj and starts the UnionPay plugin with it, and
 * onActivityResult reads the plugin's pay_result extra.
 */
package com.torletia.payment.personalaccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.torletia.payment.R;
import com.torletia.payment.util.GlobalVariableUtil;

/***
 * 个人账户主界面
 */
public class PersonalAccountTabActivity extends FragmentActivity implements Handler.Callback{


	static final String TN_URL_01 = "http://203.0.113.178:8080/sim/gettn";		
    /**
     * Each URL is the base GlobalVariableUtil.lanrenUrl1 plus a servlet name, evaluated once when
     * the class initialises, so a later change to the base is not picked up.
     */
    static String strSearchMerchantUrl = GlobalVariableUtil.lanrenUrl1 + "SearchMerchantServlet";
    static String strSearchMerchantInPhoneUrl = GlobalVariableUtil.lanrenUrl1 + "SearchMerchantInPhoneServlet";
    private static String strConfirmPaymentUrl = GlobalVariableUtil.lanrenUrl1 + "ConfirmPaymentServlet";
    static String strGetPaymentRecordsUrl = GlobalVariableUtil.lanrenUrl1 + "GetPaymentRecordsServlet";
    public static String strRechargeUrl = GlobalVariableUtil.lanrenUrl1 + "RechargeServlet";
    /**
     * Read by RechargeFragment's background thread as the recharge endpoint.
     */
    static String strRechargePUrl = GlobalVariableUtil.lanrenUrl1 + "RechargePServlet";
    static String strWithdrawUrl = GlobalVariableUtil.lanrenUrl1 + "WithdrawServlet";
    static String strGetFamilyRequestUrl = GlobalVariableUtil.lanrenUrl1 + "GetFamilyRequestServlet";
    static String strAcceptFamilyRequestUrl = GlobalVariableUtil.lanrenUrl1 + "AcceptFamilyRequestServlet";
    static String strRefuseFamilyRequestUrl = GlobalVariableUtil.lanrenUrl1 + "RefuseFamilyRequestServlet";
    static String strLockThirdPartyUrl = GlobalVariableUtil.lanrenUrl1 + "LockServlet";
    static String strUnlockThirdPartyUrl = GlobalVariableUtil.lanrenUrl1 + "UnlockServlet";
    static String strChangeMobileThirdPartyUrl = GlobalVariableUtil.lanrenUrl1 + "ChangeMobileThirdPartyServlet";
    static String strExcessPaymentThirdPartyUrl = GlobalVariableUtil.lanrenUrl1 + "ExcessPaymentServlet";
    static String strDeleteFamilyUrl = GlobalVariableUtil.lanrenUrl1 + "DeleteFamilyServlet";
    

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_tab);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("PersonalAccountTabActivity onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("PersonalAccountTabActivity onPause");
	}
	

	private LayoutInflater layoutInflater;
	/** 定义FragmentTabHost对象 */
	private FragmentTabHost mTabHost;

	/**
	 * 定义数组来存放Fragment界面
	 */
	@SuppressWarnings("rawtypes")
	private Class fragmentArray[] = {MyAccountFragment.class, RechargeFragment.class,RechargeRecordsFragment.class,WithdrawFragment.class};

	/** 定义数组来存放按钮图片 */
	private int mImageViewArray[] = { R.drawable.tab_selfinfo_btn, R.drawable.tab_square_btn,
			R.drawable.tab_square_btn, R.drawable.tab_square_btn };

	/** Tab选项卡的文字 */
	private String mTextviewArray[] = {"我的账户","充值","充值记录","提现"};

	
	private void initView(){
		// 实例化布局对象
		layoutInflater = LayoutInflater.from(this);
		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must run before any addTab; R.id.realtabcontent is the container that receives the
		// selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 得到fragment的个数
		int count = fragmentArray.length;
		// The three arrays are indexed in parallel, so mImageViewArray and mTextviewArray need at
		// least as many entries as fragmentArray; the label text also serves as the tab tag.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec( mTextviewArray[i] ).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
			// 充值、提现是Activity：点击Tab按钮时打开它
			if (android.app.Activity.class.isAssignableFrom(fragmentArray[i])) {
				// The Intent is built once per tab and captured by the listener below, so each tap
				// reuses it.
				final Intent intent = new Intent(this, fragmentArray[i]);
				// This replaces the click handling TabWidget installs on the tab view, so tapping
				// this tab opens the activity rather than selecting the tab.
				mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(intent);
					}
				});
			}
		}

		// mContext and mHandler are static and are only assigned here; mClickListener and any code
		// posting to mHandler depend on initView having run first.
		mContext = PersonalAccountTabActivity.this;
		// The handler uses this activity as its Callback, so messages sent to mHandler arrive in
		// handleMessage on the main thread.
		mHandler = new Handler(PersonalAccountTabActivity.this);
		etPaypwd = new EditText(PersonalAccountTabActivity.this);
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index){
		// Inflated with a null parent, so layout parameters on the item's root are not applied.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}
	
	
	

	public static final String LOG_TAG = "UnionPay";
	// 当前商品
	private static int mGoodsIdx = 0; 	  
	// 应用场景
	private final String mMode = "01"; 
	/**
	 * Shared by the static click listener to show its progress dialog.
	 */
	private static Context mContext = null;
	
	static Handler mHandler = null;
	/**
	 * Status codes for the plugin check: 0 valid, -1 not installed, 2 needs upgrade.
	 */
	final static public int PLUGIN_VALID = 0;
	final static public int PLUGIN_NOT_INSTALLED = -1;
	final static public int PLUGIN_NEED_UPGRADE = 2;
	private static ProgressDialog mLoadingDialog = null;
	
    /**
     * Static listener for views whose tag holds an Integer index; a tag of another type fails the
     * cast with ClassCastException.
     */
    static final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		Log.e(LOG_TAG, " " + v.getTag());
    	
    		mGoodsIdx = (Integer) v.getTag();
    		
            // 显示等待对话框
    		mLoadingDialog = ProgressDialog.show(mContext, // context
    				"", // title
    				"正在努力的获取tn中,请稍候...", // message
    				true); // 进度是否是不确定的，这只和创建进度条有关

        }
    };

	@Override
	public boolean handleMessage(Message msg) {
		Log.e(LOG_TAG, " k" + msg.obj);
		// A null or empty obj is treated as a network failure and only shows an error dialog; any
		// other value must be a String, because it is cast before use.
		if( null == msg.obj || ((String) msg.obj).length() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(PersonalAccountTabActivity.this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else  // 如果获得tn，用返回的tn启动控件
		{				
			String tn = (String) msg.obj;		
			System.out.println("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK  "+tn);
        	// Launches the UnionPay payment activity with the received transaction number and the
        	// fixed mode mMode.
        	UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null, null, tn, mMode);							
		}
		// Returning false marks the message as unhandled, so Handler also runs its own
		// handleMessage afterwards.
		return false;
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		// A null result Intent carries no extras to read, so the method returns before touching
		// pay_result.
		if (data == null) {
			return;
		}

		/*************************************************
		 * 
		 * 处理银联手机支付控件返回的支付结果
		 * 
		 ************************************************/
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String payResult = data.getExtras().getString("pay_result");
		System.out.println("EEEEEEEEEEEEEEEEEEEEEEEEEEMMMMMMMMMMMMMMMMMMM");
		// The plugin reports success, fail or cancel; the comparison ignores case.
		if (payResult.equalsIgnoreCase("success")) {
		} else if (payResult.equalsIgnoreCase("fail")) {
		} else if (payResult.equalsIgnoreCase("cancel")) {
		}
		

	}

	
	

	EditText etPaypwd = null;
	String paypwd = "";
	String msg = "";
	

}
