package com.baidu.mapapi.map;

/** Stand-in for the Baidu map controller (com.baidu.mapapi.map.BaiduMap): keeps the map status, type, traffic flag and location layer it is given. */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private boolean trafficEnabled;
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus mapStatus;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfiguration locationConfiguration;

	BaiduMap() {
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * Only records the new status. The Baidu SDK's BaiduMap moves or zooms the shown map, but
	 * nothing is drawn here.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public MyLocationConfiguration getLocationConfiguration() {
		return locationConfiguration;
	}
}
