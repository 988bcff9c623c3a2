/*
 * Shows two tabs, one for registering a new account and one for recovering an account by mobile
 * number, and each tab shows its own fragment. onCreate sets the layout and then calls initView.
 * initView attaches the FragmentTabHost to the support fragment manager and the realtabcontent
 * container before any tab is added.
 */
package com.torletia.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 注册界面：注册新账户，或用手机号找回账户
 */
public class RegTabActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;

	/**
	 * This array runs parallel to mImageViewArray and mTextviewArray, so index i gives the
	 * fragment, icon and label of tab i. Adding a tab means extending all three arrays, or
	 * getTabItemView indexes past the end.
	 */
	private Class fragmentArray[] = { RegFragment.class, FindMyselfByMobileFragment.class };

	private int mImageViewArray[] = { R.drawable.regist_zhuce, R.drawable.regist_zhaohui };

	private String mTextviewArray[] = { "注册", "找回账户" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_tab);
		initView();
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		for (int i = 0; i < fragmentArray.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// getChildAt(i) finds the indicator just added only because the tabs are added in
			// array order to an empty widget.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}
}
