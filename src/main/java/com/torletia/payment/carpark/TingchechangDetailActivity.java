/*
 * Shows one car park's name and then fills in its charge standard from a server reply. onCreate
 * reads the name, car park uid, uid and type from the launching intent's extras and puts the name
 * on screen through findview. It then starts a worker thread that posts the car park uid and uid,
 * parses the comma-separated reply and hands the standard text to the UI thread.
 */
package com.torletia.payment.carpark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.torletia.payment.R;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

public class TingchechangDetailActivity extends Activity {

	/**
	 * Built once, when the class loads, from the shared base URL and the servlet name.
	 */
	private static String strGetCarparkDetailUrl = GlobalVariableUtil.lanrenUrl1 + "GetCarparkChargeStandardServlet";
	private Context context;
	private TextView tingchechangName;

	private String tingcheName = "";
	private String carparUid = "";
	private String uid = "";
	private String type = "";
	
	
	
	
	/**
	 * Written only by the worker thread and holds the fields of the last reply.
	 */
	private String[] carparkDetailTemp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytingchechang_xinxi_activity);
		context = this;
		Intent i = this.getIntent();
		// The caller must supply these string extras. The bundle is used without a null check, so
		// an intent started with no extras fails here.
		Bundle b = i.getExtras();
		tingcheName = b.getString("tingchechangName");
		carparUid = b.getString("carparUid");
		uid = b.getString("uid");
		type = b.getString("type");
		
		
		// This must run after the extras are read, because findview shows tingcheName.
		findview();
GetCarparkDetailThread getDetailThread = new GetCarparkDetailThread();
getDetailThread.start();

	}
	
	
    public void findview()
    {
                tingchechangName = (TextView)findViewById(R.id.tingchechang_xiangqing_text);
                tingchechangName.setText(tingcheName);
    }
    
    
    /**
     * Runs the detail request off the UI thread; the charge standard is shown on the UI thread.
     */
    class GetCarparkDetailThread extends Thread{
        @Override
        public void run() {
              Log.e("GetMyCarThread", "0000000000000000000000000000000000000");
              System.out.println("GetMyCarThread---------------");
              String result = null;
              
              System.out.println("carparUid+++++++" + carparUid);
             
              System.out.println("type+++++++" + type);
              System.out.println("uid+++++++" + UserUtil.uid);
              
              
              try{
            		// At most two attempts are made. A null or "timeout" reply becomes "exception"
            		// and is retried, and any other reply ends the loop. Example: null and then
            		// "n,5" leaves "n,5". Two failures leave "exception".
            		for(int i=0; i<2; i++){
                          // The stored uid from the intent is sent, not UserUtil.uid, and the last
                          // argument is always "0".
                          result = HttpUrlUtil.getHttpPostResultForGetCarDetail(strGetCarparkDetailUrl,carparUid,uid,"0");
                          System.out.println("result----------" + result);
                          if(result == null){
                        	  System.out.println("\u5411 \u670d\u52a1\u5668\u53d1\u9001\u8bf7\u6c42\u65f6\u53d1\u751f\u5f02\u5e38\uff0c\u8fd4\u56denull");
                        	  result = "exception";
                        	  continue;
                          }else if("timeout".equals(result)){
                              result = "exception";
                              continue;
                          }else{
                              break;
                          }
                    }
                    
                    System.out.println("result:::::::::::::::::777777777   " + result);
                    
                    if("0".equals(result)){  //查询无结果
                    }else{
                          
                          // A non-"0" reply, including "exception", is split on commas. After the "n"
                          // marker comes the charge standard, which is shown.
                          carparkDetailTemp = result.split(",");
                          System.out.println("myCarInfoList len  " + carparkDetailTemp.length);
                          
                          // Only index 1 is used. Example: "n,abc" splits to ["n","abc"] and shows
                          // "abc". The reply "exception" splits to a single element that does not
                          // match, so nothing changes on screen.
                          if("n".equals(carparkDetailTemp[0])){
                                final String standard = carparkDetailTemp[1];
                                // The TextView may only be touched on the UI thread. standard is
                                // final so that the Runnable can capture it.
                                runOnUiThread(new Runnable() {
                                      public void run() {
                                            ((TextView)findViewById(R.id.shoufei_biaozhun_text)).setText(standard);
                                      }
                                });
                          }
                          
                    }
              }
              catch(Exception e){
                    // A failing step ends the thread and leaves the standard text as it was. For
                    // example, a bare "n" reply has no index 1.
                    e.printStackTrace();
              }
        }
  }

}
