/*
 * Customer-service screen on a translucent, untitled theme: tapping the underlined phone text asks
 * for confirmation and then opens the dialer with a fixed number, and the close image finishes the
 * activity.
 */
package com.torletia.payment.updateapk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletia.payment.R;

/**
 * 客服服务
 *
 * 
 */
public class KefuActivity extends Activity{
	
	private Context context;
	private ImageView callback_image;
	private TextView phone_text;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置透明无标题主题
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		// The theme is set just before this call so that the inflated views use it.
		setContentView(R.layout.kefu_activity);
	
		context = this;
		phone_text = (TextView)findViewById(R.id.phone_text);
		// setFlags replaces the paint's whole flag set with the underline flag alone.
		phone_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		
		callback_image = (ImageView)findViewById(R.id.callback_image);
		/**
		 * 点击关闭按钮
		 */
		callback_image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		/**
		 * 拨打电话
		 */
		phone_text.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {											
				AlertDialog.Builder kefudialog = new AlertDialog.Builder(context);
				kefudialog.setTitle("提示");
				kefudialog.setMessage("是否现在联系客服？");					
				kefudialog.setPositiveButton("拨打",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:"+"4000000000");  
						// ACTION_DIAL only fills the number into the dialer; the user still places
						// the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
						startActivity(intent);
					}
				});
				// A null listener makes Cancel just dismiss the dialog.
				kefudialog.setNegativeButton("取消", null);
				kefudialog.create().show();
			}
		});		

	}
}
