/*
 * Shows a centered confirm dialog, 80% of the screen wide, with tip text plus confirm and cancel
 * buttons. The constructor inflates the layout, styles the window and wires both buttons to
 * onClick. When a listener is set, onClick forwards each button to the matching OnConfirmListener
 * method. The dialog can be closed by a back press or an outside touch, but the buttons do not
 * dismiss it themselves.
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
public class TipDialog extends Dialog implements View.OnClickListener {
	private TextView tip_tv;

	public TipDialog(Activity context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_tip);
		init();
		initView();
	}

	private void initView() {
		Button confrim_bt = (Button) findViewById(R.id.confrim_bt);
		Button cancel_bt = (Button) findViewById(R.id.cancel_bt);
		confrim_bt.setOnClickListener(this);
		cancel_bt.setOnClickListener(this);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
	}

	/**
	 * 设置提示性文本
	 * 
	 * @param tip
	 */
	public void setTip(String tip) {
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
		// Closing by back or by an outside touch does not go through onClick, so onCancel is not
		// called in that case.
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
				mListener.onConfirm();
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
		public void onConfirm();
		public void onCancel();

	}
}
