package com.baidu.mapapi.map;

/** Stand-in for the Baidu map status (com.baidu.mapapi.map.MapStatus): the zoom level MapActivity sets. */
public class MapStatus {
	public final float zoom;

	MapStatus(float zoom) {
		this.zoom = zoom;
	}

	public static class Builder {
		private float zoom;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom);
		}
	}
}
