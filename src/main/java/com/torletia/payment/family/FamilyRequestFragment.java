/*
 * Shows incoming family requests for the current user in a list and lets the user accept a row
 * with its button or refuse it with a long press, each behind a confirmation dialog. Three worker
 * threads call the server: one fetches the list on every resume, and the accept and refuse threads
 * send the uid stored in requestFamilyUid, which a row click sets before its dialog can be
 * confirmed. Each thread parses the reply into a list of "uid|alias" strings and posts it as
 * message 0 to the handler, which swaps the static list and redraws the adapter on the main
 * thread. Static busy flags keep a second run of the same thread from calling the server while one
 * is in progress.
 */
package com.torletia.payment.family;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torletia.payment.R;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyRequestFragment extends Fragment{
	/**
	 * Static state is shared by every instance of this fragment; context is set in initView and
	 * used to build the adapter and the dialogs.
	 */
	static Context context=null;
	/**
	 * Busy flags, one per worker thread: a thread started while its flag is set returns without
	 * calling the server, and the flag is cleared only after the refresh message is posted.
	 */
	static boolean isGettingFamilyRequest=false;
	static boolean isAcceptingFamilyRequest=false;
	static boolean isRefuseingFamilyRequest=false;
	static String[] familyRequestListTemp=null;
	static ListView lvFamilyRequestList;
	static FamilyRequestAdapter familyRequestAdapter;
	/**
	 * Current request entries in server order, each "uid|alias"; null means no rows. Replaced only
	 * on the main thread by the handler.
	 */
	static List<String> familyRequestList=null;
	private AlertDialog acceptFamilyRequestAlert;
	private AlertDialog refuseFamilyRequestAlert;
    private AlertDialog  familySizeAlert;
	/**
	 * Uid of the row last tapped or long-pressed; the accept and refuse threads read it when they
	 * send, so it has to be set before the dialog is confirmed.
	 */
	static String requestFamilyUid="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("FamilyRequestFragment  onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("FamilyRequestFragment  onResume");
		// A fresh fetch runs on each resume, and onCreateView has already built the adapter by
		// then, so the handler's redraw has a target.
		new GetFamilyRequestThread().start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("FamilyRequestFragment  onPause");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("FamilyRequestFragment  onCreateView");
		View view = inflater.inflate(R.layout.fragment_family_request,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * Builds the adapter and three dialogs once per view; the accept and refuse dialogs start
	 * server work only from their positive buttons, and the size notice has no action.
	 */
	private void initView(View view) {
		context=getActivity();
		lvFamilyRequestList=(ListView)view.findViewById(R.id.lvFamilyRequestList);
		familyRequestAdapter=new FamilyRequestAdapter(context);
		
		acceptFamilyRequestAlert = new AlertDialog.Builder(context)
				.setTitle("确认")
				.setMessage("确定吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new AcceptFamilyRequestThread().start();
					}
				}).setNegativeButton("否", null).create();
		 familySizeAlert=new AlertDialog.Builder(context).setTitle("提示").setMessage("")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		  				@Override
		  				public void onClick(DialogInterface dialog, int which) {								
		  				}
		  			}).create();
		refuseFamilyRequestAlert = new AlertDialog.Builder(context)
				.setTitle("确认")
				.setMessage("确定吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new RefuseFamilyRequestThread().start();
					}
				}).setNegativeButton("否", null).create();
		lvFamilyRequestList.setAdapter(familyRequestAdapter);
	}
	
	/**
	 * Created with the fragment on the main thread, so messages posted from worker threads are
	 * handled there. Only 0 changes the list and only 8 shows a dialog; 3, 4, 5 and 7 only print a
	 * line.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A worker thread hands over the new list; it replaces the static list here, on the
				// main thread, and the rows are redrawn from it.
				familyRequestList = (List<String>) msg.obj;
				familyRequestAdapter.notifyDataSetChanged();
				break;
				
			case 3:
				System.out.println("支付成功");
				break;
			case 4:
				System.out.println("支付失败");
				break;
			case 5:
				System.out.println("支付过程中网络异常，请查询支付记录，支付结果以支付记录为准。");
				break;
			case 7:
				System.out.println("申请支付成功");
				break;
			case 8:
				familySizeAlert.show();
				break;	
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	public class FamilyRequestAdapter extends BaseAdapter {
		String familyRequestInfo="";
		String[] familyRequestInfoA=null;
		String familyUid="";
		String familyAlias="";
		String gatheringRecordsAccount="";
		private LayoutInflater mInflater;
		
		public FamilyRequestAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows, which is how a "0", non-"n" or failed reply clears the
			// screen.
			return familyRequestList != null ? familyRequestList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewFamilyRequestHolder holder = new ViewFamilyRequestHolder();
			// 节省资源不用重复加载, 数据重复使用
			if (convertView == null) {	
				convertView = mInflater.inflate(R.layout.family_request_list, null);
				holder.tvRequestFamilyAlias= (TextView)convertView.findViewById(R.id.tvRequestFamilyAlias);
		        holder.btnAcceptFamilyRequest=(Button)convertView.findViewById(R.id.btnAcceptFamilyRequest);		
				convertView.setTag(holder);
			}else {
				
				holder = (ViewFamilyRequestHolder) convertView.getTag();
				
			}
			// Row text and listeners are set on every call, so a recycled view shows this position.
			if(familyRequestList!=null){
				System.out.println("FFFFFFFFFFFFFFFFFFFFFFFFFFfff");
				// Rows run in reverse: with three entries, position 0 reads index 2 and position 2
				// reads index 0.
				familyRequestInfo=familyRequestList.get(getCount()-1-position);
				// The bar is escaped because split takes a regular expression; "1234567|alias"
				// splits into two parts.
				familyRequestInfoA=familyRequestInfo.split("\\|");
				// Each entry is "uid|alias"; any other shape gives an empty uid and alias, so its
				// row accepts no one.
				if(familyRequestInfoA.length==2){
					familyUid=familyRequestInfoA[0];
					familyAlias=familyRequestInfoA[1];
				}else{
					familyUid="";
					familyAlias="";
				}
				System.out.println("familyAlias::::"+familyAlias);
		        	holder.tvRequestFamilyAlias.setText(familyAlias);
		        	holder.btnAcceptFamilyRequest.setText("同意");
		        	// uid of this row, so the button accepts its own request
		        	final String rowFamilyUid=familyUid;
		        	holder.btnAcceptFamilyRequest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With five or more entries in MyFamilyFragment's list the size notice is
						// posted; the uid check below runs afterwards either way.
						if(MyFamilyFragment.myFamilyInfoList!=null&&MyFamilyFragment.myFamilyInfoList.size()>=5){
							handler.sendEmptyMessage(8);
						}
						
						// Only a seven-character uid opens the accept dialog; a row whose entry
						// did not parse has an empty uid and does nothing here.
						if(rowFamilyUid.length()==7){
							requestFamilyUid=rowFamilyUid;
							acceptFamilyRequestAlert.show();
						}
					}
		        	});
		        	// 长按拒绝该申请
		        	convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long press stores the row's uid with no length check and shows the
						// refuse dialog; returning true consumes the press so no click follows.
						requestFamilyUid=rowFamilyUid;
						refuseFamilyRequestAlert.show();
						return true;
					}
		        	});       			
			}						
		
			return convertView;
		}
	}
	
	public class ViewFamilyRequestHolder {
		public TextView tvRequestFamilyAlias;
		public Button btnAcceptFamilyRequest;
	}
	
	class GetFamilyRequestThread extends Thread {
		@Override
		public void run() {
			Log.e("GetFamilyRequestThread", "0000000000000000000000000000000000000");
			System.out.println("GetFamilyRequestThread-----------------------------");
			// Skips the whole fetch, including the refresh message, if a previous fetch has not
			// finished.
			if(!isGettingFamilyRequest){
				isGettingFamilyRequest=true;			
			String result = null;
			List<String> requests = null;
			// At most two attempts: a null or "timeout" reply becomes "exception" and is retried,
			// any other reply ends the loop. If both attempts fail, "exception" is parsed below,
			// its first field is not "n", and the list becomes null.
			for (int i = 0; i < 2; i++) {
				result = HttpUrlUtil.getHttpPostResultForGetFamilyRequestUrl(FamilyTabActivity.strGetFamilyRequestUrl, "0", UserUtil.uid);
				if (result == null) {
					System.out.println("向 服务器发送请求时发生异常，返回null");
					result = "exception";
					continue;
				}
				if ("timeout".equals(result)) {
					result = "exception";
					continue;
				} else {
					break;
				}
			}
			System.out.println("result:::::::::::::::::   " + result +"ok1");	
			// A reply of "0" and any reply whose first comma field is not "n" both give a null
			// list. For "n,1234567|a,7654321|b" the list holds the two entries after the "n".
			if ("0".equals(result)) {
				requests = null;
			} else {			
				familyRequestListTemp = result.split(",");
				System.out.println("merchantInfoListTemp len  " + familyRequestListTemp.length);
                if("n".equals(familyRequestListTemp[0])){
                	requests=new ArrayList<String>();
                	for(int i=1;i<familyRequestListTemp.length;i++){
                		requests.add(familyRequestListTemp[i]);
                	}
                }else{ 
    				requests = null;              
                }
                			
				}	
			// The new list goes with the refresh; the main thread puts it in place.
			handler.obtainMessage(0, requests).sendToTarget();
			isGettingFamilyRequest = false;
			}
		}
	}
	
	class AcceptFamilyRequestThread extends Thread {
		@Override
		public void run() {
			Log.e("AcceptFamilyRequestThread", "0000000000000000000000000000000000000");
			System.out.println("AcceptFamilyRequestThread-----------------------------");
			if(!isAcceptingFamilyRequest){
				isAcceptingFamilyRequest=true;			
			String result = null;
			List<String> requests = null;
			for (int i = 0; i < 2; i++) {
				// Sends the uid stored by the row click together with the given "0" and "123456"
				// arguments; the reply is parsed exactly like the fetch reply.
				result = HttpUrlUtil.getHttpPostResultForAcceptFamilyRequestUrl(FamilyTabActivity.strAcceptFamilyRequestUrl, "0", UserUtil.uid, UserUtil.uuid,"123456",requestFamilyUid);
				if (result == null) {
					System.out.println("向 服务器发送请求时发生异常，返回null");
					result = "exception";
					continue;
				}
				if ("timeout".equals(result)) {
					result = "exception";
					continue;
				} else {
					break;
				}
			}
			System.out.println("result:::::::::::::::::   " + result);		
						
			// Because the reply is parsed as a full list, an accept reply that is not "n"-prefixed
			// empties the rows until the next fetch.
			if ("0".equals(result)) {
				requests = null;
			} else {			
				familyRequestListTemp = result.split(",");
				System.out.println("merchantInfoListTemp len  " + familyRequestListTemp.length);
                if("n".equals(familyRequestListTemp[0])){
	                	requests=new ArrayList<String>();
		                for(int i=1;i<familyRequestListTemp.length;i++){
			                requests.add(familyRequestListTemp[i]);
		            }
                }else{ 
                		requests = null;              
                }
                			
				}	
			// The new list goes with the refresh; the main thread puts it in place.
			handler.obtainMessage(0, requests).sendToTarget();
			isAcceptingFamilyRequest = false;
			}
		}
	}
	
	/**
	 * Sends refusal for requestFamilyUid; the reply is handled like the accept reply, including
	 * the refresh posted after parsing.
	 */
	class RefuseFamilyRequestThread extends Thread {
		@Override
		public void run() {
			Log.e("RefuseFamilyRequestThread", "0000000000000000000000000000000000000");
			System.out.println("RefuseFamilyRequestThread-----------------------------");
			if(!isRefuseingFamilyRequest){
				isRefuseingFamilyRequest=true;			
			String result = null;
			List<String> requests = null;
			for (int i = 0; i < 2; i++) {
				result = HttpUrlUtil.getHttpPostResultForRefuseFamilyRequestUrl(FamilyTabActivity.strRefuseFamilyRequestUrl, "0", UserUtil.uid,requestFamilyUid);
				if (result == null) {
					System.out.println("向 服务器发送请求时发生异常，返回null");
					result = "exception";
					continue;
				}
				if ("timeout".equals(result)) {
					result = "exception";
					continue;
				} else {
					break;
				}
			}
			System.out.println("result:::::::::::::::::" + result +"ok");		
						
			if ("0".equals(result)) {
				requests = null;
			} else {			
				familyRequestListTemp = result.split(",");
				System.out.println("merchantInfoListTemp len  " + familyRequestListTemp.length);
                if("n".equals(familyRequestListTemp[0])){
                	requests=new ArrayList<String>();
                	for(int i=1;i<familyRequestListTemp.length;i++){
                		requests.add(familyRequestListTemp[i]);
                	}
                }else{ 
    				requests = null;              
                }
                			
				}	
			handler.obtainMessage(0, requests).sendToTarget();
			// Cleared only after posting, so a refusal confirmed while one is in flight is dropped
			// rather than queued.
			isRefuseingFamilyRequest = false;
			}
		}
	}
}
