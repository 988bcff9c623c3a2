/*
 * Hosts the vehicle screens as four tabs: add a car, current car, delete a car and authorisation
 * requests. A FragmentTabHost swaps each tab's fragment into the realtabcontent container.
 * onCreate applies a translucent title-less theme, sets the layout and calls initView. initView
 * wires up the tab host, makes the back image close the activity and builds one tab from each
 * index of the three parallel arrays.
 */
package com.torletia.payment.car;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torletia.payment.R;

/**
 * 我的车辆：添加车辆、当前车辆、删除车辆、授权申请
 */
public class CarTabActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	private ImageView callback_image;

	private Class fragmentArray[] = { AddCarFragment.class, CurrentCarFragment.class, DeleteCarFragment.class,
			BindRequestFragment.class };

	private int mImageViewArray[] = { R.drawable.tab_add_car, R.drawable.tab_my_car, R.drawable.tab_delete_car,
			R.drawable.tab_binding_request };

	private String mTextviewArray[] = { "添加车辆", "当前车辆", "删除车辆", "授权申请" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme only affects views inflated after it, so it must stay before setContentView.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.activity_car_tab);
		initView();
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		callback_image = (ImageView) findViewById(R.id.callback_image);
		callback_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Labels also serve as tab tags. getChildAt(i) styles the indicator just added, which
		// works because the tabs are added in array order to an empty widget.
		for (int i = 0; i < fragmentArray.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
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
