/*
 * Map screen with two modes chosen by the "self" intent extra. When it is true, periodic location
 * updates start, and MyLocationListener posts each network fix to the server. Otherwise, the
 * contact address from the "bean" extra is drawn as the map's own-location point, and an extra
 * button opens navigation to it in an external app. MapView is told of resume, pause and destroy,
 * and destroy also stops the location client.
 */
package net.wr.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;

import net.wr.activity.order.ContactBean;
import net.wr.huoguitondriver.R;
import net.wr.utils.Helper;

/**
 * @package net.wr.location
 * 地图
 */
@SuppressLint("ResourceAsColor")
public class MapActivity extends Activity implements View.OnClickListener {
	private ContactBean bean;
	private MapView mMapView;
	private BaiduMap map;
	/**
	 * Each screen's own client, listener and option: destroying the screen stops and clears them.
	 */
	private LocationClient mLocationClient = null;
	private MyLocationListener mListener;
	private LocationClientOption option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		// The map SDK must be initialised before setContentView inflates the layout that holds the
		// map view.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initTitle();
		// Must run before the intent is handled, because that code uses map.
		initView();
		// 开启定位服务
		if (getIntent().getBooleanExtra("self", false)) {
			// Asks for a fix every 60000 ms, one per minute.
			startLocationService(this, 60000);
		} else {
			bean = getIntent().getParcelableExtra("bean");
			if (bean != null) {
				// parseDouble throws on missing or non-numeric coordinates. The catch then leaves
				// the map at its default view with no point shown.
				try {
					final TextView operate_tv = (TextView) findViewById(R.id.operate_tv);
					operate_tv.setVisibility(View.VISIBLE);
					operate_tv.setOnClickListener(this);
					// The destination goes through the own-location layer rather than an overlay
					// marker; direction 0 leaves the icon unrotated.
					MyLocationData locData = new MyLocationData.Builder()
							.direction(0)
							.latitude(Double.parseDouble(bean.getAddress_latitude()))
							.longitude(Double.parseDouble(bean.getAddress_longitude())).build();
					map.setMyLocationData(locData);
					BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.red_loc);
					MyLocationConfiguration config = new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
					map.setMyLocationConfigeration(config);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.baidu_map);
		map = mMapView.getMap();
		map.setTrafficEnabled(true);
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Starts at zoom level 15.
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15)
				.build()));
		// Needed for setMyLocationData to be drawn at all.
		map.setMyLocationEnabled(true);
	}
	
	private void initTitle() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("位置");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	/**
	 * 开启定位服务
	 */
	public void startLocationService(Context context, int interval_time) {
		// The application context is used, so the client does not hold this screen.
		mLocationClient = new LocationClient(context.getApplicationContext());
		mListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mListener);
		option = new LocationClientOption();
		// Battery-saving mode together with setOpenGps(false) gives network fixes, the only kind
		// MyLocationListener forwards.
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		// Requests coordinates in the bd09ll system.
		option.setCoorType("bd09ll");
		// Scan span is the update period in milliseconds.
		option.setScanSpan(interval_time);
		option.setIsNeedAddress(true);
		option.setOpenGps(false);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.operate_tv:
			// bean is non-null here, because operate_tv is only made visible when bean was found.
			LocationUtils.openBaiduApp(this, bean.getAddress_latitude(), bean.getAddress_longitude(),
					bean.getAddress_fulladdress());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MapView must get destroy from the activity so it frees its resources.
		mMapView.onDestroy();
		if (option != null)
			option = null;
		if (mLocationClient != null) {
			// Stops updates before the listener is unregistered, so no callback arrives once the
			// references are cleared.
			mLocationClient.stop();
			if (mListener != null) {
				mLocationClient.unRegisterLocationListener(mListener);
				mListener = null;
			}
			mLocationClient = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
