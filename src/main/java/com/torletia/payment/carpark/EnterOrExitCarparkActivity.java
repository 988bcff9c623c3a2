/*
 * Main screen: shows the current car, enters or leaves a car park found from the last GPS fix, and
 * opens the other screens. Network calls run on plain threads: GetMyCarThread on each onResume and
 * on refresh, SearchCarparkThread from the enter and exit buttons, and a new thread per list-row
 * tap. Every UI change goes back through handler as a numbered message. The threads write the
 * shared fields isEnter, carparkUid, carparkName, time and money, and the handler reads them. A
 * successful enter or exit is also inserted into the local database.
 */
package com.torletia.payment.carpark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletia.payment.MyInfoActivity;
import com.torletia.payment.R;
import com.torletia.payment.family.FamilyTabActivity;
import com.torletia.payment.personalaccount.PersonalAccountTabActivity;
import com.torletia.payment.tollstation.TollStationActivity;
import com.torletia.payment.util.Constants;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.HttpUtil;
import com.torletia.payment.util.PositionUtil;
import com.torletia.payment.util.StringUtil;
import com.torletia.payment.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：当前车辆，按GPS位置进出停车场，以及其他界面的入口
 */
public class EnterOrExitCarparkActivity extends Activity {

	private Context context;
	private TextView dangqiannumber_text, jinorchu, tingchechang_name_text, jinru_time_text;
	private ListView listView1;

	// 附近的停车场，"uid|name"
	private List<String> carparkInfoList = null;
	/**
	 * Set by the last enter or exit button press. It picks the servlet enterOrExit calls, the
	 * table it writes, and the wording of the toasts, the result text and the list buttons.
	 */
	private boolean isEnter = true;
	/**
	 * Stays empty until an enter or exit succeeds. Clicking the car park name does nothing until
	 * then.
	 */
	private String carparkUid = "";
	private String carparkName = "";
	private String time = "";
	/**
	 * Set only on exit, from StringUtil.fen2yuan applied to the third field of the exit reply, and
	 * shown in the exit result text.
	 */
	private String money = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 current plate loaded, 1 no car park nearby, 2 show the choice list,
			// 3 show a successful result, 4 server refused, 5 network failure, 6 no GPS fix yet.
			switch (msg.what) {
			case 0:
				dangqiannumber_text.setText(Constants.DANGQIANCAR);
				break;
			case 1:
				Toast.makeText(context, "附近没有停车场", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				listView1.setAdapter(new CarparkAdapter());
				listView1.setVisibility(View.VISIBLE);
				break;
			case 3:
				listView1.setVisibility(View.GONE);
				jinorchu.setText(isEnter ? "已进场" : "已出场，停车费" + money + "元");
				tingchechang_name_text.setText(carparkName);
				jinru_time_text.setText(time);
				break;
			case 4:
				Toast.makeText(context, isEnter ? "进场失败" : "出场失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "网络异常，请重新操作", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_exit_carpark);
		context = this;

		dangqiannumber_text = (TextView) findViewById(R.id.dangqiannumber_text);
		jinorchu = (TextView) findViewById(R.id.jinorchu);
		tingchechang_name_text = (TextView) findViewById(R.id.tingchechang_name_text);
		jinru_time_text = (TextView) findViewById(R.id.jinru_time_text);
		listView1 = (ListView) findViewById(R.id.listView1);

		findViewById(R.id.jin_image).setOnClickListener(onClick);
		findViewById(R.id.out_image).setOnClickListener(onClick);
		findViewById(R.id.shuaxin_text2).setOnClickListener(onClick);
		tingchechang_name_text.setOnClickListener(onClick);
		findViewById(R.id.imageView1).setOnClickListener(onClick);
		findViewById(R.id.imageView2).setOnClickListener(onClick);
		findViewById(R.id.imageView3).setOnClickListener(onClick);
		findViewById(R.id.textView1).setOnClickListener(onClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current car each time the screen comes back, so a car changed in another
		// screen shows up here.
		new GetMyCarThread().start();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jin_image:
				isEnter = true;
				new SearchCarparkThread().start();
				break;
			case R.id.out_image:
				isEnter = false;
				new SearchCarparkThread().start();
				break;
			case R.id.shuaxin_text2:
				new GetMyCarThread().start();
				break;
			case R.id.tingchechang_name_text:
				// Ignored until an enter or exit has succeeded, since carparkUid starts as an
				// empty string.
				if (!"".equals(carparkUid)) {
					Intent intent = new Intent(context, TingchechangDetailActivity.class);
					intent.putExtra("tingchechangName", carparkName);
					intent.putExtra("carparUid", carparkUid);
					intent.putExtra("uid", UserUtil.uid);
					intent.putExtra("type", "0");
					startActivity(intent);
				}
				break;
			case R.id.imageView1:
				startActivity(new Intent(context, MyInfoActivity.class));
				break;
			case R.id.imageView2:
				startActivity(new Intent(context, FamilyTabActivity.class));
				break;
			case R.id.imageView3:
				startActivity(new Intent(context, PersonalAccountTabActivity.class));
				break;
			case R.id.textView1:
				startActivity(new Intent(context, TollStationActivity.class));
				break;
			default:
				break;
			}
		}
	};

	// 当前车辆：我的车辆中的第一辆
	class GetMyCarThread extends Thread {
		@Override
		public void run() {
			// Tries the first user server. The second is tried only when the first returns
			// "exception"; any other reply is parsed as it is.
			String result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.lanrenUrl1 + "GetMyCarServlet",
					"0", UserUtil.uid, UserUtil.uuid);
			if ("exception".equals(result)) {
				result = HttpUrlUtil.getHttpPostResultForGetMyCarUrl(GlobalVariableUtil.lanrenUrl2 + "GetMyCarServlet",
						"0", UserUtil.uid, UserUtil.uuid);
			}
			// A reply like "n,AB123|x" sets DANGQIANCAR to "AB123". The first comma field must be
			// "n", and the plate is the part of the first car entry before '|'. Any other reply
			// leaves the plate unchanged and sends no message.
			String[] myCarListTemp = result.split(",");
			if ("n".equals(myCarListTemp[0]) && myCarListTemp.length > 1) {
				Constants.DANGQIANCAR = myCarListTemp[1].split("\\|")[0];
				handler.sendEmptyMessage(0);
			}
		}
	}

