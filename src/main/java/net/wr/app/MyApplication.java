/*
 * Runs once per process before any screen is created. It initializes JPush with the application,
 * then installs the global uncaught-exception handler, which reports crashes through an email
 * sender.
 */
package net.wr.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import net.wr.exception.WrUncaughtExceptionHandler;
import net.wr.exception.impl.EmailExceptionSender;

public class MyApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// jpush
		JPushInterface.init(this);
		
		// 全局捕捉异常
		WrUncaughtExceptionHandler.newInstance()
		.init(getApplicationContext(),new EmailExceptionSender());
	}
	
}
