/*
 * Lets a user look up an account by an 11-character mobile number and then, after entering a
 * password, send a change-mobile request and store the returned account locally. A search thread
 * posts the number to a server and keeps a reply whose first field is "n" as a one-entry list. It
 * then tells the handler to bind the adapter. Drawing that row copies the reply's fields into
 * activity fields, which the change thread later reads, so the search must finish and the row must
 * be drawn before the password dialog is used. Worker threads report only integer codes to a
 * static handler, which shows the matching toast or dialog.
 */
package com.torletia.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class newChangeMobileFragment extends Activity
{
	
	private static DatabaseHelper dbHelper;
	
	/**
	 * Set in initView and read by the static handler and the adapter; it stays null until the
	 * activity has been created.
	 */
	static Context context = null;
	
	private Button btnSearchMyselfByMobile;
	static EditText etSearchMyselfByMobile;
	
	static ListView lvMyselfList;
	
	/**
	 * While true, a newly started search thread returns without sending a request; the flag is
	 * cleared at the end of that thread's run.
	 */
	static boolean isSearchingMyselfByMobile = false;
	
	/**
	 * Same guard for the change thread: a second run started while a request is in progress does
	 * nothing.
	 */
	static boolean isFindMyselfByMobile = false;
	static boolean isLogining = false;
	
	static String strSearchMyselfByMobileUrl = "http://www.payment-server.example:9600/usersjzx/servlet/SearchMyselfByMobileServlet";
	/**
	 * Both change URLs are overwritten from ip1, ip2 and port each time the change thread runs.
	 */
	static String strChangeMobileUrl1 =  GlobalVariableUtil.lanrenUrl1 + "ChangeMobileServlet";
	static String strChangeMobileUrl2 =  GlobalVariableUtil.lanrenUrl2 + "ChangeMobileServlet";
	
	/**
	 * Set from the search box by the search thread and sent as the mobile in the change request;
	 * replaced by the sixth reply field on success.
	 */
	String mobile;
	String findMyselfUid = "";
	
	EditText etPaypwdRetrieveMyself = null;
	/**
	 * Trimmed text from the password dialog, read by the change thread.
	 */
	String mypaypwd = "";
	
	String uid;
	String uuid;
	String imsi;
	String alias;
	String email;
	
	/**
	 * Null when the search found nothing; otherwise it holds one entry, the whole comma-separated
	 * reply.
	 */
	static List<String> myselfInfoList = null;
	static String[] myselfInfoListTemp = null;
	
	static AlertDialog pwdErrorAlert;
	private AlertDialog retrieveMyselfAlert;
	static AlertDialog retrieveMyselfSuccessAlert;
	
	static AlertDialog illegalOperationAlert;
	static AlertDialog networkExceptionAlert;
	static  AlertDialog errorAlert;
	/**
	 * These fields and ip1, ip2 and port are filled when a ten-field search row is drawn, and the
	 * change thread reads them.
	 */
	String myselfAlias;
	String myselfUid;
	String myselfUUID;
	String myselfImsi;
	String myselfMail;
	
	String ip1;
	String ip2;
	String port;

	
	/**
	 * Created once in initView and attached to the list when the handler receives code 0.
	 */
	private static MyselfAdapter myselfAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.new_fragment_binding);
        initView();
	}
	
    private void initView()
    {
    	context = this;
    	
    	lvMyselfList = (ListView) findViewById(R.id.lvMyselfList);
    	btnSearchMyselfByMobile = (Button) findViewById(R.id.btnSearchMyselfByMobile);
    	etSearchMyselfByMobile = (EditText) findViewById(R.id.etSearchMyselfByMobile);
    	btnSearchMyselfByMobile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text_phone = etSearchMyselfByMobile.getText().toString();
				System.out.println("找回的手机号码是"+text_phone);
				if(text_phone.length() == 0 || text_phone == null)
				{
					Toast.makeText(context,"请输入您要搜索的手机号", 3000).show();
				}
				else
				{
					// A number is searched only when it is exactly 11 characters long; any other
					// length shows a toast instead.
					if(text_phone.length() != 11)
					{
						Toast.makeText(context,"您输入的手机号有误", 3000).show();
					}
					else
					{
						// The request runs off the UI thread, and its outcome comes back as
						// handler code 0.
						new SearchMyselfByMobileThread().start();
					}
				}
			}
		});
    	
    	etPaypwdRetrieveMyself = new EditText(context);
    	// With sign false and decimal true, the listener accepts digits and a decimal point but no
    	// sign.
    	etPaypwdRetrieveMyself.setKeyListener(new DigitsKeyListener(false,true));
    	//密码框只能输入长度为6的数字字符
    	etPaypwdRetrieveMyself.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    	etPaypwdRetrieveMyself.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
    	retrieveMyselfAlert = new AlertDialog.Builder(context)
        .setTitle("请输入密码：")
        .setView(etPaypwdRetrieveMyself)
        .setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The field is cleared right after this copy, so the thread uses the value
            	// captured here.
            	mypaypwd = etPaypwdRetrieveMyself.getText().toString().trim();
            	etPaypwdRetrieveMyself.setText("");
            	// A blank or whitespace-only entry closes the dialog without sending a request.
            	if(!"".equals(mypaypwd))
            	{
            		new ChangeMobileThread().start();
            		etPaypwdRetrieveMyself.getText().clear();
            	}
            }
        })
        .setNegativeButton("否", null)
        .create();
    	
    	retrieveMyselfSuccessAlert = new AlertDialog.Builder(context)
        .setTitle("操作成功")
        .setMessage("操作成功")
        .setPositiveButton("是", null)
        .setNegativeButton("否", null)
        .create();
    	
    	illegalOperationAlert = new AlertDialog.Builder(context)
        .setTitle("无效申请")
        .setPositiveButton("是", null)
        .setNegativeButton("否", null)
        .create();
    	
    	pwdErrorAlert = new AlertDialog.Builder(context)
        .setTitle("Error")
        .setMessage("密码错误，操作失败")
        .setPositiveButton("是", null)
        .setNegativeButton("否", null)
        .create();
    	
    	networkExceptionAlert = new AlertDialog.Builder(context)
        .setTitle("Error")
        .setMessage("网络异常，请重新操作")
        .setPositiveButton("是", null)
        .setNegativeButton("否", null)
        .create();
    	
    	// Handler codes 5 to 8 share this dialog, and each sets its own message before showing it.
    	errorAlert = new AlertDialog.Builder(context)
        .setTitle("Error")
        .setMessage("网络异常，请重新操作")
        .setPositiveButton("是", null)
        .setNegativeButton("否", null)
        .create();
    	
    	myselfAdapter = new MyselfAdapter(context);	
    	
    }
	
    /**
     * Sends the change request to the two servers and turns the reply into a saved account or a
     * handler code.
     */
    class ChangeMobileThread extends Thread
	{
		@Override
		public void run()
		{
			System.out.println("FindMyselfByMobileThread--------------------");
			
			if(!isFindMyselfByMobile)
			{
				
				isFindMyselfByMobile = true;
				String result = null;
				
				// The two literals are equal, so the URLs are always built from ip1, ip2 and port.
				if("0".equals("0"))
				{
					strChangeMobileUrl1 = "http://" + ip1 + ":"  + port + "/paymentserver/servlet/ChangeMobileServlet";
					strChangeMobileUrl2 = "http://" + ip2 + ":" + port  + "/paymentserver/servlet/ChangeMobileServlet";
				}
				else
				{
					strChangeMobileUrl1 = "http://192.168.1.111:9577/paymentserver/servlet/ChangeMobileServlet";
					strChangeMobileUrl2 = "http://192.168.1.111:9577/paymentserver/servlet/ChangeMobileServlet";
				}
				
				System.out.println("strRetrieveUrl::::" + strChangeMobileUrl1);
				//先请求主服务器，失败时再请求备份服务器
				for(int i = 0 ; i < 2 ; i++)
				{
					System.out.println("strRetrieveUrl1::::" + strChangeMobileUrl1);
					result = HttpUrlUtil.getHttpPostResultForChangeMobileUrl(strChangeMobileUrl1,"0",myselfUid,mobile,UserUtil.uuid,UserUtil.imsi,mypaypwd);
					if(result == null || "exception".equals(result) || "1,89".equals(result))
					{
						System.out.println("strRetrieveUrl2::::" + strChangeMobileUrl2);
						result = HttpUrlUtil.getHttpPostResultForChangeMobileUrl(strChangeMobileUrl2,"0",myselfUid,mobile,UserUtil.uuid,UserUtil.imsi,mypaypwd);
						
						if(result == null || "exception".equals(result))
						{
							System.out.println("向服务器发送请求时发生异常，返回null");
							result = "exception";
						}
						else if("1,87".equals(result))
						{
							System.out.println("主服务器正常，备份服务器不提供服务");
							result = "exception";
						}
						else if("1,89".equals(result))
						{
							System.out.println("主服务器不提供服务，请访问备份服务器");
							result = "exception";
						}
						else
						{
							//访问服务器成功
							break; 
						}
					}
					else
					{
						//访问服务器成功
						break;
					}
				}
				
				
				System.out.println("result:::::::::::::::::   "+result);
				
				if("exception".equals(result))
				{
					handler.sendEmptyMessage(4);
				}
				else
				{
					// For a reply such as "0,a,b,c,d,e," the -1 limit keeps the trailing empty
					// field, giving seven items with an empty string at index 6 instead of six
					// items.
					String[] resultA = result.split(",", -1); // 空的email也保留为一项
					
					if("0".equals(resultA[0]))
					{
						uid = resultA[1];
						uuid = resultA[2];
						imsi = resultA[3];
						// The alias comes from the search row, not from the reply, and reply index
						// 4 is not read.
						alias = myselfAlias;
						mobile = resultA[5];
						email = resultA[6];
						System.out.println("以下是获取回来的数据");
						System.out.println("uid::::::::" + uid);
						System.out.println("uuid:::::" + uuid);
						System.out.println("imsi:::::::" + imsi);
						System.out.println("alias:::::::::" + alias);
						System.out.println("mobile::::::::" + mobile);
						System.out.println("email:::::::" + email);
						

						// The account is stored only when the returned device ids match the ones
						// held in UserUtil; otherwise code 2 is sent.
						if(uuid.equals(UserUtil.uuid) && imsi.equals(UserUtil.imsi))
						{
							
							System.out.println("开始把取回来的数据存进本地");
							
							ContentValues values = new ContentValues();
							values.put("uid",uid);
							values.put("alias",alias);
							values.put("uuid",uuid);
							values.put("imsi",imsi);
							values.put("mobile", mobile);
							values.put("email",email);
							values.put("userRegAreaIP1",ip1);
							values.put("userRegAreaIP2",ip2);
							values.put("userRegAreaPort",port);
							// This local instance is the one used; the static dbHelper field is
							// not assigned here.
							DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
							SQLiteDatabase wdb = dbHelper.getWritableDatabase();
							// Insert the new row
							wdb.insert("user", null, values);
							
							System.out.println("结束把取回来的数据存进本地");
							handler.sendEmptyMessage(1);
							// Opens MainActivity after posting the success toast.
							Intent intent = new Intent(newChangeMobileFragment.this,MainActivity.class);
							startActivity(intent);
						}
						else
						{
							System.out.println("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB");
							handler.sendEmptyMessage(2);
						}
					}
					else if("1".equals(resultA[0]))
					{
						if("00".equals(resultA[1])) // 无效申请
						{
							handler.sendEmptyMessage(2);
						}
						else if("01".equals(resultA[1])) //密码错误，操作失败
						{
							handler.sendEmptyMessage(3);
						}
						else if("02".equals(resultA[1])) //用户换手机
						{
							handler.sendEmptyMessage(6);
						}
						else if("5044".equals(resultA[1]))
						{
							handler.sendEmptyMessage(7);
						}
						else if("5046".equals(resultA[1])) //该手机设备已绑定其它账号
						{
							System.out.println("该手机设备已绑定其它帐号");
							handler.sendEmptyMessage(8);
						}
					}
					else
					{
						// Any first field other than "0" or "1" is reported as a network error.
						handler.sendEmptyMessage(5);
					}
				}
				
				isFindMyselfByMobile = false;
			}
			
		}
	}
	
	
	
	class SearchMyselfByMobileThread extends Thread
	{
		@Override
		public void run()
		{
			System.out.println("SearchMyselfByMobileThread----------------------");
			
			if(!isSearchingMyselfByMobile)
			{
				isSearchingMyselfByMobile = true;
				mobile = etSearchMyselfByMobile.getEditableText().toString().trim();
				//获取搜索到的用户信息装进集合
				String result = null;
				// One retry is allowed; a null or "timeout" reply becomes "exception".
				for(int i = 0 ; i < 2 ; i++)
				{
					result = HttpUrlUtil.getHttpPostResultForSearchMyselfByMobileUrl(strSearchMyselfByMobileUrl,"0",mobile);
					if(result == null )
					{
						System.out.println("向 服务器发送请求时发生异常，返回null");
						result = "exception";
					}
					else if("timeout".equals(result))
					{
						result = "exception";
					}
					else
					{
						break;
					}
				}
				
				
				System.out.println("result:::::::::::::::::   "+result);
				// A reply of "0" means no match, and the list is emptied.
				if("0".equals(result))
				{
					myselfInfoList = null;
				}
				else
				{
					myselfInfoListTemp = result.split(",");
					System.out.println("merchantInfoListTemp len  "+myselfInfoListTemp.length);
					// "exception" or any other first field also leaves the list null, so the list
					// shows no rows.
					if("n".equals(myselfInfoListTemp[0])) //有查询到结果
					{
						myselfInfoList = new ArrayList<String>();
						myselfInfoList.add(result);
					}
					else
					{
						myselfInfoList = null;
					}
				}
				// Binding the adapter makes the list query getCount, drawing zero or one row.
				handler.sendEmptyMessage(0);
				isSearchingMyselfByMobile = false;
			}
			
		}
	}
	
	/**
	 * Shows each search result as a row with the alias and a button that opens the password
	 * dialog.
	 */
	public class MyselfAdapter extends BaseAdapter
	{
		String myselfInfo = "";
		String[] myselfInfoA = null;

		/**
		 * 用于填充列表条目布局
		 */
		private LayoutInflater mInflater;

		public MyselfAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		
		@Override
		public int getCount()
		{
			return myselfInfoList!=null?myselfInfoList.size():0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are filled only when first inflated; a recycled view is returned with whatever
			// content it already had.
			ViewHolder holder = new ViewHolder();
			if (convertView == null)
			{  //convertView为null说明该条目是刚开始显示未显示过的，反之是已显示过的，
				//不能用listView.getChildAt(position)判断该条目是否显示过，
				//因为返回的只是一个View组件，必须用convertView获取
				
				convertView = mInflater.inflate(R.layout.myself_list, null);
				holder.tvMyselfAlias = (TextView) convertView.findViewById(R.id.tvMyselfAlias);
				holder.btnRetrieveMyself = (Button) convertView.findViewById(R.id.btnRetrieveMyself);
				if(myselfInfoList != null)
				{
					myselfInfo = myselfInfoList.get(position);
					myselfInfoA = myselfInfo.split(",");
					// A row such as "n,uid,alias,uuid,imsi,x,mail,ip1,ip2,port" has ten fields.
					// Fewer, including ones lost to trailing empties, which split(",") drops,
					// leave the previous values in place.
					if(myselfInfoA.length == 10)
					{
						myselfUid = myselfInfoA[1];
						myselfAlias = myselfInfoA[2];
						myselfUUID = myselfInfoA[3];
						myselfImsi = myselfInfoA[4];
						myselfMail = myselfInfoA[6];
						ip1 = myselfInfoA[7];
						ip2 = myselfInfoA[8];
						port = myselfInfoA[9];
					}
					
					holder.tvMyselfAlias.setText(myselfAlias);
					holder.btnRetrieveMyself.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							System.out.println("---------------" + myselfInfoList.get(position));
							// Only a seven-character uid opens the password dialog; other lengths
							// ignore the click.
							if(myselfUid.length() == 7)
							{
								findMyselfUid = myselfUid;
								retrieveMyselfAlert.show();
							}
							
						}
					});
				}
				
						
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}
		

	}
	
	
	public class ViewHolder
	{
		public TextView tvMyselfAlias;
		public Button btnRetrieveMyself;
	}
	
	//线程间通信
	 static Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					lvMyselfList.setAdapter(myselfAdapter);
					break;
				case 1:
					Toast.makeText(context,"找回成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					illegalOperationAlert.show();
					break;
				case 3:
					pwdErrorAlert.show();
					break;
				case 4:
					networkExceptionAlert.show();
					break;
				case 5:
					errorAlert.setMessage("网络异常，请重新操作");
					errorAlert.show();
					break;
				case 6:
					errorAlert.setMessage("操作失败，用户换手机,需请家人朋友第三方证明");
					errorAlert.show();
					break;
				case 7:
					errorAlert.setMessage("操作失败!");
					errorAlert.show();
					break;
				case 8:
					errorAlert.setMessage("操作失败，该手机设备已绑定其它账号");
					errorAlert.show();
					break;
				default:
					break;
			}
			
			super.handleMessage(msg);
		};
	};
}
