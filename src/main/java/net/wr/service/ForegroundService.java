/*
 * Runs as a foreground service: on creation it builds a notification whose PendingIntent wraps an
 * empty intent, and promotes itself with startForeground; on destruction it removes that
 * notification. A client that binds gets a MsgBinder, whose getCount increments the service's
 * shared count field and returns the new value.
 */
package net.wr.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.wr.huoguitondriver.R;
import net.wr.utils.LogManager;

/**
 * @FileName: ForegroundService.java
 * @Description: 前台服务，和通知
 */
public class ForegroundService extends Service {

	public int count=1;
	public class  MsgBinder extends Binder{
		
		/**
		 * Pre-increments, so the first call returns 2 because count starts at 1.
		 */
		public int getCount(){
			return ++count;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		LogManager.e("onBIND");
		return new MsgBinder();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogManager.e("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onCreate() {
		LogManager.e("oncreate");
		Notification n=new Notification(R.drawable.ic_launcher,"",System.currentTimeMillis());
		Intent i=new Intent();
		PendingIntent pi=PendingIntent.getActivity(ForegroundService.this, 0, i, 16);
		n.setLatestEventInfo(ForegroundService.this, "货掌柜", "正在运行", pi);
		startForeground(1, n);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		LogManager.e("onDestory");
		stopForeground(true);
		super.onDestroy();
	}
}
