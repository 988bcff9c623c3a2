/*
 * Shows and submits the renewal of a prepaid parking card, charged by the month or by the year,
 * for the card passed in the launching intent. onCreate loads the local user rows into datas,
 * wires up the views and starts a worker thread that fetches the car park's fee rules. The handler
 * then runs show() on message 0, which fills in the unit price and the maximum number of periods.
 * Typing a count updates the total, and the payment button checks that count, asks for a password
 * and starts a second worker thread. That thread's reply comes back as message 1. The date popup
 * replaces the begin date in tv_date, and that date is sent with the renewal.
 */
package com.torletia.payment.monthcarprepaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.been.PrepaidData;
import com.torletia.payment.been.UserData;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.HttpUtil;
import com.torletia.payment.util.JsonUtil;
import com.torletia.payment.util.UserUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * Worker threads write resultMoney and result, and the handler reads them only after the matching
 * message arrives, so each field is always set before it is used.
 */
public class MonthCarPaid extends Activity implements OnClickListener{
	TextView tv_date,tv_money,tv_max,tv_money_sum,tv_type,tv_type_date;
	LinearLayout choise_begin_time;
	EditText et_month;
	PopupWindow popupWindow;
	DatePicker datePicker;
	ProgressDialog dialog;
	PrepaidData prepaidData;
	String resultMoney,result,mima;
	/**
	 * Filled by selectByAll; the renewal request takes alias, mobile and uuid from element 0.
	 */
	ArrayList<UserData> datas = new ArrayList<UserData>();
	Button payment;
	DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_card_prepaid_paid);		
		
		databaseHelper = DatabaseHelper.getInstance(this);
		
		// Supplies the end time, car park ID, card type, car number and car type used throughout
		// this screen.
		prepaidData = (PrepaidData) getIntent().getSerializableExtra(MonthCarList.SER_KEY);
		
		// Stays visible until show() cancels it once the fee-rule response has been handled.
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载月卡数据，请稍后...");
		dialog.show();

		// Local user rows are loaded before init() starts the fee request, so datas is filled by
		// the time a renewal can be sent. initPopupWindow() must have run before the begin-time row is
		// tapped, because the click listener that init() installs uses popupWindow.
		selectByAll();
		init();
		initPopupWindow();
	}
	private void init() {
		System.out.println("MonthCarPaid----------------------");
		tv_money = (TextView) findViewById(R.id.tv_money);

		tv_money_sum = (TextView) findViewById(R.id.tv_money_sum);
		System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_type = (TextView) findViewById(R.id.tv_type);
		System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");

		tv_type_date = (TextView) findViewById(R.id.tv_type_date);
		System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeee");
		tv_max = (TextView) findViewById(R.id.tv_max);
		System.out.println("cccccccccccccccccccccccccccccccccccccccccc");
		// Starts at the card's current end time, which is the begin date sent with a renewal
		// unless the user picks another.
		tv_date.setText(prepaidData.getEndTime());
		System.out.println("dddddddddddddddddddddddddddddddd");
		choise_begin_time = (LinearLayout) findViewById(R.id.choise_begin_time);
		System.out.println("00000000000000000000000000000000000000000000");
		choise_begin_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.showAtLocation((View) findViewById(R.id.date_choise), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				
			}
		});

		System.out.println("111111111111111111111111111111111111111111111");
		
		et_month = (EditText) findViewById(R.id.et_month);
		et_month.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Total is unit price times count, formatted to two decimals, so a price of
				// "150.0" and a count of "3" give "450.00".
				if(!et_month.getText().toString().equals("")){
					DecimalFormat decimalFormat = new DecimalFormat("0.00");  
					tv_money_sum.setText(""+decimalFormat.format(Double.valueOf(tv_money.getText().toString())*Double.valueOf(et_month.getText().toString())));
				}else{
					
					tv_money_sum.setText("0.00");
				}					
			}
		});
		
		System.out.println("222222222222222222222222222222222222");
		payment = (Button) findViewById(R.id.payment);
		payment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText etPaypwd = new EditText(MonthCarPaid.this);
				etPaypwd.setTextColor(android.graphics.Color.WHITE);
				AlertDialog.Builder builder = new AlertDialog.Builder(MonthCarPaid.this);
				// Until show() parses the fee rules, maxPeriods is 0, so only a count of 0 or less
				// reaches the password dialog.
				if(et_month.getText().toString().equals("")){
					Toast.makeText(MonthCarPaid.this, "请输入续费月份！", Toast.LENGTH_SHORT).show();
				}else if(maxPeriods>=Integer.valueOf(et_month.getText().toString())){
					builder.setTitle("请输入交易密码").setIcon(android.R.drawable.screen_background_light)
					.setView(etPaypwd).setNegativeButton("取消", null);
					  builder.setPositiveButton("确定",
						  new DialogInterface.OnClickListener() {
						  @Override 
						  public void onClick(DialogInterface dialog,int which) {
							  // The password is copied into mima before the thread starts because
							  // renewCardRunnable reads that field, not the dialog.
							  mima = etPaypwd.getText().toString();
						      new Thread(renewCardRunnable).start();
				        }});
					  builder.show();
				}else{
					Toast.makeText(MonthCarPaid.this, "超过最大缴费时间！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		System.out.println("33333333333333333333333333333333333333333333");
		// The fee request runs off the UI thread; its reply is handed back through handler message
		// 0.
		new Thread(getFeeRulesRunnable).start();
	}
	/**
	 * Builds the full-screen date popup; its cancel and save labels are handled by this activity's
	 * onClick.
	 */
	public void initPopupWindow() {   
		 View view = LayoutInflater.from(this).inflate(R.layout.pop_choise_date, null);
		 TextView dismiss_date = (TextView) view.findViewById(R.id.dismiss_date);
		 dismiss_date.setOnClickListener(this);
		 TextView save_date_all = (TextView) view.findViewById(R.id.save_date_all);
		 save_date_all.setOnClickListener(this);
		 datePicker = (DatePicker) view.findViewById(R.id.datePicker1);
//		 时间转换为毫秒设置最小时间
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		 try {
			// Setting the minimum to the current end time keeps the picker from going earlier; if
			// parsing fails, the picker has no minimum.
			long endTimeMillis = sdf.parse(prepaidData.getEndTime()).getTime();
			datePicker.setMinDate(endTimeMillis);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		 popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);   
         popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}
	// 获取计费规则
	Runnable getFeeRulesRunnable = new Runnable(){
	    @Override
	    public void run() {
	    	// The raw response string is stored as is; show() does all the parsing.
	    	resultMoney = HttpUtil.getHttpPostGetMoney(HttpUtil.getURL()+"GetSystemConfigInfoServlet?", prepaidData.getCarparkID());
	    	System.out.println("resultMoney::::"+resultMoney);
	    	Message message = new Message();
	    	message.what = 0;
	    	handler.sendMessage(message);
	    }
	};	
	// 续费
	Runnable renewCardRunnable = new Runnable() {
		@Override
		public void run() {
			// Arguments go in this order: car number, car park, card type, period count, begin
			// date from tv_date, password, alias, car type, mobile, UserUtil.uid and uuid.
			result = HttpUtil.getHttpPostGetMoney(HttpUtil.getURL()+"CardRenewServlet?",
					prepaidData.getCarNo(),prepaidData.getCarparkID(),prepaidData.getType()+"",et_month.getText().toString(),
					tv_date.getText().toString(),mima,datas.get(0).getAlias(),prepaidData.getCarType()+"",datas.get(0).getMobile(),UserUtil.uid,datas.get(0).getUuid());
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);			
		}
	};
	/**
	 * Created as a field of the activity, so it is bound to the UI thread's looper and its
	 * messages can touch views; what 0 means the fee rules arrived, what 1 means the renewal reply
	 * arrived.
	 */
	private Handler handler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) {    
				switch (msg.what) {    
				case 0:  
					show();    
					break;   
				case 1:  
					Log.i("wyj", "返回值：" + result);
					// Any reply other than null, "[]" or "exception" is shown by its second
					// comma-separated field, so a reply of "x,message" shows "message".
					if (result != null && !result.equals("[]")
							&& !result.equals("exception")) {
						Toast.makeText(MonthCarPaid.this, result.split(",")[1], Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MonthCarPaid.this, "续费失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:  
					break;   
				}          
				super.handleMessage(msg);   
				}
			};  
	
	/**
	 * Counts months for card type 0 and years for any other type, and bounds the count checked by
	 * the payment button.
	 */
	public int maxPeriods=0;
	private void show() {
		Log.i("wyj", "数据："+resultMoney);
		// Null, "[]" and "exception" give a load-failure toast, and "2" hides the payment button.
		// Any other reply is split on commas: if the first field is "0", the text after the first
		// two characters is parsed as JSON, otherwise the second field is shown.
		if (resultMoney != null && !resultMoney.equals("[]")
				&& !resultMoney.equals("exception")) {
			if(!resultMoney.equals("2")){
				if (resultMoney.split(",")[0].equals("0")) {
					try {
						// For a reply of "0,[...]", substring(2) drops the "0," prefix, leaving
						// only the JSON array, whose first element holds the fee rules.
						Map<String, String> feeRules = JsonUtil.getMonthCarMoney(resultMoney.substring(2)).get(0);
						// With ISSelectionTime equal to "0" the begin-date row is hidden, so the
						// card's end time is always the begin date sent.
						if(feeRules.get("ISSelectionTime").equals("0")){
							choise_begin_time.setVisibility(View.GONE);
				        }
						if (prepaidData.getType() == 0) {
							tv_type.setText("每月费用：");
							tv_type_date.setText("缴纳");
							// Fees arrive divided by 100 at display, so a MonthlyFee of "15000" is
							// shown as 150.0.
							tv_money.setText(""+Double.valueOf(feeRules.get("MonthlyFee")) / 100);
							tv_max.setText("个月(最多缴纳" + feeRules.get("MaxMonth") + "月)");
							maxPeriods = Integer.valueOf(feeRules.get("MaxMonth"));
						} else {
							tv_type.setText("每年费用：");
							tv_type_date.setText("缴纳年数：");
							tv_money.setText("" + Double.valueOf(feeRules.get("YearFee")) / 100);
							tv_max.setText("(最多缴纳" + feeRules.get("MaxYear") + "年)");
							maxPeriods = Integer.valueOf(feeRules.get("MaxYear"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MonthCarPaid.this, resultMoney.split(",")[1], Toast.LENGTH_SHORT).show();
				}
			}else{
				payment.setVisibility(View.GONE);
				Toast.makeText(MonthCarPaid.this, "当前停车场暂不支持手机续费！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(MonthCarPaid.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
		}
		// Runs on every branch, so the loading dialog always closes after the fee reply.
		dialog.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.dismiss_date:
			popupWindow.dismiss();
			break;
		case R.id.save_date_all:
			int year = datePicker.getYear(); 
			// DatePicker months count from zero, so one is added.
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();  
			
			String months,days;
			months = String.valueOf(month);
			days = String.valueOf(day);
			
			// Zero padding keeps the yyyy-MM-dd form: month 3 and day 7 become "03" and "07".
			if(month<10)
				months = "0"+months;
			if(day<10)
				days = "0"+days;
			Log.i("wyj", "click时间？"+year+"-"+months+"-"+days);
			tv_date.setText(new StringBuilder().append(year).append("-").append(months).append("-").append(days));
			
			popupWindow.dismiss();
			break;
		default:break;
		}
	}
	// 通过SQL查询过程(适合查询单表)
	private ArrayList<UserData> selectByAll() {
		// 取得数据库对象
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// 开启事务
		db.beginTransaction();
		try {
			// 查询所有
			Cursor cursor = db.query("user", null, null, null, null, null, null);
			if (cursor!=null) {
				while(cursor.moveToNext()){
					UserData data = new UserData();
					String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
					String imsi = cursor.getString(cursor.getColumnIndex("imsi"));
					String alias = cursor.getString(cursor.getColumnIndex("alias"));
					String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
					String email = cursor.getString(cursor.getColumnIndex("email"));
					String ip = cursor.getString(cursor.getColumnIndex("ip"));
					String port = cursor.getString(cursor.getColumnIndex("port"));
					data.setUid(UserUtil.uid);
					data.setUuid(uuid);
					data.setImsi(imsi);
					data.setAlias(alias);
					data.setMobile(mobile);
					data.setEmail(email);
					data.setIp(ip);
					data.setPort(port);
					datas.add(data);
				}
			}
			// 设置事务执行成功
			db.setTransactionSuccessful();
			// 关闭游标
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束事务
			db.endTransaction();
			// 关闭数据库
			db.close();
		}
		return datas;
	}
}
