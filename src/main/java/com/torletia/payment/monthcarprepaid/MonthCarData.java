/*
 * Shows the details of one prepaid card and offers renewal. onCreate takes the PrepaidData that
 * MonthCarList put in the intent under SER_KEY, and init binds its plate, car park, dates, card
 * type and car size to the text views. The renew button passes the same object on to MonthCarPaid
 * under the same key.
 */
package com.torletia.payment.monthcarprepaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torletia.payment.R;
import com.torletia.payment.been.PrepaidData;

/**
 * 显示数据界面
 */
public class MonthCarData extends Activity {
	
	public TextView month_car_user_type; // 月卡用户类型
	public TextView carpark_tv;           //停车场名称
	public TextView begin_time;           //开始时间
	public TextView end_time;             //结束时间
	public TextView car_type;             //车类型
	public TextView car_number;           //车牌号
	public Button car_paid;               //续费按钮
	/**
	 * Replaced in onCreate by the object from the intent; init reads it with no null check, so the
	 * intent must carry it.
	 */
	PrepaidData prepaidData = new PrepaidData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_card_prepaid);
		prepaidData = (PrepaidData) this.getIntent().getSerializableExtra(MonthCarList.SER_KEY);
		init();
	}

	private void init() {
		month_car_user_type = (TextView) this.findViewById(R.id.month_car_user_type);
		carpark_tv = (TextView) this.findViewById(R.id.carpark_tv);
		begin_time = (TextView) this.findViewById(R.id.begin_time);
		end_time = (TextView) this.findViewById(R.id.end_time);
		car_type = (TextView) this.findViewById(R.id.car_type);
		car_number = (TextView) this.findViewById(R.id.car_number);
		// 续费 click
		car_paid = (Button) this.findViewById(R.id.car_paid);
		car_paid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MonthCarData.this, MonthCarPaid.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(MonthCarList.SER_KEY, prepaidData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Type 0 is shown as a month card user; any other value is shown as a year card user.
		if(prepaidData.getType()==0){
			Log.i("MonthCarData", "改变文字");
			month_car_user_type.setText("月卡用户");
		}else{
			month_car_user_type.setText("年卡用户");
		}
		car_number.setText(prepaidData.getCarNo());
		carpark_tv.setText(prepaidData.getCarparkName());
		begin_time.setText(prepaidData.getBeginTime());
		end_time.setText(prepaidData.getEndTime());
		//设置小车类型
		if(prepaidData.getCarType()==0){
			car_type.setText("小车");
		}else if(prepaidData.getCarType()==1){
			car_type.setText("大车");
		}else{
			car_type.setText("超大车");
		}
	}

}
