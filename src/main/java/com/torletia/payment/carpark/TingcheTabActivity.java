/*
 * Embeds one of two record screens inside this activity's own layout body and lets two buttons
 * swap between them, with TingCheJiluActivity shown first. Each screen is started through the
 * LocalActivityManager under the same id "ss". The decor view of the started screen becomes the
 * body's only child. The back image finishes the whole group.
 */
package com.torletia.payment.carpark;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torletia.payment.ChuchangJiLuActivity;
import com.torletia.payment.R;
import com.torletia.payment.TingCheJiluActivity;

public class TingcheTabActivity extends ActivityGroup {

	private LinearLayout layoutBody;
	private Button jinButton;
	private Button chuButton;
	private Context context;
	private ImageView callback_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so that the translucent, title-less style applies
		// to the layout inflated next.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar); 
		setContentView(R.layout.activity_tingche_tab);
		
		context = this;
		
		initView();
	}


	public void initView(){
		
		layoutBody = (LinearLayout)this.findViewById(R.id.layoutBody);
		jinButton = (Button)findViewById(R.id.btn1);
		chuButton = (Button)findViewById(R.id.btn2);
		callback_image = (ImageView)findViewById(R.id.callback_image);

		callback_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		Intent intent = new Intent();  
		
		intent.setClass(context, TingCheJiluActivity.class);  
		// Starting under the id "ss" keeps a single embedded activity record at a time. Its
		// window's decor view is what gets shown in this activity.
		View swView = this.getLocalActivityManager().startActivity("ss", intent).getDecorView();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The body is cleared first so that only the newly started screen is visible.
		layoutBody.removeAllViews();
		layoutBody.addView(swView);
		
		jinButton.setOnClickListener(myTingCheOnClick);
		chuButton.setOnClickListener(myTingCheOnClick);
		

	}
	
	/**
	 * Both buttons share this listener and it picks the screen by view id: btn1 brings back the
	 * same screen as initView, and btn2 shows ChuchangJiLuActivity, again under the id "ss".
	 */
	public View.OnClickListener myTingCheOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			
			case R.id.btn1:
				Intent jinIntent = new Intent();
				jinIntent.setClass(context, TingCheJiluActivity.class);  
				View jinView = TingcheTabActivity.this.getLocalActivityManager().startActivity("ss", jinIntent).getDecorView();
				jinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				layoutBody.removeAllViews();
				layoutBody.addView(jinView);
				
				break;
				
			case R.id.btn2:
				
				Intent chuintent = new Intent();
				chuintent.setClass(context, ChuchangJiLuActivity.class);  
				View chuview = TingcheTabActivity.this.getLocalActivityManager().startActivity("ss", chuintent).getDecorView();
				chuintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				layoutBody.removeAllViews();
				layoutBody.addView(chuview);
				
				break;
			}
			
		}
		
	};

}
