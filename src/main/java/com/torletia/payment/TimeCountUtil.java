/*
 * Drives the code button's countdown, disabling it on each tick with the remaining seconds and
 * making it clickable with its original text when time runs out.
 */
package com.torletia.payment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * 发送短信验证码验证码倒计时
 *
 */
public class TimeCountUtil extends CountDownTimer {

	/**
	 * Used only to load the button background drawable from resources.
	 */
	private Fragment mFragment;
	private Button btn;// 按钮

	public TimeCountUtil(Fragment fragment, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		mFragment = fragment;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {// 计时完毕时触发
		btn.setText("获取验证码");
		btn.setClickable(true);
		// 为按钮设置背景
		btn.setBackground(mFragment.getResources().getDrawable(R.drawable.btn_login_bg));// 为按钮设置背景
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		btn.setClickable(false);// 防止重复点击
		// Shows whole seconds. For example, 45200 ms remaining gives "45秒".
		btn.setText(millisUntilFinished/1000+"秒");// 设置按钮文字
		// 为按钮设置背景
		btn.setBackground(mFragment.getResources().getDrawable(R.drawable.btn_login_bg));// 为按钮设置背景
		Spannable span = new SpannableString(btn.getText().toString());  
	    // Colours the first two characters red, which for two-digit counts are the digits. For
	    // "9秒" the span covers both the digit and the unit.
	    span.setSpan(new ForegroundColorSpan( Color.RED ), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
	    btn.setText(span);
	}
}
