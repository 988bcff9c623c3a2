/*
 * Checks whether a string is a license plate number of exactly seven characters.
 */
package com.torletia.payment.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicensePlateNumberUtil {

	/**
	 * 验证车牌号码
	 * @param strLicensePlateNumber 带验证车牌号码字符
	 * @return 类型 Boolean
	 */
	public static boolean isLicensePlateNumber(String strLicensePlateNumber) {
		
		// The first character must fall in the basic CJK ideograph range, and the next six must be
		// letters, digits or underscores.
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]{1}[a-zA-Z_0-9]{6}$");
		Matcher matcher = pattern.matcher(strLicensePlateNumber);
		
		return matcher.matches();// boolean
	}
}
