/*
 * Shows the app's dialogs: an exit prompt that finishes the activity, a call prompt that starts an
 * ACTION_CALL intent, and a forced-logout flow for when the account logs in on another device. The
 * forced-logout flow clears push, location, database rows and cached files on a worker thread. It
 * then posts to a Handler, so the single static OnDeviceDialog is shown on the thread that created
 * the handler. Confirming that dialog calls skipLoginUi, which dismisses the dialog and resets it
 * to null.
 */
package net.wr.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import net.wr.activity.main.MainActivity;
import net.wr.activity.user.LoginActivity;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.jpush.JPushUtils;
import net.wr.location.LocationUtils;
import net.wr.mydialog.CallDialog;
import net.wr.mydialog.OnDeviceDialog;
import net.wr.mydialog.TipDialog;

/**
 * @FileName: DialogUtils.java
 * @Description: 显示各种Dialog
 */

public class DialogUtils {
	/**
	 * Shared across calls, so repeated forced-logout events reuse one dialog until skipLoginUi
	 * sets it back to null.
	 */
	static OnDeviceDialog dialog=null;
	/**
	 * @param context
	 * @discription: 显示退出程序Dialog
	 * @param msg后台返回消息
	 */
	public static void showExitDialog(final Activity context,String msg){
		final TipDialog dialog = new TipDialog(context, R.style.MyDialogStyle);
		dialog.setTip(msg);
		dialog.setOnConfirmListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				context.finish();
			}
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * @param context
	 * @discription: 跳转到拨打电话界面
	 * @param 电话号码
	 */
	public static void callPhone(final Activity context,String num){
		final CallDialog dialog = new CallDialog(context,R.style.MyDialogStyle,num);
		dialog.setOnConfirmListener(new CallDialog.OnConfirmListener() {
			@Override
			public void onConfirm(String num) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+num));
				context.startActivity(intent);
			}
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
   /**
    * @param context
 * @param session_id 
    * @discription: 其他设备登录后，清空本地数据跳转到登陆页面
    * @param isMain - boolean：是否是登陆时的主页面，如果是Main，则finish该Main界面,否则保存退出标识
    */
	public static void oneDeviceloginHanle(final Activity context,final String session_id,final String tips,final boolean isMain,final int status){
		//显示Dialog
		final Handler hangler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only the first event since the last reset creates the dialog and its listener.
				// Later events only change the tip text, so a confirm still uses the first event's
				// context and isMain.
				if(dialog==null){
					dialog = new OnDeviceDialog(context,R.style.MyDialogStyle);
					dialog.setOnConfirmListener(new OnDeviceDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							skipLoginUi(context,isMain);
						}
					});
				}
			dialog.setTip(tips);
			dialog.show();
			}
		};
		//执行清空数据操作
		new Thread(){
			@Override
			public void run() {
				JPushUtils.closeJPush(context);
				LocationUtils.closeLocationService();
				// Reads the session id from Constants.user before clearUserConstants runs below,
				// because the database rows and the cache folder are both keyed by it.
				SQLiteUtls.deleteUser(context,Constants.user.getSession_id());
				FileUtils.deleteFile(context.getExternalCacheDir().getAbsolutePath()+"/"+Constants.user.getSession_id()+"/");
				SetConstantsUser.clearUserConstants();
				Message msg = new Message();
				hangler.sendMessage(msg);
			};
		}.start();
	}
	
	
	//根据登陆时的page跳转到不同的Ui
	public static void skipLoginUi(Activity context,boolean isMain){
		dialog.dismiss();
		dialog=null;
		if(isMain){
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
			context.finish();
		}else{
			Constants.is_exit=true;
			Intent intent = new Intent(context,MainActivity.class);
			context.startActivity(intent);
		}
	}
}