	// 按GPS位置查找附近的停车场，只有一个时直接进出场，有多个时由用户选择
	class SearchCarparkThread extends Thread {
		@Override
		public void run() {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Uses only the last cached GPS fix. With no fix, code 6 asks the user to try again,
			// and the thread does not wait for a new fix.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				handler.sendEmptyMessage(6);
				return;
			}
			String latitude = PositionUtil.formatLatitude(location.getLatitude());
			String longitude = PositionUtil.formatLongitude(location.getLongitude());
			// The second search server is tried only when the first answers "exception".
			String result = HttpUtil.getHttpPostResultForSearchCarParkUrl(
					GlobalVariableUtil.searchCarparkUrl1 + "SearchCarParkServlet", "0", "", latitude, longitude);
			if ("exception".equals(result)) {
				result = HttpUtil.getHttpPostResultForSearchCarParkUrl(
						GlobalVariableUtil.searchCarparkUrl2 + "SearchCarParkServlet", "0", "", latitude, longitude);
			}
			System.out.println("SearchCarPark result::::" + result);
			String[] resultA = result.split(",");
			// The order of checks matters. "exception" is tested on the whole reply first. Then a
			// first field other than "n" means no car park. Exactly one entry, as in "n,12|East",
			// is entered or exited right away on this thread. Two or more entries fill
			// carparkInfoList for the user to choose from.
			if ("exception".equals(result)) {
				handler.sendEmptyMessage(5);
			} else if (!"n".equals(resultA[0])) {
				handler.sendEmptyMessage(1);
			} else if (resultA.length == 2) {
				enterOrExit(resultA[1]);
			} else {
				carparkInfoList = new ArrayList<String>();
				// Field 0 is the status, so copying starts at index 1.
				for (int i = 1; i < resultA.length; i++) {
					carparkInfoList.add(resultA[i]);
				}
				handler.sendEmptyMessage(2);
			}
		}
	}

	// 进场或出场，成功后记入本地停车记录
	private void enterOrExit(String carparkInfo) {
		// carparkInfo is "uid|name". The uid is sent to the server, and both parts are kept once
		// the call succeeds.
		String[] info = carparkInfo.split("\\|");
		String result;
		if (isEnter) {
			result = HttpUtil.getHttpPostResultForEnterCarParkUrl(
					GlobalVariableUtil.carparkPassagewaySJZXUrl1 + "EnterCarParkServlet", "0", UserUtil.uid, info[0]);
		} else {
			result = HttpUtil.getHttpPostResultForExitCarParkUrl(
					GlobalVariableUtil.carparkPassagewaySJZXUrl1 + "ExitCarParkServlet", "0", UserUtil.uid, info[0]);
		}
		System.out.println("EnterOrExitCarPark result::::" + result);
		// Status "0" in the first field means success. The second field is the time, and on exit
		// the third is passed to fen2yuan. For example, an exit reply "0,T,250" stores time T and
		// money fen2yuan("250").
		String[] resultA = result.split(",");
		if ("exception".equals(result)) {
			handler.sendEmptyMessage(5);
		} else if (!"0".equals(resultA[0])) {
			handler.sendEmptyMessage(4);
		} else {
			// The shared fields change only on success, so a refused or failed call leaves the
			// previous result on screen.
			carparkUid = info[0];
			carparkName = info[1];
			time = resultA[1];
			// The enter and exit tables use different column prefixes, j and c. The plate recorded
			// is whatever DANGQIANCAR holds at this moment.
			ContentValues values = new ContentValues();
			if (isEnter) {
				values.put("jtingchetime", time);
				values.put("jtingchechangName", carparkName);
				values.put("jcarNumber", Constants.DANGQIANCAR);
				DatabaseHelper.getInstance(context).getWritableDatabase().insert("jintingchechang", null, values);
			} else {
				money = StringUtil.fen2yuan(resultA[2]);
				values.put("ctingchetime", time);
				values.put("ctingchechangName", carparkName);
				values.put("cmoney", money);
				values.put("ccarNumber", Constants.DANGQIANCAR);
				DatabaseHelper.getInstance(context).getWritableDatabase().insert("chutingchechang", null, values);
			}
			handler.sendEmptyMessage(3);
		}
	}

	class CarparkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list, before any search with several results, shows as zero rows.
			return carparkInfoList != null ? carparkInfoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return carparkInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.carpark_list, null);
			}
			TextView tvCarparkAlias = (TextView) convertView.findViewById(R.id.tvCarparkAlias);
			Button btnEnterOrExit = (Button) convertView.findViewById(R.id.btnEnterOrExit);
			// Shows the name part after '|'. An entry without '|' throws here.
			tvCarparkAlias.setText(carparkInfoList.get(position).split("\\|")[1]);
			btnEnterOrExit.setText(isEnter ? "进场" : "出场");
			btnEnterOrExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry is read when the button is tapped, not when the row was built. The
					// call runs on a new thread because enterOrExit does network I/O.
					final String carparkInfo = carparkInfoList.get(position);
					new Thread() {
						@Override
						public void run() {
							enterOrExit(carparkInfo);
						}
					}.start();
				}
			});
			return convertView;
		}
	}
}
