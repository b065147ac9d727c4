package com.baidu.mapapi.map;

/** Stand-in for the Baidu map status change factory (com.baidu.mapapi.map.MapStatusUpdateFactory). */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
