/*
 * Shows the device's position on a Baidu map and marks the car parks near it. The LocationClient
 * started in onCreate sends a fix every 1000 ms to MyLocationListener, which moves the location
 * dot on each fix. Only the first fix centres the map at zoom 18 and asks the GeoCoder to
 * reverse-geocode that point. The geocoder callback stores the point in latLng and starts a worker
 * thread running runnable, which posts the coordinates to the car park service and hands the JSON
 * answer to handler on the main thread, where one marker is drawn per car park. onDestroy sets
 * mMapView to null, and the listener and handler both check it before touching the map.
 */
package com.torletia.payment.map;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torletia.payment.R;
import com.torletia.payment.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearPark extends Activity implements OnGetGeoCoderResultListener {
	/**
	 * MapView 是地图主控件
	 */
	MapView mMapView;
	BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 获取经纬度
	LocationClient mLocClient;
	/**
	 * Created with the activity, so it exists when onCreate registers it with mLocClient; as an
	 * inner class it reads mMapView, mBaiduMap and isFirstLoc directly.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	// 是否是第一次进入这个界面
	boolean isFirstLoc = true;
	// 获取地理编码请求
	GeoCoder mSearch = null;
	// 根据经纬度结果响应
	JSONObject carpark;
	/**
	 * Raw answer of the car park service, written on the worker thread by runnable and read by
	 * handler only after the message runnable sends once it is set.
	 */
	String carparksJson;
	// data
	String city;
	/**
	 * Centre of the car park search, set on the main thread by a geocoder callback just before the
	 * worker thread starts, and read by runnable.
	 */
	LatLng latLng;
	// 覆盖物
	BitmapDescriptor mCurrentMarker;
	private InfoWindow mInfoWindow;
	// 返回按钮
	private ImageView callback_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baidu_map);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 返回 click
		callback_image = (ImageView) findViewById(R.id.callback_image);
		callback_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				TextView textView = new TextView(getApplicationContext());
				textView.setText(marker.getTitle());
				textView.setBackgroundColor(Color.WHITE);
				textView.setTextColor(Color.BLACK);
				final LatLng ll = marker.getPosition();
				// The info window is anchored at the marker's own position and shows the title
				// that handler gave the marker.
				mInfoWindow = new InfoWindow(textView, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms, so onReceiveLocation runs repeatedly; isFirstLoc limits
		// the camera move and the search to the first fix.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 初始化地理编码请求
		mSearch = GeoCoder.newInstance();
		// Results of reverseGeoCode come back to onGetReverseGeoCodeResult on this activity.
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	// 请求地址
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Coordinates go out as whole microdegrees, multiplied by 1E6 and truncated toward
			// zero: a longitude of 114.5 is sent as 114500000.
			carparksJson = HttpUtil.getHttpPostGetGPS(
					"http://www.carpark-service.example/SelCarparkByCoordinatesServlet?",
					"0", "3000",
					String.valueOf((long) (latLng.longitude * 1E6)),
					String.valueOf((long) (latLng.latitude * 1E6)));
			Message msg = new Message();
			msg.what = 1;
			// The map is changed only on the main thread, so the answer is passed as message 1 to
			// handler, which was created there with the activity.
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// map view 销毁后不再处理返回的停车场
				if (mMapView == null)
					break;
				try {
					// Clearing first removes the overlays of the previous search, so repeated
					// searches do not pile up markers.
					mBaiduMap.clear();
					// A malformed response throws JSONException and leaves the map cleared
					// with no markers.
					JSONArray array = new JSONArray(carparksJson);
					for (int i = 0; i < array.length(); i++) {
						carpark = (JSONObject) array.get(i);
						// The service gives latitude and longitude as microdegree strings under
						// latitudeBaidu and longtitudeBaidu, spelled as it sends them; dividing by
						// 1e6 turns "22543099" into 22.543099.
						LatLng carparkLatLng = new LatLng(Double.valueOf(carpark
								.getString("latitudeBaidu")) / 1e6, Double
								.valueOf(carpark.getString("longtitudeBaidu")) / 1e6);
						// 构建Marker图标
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(carparkLatLng).icon(
								BitmapDescriptorFactory
										.fromResource(R.drawable.icon_marka));
						// The title is the text that the marker click listener later shows in the
						// info window.
						markerOptions.title(carpark.getString("cpName"));
						// 在地图上添加Marker，并显示
						mBaiduMap.addOverlay(markerOptions);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 退出时销毁mMapView
		mMapView.onDestroy();
		// Setting the view to null is what makes the location listener ignore late fixes, and the
		// handler a late car park answer, after destroy.
		mMapView = null;
		mSearch.destroy();
		super.onDestroy();
	}

	// 地理编码
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// Takes the same path as the reverse result: centre the map on the point, store it in
		// latLng, then search for car parks near it on a new thread.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		latLng = result.getLocation();
		new Thread(runnable).start();
	}

	// 逆地理编码
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			city = result.getAddressDetail().city;
			latLng = result.getLocation();
			new Thread(runnable).start();
		} catch (Exception e) {
		}
	}

	// 定位
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Every fix updates the location dot, including the first.
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera, to zoom 18, and looks for the car parks near it;
			// later fixes update the location dot but leave the user's panning alone.
			if (isFirstLoc) {
				isFirstLoc = false;
				// The fix is in bd09ll, the coordinate type set in onCreate, so it is used on the
				// map unchanged.
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
				// 逆地理编码当前位置，结果里查找附近的停车场
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		}
	}
}
