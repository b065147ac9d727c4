/*
 * Shows one image full-screen, either from a local file or downloaded from a URL, both given in
 * the intent. onCreate reads the title, url and local flag and passes them to an ImageLoader,
 * which starts a spinner and runs MyAsyncTask. The background step downloads remote images into a
 * per-session temp_download folder under the external cache and decodes the file with
 * MyBitmapUtils; onPostExecute stops the spinner and sets the bitmap. A tap without dragging
 * closes the screen, and onDestroy deletes the temp_download folder.
 */
package net.wr.selectpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telbenix.scaleimg.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.FileUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.ValidateUtils;

/**
 * 显示单张大图
 *
 */
public class PhotoScaleActivity extends Activity implements View.OnClickListener {
	private boolean isLocal = false;
	/**
	 * Set on touch down and cleared once the pointer moves more than 5 px, so only a still tap
	 * closes the screen.
	 */
	private boolean click = true;
	private float downX;
	private float downY;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_scale);
		PhotoView photoView = (PhotoView) findViewById(R.id.iv);
		ImageView loading_iv = (ImageView) findViewById(R.id.loading_iv);
		LinearLayout ll_photoview_back = (LinearLayout) findViewById(R.id.ll_photoview_back);
		ll_photoview_back.setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		if (!ValidateUtils.isEmpty(title)) {
			TextView title_tv = (TextView) findViewById(R.id.title_tv);
			title_tv.setText(title);
		}
		String url = getIntent().getStringExtra("url");
		isLocal = getIntent().getBooleanExtra("local", false);
		if (!ValidateUtils.isEmpty(url)) {
			// Without a url nothing loads and the spinner never starts.
			new ImageLoader().showImage(this, photoView, url, loading_iv, isLocal);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			click = true;
			break;
		case MotionEvent.ACTION_UP:
			if (click) {
				PhotoScaleActivity.this.finish();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a touch down at (100,100) and a move to (103,106) give dy 6, above 5,
			// so the lift no longer closes the screen.
			if (Math.abs((downX - event.getX())) > 5 || Math.abs((downY - event.getY())) > 5) {
				click = false;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_photoview_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The same folder that doInBackground downloads into, so the files fetched for this
		// session are removed.
		FileUtils.deleteFile(getExternalCacheDir().getAbsolutePath() + "/" + Constants.user.getSession_id() + "/" + "temp_download" + "/");
		super.onDestroy();
	}

	/**
	 * 图片加载工具
	 *
	 */
	public class ImageLoader {
		private Activity context;
		private ImageView image;
		private ImageView loading;
		private String path;
		private boolean isLocal = false;

		/**
		 * 加载图片并展示，url为网络地址或本地文件路径
		 * 
		 * @param context
		 * @param image
		 * @param url
		 * @param loading_iv
		 * @param isLocal
		 */
		public void showImage(final Context context, ImageView image, String url, ImageView loading_iv, boolean isLocal) {
			startAnim(loading_iv);
			this.isLocal = isLocal;
			this.image = image;
			// The caller must pass an Activity, or this cast throws.
			this.context = (Activity) context;
			this.loading = loading_iv;
			this.path = url;
			// The fields are set before execute, because the background task reads them.
			new MyAsyncTask().execute();
		}

		/**
		 * 若图片超过控件大小，可以进行缩放处理
		 * 
		 * @param bgimage
		 *            源位图对象
		 * @param newWidth
		 *            缩放大小宽
		 * @param newHeight
		 *            缩放大小高
		 * @return Bitmap 返回类型
		 */
		public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
			// Scales each axis on its own, so the aspect ratio can change; for example, 400x200
			// scaled to 200x200 gives factors 0.5 and 1.0.
			if (bgimage == null) {
				return null;
			} else {
				// 获取这个图片的宽和高
				float width = bgimage.getWidth();
				float height = bgimage.getHeight();
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();
				// 计算宽高缩放率
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				// 缩放图片动作
				matrix.postScale(scaleWidth, scaleHeight);
				bgimage = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
				return bgimage;
			}
		}

		/* 启动等待动画 */
		private void startAnim(View loading_iv) {
			if (loading_iv != null) {
				// Turns about its own center once every 800 ms and repeats until endAnim clears
				// it.
				RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnim.setRepeatCount(Animation.INFINITE);
				rotateAnim.setDuration(800);
				rotateAnim.setInterpolator(new LinearInterpolator());
				loading_iv.startAnimation(rotateAnim);
			}
		}

		/* 结束等待动画 */
		public void endAnim(View loading_iv) {
			if (loading_iv != null) {
				loading_iv.clearAnimation();
				// Also hides the spinner, which is never shown again for this load.
				loading_iv.setVisibility(View.GONE);
			}
		}

		/**
		 * 
		 * 异步加载图片 入参：加载图片地址 出参：实例化之后的bitmap
		 */
		private class MyAsyncTask extends AsyncTask<Void, Void, Bitmap> {

			@SuppressLint("NewApi")
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (!isLocal) {
					try {
						 LogManager.e("net");
						// A random UUID name keeps each download from overwriting another in the
						// shared folder.
						File saveFile = new File(context.getExternalCacheDir().getAbsolutePath() + "/" + Constants.user.getSession_id() + "/" + "temp_download" + "/" + UUID.randomUUID().toString() + ".jpg");
						if (saveFile.getParentFile() == null || !saveFile.getParentFile().exists()) {
							saveFile.getParentFile().mkdirs();
						}
						URL url = new URL(path);
						HttpURLConnection conn = ((HttpURLConnection) url.openConnection());
						conn.setRequestMethod("GET");
						conn.setUseCaches(true);
						OutputStream out = new FileOutputStream(saveFile);
						int status = conn.getResponseCode();
						if (status == 200) {
							InputStream in = conn.getInputStream();
							byte[] buf = new byte[1024];
							int len = 0;
							if (in != null) {
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
								in.close();
							}
						}
						out.close();
						if (saveFile.exists()) {
							// path now points to the local copy, so later reads use the file
							// rather than the URL.
							path = saveFile.getAbsolutePath();
							return MyBitmapUtils.readBitmapFitScreenAndRotate(context, path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					File saveFile = new File(path);
					if (saveFile.exists()) {
						return MyBitmapUtils.readBitmapFitScreenAndRotate(context, path);
					}
				}
				// Reached on any failure; onPostExecute then leaves the view empty.
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// The spinner stops whether or not a bitmap was produced.
				endAnim(loading);
				if (result != null) {
					image.setImageBitmap(result);
				}
			}
		}
	}
}
