/*
 * Shows a full-width dialog at the bottom of the screen, built from dialog_selectpic_camera with a
 * camera row and a cancel row. A tap on either reports CAMERA (1) or CANCEL (0) to the ImgListener
 * given through setImgListener. The dialog does not dismiss itself, so the listener has to. Each
 * constructor sets the content view before init and initView, since initView looks up the two
 * TextViews in it.
 */
package net.wr.selectpic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.wr.huoguitondriver.R;

public class PicDialog extends Dialog implements View.OnClickListener{
	/**
	 * 取消按钮
	 */
	public static int CANCEL = 0x000;
	/**
	 * 相机
	 */
	public static int CAMERA = CANCEL + 1;
	/**
	 * Null until setImgListener is called; taps are ignored while it is null.
	 */
	public ImgListener listener;
	private Activity context;

	public PicDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.setContentView(R.layout.dialog_selectpic_camera);
		this.context = context;
		init();
		initView();
	}
	
	public PicDialog(Activity context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog_selectpic_camera);
		this.context = context;
		init();
		initView();
	}

	public PicDialog(Activity context) {
		super(context);
		this.setContentView(R.layout.dialog_selectpic_camera);
		this.context = context;
		init();
		initView();
	}

	private void initView() {
		TextView camera_tv = (TextView) this.findViewById(R.id.camera_tv);
		TextView cancel_tv = (TextView) this.findViewById(R.id.cancel_tv);
		camera_tv.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);
	}

	private void init() {
		// Width is taken from the default display, so the dialog spans the full screen width.
		WindowManager manager = this.getWindow().getWindowManager();
		int width = manager.getDefaultDisplay().getWidth();
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = width;
		window.setWindowAnimations(R.style.anim_my_dialog);
		// The dialog can be closed by Back or by a touch outside it, which bypasses the listener.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_tv:
			if (listener != null) {
					listener.oClick(CAMERA);
			}
			break;
		case R.id.cancel_tv:
			if (listener != null) {
					listener.oClick(CANCEL);
			}
			break;
		default:
			break;
		}
	}
	
	// 对话框选择监听接口
	public interface ImgListener {
		/**
		 * item is CANCEL (0) or CAMERA (1).
		 */
		public void oClick(int item);
	}

	public void setImgListener(ImgListener Listener) {
		this.listener = Listener;
	}
}
