/*
 * Shows the function-introduction layout with no title bar; tapping its back image finishes the
 * activity and returns to the screen below.
 */
package com.torletia.payment.updateapk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torletia.payment.R;

/**
 * 功能介绍
 * 
 *
 */
public class Function_Introduce extends Activity{
	private ImageView callback_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.function_introduce);
		System.out.println("function_introduce");
		
		/**
		 * 初始化控件
		 */
		callback_image = (ImageView)findViewById(R.id.callback_image);
		/**
		 * 退出 功能介绍页面返回对应的页面
		 */
		callback_image.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});				
	}
}
