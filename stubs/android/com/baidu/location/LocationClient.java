package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), a device stand-in.
 * Once started it reports, on the main thread, the last known position of Android's LocationManager
 * (GPS_PROVIDER, else NETWORK_PROVIDER) as a network fix: at start, then every scan span; a scan span
 * under 1000 ms means one report. No position: nothing is reported.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = deviceLocation();
			if (location != null) {
				for (BDLocationListener l : listeners)
					l.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation deviceLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		try {
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null)
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc == null)
				return null;
			// Android's raw coordinates and bearing are passed through unchanged and always marked
			// as a network fix. The real client converts to the coordinate type set on the option
			// and marks GPS fixes as GPS.
			return new BDLocation(BDLocation.TypeNetWorkLocation, loc.getLatitude(), loc.getLongitude(), loc.getBearing());
		} catch (SecurityException e) {
			return null;
		}
	}
}
