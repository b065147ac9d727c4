/*
 * Installs itself as the process-wide default handler for uncaught exceptions, so a crash is
 * written to disk as a text record and the process is then killed. The record holds the stack
 * trace, the app version and every static field of Build, gathered into the shared exceptionInfos
 * map. At init, a background thread reads any report saved by an earlier crash and passes it to
 * the sender. The exception folder is deleted only when the sender reports success. init must run
 * before any crash, because the crash path needs mContext to find the folder.
 */
package net.wr.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class WrUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	//要收集的设备信息
	private Map<String, String> exceptionInfos = new HashMap<String, String>();

	/**
	 * Static, so it is shared by every instance. It stays null if init was given no sender, and
	 * then saved reports are never uploaded.
	 */
	private static ExceptionSender mSender;

	/**
	 * The handler that was the default before init replaced it; it is only called when the thrown
	 * value is null.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler; // 系统默认的UncaughtException处理类 

	private Context mContext;
	
	/**
	 * Lazily created single instance returned by newInstance.
	 */
	private static WrUncaughtExceptionHandler mHandler;

	/** 
	 * 获取WrUncaughtExceptionHandler实例 
	 * @return 
	 */ 
	public static WrUncaughtExceptionHandler newInstance() { 
		// Double-checked lock: the outer check skips locking once the instance exists, and the
		// inner check stops two threads that both saw null from each creating one.
		if (mHandler == null) {
			synchronized (WrUncaughtExceptionHandler.class) {
				if (mHandler == null)
					mHandler = new WrUncaughtExceptionHandler();
			}
		}
		return mHandler;
	} 

	/** 
	 * 初始化,注册Context对象, 
	 * 获取系统默认的UncaughtException处理器, 
	 * 设置该WrUncaughtExceptionHandler为程序的默认处理器 
	 * @param ctx Context 
	 */
	public void init(Context ctx, ExceptionSender sender) { 
		this.mContext = ctx;
		this.mSender = sender;
		// The previous default must be read before this handler replaces it, or it would be lost.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		// Runs on its own thread, so reading the file and sending the report do not block the
		// caller of init.
		new Thread() {
			public void run() {
				// Same folder and file name that writeInfoToLocal appends to.
				String path = mContext.getExternalCacheDir() + "/exception/";
				File file = new File(path, "exception.txt");
				if (file.exists()) {
					boolean flag = false;
					String exception = readExceptionInfoFromLocal(file);
					// With no sender the file is kept, and since writes append, it grows with each
					// crash.
					if (mSender != null) {
						try {
							flag = mSender.sendExceptionMessage(exception);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A failed or throwing send leaves flag false, so the report stays on disk
						// for the next start.
						if (flag) deleteFiles(path);
					}
				}
			}
		}.start();
	} 

	/** 
	 * 当UncaughtException发生时会转入该函数来处理 
	 */ 
	@Override 
	public void uncaughtException(Thread thread, Throwable ex) { 
		// Fallback text, kept when the previous handler was called instead of building a trace.
		String info = "未知错误";
		String time = "";
		// The break in finally ends this block normally even if a catch clause throws, so the
		// report below is always written.
		initHandler : {
			try {
				if (ex == null && mDefaultHandler != null) {
					mDefaultHandler.uncaughtException(thread, ex);
				} else {
					// 使用自定义信息
					info = printStackTrace(ex);
					// 收集设备参数信息 
					collectDeviceInfo(mContext);
				}
				// hh is the 12-hour clock, so 14:05 is written as 02:05. If an earlier step
				// throws, time stays empty and the separator line carries no time.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				time = sDateFormat.format(new Date());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Appends the collection failure after the crash trace, so both traces are kept.
				info += printStackTrace(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				info += printStackTrace(e);
			} catch (Exception e) {
				e.printStackTrace();
				info += printStackTrace(e);
			} finally {
				break initHandler;
			}
		} 
		// Record layout: separator with time, then the device map as printed by HashMap.toString,
		// such as {versionName=1.0, versionCode=3, ...}, then the trace.
		String data = "\n\r-------------------------------------------------" + time + "-------------------------------------------------\n\r";
		data += "设备信息：\n\r";
		data += exceptionInfos.toString() + "\n\r";
		data += "异常信息：\n\r";
		data += info;
		// Written before the process is killed, since no code runs afterwards.
		writeInfoToLocal(data);
		// 杀死当前进程,并退出
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1); 
	}

	/** 
	 * 收集设备参数信息 
	 * @param ctx 
	 * @throws IllegalAccessException 
	 */ 
	private void collectDeviceInfo(Context ctx)
		throws PackageManager.NameNotFoundException, IllegalAccessException {
		PackageManager pm = ctx.getPackageManager();
		// NameNotFoundException goes to the caller, which then records that exception after the
		// crash trace.
		PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES); 
		if (pi != null) { 
			// A missing versionName is stored as the text "null".
			String versionName = pi.versionName == null ? "null" : pi.versionName;
			String versionCode = pi.versionCode + "";
			exceptionInfos.put("versionName", versionName);
			exceptionInfos.put("versionCode", versionCode); 
		}
		// 利用 Java 反射去读取 Build 类里的信息
		Field[] fields = Build.class.getDeclaredFields(); 
		for (Field field : fields) { 
			field.setAccessible(true); 
			// get(null) reads static fields. Any exception here aborts collection, and the caller
			// records it after the crash trace.
			exceptionInfos.put(field.getName(), field.get(null).toString()); 
		}
	} 

	/** 
	 * 使用 StringWriter、PrintWriter 来获取异常的信息 
	 * @param ex 
	 * @return 
	 */ 
	private String printStackTrace(Throwable ex) {
		// The trace is printed into an in-memory StringWriter rather than to a stream, so it can
		// be returned as a String.
		Writer info = new StringWriter(); 
		PrintWriter pw = new PrintWriter(info);
		ex.printStackTrace(pw);
		// Flushes so that buffered output reaches the StringWriter before it is read.
		pw.flush();
		return info.toString();
	}

	/**
	 * 读取本地异常信息
	 * @param file
	 * @return
	 */
	public String readExceptionInfoFromLocal(File file) {
		// readLine strips line endings, so each line gets "\n\r" appended. If the file cannot be
		// opened, the result is an empty string.
		StringBuffer info = new StringBuffer();
		try { 
			BufferedReader bfReader = new BufferedReader(new FileReader(file));
			while (true) {
				String data = bfReader.readLine();
				if (data == null) {
					bfReader.close();
					break;
				} else info.append(data + "\n\r");
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return info.toString();
	}

	/**
	 * 将异常信息写本地文件
	 * @param info
	 * @return
	 */
	public boolean writeInfoToLocal(String info) {
		// Only a missing file sets this to false, so a failed write to an existing file still
		// returns true.
		boolean flag = true;
		String path = mContext.getExternalCacheDir() + "/exception/";
		File file = new File(path, "exception.txt");
		// Creates the folder first, because FileOutputStream cannot create missing parent
		// directories.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {  
			// Append mode, so records pile up until deleteFiles removes the folder.
			FileOutputStream fos = new FileOutputStream(file.getAbsolutePath(), true);
			fos.write(info.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// 文件保存失败
		if (!file.exists()) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 删除文件,目录
	 * @param path
	 * @return
	 */
	public boolean deleteFiles(String path) {
		// Returns only whether the top path was deleted; a path that is neither file nor directory
		// gives false.
		boolean flag = false;
		File file = new File(path);
		// 判断是否为文件
		if (file.isFile()) {
			flag = file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be listed.
			if (files == null || files.length == 0) {
				flag = file.delete();   
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteFiles(files[i].getAbsolutePath());
				}
				// Children are removed first, because File.delete fails on a non-empty directory.
				flag = file.delete();
			}
		}
		return flag;
	}
}
