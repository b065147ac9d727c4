package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer): the renderer stand-in needs no set-up. */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
