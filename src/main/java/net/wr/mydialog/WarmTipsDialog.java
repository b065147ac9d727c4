/*
 * Shows a non-cancelable tip dialog, 80% of the screen wide, as soon as it is constructed. After 4
 * seconds it closes the dialog and moves on to MainActivity. The timer task dismisses the dialog,
 * sets Constants.is_skip_order to true, starts MainActivity from the given activity and then
 * finishes that activity.
 */
package net.wr.mydialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import net.wr.activity.main.MainActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;

/**
 * 温馨提示自定义对话框
 * 
 */
public class WarmTipsDialog extends Dialog {
	public WarmTipsDialog(final Activity context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_warm_tip);
		init();
		show();

		// 定时消失（4秒）
		Timer totalTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own background thread, 4000 ms after the constructor, not on
				// the UI thread.
				dismiss();
				Constants.is_skip_order = true;
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
				context.finish();
			}
		};
		totalTimer.schedule(task, 4000);
	}

	private void init() {
		// 获取窗口管理器
		WindowManager m = getWindow().getWindowManager();
		int screenWidth = m.getDefaultDisplay().getWidth();// 获取屏幕宽度
		// 设置Dialog大小和样式
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();// 获取属性
		p.gravity = Gravity.CENTER;// 位置居中
		p.width = (int) (screenWidth * 0.8);// 屏幕宽度的80%
		dialogWindow.setWindowAnimations(R.style.anim_loading);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
