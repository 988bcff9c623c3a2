/*
 * Turns latitude and longitude into fixed-width digit strings. The integer part is zero-padded to
 * 2 or 3 digits, the decimal point is dropped, and the result is cut or right-padded with zeros to
 * 8 or 9 digits.
 */
package com.torletia.payment.util;

public class PositionUtil {

	public static String formatLatitude(double latitude){
		String latStr=String.valueOf(latitude).substring(0);
		//整数部分补足2位
		while(latStr.indexOf(".")<2){
			latStr="0"+latStr;
		}
		latStr=latStr.replace(".", "");
		//8位置
		int latStrLen=latStr.length()-8;
		// For example, 31.2 becomes "31.2", then "312", then "31200000".
		if(latStrLen>=0){
			latStr=latStr.substring(0,8);
		}else{
			for(int i=0;i<latStrLen*-1;i++){
				latStr=latStr+"0";
			}
		}
		return latStr;
	}
	
	public static String formatLongitude(double longitude){
		String longStr=String.valueOf(longitude).substring(0);
		//整数部分补足3位
		while(longStr.indexOf(".")<3){
			longStr="0"+longStr;
		}
		longStr=longStr.replace(".", "");
		//9位置
		int longStrLen=longStr.length()-9;
		// For example, 121.5 becomes "1215", then "121500000".
		if(longStrLen>=0){
			longStr=longStr.substring(0, 9);
		}else{
			for(int i=0;i<longStrLen*-1;i++){
				longStr=longStr+"0";
			}
		}
		return longStr;
	}
}
