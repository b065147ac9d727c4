/*
 * A centred password-entry dialog at 80% of the display width. The caller registers an
 * OnConfirmListener, and the confirm button hands it the typed text.
 */
package net.wr.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.huoguitondriver.R;

public class InputPasswordDialog extends Dialog implements android.view.View.OnClickListener{
	private EditText psw_et;
	private OnConfirmListener mListener;

	/**
	 * initView looks up views from the dialog layout, so setContentView must run before it.
	 */
	public InputPasswordDialog(Activity context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_input_password);
		
		init();
		initView();
	}
	
	private void initView() {
		psw_et = (EditText) findViewById(R.id.psw_et);
		psw_et.addTextChangedListener(new ClearTextWatcher(psw_et, (ImageView) findViewById(R.id.psw_clear_iv)));
		
		Button confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
	}

	/**
	 * 设置dialog的位置、宽度和动画
	 */
	private void init() {
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		// Width is 80% of the display width, truncated to an int. For example, a 1080 px display
		// gives 864 px.
		lp.width = (int) (width * 0.8);
		dialogWindow.setWindowAnimations(R.style.anim_my_dialog);

		this.setCancelable(true); // 设置手机的back键可以关闭dialog
		this.setCanceledOnTouchOutside(true);// 设置触摸dialog之外的动作,会关闭dialog
	}
	
	public interface OnConfirmListener{
		void onConfirm(String psw);
	}
	
	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bt:
			// With no listener set, a click does nothing. The dialog does not dismiss itself on
			// confirm, so closing it is left to the listener, the back key or a touch outside.
			if(mListener!=null){
				// The text is passed on unvalidated and may be empty.
				mListener.onConfirm(psw_et.getText().toString());
			}
			break;
		}
	}
}
