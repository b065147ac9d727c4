/*
 * Receives fixes from the location SDK and forwards only network-based fixes to the server, with
 * the current session id, longitude, latitude and direction. Each fix opens a new async HTTP
 * client and posts once, and the response is ignored either way. Constants.user must be set before
 * updates start, or reading its session id fails.
 */
package net.wr.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.constants.Constants;

import org.apache.http.Header;

/**
 * @package net.wr.location
 * 百度定位回调使用的位置监听
 */
public class MyLocationListener implements BDLocationListener {
	@Override
	public void onReceiveLocation(BDLocation location) {
		// GPS, cached and error results are dropped.
		if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			// Note the argument order: longitude before latitude.
			updatePosition(Constants.user.getSession_id(), location.getLongitude(),
					location.getLatitude(), location.getDirection());
		}
	}
	
	/**
	 * 更新gps地址
	 * @param session_id
	 * @param now_longitude
	 * @param now_latitude
	 * @param direction
	 */
	public void updatePosition(final String session_id, double now_longitude, double now_latitude,
			float direction) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("now_longitude", now_longitude);
		params.put("now_latitude", now_latitude);
		params.put("direction", direction);
		// A new client is made for each update; the post runs asynchronously.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.server.example/huoguitong/index.php?s=/Api/User/updatePosition", params,
				new AsyncHttpResponseHandler() {
			// Both callbacks are empty, so a failed upload is neither reported nor retried; the
			// next fix simply sends again.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {}
		});
	}
	
}
