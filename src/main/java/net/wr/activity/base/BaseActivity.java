/*
 * Keeps ForegroundService bound for as long as the activity exists. It binds in onCreate, creating
 * the service if needed, and unbinds in onDestroy, logging connection changes along the way.
 */
package net.wr.activity.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import net.wr.service.ForegroundService;
import net.wr.utils.LogManager;

public class BaseActivity extends Activity{

	protected ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogManager.e("Disconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogManager.e("Connected");
			// The cast requires the service to return a ForegroundService.MsgBinder; any other
			// binder throws ClassCastException here.
			LogManager.e(((ForegroundService.MsgBinder) service).getCount() + "===");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindService(new Intent(this, ForegroundService.class), conn,
				Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(conn);
	}

}
