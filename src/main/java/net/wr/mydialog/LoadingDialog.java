/*
 * Shows a centered, non-cancelable loading dialog with a message and an endlessly spinning image.
 * The constructor inflates the layout, sets the window style, fills in the text, starts the spin
 * and calls show() itself, so creating one displays it at once. A dismiss listener stops the spin,
 * and setTip can change the message while the dialog is showing.
 */
package net.wr.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import net.wr.huoguitondriver.R;

/**
 * 加载动画自定义对话框
 * 
 */
public class LoadingDialog extends Dialog {

	private TextView tv_loading;

	public LoadingDialog(Context context, int theme, String msg) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		init();
		iniView(msg);
		// Back presses and outside touches are turned off in init, so the caller has to dismiss
		// this dialog.
		show();
	}

	private void iniView(String msg) {
		final ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		tv_loading.setText(msg);
		startAnim(iv_loading);
		// 对话框消失时停止动画
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				endAnim(iv_loading);
			}
		});
	}

	private void startAnim(View iv_loading) {
		// One full turn around the image center every 800 ms, repeated without end at constant
		// speed.
		RotateAnimation rotateAnim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setDuration(800);
		rotateAnim.setInterpolator(new LinearInterpolator());
		iv_loading.startAnimation(rotateAnim);
	}

	private void endAnim(View iv_loading) {
		iv_loading.clearAnimation();
	}

	public void setTip(String tip) {
		// A null tip keeps the current message.
		if (tip == null) {
			return;
		}
		tv_loading.setText(tip);
	}

	private void init() {
		// 设置Dialog大小和样式
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();// 获取属性
		p.gravity = Gravity.CENTER;// 位置居中
		dialogWindow.setWindowAnimations(R.style.anim_loading);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
