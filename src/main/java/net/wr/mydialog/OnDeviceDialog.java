/*
 * Shows a centered, non-cancelable notice dialog, 80% of the screen wide, with tip text and a
 * single confirm button. The constructor inflates the layout, styles the window and wires the
 * button to onClick, which forwards the click to an optional OnConfirmListener. Back presses and
 * outside touches cannot close it, and the click handler does not dismiss it either, so closing it
 * is left to the listener or other caller code.
 */
package net.wr.mydialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.wr.huoguitondriver.R;

/**
 * 确认自定义对话框
 * 
 */
public class OnDeviceDialog extends Dialog implements View.OnClickListener {
	private TextView tip_tv;

	public OnDeviceDialog(Activity context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_onedevice);
		init();
		initView();
	}

	private void initView() {
		Button confrim_bt = (Button) findViewById(R.id.confrim_bt);
		confrim_bt.setOnClickListener(this);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
	}

	/**
	 * 设置提示性文本
	 * @param tip
	 */
	public void setTip(String tip) {
		// tip_tv exists as soon as the constructor has run, because initView looks it up there.
		tip_tv.setText(tip);
	}

	private void init() {
		// 获取窗口管理器
		WindowManager m = getWindow().getWindowManager();
		int screenWidth = m.getDefaultDisplay().getWidth();// 获取屏幕宽度
		// 设置Dialog大小和样式
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();// 获取属性
		p.gravity = Gravity.CENTER;// 位置居中
		p.width = (int) (screenWidth * 0.8);// 宽度为屏幕的0.8
		dialogWindow.setWindowAnimations(R.style.anim_my_dialog);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private OnConfirmListener mListener;

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confrim_bt:
			if (mListener != null) {
				mListener.onConfirm();
			}
			break;
		}
	}

	public interface OnConfirmListener {
		/**
		 * 点击确定按钮
		 */
		public void onConfirm();

	}
}
