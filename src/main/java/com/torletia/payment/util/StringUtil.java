package com.torletia.payment.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {

	// 元转分
	public static String yuan2fen(String yuan){
		// 补足两位小数: "12" is taken as "12.00" and "0.5" as "0.50".
		yuan = new BigDecimal(yuan).setScale(2, RoundingMode.DOWN).toPlainString();
		String fen= yuan.substring(0,1);
		// With exactly two decimals, "0.35" gives "35" and "12.50" gives "1250".
		if ("0".equals(fen)) {
			fen=yuan.substring(2,4);
			}else {
				fen=yuan.replace(".", "");
			}
		return fen;
	}
	
	// 分转元
	public static String fen2yuan(String fen){
		String yuan=null;
		int len=fen.length();
		// An empty input matches no branch and returns null. "5" gives "0.05", "1250" gives
		// "12.50".
		if (len==1) {
			yuan="0.0"+fen;
		} else if(len==2) {
			yuan="0."+fen;
		}else if (len>2) {
			yuan=fen.substring(0, len-2)+"."+fen.substring(len-2, len);
		}
		return yuan;
	}
}
