/*
 * Lists the prepaid month and year cards of a plate that the user picks. onCreate starts
 * GetMyCarThread, which fetches the user's registered cars from a primary URL with a backup, keeps
 * the plates in the static myCarInfoList and sends message 0, so that handler fills the plate
 * spinner. Selecting a plate starts getMonthCardsRunnable, which fetches that plate's cards into
 * resultCarPark and sends message 1; show then parses them into prepaidDatas, the list behind
 * baseAdapter. Tapping a row opens MonthCarData with that row's PrepaidData. Network calls run on
 * worker threads, while handler runs its messages on the main thread.
 */
package com.torletia.payment.monthcarprepaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.R;
import com.torletia.payment.been.PrepaidData;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.HttpUtil;
import com.torletia.payment.util.JsonUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 显示月卡缴费列表
 */
public class MonthCarList extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Extra key under which a PrepaidData is passed to MonthCarData.
	 */
	public static String SER_KEY = "com.torletia.payment.monthcarprepaid.key";// 序列化的Key
	public ListView car_park_list;
	public Spinner car_number_spinner; // 显示有多个车牌号
	String resultCarPark;// 获取的月卡信息
	String carNo;   //车牌
	PrepaidData prepaidData = new PrepaidData();
	PrepaidData parsedPrepaidData;
	/**
	 * Backs baseAdapter; it is changed only in show, on the main thread, and each change is
	 * followed by notifyDataSetChanged.
	 */
	List<PrepaidData> prepaidDatas = new ArrayList<PrepaidData>();
	
	/**
	 * These fields are static, so every instance of this activity shares them and they outlive it.
	 */
	static String[] myCarListTemp = null; // 我的车辆数组
	static List<String> myCarInfoList = null; // 我的车辆
	/**
	 * While this is set, a new GetMyCarThread returns at once without fetching or sending a
	 * message; the finally block clears it after each run.
	 */
	static boolean isGettingMyCar = false; // 是否正在请求我的车辆
	ArrayAdapter<String> adapter;

	private BaseAdapter baseAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their views are cached in the tag, so a recycled row
			// skips the findViewById calls.
			ViewHold viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.month_card_prepaid_item, null);
				viewHolder = new ViewHold();

				viewHolder.car_list_item = (LinearLayout) convertView
						.findViewById(R.id.car_list_item);
				viewHolder.tv_car_type_item = (TextView) convertView.findViewById(R.id.tv_car_type_item);
				viewHolder.tv_car_park_item = (TextView) convertView.findViewById(R.id.tv_car_park_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHold) convertView.getTag();
			}
			// Type 0 is labelled month card and any other value year card, as in MonthCarData.
			if(prepaidDatas.get(position).getType() == 0){
				viewHolder.tv_car_type_item.setText("月卡");
			}else{
				viewHolder.tv_car_type_item.setText("年卡");
			}
			viewHolder.tv_car_park_item.setText(prepaidDatas.get(position).getCarparkName());
			
			return convertView;
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return prepaidDatas.get(position);
		}

		@Override
		public int getCount() {
			return prepaidDatas.size();
		}

		class ViewHold {
			public LinearLayout car_list_item;
			public TextView tv_car_type_item;     //月卡类型
			public TextView tv_car_park_item;     //停车场名称
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_card_prepaid_list);
		car_number_spinner = (Spinner) this.findViewById(R.id.car_number_spinner);
		car_park_list = (ListView) this.findViewById(R.id.car_park_list);
		car_park_list.setAdapter(baseAdapter);
		car_park_list.setOnItemClickListener(this);
		// 优先调用获取我的车辆
		new GetMyCarThread().start();// 先获取已认证车辆
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// null means the server reported no cars, sent an answer that does not start with
				// n, or failed in both rounds.
				if (myCarInfoList == null) {
					Toast.makeText(MonthCarList.this, "请添加车辆！",
							Toast.LENGTH_SHORT).show();
				} else {
					//获取已认证的车辆成功
					carNoSpinner();
				}
				break;
			case 1:
				show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	class GetMyCarThread extends Thread {
		public void run() {
			if (!isGettingMyCar) {
				isGettingMyCar = true;
				try {
					String result = null;
					// Both URLs are rebuilt from the shared base URLs on each run, so a changed
					// base takes effect on the next fetch.
					GlobalVariableUtil.strGetMyCarUrl1 = GlobalVariableUtil.lanrenUrl1 + "GetMyCarServlet";
					GlobalVariableUtil.strGetMyCarUrl2 = GlobalVariableUtil.lanrenUrl2 + "GetMyCarServlet";
					System.out.println("GlobalVariableUtil.strGetMyCarUrl1::::" + GlobalVariableUtil.strGetMyCarUrl1);
					System.out.println("GlobalVariableUtil.strGetMyCarUrl2::::" + GlobalVariableUtil.strGetMyCarUrl2);
					// Runs up to two rounds. Each round asks the primary URL, then the backup if
					// the answer is null, exception or 1,89. A round ends the loop unless its
					// final answer is null, 1,87 or 1,89, each of which becomes exception. After
					// two failed rounds the result is exception, which parses to no cars.
					for (int j = 0; j < 2; j++) {
						result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(
								GlobalVariableUtil.strGetMyCarUrl1, "0",
								UserUtil.uid, UserUtil.uid);
						if (result == null || "exception".equals(result)
								|| "1,89".equals(result)) {
							result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(
									GlobalVariableUtil.strGetMyCarUrl2, "0",
									UserUtil.uid, UserUtil.uid);
						}
						if (result == null) {
							System.out.println("向服务器发送请求时发生异常，返回null");
							result = "exception";
						} else if ("1,87".equals(result)) {
							System.out.println("主服务器正常，备份服务器不提供服务");
							result = "exception";
						} else if ("1,89".equals(result)) {
							System.out.println("主服务器不提供服务，请访问备份服务器");
							result = "exception";
						} else {
							break;
						}
					}
					System.out.println("result:::::::::::::::::" + result);
					// The answer 0 means the user has no cars.
					if ("0".equals(result)) {
						myCarInfoList = null;
					} else {
						// Any other answer is comma separated: a first token n, then one token per
						// car with the plate before the first '|'. For n,P1|a,P2|b the list
						// becomes P1 and P2.
						myCarListTemp = result.split(",");
						System.out.println("myCarInfoList len  " + myCarListTemp.length);
						if ("n".equals(myCarListTemp[0])) {
							myCarInfoList = new ArrayList<String>();
							for (int i = 1; i < myCarListTemp.length; i++) {
								myCarInfoList.add(myCarListTemp[i].split("\\|")[0]);
							}
						} else {
							myCarInfoList = null;
						}
					}
					// Reached only when no exception is thrown; if one is thrown, no message is
					// sent and the spinner stays empty.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isGettingMyCar = false;
				}
			}
		}
	};
	
	// 车牌号spinner设置
	private void carNoSpinner() {
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, myCarInfoList);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 该适配器连接到spinner上
		car_number_spinner.setAdapter(adapter);
		// 添加事件监听器
		car_number_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// A spinner reports its initial selection as well, so setting the adapter
					// loads the first plate's cards without a tap.
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes myCarInfoList, the list the spinner adapter was built
						// on.
						carNo = myCarInfoList.get(position);
						new Thread(getMonthCardsRunnable).start();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
	}

	private Runnable getMonthCardsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// An exception skips the message, so the list keeps its previous cards.
				resultCarPark = HttpUtil.getHttpPostGetIsMonthCar(HttpUtil.getURL()
						+ "GetMemberAndCardByCarNoServlet?", carNo);
				System.out.println("请求月卡接口：" + HttpUtil.getURL());
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	

	/**
	 * The answer is a status, a comma, then a JSON array. Status 0 with a non-empty array replaces
	 * the list. Any answer whose second comma field is [] empties it. Other answers with two or
	 * more fields only show a toast and keep the list. A null answer, or one with no comma,
	 * reports a request error.
	 */
	private void show() {
		System.out.println(resultCarPark);
		if (resultCarPark != null &&resultCarPark.split(",").length > 1) {
				if (resultCarPark.split(",")[0].equals("0") && !resultCarPark.split(",")[1].equals("[]")) {
					try {
						prepaidDatas.clear();
					// substring(2) drops the leading 0 and comma, so 0,[{...}] leaves the array
					// text [{...}] for JsonUtil.
					List<Map<String, String>> monthCards = JsonUtil.getMonthCar(resultCarPark.substring(2));
					for (int i = 0; i < monthCards.size(); i++) {
						parsedPrepaidData = new PrepaidData();
						Map<String, String> cardMap = monthCards.get(i);
						
						parsedPrepaidData.setCarparkID(cardMap.get("carparkID"));
						// The plate comes from the spinner choice, not from the card data.
						parsedPrepaidData.setCarNo(carNo);
						parsedPrepaidData.setCarparkName(cardMap.get("carparkname"));
						// A missing or non-numeric CarType or Type throws NumberFormatException;
						// the catch below refreshes the partly filled list and says so.
						parsedPrepaidData.setCarType(Integer.valueOf(cardMap.get("CarType")));
						parsedPrepaidData.setBeginTime(cardMap.get("BeginTime"));
						parsedPrepaidData.setEndTime(cardMap.get("EndTime"));
						parsedPrepaidData.setType(Integer.valueOf(cardMap.get("Type")));
					
						
						prepaidDatas.add(parsedPrepaidData);
						parsedPrepaidData = null;
					}
						baseAdapter.notifyDataSetChanged();
					} catch (NumberFormatException | JSONException e) {
						e.printStackTrace();
						baseAdapter.notifyDataSetChanged();
						Toast.makeText(this, "没有获取到月卡信息，请与管理处或示例停车客服联系",Toast.LENGTH_LONG).show();
					}
				} else if (resultCarPark.split(",")[1].equals("[]")){
					prepaidDatas.clear();
					baseAdapter.notifyDataSetChanged();
					Toast.makeText(this, "没有获取到月卡信息", Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(this, "没有获取到月卡信息，请与管理处或示例停车客服联系",Toast.LENGTH_LONG).show();
					
				}
				
		} else {
			Toast.makeText(this, "接口请求异常！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, MonthCarData.class);
		Bundle data = new Bundle();
		// position indexes prepaidDatas directly, the same list that baseAdapter shows.
		data.putSerializable(SER_KEY, prepaidDatas.get(position));
		intent.putExtras(data);
		startActivity(intent);
		}

}
