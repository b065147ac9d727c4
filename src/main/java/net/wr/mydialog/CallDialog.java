/*
 * Shows a centered dialog, 80% of the screen wide, that displays a number and offers confirm and
 * cancel buttons. The constructor inflates the layout, sizes the window, wires both buttons to
 * onClick and then writes the number into num_tv. Clicks are forwarded to one OnConfirmListener
 * set through setOnConfirmListener. The dialog does not dismiss itself on a click, so closing it
 * afterwards is up to the listener.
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
import net.wr.utils.StringUtils;

/**
 * 呼叫自定义对话框
 * 
 */
public class CallDialog extends Dialog implements View.OnClickListener {

	private TextView num_tv;

	public CallDialog(Activity context, int theme, String num) {
		super(context, theme);
		setContentView(R.layout.dialog_call);
		init();
		initView();
		// Runs after initView, because num_tv is only looked up there.
		num_tv.setText(num);
	}

	private void initView() {
		num_tv = (TextView) findViewById(R.id.num_tv);
		Button confrim_bt = (Button) findViewById(R.id.confrim_bt);
		Button cancel_bt = (Button) findViewById(R.id.cancel_bt);
		confrim_bt.setOnClickListener(this);
		cancel_bt.setOnClickListener(this);
	}
	
	public void setNum_tv(String num){
		num_tv.setText(num);
	}

	private void init() {
		// 获取窗口管理器
		WindowManager m = getWindow().getWindowManager();
		int screenWidth = m.getDefaultDisplay().getWidth();// 获取屏幕宽度
		// 设置Dialog大小和样式
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();// 获取属性
		p.gravity = Gravity.CENTER;// 位置居中
		// Width is in pixels, so a 1080-pixel-wide screen gives an 864-pixel dialog.
		p.width = (int) (screenWidth * 0.8);// 宽度为屏幕的0.8
		dialogWindow.setWindowAnimations(R.style.anim_my_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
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
				// Hands over the result of StringUtils.spliteString on the shown text with the
				// separator "-", not the raw text.
				mListener.onConfirm(StringUtils.spliteString(num_tv.getText().toString(),"-"));
			}
			break;
		case R.id.cancel_bt:
			if (mListener != null) {
				mListener.onCancel();
			}
			break;
		}
	}

	public interface OnConfirmListener {
		/**
		 * 点击确定按钮
		 */
		public void onConfirm(String value);

		public void onCancel();

	}
}
