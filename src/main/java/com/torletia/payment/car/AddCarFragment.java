/*
 * Fragment screen for adding a car to the user's garage. On creation a background thread loads the
 * plates already on the account into a static list. The user picks a province prefix and a model,
 * then types the plate. The add button checks the plate format and the five-car limit, shows a
 * progress dialog and starts a second thread. That thread posts to a primary URL and then a backup
 * one, and maps the reply to a code. myHandler turns the code into a toast or dialog on the UI
 * thread. Success also opens CarTabActivity. The static fields are shared by every instance.
 */
package com.torletia.payment.car;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.LicensePlateNumberUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class AddCarFragment extends Fragment{
	/**
	 * One dialog is reused for every error; myHandler replaces its message before each show.
	 */
	static AlertDialog errorAlert;
	/**
	 * Static and set in initView, so the threads and handler use whichever activity created the
	 * latest instance.
	 */
	static Context context = null;
	/**
	 * Stops a second AddCarThread from sending while one is running. It is set at the start of run
	 * and cleared in its finally block.
	 */
	static boolean isAddingCar = false;
	private Button btnBack;
	private Button btnAddCar;
	public EditText etLicensePlateNumber;//车牌号
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the model spinner position as text, "0" to "2" in modelList order, and is sent to the
	 * server. It stays empty until the listener first fires.
	 */
	String carType = "";
ProgressDialog pd = null;
/**
 * Null means either that nothing has loaded yet or that the server reported no usable list. The
 * add button treats null as room for another car.
 */
static List<String> myCarInfoList = null; // 车库中已有车牌列表  
/**
 * Raw comma-split server reply; element 0 is the marker and the rest are plates.
 */
static String[] myCarListTemp = null; 
private Spinner car_spinner;               //车牌号省份
private Spinner spinner;
	private ArrayAdapter<String> car_adapter;
private TextToSpeech tts;  //文字转语音


private String owner;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_car, container, false);
		initView(view);
		
		return view;
	}

	private void initView(View view) {
		// Started before anything else, so the garage list arrives asynchronously. A tap on add
		// before it finishes sees a null list and is allowed.
		new GetMyCarThread().start();
		context = getActivity();
		//车牌号省份选择初始化
		 list.add("粤");
		    list.add("京");
		    list.add("津");
		    list.add("冀");
		    list.add("蒙");
		    list.add("辽");
		    list.add("鲁"); 
		    list.add("晋"); 
		    list.add("吉");
		    list.add("苏");
		    list.add("皖");
		    list.add("豫");
		    list.add("陕");
		    list.add("黑");
		    list.add("沪");
		    list.add("浙");
		    list.add("赣");
		    list.add("鄂");
		    list.add("湘");
		    list.add("渝");
		    list.add("川");
		    list.add("甘");
		    list.add("宁");
		    list.add("闽");
		    list.add("贵");
		    list.add("桂");
		    list.add("云");
		    list.add("藏");
		    list.add("青");
		    list.add("新");
		    list.add("琼");
		    list.add("港");
		    list.add("澳");
		    list.add("台");
		    
		    car_spinner=(Spinner)view. findViewById(R.id.car_spinner);
		    car_adapter=new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		    car_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    car_spinner.setAdapter(car_adapter);
		    car_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){  
		        @Override  
		        public void onItemSelected(AdapterView<?> parent, View selectedView,  
		                int position, long id) {  
		            // Replaces the whole plate text with the chosen province character, so
		            // anything typed before is lost and the user types the rest after it.
		            etLicensePlateNumber.setText(car_adapter.getItem(position)); 
		            /* 将下拉框显示*/    
		            parent.setVisibility(View.VISIBLE);  
		        }  
		        @Override  
		        public void onNothingSelected(AdapterView<?> parent) {   
		            parent.setVisibility(View.VISIBLE);  
		        }  
		    });  
            car_spinner.setOnTouchListener(new OnTouchListener(){  
                
                @Override  
                public boolean onTouch(View v, MotionEvent event) {  
                    // Returning false leaves the touch to the spinner's own handling.
                    return false;  
                }  
            });  
            car_spinner.setOnFocusChangeListener(new OnFocusChangeListener(){  
                   
                @Override  
                public void onFocusChange(View v, boolean hasFocus) {  
                }  
            });  
		    
		    
		    
				//车牌号
				etLicensePlateNumber = (EditText)view.findViewById(R.id.etLicensePlateNumber);
				//车辆型号
				spinner = (Spinner) view.findViewById(R.id.Spinner01);  
				//将可选内容与ArrayAdapter连接起来    
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, modelList);    
				//设置下拉列表的风格    
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
				//将adapter 添加到spinner中    
				spinner.setAdapter(adapter);    
				//添加事件Spinner事件监听   
				spinner.setOnItemSelectedListener(new SpinnerSelectedListener());   
				//显示车型下拉框    
				spinner.setVisibility(View.VISIBLE);    
				//设置车牌号输入长度为7
				etLicensePlateNumber.setFilters(new InputFilter[]{new LengthFilter(7)});
				etLicensePlateNumber.setOnFocusChangeListener(new OnFocusChangeListener(){//判断当前输入车牌号是否符合条件
			 		@Override
					public void onFocusChange(View v, boolean hasFocus) {
			 			// Runs only when focus leaves the field, and only warns; checkEdit repeats
			 			// the check before sending.
			 			if(!hasFocus){
			 				if(!LicensePlateNumberUtil.isLicensePlateNumber(etLicensePlateNumber.getText().toString().trim())){
			 					Toast.makeText(getActivity(), "车牌号格式不正确", Toast.LENGTH_SHORT).show();
			 				}
			 			}
					}
		
				});
				//添加车辆按钮
				btnAddCar = (Button) view.findViewById(R.id.btnAddCar);
				btnAddCar.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
					if(checkEdit()){
						// At most five cars: with four loaded plates the request goes ahead, with
						// five it is refused locally.
						if(myCarInfoList==null||myCarInfoList.size()<5){
						// Assigned before the thread starts because AddCarThread dismisses this
						// same dialog when it finishes or fails.
						pd = ProgressDialog.show(context, "请稍候...", "正在连接服务器...", false);
						new AddCarThread().start();
						}else{
							Toast.makeText(context, "车库车辆已满", 2000).show();
						}
					}
					}
				});	
				//错误提示的窗口
				errorAlert = new AlertDialog.Builder(context).setTitle("添加失败").setPositiveButton("是", null).create();
	}
	//车牌号可选内容列表    
	    private List<String> list = new ArrayList<String>();    
	/**   
	 * 车型选择事件   
	 */   
	class SpinnerSelectedListener implements OnItemSelectedListener {//车型选择事件
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {   
	        // Position 0, 1 or 2 becomes "0", "1" or "2".
	        carType = String.valueOf(position);
		}
		@Override    
		public void onNothingSelected(AdapterView<?> parent) {    
		}    
	}   
		//车型
	    private static final String[] modelList= {"小车","大车","超大型车"};
		//检查信息
		private boolean checkEdit() {
			boolean flag = false;
    		// Validation below runs on the trimmed text as typed; the upper-cased form is what
    		// AddCarThread sends.
    		String upperCasePlate = etLicensePlateNumber.getText().toString().trim().toUpperCase();
    		System.out.println(upperCasePlate);
			// An empty plate gets its own message and never reaches the format check.
			if("".equals(etLicensePlateNumber.getText().toString().trim())){
			Toast.makeText(context, "车牌号不能为空", Toast.LENGTH_SHORT).show();
			}else if(!LicensePlateNumberUtil.isLicensePlateNumber(etLicensePlateNumber.getText().toString().trim())){
				Toast.makeText(context, "车牌号不正确", Toast.LENGTH_SHORT).show();
			}else{
				flag=true;
			}
			return flag;
		}
		
		/**
		 * Created on the fragment's thread, so handleMessage runs there. The worker threads send
		 * only empty messages whose what codes 0 to 9 are set in AddCarThread.
		 */
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://添加成功
					Toast toast = Toast.makeText(context, "添加成功!", Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 1://添加失败
					Toast toast1 = Toast.makeText(context, "添加失败!",Toast.LENGTH_SHORT);
					toast1.show();
					break;
				case 2://添加过程中网络异常
					Toast toast2 = Toast.makeText(context, "添加过程中网络异常!", Toast.LENGTH_SHORT);
					toast2.show();
					break;
				// Codes 3 and 4 come from different server codes (5003 and 5005) but show the same
				// text.
				case 3://lanren 手机号已添加
					errorAlert.setMessage("手机号已添加!");
					errorAlert.show();
					break;
				case 4://cstop 手机号已添加
					errorAlert.setMessage("手机号已添加!");
					errorAlert.show();
					break;
				case 5://设备已添加
					errorAlert.setMessage("设备已添加!");
					errorAlert.show();
					break;
					
				case 6://消息格式错误
					errorAlert.setMessage("error: 102");
					errorAlert.show();
					break;
				case 7://车辆名额已满
					errorAlert.setMessage("车辆名额已满");
					errorAlert.show();
					break;
				case 8://该车辆已添加
					errorAlert.setMessage("该车辆已添加");
					errorAlert.show();
					break;
				case 9://主车受限，需要授权
					// owner is written by AddCarThread just before it sends code 9.
					errorAlert.setMessage("请联系车主“"+owner+"”授权");
					errorAlert.show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		class AddCarThread extends Thread {
			@Override
			public void run() {
				System.out.println("AddCarThread-----------------");
				// If another add is in progress, this run does nothing, and the progress dialog
				// opened for it is not dismissed here.
				if(!isAddingCar){
					isAddingCar = true;
				try{
					String licensePlateNumber = etLicensePlateNumber.getText().toString().trim().toUpperCase();
					System.out.println("carType::::::::::::" + carType);
					 // The URLs are rebuilt on each run from the current base addresses and stored
					 // in the shared GlobalVariableUtil fields.
					 GlobalVariableUtil.strAddCarUrl1 = GlobalVariableUtil.lanrenUrl1 + "AddCarServlet";
					 GlobalVariableUtil.strAddCarUrl2 = GlobalVariableUtil.lanrenUrl2 + "AddCarServlet";
					String result = null;
					// Up to two rounds, each trying the primary and then the backup. Trace: the
					// primary returns "1,89" and the backup returns "1,87", so result becomes
					// "exception" and a second round runs. If that round ends the same way,
					// "exception" leaves the loop.
					for (int i = 0; i < 2; i++) {
						// 先访问主服务器，失败时再访问备份服务器
						System.out.println("GlobalVariableUtil.strAddCarUrl1::::"+GlobalVariableUtil.strAddCarUrl1);
						result = HttpUrlUtil.getHttpPostResultForAddCarUrl(GlobalVariableUtil.strAddCarUrl1, "0", "1", UserUtil.uid,
								UserUtil.uuid, UserUtil.imsi, licensePlateNumber, carType,
								GlobalVariableUtil.userRegAreaIP1, GlobalVariableUtil.userRegAreaIP2,
								GlobalVariableUtil.userRegAreaPort);
						// Any other non-null reply from the primary, including error replies like
						// "1,75", ends the loop and is parsed below.
						if (result != null && !"exception".equals(result) && !"1,89".equals(result)) {// 主服务器有响应
							break;
						} else {
							System.out.println("GlobalVariableUtil.strAddCarUrl2::::"+GlobalVariableUtil.strAddCarUrl2);
							result = HttpUrlUtil.getHttpPostResultForAddCarUrl(GlobalVariableUtil.strAddCarUrl2, "0", "1",
									UserUtil.uid, UserUtil.uuid, UserUtil.imsi, licensePlateNumber, carType,
									GlobalVariableUtil.userRegAreaIP1, GlobalVariableUtil.userRegAreaIP2,
									GlobalVariableUtil.userRegAreaPort);
							if (result == null) {
								System.out.println("向服务器发送请求时发生异常，返回null");
								result = "exception";
							} else if ("1,87".equals(result)) { // 1,87主服务器正常，备份服务器不提供服务
								System.out.println("主服务器正常，备份服务器不提供服务");
								result = "exception";
							}else if ("1,89".equals(result)) { // 1,89主服务器不提供服务
								System.out.println("主服务器不提供服务，请访问备份服务器");
								result = "exception";
							} else {
								break;
							}
						}
					}
					
					System.out.println("result:::::::::::::::::   "+ result + "k");
					// A plain "0" or a reply whose first field is "0" counts as success; a first
					// field of "1" selects an error by the second field.
					if ("exception".equals(result)) { // 服务器上传信息异常
						System.out.println("exception");
						myHandler.sendEmptyMessage(2);
					} else if ("0".equals(result)) {  // 添加成功
						myHandler.sendEmptyMessage(0);
						Intent intent = new Intent(context, CarTabActivity.class);
						startActivity(intent);
					} else {
						// A one-field reply other than "0" makes resultStr[1] throw, and the catch
						// below reports it as a failed add.
						String[] resultStr = result.split(",");
						if ("0".equals(resultStr[0])) { // 添加成功
							String error_msg = resultStr[1];
							myHandler.sendEmptyMessage(0);
							Intent intent = new Intent(context, CarTabActivity.class);
							startActivity(intent);
						} else if ("1".equals(resultStr[0])) {// 添加失败
							if ("5003".equals(resultStr[1])) {//lanren 手机号已经注册
								myHandler.sendEmptyMessage(3);
							}else if ("5005".equals(resultStr[1])) {//cstop 手机号已经注册
								myHandler.sendEmptyMessage(4);
							}else if ("5009".equals(resultStr[1])) {//设备已添加
								myHandler.sendEmptyMessage(5);
							}else if ("02".equals(resultStr[1])) {//消息格式错误
								myHandler.sendEmptyMessage(6);
							}else if ("75".equals(resultStr[1])) {//车辆名额已满
								myHandler.sendEmptyMessage(7);
							}else if ("84".equals(resultStr[1])) {//车辆已添加
								myHandler.sendEmptyMessage(8);
							}else if ("91".equals(resultStr[1])) {//CARSJZX服务器网络异常
								System.out.println("CARSJZX服务器网络异常，提示用户服务器网络异常");
							}else if ("93".equals(resultStr[1])) {//主车受限，需要授权
								// Needs at least five fields, e.g. "1,93,x,y,Li" sets owner to
								// "Li"; fewer fields throw into the catch.
								owner = resultStr[4];
								myHandler.sendEmptyMessage(9);
							} else {
								myHandler.sendEmptyMessage(1);
							}
						}
					}
					
					// Skipped when an exception is thrown; the catch below closes it then.
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that cannot be read (e.g. too few fields) is shown as a failed add.
					pd.dismiss();
					myHandler.sendEmptyMessage(1);
				} finally{
					// Cleared even after an exception, so a later tap can retry.
					isAddingCar = false;
				}
			}
			}
		}
		
		/**
		 * Fills myCarInfoList for the five-car check on the add button; its failures are only
		 * logged.
		 */
		class GetMyCarThread extends Thread {
			// 获取用户车库中已有的车辆列表
			@Override
			public void run() {
				Log.e("GetMyCarThread", "0000000000000000000000000000000000000");
				System.out.println("GetMyCarThread---------------");
				try {
					GlobalVariableUtil.strGetMyCarUrl1 = GlobalVariableUtil.lanrenUrl1 + "GetMyCarServlet";
					GlobalVariableUtil.strGetMyCarUrl2 = GlobalVariableUtil.lanrenUrl2 + "GetMyCarServlet";
					String result = null;
					for (int i = 0; i < 2; i++) {
						// 先访问主服务器，失败时再访问备份服务器
						System.out.println("GlobalVariableUtil.strGetMyCarUrl1::::"+GlobalVariableUtil.strGetMyCarUrl1);
						result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.strGetMyCarUrl1, "0",
								UserUtil.uid, UserUtil.uuid);
						if (result != null && !"exception".equals(result) && !"1,89".equals(result)) {// 主服务器有响应
							break;
						} else {
							System.out.println("GlobalVariableUtil.strGetMyCarUrl2::::"+GlobalVariableUtil.strGetMyCarUrl2);
							result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.strGetMyCarUrl2,
									"0", UserUtil.uid, UserUtil.uuid);
							if (result == null) {
								System.out.println("向服务器发送请求时发生异常，返回null");
								result = "exception";
							} else if ("timeout".equals(result)) {
								result = "exception";
							} else if ("1,87".equals(result)) { // 1,87主服务器正常，备份服务器不提供服务
								System.out.println("主服务器正常，备份服务器不提供服务");
								result = "exception";
							} else if ("1,89".equals(result)) { // 1,89主服务器不提供服务
								System.out.println("主服务器不提供服务，请访问备份服务器");
								result = "exception";
							} else {
								break;
							}
						}
					}
					System.out.println("result:::::::::::::::::" + result);
					// "0" means an empty garage. "n,粤B12345,京A00001" gives a two-plate list. Any
					// other reply, including "exception" after both rounds fail, leaves the list
					// null, so the add button is not limited.
					if ("0".equals(result)) {
						myCarInfoList = null;
					} else {
						myCarListTemp = result.split(",");
						System.out.println("myCarInfoList len  " + myCarListTemp.length);
						if ("n".equals(myCarListTemp[0])) {
							myCarInfoList = new ArrayList<String>();
							for (int i = 1; i < myCarListTemp.length; i++) {
								myCarInfoList.add(myCarListTemp[i]);
							}
						} else {
							myCarInfoList = null;
						}
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
}
