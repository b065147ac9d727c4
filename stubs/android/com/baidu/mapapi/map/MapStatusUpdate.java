package com.baidu.mapapi.map;

/** Stand-in for the Baidu map status change (com.baidu.mapapi.map.MapStatusUpdate): the new status. */
public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
