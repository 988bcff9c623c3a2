/*
 * Mutable process-wide values, not persisted, so they reset when the process restarts.
 */
package com.torletia.payment.util;

public class Constants {

	// 当前车辆的车牌号
	public static String DANGQIANCAR = "";

	// 1：有新版本时提示更新；2：选择了下次更新
	public static int UPDATE_PROMPT_STATE = 1;
}
