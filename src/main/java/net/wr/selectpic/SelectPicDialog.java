/*
 * A full-width dialog pinned to the bottom of the screen, with album, camera and cancel buttons,
 * that reports the tapped button to one listener as 1, 2 or 0. The constructor sets the content
 * view before init and initView, because both work on the window and on views from that layout.
 */
package net.wr.selectpic;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.wr.huoguitondriver.R;

/**
 * 底部选择图片对话框：取消(0)、相册(1)、拍照(2)，与SelectPicAdapter中的分支对应
 */
public class SelectPicDialog extends Dialog implements View.OnClickListener{
	private SelectImgListener listener;

	public SelectPicDialog(Activity context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog_select_camera);
		init();
		initView();
	}

	private void initView() {
		this.findViewById(R.id.album_tv).setOnClickListener(this);
		this.findViewById(R.id.camera_tv).setOnClickListener(this);
		this.findViewById(R.id.cancel_tv).setOnClickListener(this);
	}

	private void init() {
		// The width is read from the default display in pixels, so the dialog spans the screen
		// edge to edge at whatever width the device has.
		WindowManager manager = this.getWindow().getWindowManager();
		int width = manager.getDefaultDisplay().getWidth();
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = width;
		window.setWindowAnimations(R.style.anim_my_dialog);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps do nothing; onClick never dismisses the dialog, even for
		// cancel.
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.album_tv:
			listener.oClick(1);
			break;
		case R.id.camera_tv:
			listener.oClick(2);
			break;
		case R.id.cancel_tv:
			listener.oClick(0);
			break;
		default:
			break;
		}
	}

	// 对话框选择监听接口
	public interface SelectImgListener {
		public void oClick(int item);
	}

	/**
	 * Only one listener is kept; a later call replaces it, and passing null turns all three
	 * buttons off again.
	 */
	public void setSelectImgListener(SelectImgListener listener) {
		this.listener = listener;
	}
}
