/*
 * Hosts the family screens as three tabs in a FragmentTabHost and holds the server URLs those
 * screens post to. The tab fragments, icons and labels sit in three index-aligned arrays, so tab i
 * uses entry i of each, and a new tab needs an entry in all three. The URLs are static, each built
 * from GlobalVariableUtil.lanrenUrl1 plus a servlet name, and the fragments read them as
 * FamilyTabActivity fields.
 */
package com.torletia.payment.family;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torletia.payment.R;
import com.torletia.payment.util.GlobalVariableUtil;

@SuppressLint("InflateParams")
public class FamilyTabActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	
	private ImageView callback_image;

	private Class fragmentArray[] = { MyFamilyFragment.class,FamilyByMobileFragment.class,FamilyRequestFragment.class};

	private int mImageViewArray[] = { R.drawable.tab_friend_family, R.drawable.tab_search_friend,R.drawable.tab_apply_list};
	
	private String mTextviewArray[] = {"家人朋友", "朋友查找","申请列表"};
	
	/**
	 * Package-private statics, initialised when the class loads, so fragments can read them
	 * without an activity instance.
	 */
	static String strSearchFamilyUrl=GlobalVariableUtil.lanrenUrl1+"SearchFamilyByMobileAndIpServlet";
	static String strRequestFamilyUrl=GlobalVariableUtil.lanrenUrl1+"RequestFamilyServlet";
	static String strGetFamilyRequestUrl=GlobalVariableUtil.lanrenUrl1+"GetFamilyRequestServlet";
	static String strAcceptFamilyRequestUrl=GlobalVariableUtil.lanrenUrl1+"AcceptFamilyRequestServlet";
	static String strRefuseFamilyRequestUrl=GlobalVariableUtil.lanrenUrl1+"RefuseFamilyRequestServlet";
	static String strGetMyFamilyUrl=GlobalVariableUtil.lanrenUrl1+"GetMyFamilyServlet";
	static String strLockThirdPartyUrl=GlobalVariableUtil.lanrenUrl1+"LockServlet";
	static String strUnlockThirdPartyUrl=GlobalVariableUtil.lanrenUrl1+"UnlockServlet";
	static String strChangeMobileThirdPartyUrl=GlobalVariableUtil.lanrenUrl1+"ChangeMobileThirdPartyServlet";
	static String strExcessPaymentThirdPartyUrl=GlobalVariableUtil.lanrenUrl1+"ExcessPaymentServlet";
	static String strDeleteFamilyUrl=GlobalVariableUtil.lanrenUrl1+"DeleteFamilyServlet";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.activity_family_tab);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		System.out.println("FamilyTabActivity onResume ");
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
		System.out.println("FamilyTabActivity onPause ");
	}
	
	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// setup has to run before any addTab; tab fragments are placed in the realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		callback_image=(ImageView)findViewById(R.id.callback_image);
		callback_image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The back image closes the whole tab activity, not just the current tab.
				finish();
			}
		});
		
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// Each label is also the tab's tag, which FragmentTabHost uses to find that tab's
			// fragment.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);	
			// The background is set after addTab, once the indicator view exists at index i of the
			// tab widget.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
		}

	}

	private View getTabItemView(int index) {
		// Inflated without a parent, which the lint suppression on the class covers.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}


}
