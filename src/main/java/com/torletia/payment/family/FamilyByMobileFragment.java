/*
 * Searches for people by mobile number and sends a request to add one of them as family. The
 * search button starts a worker thread that posts the number and turns the reply into "uid|alias"
 * entries. It hands them to the handler (what 4), which stores them in familyInfoList and rebinds
 * the adapter. Each row's button opens a confirm dialog, and its positive button starts a request
 * thread for that row's uid. The thread turns the server's reply code into a handler message and a
 * toast. The list, the position, the uid and the two busy flags are static, so they are shared
 * between fragment instances and the worker threads.
 */
package com.torletia.payment.family;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyByMobileFragment extends Fragment {
	

	/**
	 * Static, so every instance of this fragment and its threads see the same views and data.
	 */
	static ListView lvFamilyUseByMobileList;
	private Button btnSearchFamilyByMobile;
	static EditText etSearchFamilyByMobile;
	static FamilyAdapter familyAdapter;
	static Context context=null;
	
	static boolean isSearchingFamilyByMobile=false;  //标记查询家人线程是否正在执行，true代表正在执行，false代表已执行完毕
	static boolean isRequestingFamily=false;  //标记申请家人线程是否正在执行，true代表正在执行，false代表已执行完毕
	
	static int lvFamilyByMobileListPosition=0;  //点击申请好友时标记的位置
	
	/**
	 * Holds the last search's entries, each formatted "uid|alias". Null means no results, and the
	 * list then shows zero rows. It is only assigned in the handler.
	 */
	static List<String> familyInfoList=null;  
	static String[] familyInfoListTemp=null;
	
	/**
	 * Set by the confirm dialog right before RequestFamilyThread starts, and read by that thread.
	 */
	static String requestFamilyUid="";  
	
	static String familyByMobileInfo="";
	static String[] familyByMobileInfoA=null;
	
	private AlertDialog familySizeAlert;
	private AlertDialog requestFamilyAlert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("FamilyMobileFragment onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("FamilyMobileFragment onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("FamilyMobileFragment onPause");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_family_mobile, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		// The host activity, used for the dialogs, the toasts and the adapter's inflater.
		context = getActivity();
		
		lvFamilyUseByMobileList = (ListView) view.findViewById(R.id.lvFamilyUseByMobileList);
		btnSearchFamilyByMobile = (Button) view.findViewById(R.id.btnSearchFamilyByMobile);
		etSearchFamilyByMobile = (EditText) view.findViewById(R.id.etSearchFamilyByMobile);
		
		etSearchFamilyByMobile.setKeyListener(new DigitsKeyListener(false, true)); //只能输入数字和小数点
		etSearchFamilyByMobile.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });  //限制输入字符数
		
		btnSearchFamilyByMobile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {   //开启查询线程
				// Every click starts a new thread. The busy flag inside run makes an overlapping
				// click end without a second request.
				SearchFamilyByMobileThread searchFamilyByMobileThread = new SearchFamilyByMobileThread();
				searchFamilyByMobileThread.start();
			}
		});
		
		// Shown through handler message 6. Its positive button only closes it.
		familySizeAlert = new AlertDialog.Builder(context)
        		.setTitle("\u63d0\u793a")
        		.setMessage("")
        		.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		
		requestFamilyAlert = new AlertDialog.Builder(context)
		.setTitle("\u786e\u8ba4")
		.setMessage("\u786e\u5b9a\u5417\uff1f")
		.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>"+requestFamilyUid);
		    	// The uid is taken again from the entry at the remembered position. Example:
		    	// "1234567|Ann" gives the uid "1234567". An entry that does not split into exactly
		    	// two parts starts no request.
		    	if(familyInfoList!=null){
		    		familyByMobileInfo = familyInfoList.get(lvFamilyByMobileListPosition);
					familyByMobileInfoA = familyByMobileInfo.split("\\|");
					if(familyByMobileInfoA.length==2){
						requestFamilyUid = familyByMobileInfoA[0];
						//根据uid请求添加好友
				    	RequestFamilyThread requestFamilyThread = new RequestFamilyThread();
				    	requestFamilyThread.start();
					}
		    	}
			}
		})
		.setNegativeButton("\u5426", null).create();
		
		familyAdapter = new FamilyAdapter(context);
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment. The worker threads send
	 * messages here so that toasts, dialogs and list changes happen on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Codes 0 to 3 match the server replies "0" to "3" from RequestFamilyThread. Code 5
			// stands for a failed request, and code 6 comes from a row button.
			case 0:
				Toast.makeText(context, "\u7533\u8bf7\u6210\u529f,\u7b49\u5f85\u5bf9\u65b9\u5904\u7406", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(context, "\u5bf9\u65b9\u540d\u989d\u5df2\u6ee1\uff0c\u7533\u8bf7\u5931\u8d25", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "\u5df2\u7533\u8bf7\u8fc7\uff0c\u7b49\u5f85\u5bf9\u65b9\u5904\u7406", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(context, "\u5df2\u662f\u5bf9\u65b9\u5bb6\u4eba\u670b\u53cb", Toast.LENGTH_LONG).show();
				break;
			case 4:
				// The search thread hands over the new list; it is put in place here, on the main
				// thread. Setting the adapter again makes the list reread getCount from it.
				familyInfoList = (List<String>) msg.obj;
				lvFamilyUseByMobileList.setAdapter(familyAdapter);
				break;
			case 5:
				// Code 5 only prints a message and shows nothing to the user.
				System.out.println("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u4ece\u65b0\u7533\u8bf7");
				break;	
			
			case 6:
				familySizeAlert.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	

    class SearchFamilyByMobileThread extends Thread{
    	@Override
    	public void run() {
    		Log.e("etSearchFimilyInPhone", "000000000000000000000000000000000000000");
			System.out.println("SearchFamilyByMobileThread-------------------------");
    		// If a search is already running, this thread ends without making a request.
    		if(!isSearchingFamilyByMobile){
    			isSearchingFamilyByMobile = true;
    			
    			String mobile = etSearchFamilyByMobile.getEditableText().toString().trim();
        		
        		String result = null;
        		List<String> found = null;
            	// Up to two attempts, with the same rule as the request thread: null or "timeout"
            	// becomes "exception" and is retried.
            	for(int i=0; i<2; i++){
            		result = HttpUrlUtil.getHttpPostResultForSearchFamilyUrl(FamilyTabActivity.strSearchFamilyUrl,"0",UserUtil.uid,mobile);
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
            	System.out.println("result:::::::::::::::::   " + result);
            	if("0".equals(result)){  //查询无结果
            		found = null;
            	}else{
            		// Example: "n,1234567|Ann,7654321|Bob" gives ["1234567|Ann","7654321|Bob"].
            		// The reply "exception", or any reply not starting with "n", gives null. A
            		// bare "n" gives an empty list.
            		familyInfoListTemp = result.split(",");
            		System.out.println("merchantInfoListTemp len  " + familyInfoListTemp.length);
            		if("n".equals(familyInfoListTemp[0])){
	            		found = new ArrayList<String>();
	            		for(int i=1;i<familyInfoListTemp.length;i++){
	            			found.add(familyInfoListTemp[i]);
	            		}
            		}else{
            			found = null;
            		}
            	}
            	
                // A null result is sent as well, which clears the rows. The flag is reset only
                // after the message is queued.
                handler.obtainMessage(4, found).sendToTarget();  //通知UI线程，显示查询结果
                isSearchingFamilyByMobile = false;
            }
    		
    	}
    }
    
    
    public class FamilyAdapter extends BaseAdapter{
    	
    	/**
    	 * Scratch fields that are overwritten on each getView call. That is why each row copies
    	 * its uid into rowFamilyUid.
    	 */
    	String familyInfo = "";
    	String[] familyInfoA = null;
    	String familyUid = "";
    	String familyAlias = "";
    	
    	private LayoutInflater mInflater;
    	public FamilyAdapter(Context context){      
            this.mInflater = LayoutInflater.from(context);
        } 

		@Override
		public int getCount() {                                                         
			// Zero rows until a search has returned results.
			return familyInfoList!=null?familyInfoList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return null and 0. Rows are built from familyInfoList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if(convertView == null){
				holder = new ViewHolder();    
				convertView = mInflater.inflate(R.layout.search_family_list, null);
				
				holder.tvFamilyAlias = (TextView)convertView.findViewById(R.id.tvFamilyAlias);
	            holder.btnRequestFamily = (Button)convertView.findViewById(R.id.btnRequestFamily);
	            convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Text and click listener are set on every call, so a recycled convertView shows
			// this position.
	            if(familyInfoList!=null){
	            	familyInfo = familyInfoList.get(position);
	            	
	            	familyInfoA = familyInfo.split("\\|");
	            	// An entry without exactly one "|" gives an empty uid and alias.
	            	if(familyInfoA.length==2){
	            		familyUid = familyInfoA[0];
	            		familyAlias =familyInfoA[1];
	            	}else{
	            		familyUid = "";
	            		familyAlias = "";
	            	}
	            	
	            	holder.tvFamilyAlias.setText(familyAlias);
	            	final String rowFamilyUid = familyUid;  // uid of this row, for its button
		            holder.btnRequestFamily.setOnClickListener(new View.OnClickListener() {  //添加好友 
						
						@Override
						public void onClick(View v) {
							System.out.println("---------------" + familyInfoList.get(position));
							
							
							if(MyFamilyFragment.myFamilyInfoList!=null){
								
								// With five or more entries in MyFamilyFragment.myFamilyInfoList,
								// the size alert is shown. Execution goes on, so a 7-character uid
								// still opens the confirm dialog afterwards.
								if(MyFamilyFragment.myFamilyInfoList.size()>=5){   // 5个好友时提示
									handler.sendEmptyMessage(6);
								}
							
							}
							// Only a 7-character uid of this row opens the dialog.
							if(rowFamilyUid.length()==7){
								// Remembered for the dialog's positive button, which reads the
								// entry at this position.
								lvFamilyByMobileListPosition = position;
								requestFamilyAlert.show();
							}
						}
					});
	            }
			
			
			return convertView;
		}
    	
    }
    
	public class ViewHolder {                        
        public TextView tvFamilyAlias;
        public Button btnRequestFamily;
    }
	
	class RequestFamilyThread extends Thread{
    	@Override
    	public void run() {
			System.out.println("RequestFamilyThread--------------------------");
    		// Same guard as the search, so a second confirm made while a request is in flight
    		// sends nothing.
    		if(!isRequestingFamily){
    			isRequestingFamily = true;

        		String result = null;
            	for(int i=0; i<2; i++){
            		result = HttpUrlUtil.getHttpPostResultForRequestFamilyUrl(FamilyTabActivity.strRequestFamilyUrl,"0",UserUtil.uid,requestFamilyUid);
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
            	System.out.println("result :::::::::::  " + result);
            	// A reply other than "exception" or "0" to "3" sends no message at all.
            	if("exception".equals(result)){  //网络异常，请从新申请
            		handler.sendEmptyMessage(5);
            	}else if("0".equals(result)){  //申请成功...
            		handler.sendEmptyMessage(0);
            	}else if("1".equals(result)){  //对方名额已满
        			handler.sendEmptyMessage(1);
        		}else if("2".equals(result)){  //已申请过
        			handler.sendEmptyMessage(2);
        		}else if("3".equals(result)){
        			handler.sendEmptyMessage(3);
        		}
            	// Cleared after every finished attempt so that the next confirm can send a
            	// request.
            	isRequestingFamily = false;
            }
    		
    	}
    }


}
