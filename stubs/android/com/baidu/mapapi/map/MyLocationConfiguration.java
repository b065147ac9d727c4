package com.baidu.mapapi.map;

/** Stand-in for the Baidu map's location-layer settings (com.baidu.mapapi.map.MyLocationConfiguration). */
public class MyLocationConfiguration {
	/**
	 * Only FOLLOWING exists here. The real enum also has NORMAL and COMPASS.
	 */
	public enum LocationMode {
		FOLLOWING
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
