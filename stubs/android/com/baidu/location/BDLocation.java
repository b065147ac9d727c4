package com.baidu.location;

/** Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): a device position reported as a network fix. */
public class BDLocation {
	public static final int TypeNetWorkLocation = 161;

	/**
	 * Only the type, coordinates and direction are kept. The real fix also offers radius, time and
	 * address.
	 */
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float direction;

	BDLocation(int locType, double latitude, double longitude, float direction) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getDirection() {
		return direction;
	}
}
