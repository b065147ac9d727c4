package com.baidu.mapapi.map;

/** Stand-in for the Baidu map's marker image (com.baidu.mapapi.map.BitmapDescriptor): the drawable resource it names. */
public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
