package net.wr.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import net.wr.utils.ToastUtils;

/**
 * @package net.wr.location
 * 定位服务（MapActivity.startLocationService 的静态版本）及调起百度地图
 */
public class LocationUtils {
	private static LocationClient mLocationClient = null;
	private static MyLocationListener mListener;
	private static LocationClientOption option;

	/**
	 * 开启定位服务
	 */
	public static synchronized void startLocationService(Context context, int interval_time) {
		closeLocationService();
		mLocationClient = new LocationClient(context.getApplicationContext());
		mListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mListener);
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setScanSpan(interval_time);
		option.setIsNeedAddress(true);
		option.setOpenGps(false);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 关闭定位服务
	 */
	public static synchronized void closeLocationService() {
		option = null;
		if (mLocationClient != null) {
			mLocationClient.stop();
			if (mListener != null) {
				mLocationClient.unRegisterLocationListener(mListener);
				mListener = null;
			}
			mLocationClient = null;
		}
	}

	/**
	 * 调起百度地图，在lat/lng处标注address；未安装时提示
	 */
	public static void openBaiduApp(Activity activity, String lat, String lng, String address) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/marker?location="
				+ lat + "," + lng + "&title=" + Uri.encode(address) + "&content=" + Uri.encode(address)
				+ "&src=" + activity.getPackageName()));
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			ToastUtils.toastCenter(activity, "请先安装百度地图");
		}
	}
}
