/*
 * Started service that downloads a new APK with the system DownloadManager and opens the installer
 * when the download finishes. onStartCommand reads url_sj from the intent and, when it is
 * non-empty, initDownManager enqueues the download into the public Downloads folder and registers
 * DownloadCompleteReceiver. On completion the receiver stops the service, asks the manager for the
 * file's Uri, and installAPK turns that Uri into an install intent, using a content Uri on Android
 * N and later. onDestroy unregisters the receiver only if one was created.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class UpdateVersionService extends Service {

	/**
	 * Kept as a field so the receiver can resolve the completed download id back to a file Uri.
	 */
	DownloadManager manager;
	/**
	 * Stays null until a download is started, which is why onDestroy checks it before
	 * unregistering.
	 */
	DownloadCompleteReceiver receiver;

	private String url_sj;

	/**
	 * 初始化下载器
	 */
	private void initDownManager() {
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		/** 设置下载的路径 **/
		DownloadManager.Request down = new DownloadManager.Request(
				Uri.parse(url_sj));
		/** 设置允许使用的网络类型，这里是移动网络和wifi都可以 **/
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		down.setVisibleInDownloadsUi(true);
		/** 设置下载后文件存放的位置 **/
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"示例物流司机端");
		/** 设置下载的内容 说明 **/
		down.setDescription("示例物流新版本下载");

		/** 下载时和下载完成后通知栏均显示 **/
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The APK MIME type is set so the finished file is recognized as an installable package.
		down.setMimeType("application/vnd.android.package-archive");
		down.allowScanningByMediaScanner();
		Log.e("SampleDriver", "准备下载apk");
		/** 执行下载 **/
		manager.enqueue(down);
		// This filter matches every download-complete broadcast, and the receiver uses whatever id
		// the broadcast carries.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		url_sj = intent.getStringExtra("url_sj");
		Log.e("SampleFreight", "下载的url=" + url_sj);
		// With an empty or missing url, nothing is enqueued and receiver stays null.
		if (!TextUtils.isEmpty(url_sj)) {
			initDownManager();
		}
		// START_NOT_STICKY means the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// stopSelf leads to onDestroy, which unregisters this receiver; installAPK still
				// runs within this call.
				UpdateVersionService.this.stopSelf();
				// getUriForDownloadedFile returns null when the download did not succeed, which
				// installAPK treats as a download error and returns.
				installAPK(context, manager.getUriForDownloadedFile(downId));
			}
		}

		private void installAPK(Context context, Uri apk) {
			if (apk == null) {
				// 下载出错
				return;
			}
			// 通过Intent安装APK文件
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri apkUri = null;
				if ("content".equals(apk.getScheme())) {
					// 下载管理器返回的content地址可直接授权给安装程序
					apkUri = apk;
				} else {
					// A file Uri is converted to a File and wrapped by FileProvider under the
					// authority given here, which must match a provider the app declares.
					try {
						apkUri = FileProvider
								.getUriForFile(
										context,
										"com.dafangya.app.pro.fileprovider",
										new File(new URI(apk
												.toString())));

					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required because the activity is started from a Service context
				// rather than an Activity.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				installIntent.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
				UpdateVersionService.this.startActivity(installIntent);
			} else {

				// Below Android N, the Uri from the download manager is passed to the installer as
				// it is, without any permission grant.
				Intent inst_intent = new Intent(Intent.ACTION_VIEW);
				inst_intent.addCategory(Intent.CATEGORY_DEFAULT);
				inst_intent.setDataAndType(apk,
						"application/vnd.android.package-archive");
				inst_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(inst_intent);
			}

		}
	}

}
