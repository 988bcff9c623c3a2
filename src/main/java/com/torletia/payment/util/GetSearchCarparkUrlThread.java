/*
 * Asks the data centre for the two car park search hosts and their port. It builds
 * searchCarparkUrl1 and searchCarparkUrl2 in GlobalVariableUtil and saves the hosts and port in
 * the user row that matches uuid.
 */
package com.torletia.payment.util;

import android.content.ContentValues;

/**
 * 向数据中心获取停车场查询服务器的地址，存入本地用户信息
 */
public class GetSearchCarparkUrlThread extends Thread {

	private String uuid;
	private DatabaseHelper dbHelper;

	public GetSearchCarparkUrlThread(String uuid, DatabaseHelper dbHelper) {
		this.uuid = uuid;
		this.dbHelper = dbHelper;
	}

	@Override
	public void run() {
		String result = null;
		String strGetSearchCarparkUrl = "http://reg.example:9600/service/servlet/GetSearchCarparkUrl";
		// At most two attempts. null and "timeout" become "exception" and are retried, and any
		// other reply ends the loop. After two failures the result is "exception" and nothing is
		// changed.
		for (int i = 0; i < 2; i++) {
			result = HttpUrlUtil.getHttpPostResultForGetUserRegUrl(strGetSearchCarparkUrl, "0",
					GlobalVariableUtil.regions);
			if (result == null || "timeout".equals(result)) {
				result = "exception";
			} else if (!"exception".equals(result)) {
				break;
			}
		}
		System.out.println("GetSearchCarparkUrl result::::" + result);
		// "0,IP1,IP2,PORT"
		String[] resultA = result.split(",");
		if ("0".equals(resultA[0])) {
			GlobalVariableUtil.searchCarparkIP1 = resultA[1];
			GlobalVariableUtil.searchCarparkIP2 = resultA[2];
			GlobalVariableUtil.searchCarparkPort = resultA[3];
			// A reply "0,H1,H2,P" points Url1 at host H1 and port P with the servlet path, and
			// Url2 at H2 with the same port.
			GlobalVariableUtil.searchCarparkUrl1 = "http://" + resultA[1] + ":" + resultA[3]
					+ "/carparkpassagewaysjzx/servlet/";
			GlobalVariableUtil.searchCarparkUrl2 = "http://" + resultA[2] + ":" + resultA[3]
					+ "/carparkpassagewaysjzx/servlet/";

			ContentValues values = new ContentValues();
			values.put("searchcarparkip1", resultA[1]);
			values.put("searchcarparkip2", resultA[2]);
			values.put("searchcarparkport", resultA[3]);
			dbHelper.getWritableDatabase().update("user", values, "uuid=?", new String[] { uuid });
		}
	}
}
