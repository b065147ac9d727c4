/*
 * A full-screen image viewer. onCreate reads a title, a url and a local flag from the intent, then
 * hands the url to ImageLoader. ImageLoader starts a spinning indicator and runs an AsyncTask. The
 * task either downloads the url into a per-session temp folder or reads a local file, decodes a
 * bitmap fitted to the screen, and shows it in the PhotoView. A touch that never moves more than 5
 * px closes the screen, as does the back bar. onDestroy deletes the temp download folder.
 */
package cn.telbenix.scaleimg;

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
 * 图片放大
 *
 */

public class PhotoScaleActivity extends Activity implements View.OnClickListener {

	/**
	 * Coordinates of the latest ACTION_DOWN, used as the baseline for the tap-versus-move test.
	 */
	private float downX;
	private float downY;
	private boolean isLocal=false;
	/**
	 * Set to true on each down and cleared once movement passes 5 px. If it is still true at
	 * ACTION_UP, the activity finishes.
	 */
	private boolean click = true;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this,android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_scale);
		PhotoView photoView = (PhotoView) findViewById(R.id.iv);
		ImageView loading_iv = (ImageView) findViewById(R.id.loading_iv);
		LinearLayout ll_photoview_back = (LinearLayout) findViewById(R.id.ll_photoview_back);
		ll_photoview_back.setOnClickListener(this);
		String title=getIntent().getStringExtra("title");
		if (!ValidateUtils.isEmpty(title)) {
			TextView title_tv = (TextView) findViewById(R.id.title_tv);
			title_tv.setText(title);
		}
		String url = getIntent().getStringExtra("url");
		// When true, url is treated as a file path and nothing is downloaded.
		isLocal=getIntent().getBooleanExtra("local", false);
		// With no url no loader runs, so the spinner is never started and no image is set.
		if (!ValidateUtils.isEmpty(url)) {
			ImageLoader load=new ImageLoader();
			load.showImage(PhotoScaleActivity.this, photoView, url, loading_iv,isLocal);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getAction is not masked, so pointer-down and pointer-up events from a second finger
		// match no case and leave click unchanged.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			click = true;
			break;

		case MotionEvent.ACTION_MOVE:
			// Example: a down at (100,100) and a move to (103,106) gives dy 6 > 5, so the touch is
			// no longer a tap.
			if (Math.abs(downX - ev.getX()) > 5||Math.abs(downY - ev.getY()) >5) {
				click = false;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (click) {
				finish();
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so the PhotoView still receives the drag and pinch
		// gestures.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_photoview_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 图片的异步加载
	 * 
	 */
	public class ImageLoader {
		private ImageView image;
		private Activity context;
		private boolean isLocal=false;
		private ImageView loading;
		
		public ImageLoader() {
		}
		
		private String path;

		/**
		 * The spinner starts before the fields are stored. Each call launches a new task that
		 * reads these fields.
		 */
		public void showImage(Context context,ImageView image, String url,ImageView loading_iv,boolean isLocal) {
			startAnim(loading_iv);
			this.isLocal=isLocal;
			this.image = image;
			this.context = (Activity) context;
			this.loading=loading_iv;
			this.path = url;
			MyAsyncTask task = new MyAsyncTask();
			task.execute();
		}

		private class MyAsyncTask extends AsyncTask<Void, Void, Bitmap> {

			@SuppressLint("NewApi")
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (!isLocal) {
					try {
						LogManager.e("net");
						// Target path: external cache dir / session id / temp_download / random
						// UUID .jpg. The UUID gives each download a new name, and onDestroy
						// removes this folder.
						File saveFile=new File(context.getExternalCacheDir().getAbsolutePath()+"/"+Constants.user.getSession_id()+"/temp_download/"+UUID.randomUUID().toString()+".jpg");
						if (!(saveFile.getParentFile()!=null&&saveFile.getParentFile().exists())) {
							saveFile.getParentFile().mkdirs();
						}
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// true:使用缓存
						conn.setRequestMethod("GET");
						conn.setUseCaches(true);
						// Opening the stream creates the file before the response code is checked.
						OutputStream out = new FileOutputStream(saveFile);
						if (conn.getResponseCode() == 200) {
							InputStream in = conn.getInputStream();
							byte[] buf = new byte[1024];
							int len;
							if (in != null) {
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
								in.close();
								out.close();
							}
						}
						if (saveFile.exists()) {
							// path is replaced with the local copy's path, and the decoder reads
							// that copy.
							path=saveFile.getAbsolutePath();
							return MyBitmapUtils.readBitmapFitScreenAndRotate(context, path);
						}

					} catch (Exception e) {
						// Any exception is printed and the method returns null, so onPostExecute
						// only hides the spinner.
						e.printStackTrace();
					}
					return null;
				}else {//本地路径加载
					File file=new File(path);
					if (file.exists()) {
						return MyBitmapUtils.readBitmapFitScreenAndRotate(context, path);
					}else {
						return null;
					}
				}
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				// The spinner is stopped whether or not a bitmap arrived. A null result leaves the
				// image view as it was.
				endAnim(loading);
				if (result != null) {
					image.setImageBitmap(result);
				}
			}
		}

		/**
		 * 按比例缩放图片
		 * 
		 * @param bgimage
		 *            源图片资源
		 * @param newWidth
		 *            缩放后宽度
		 * @param newHeight
		 *            缩放后高度
		 * @return 新的bitmap
		 */
		public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
			if (bgimage == null)
				return null;
			// 获取这个图片的宽和高
			float width = bgimage.getWidth();
			float height = bgimage.getHeight();
			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();
			// 计算缩放率，新尺寸除原始尺寸
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 缩放图片动作
			matrix.postScale(scaleWidth, scaleHeight);
			// With a 200x100 source and a target of 100x100, scaleWidth is 0.5 and scaleHeight is
			// 1.0, so the result is 100x100 with filtering on.
			Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
			return bitmap;
		}

		private void startAnim(View loading_iv) {
			if (loading_iv!=null) {
				// The rotation pivots on the view's centre and makes a full turn every 800 ms at a
				// linear rate. It repeats until endAnim clears it.
				RotateAnimation anim=new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(800);
				anim.setInterpolator(new LinearInterpolator());
				loading_iv.startAnimation(anim);
			}
		}

		public void endAnim(View loading_iv) {
			if (loading_iv != null) {
				loading_iv.clearAnimation();
				// GONE removes the spinner from the layout after its animation is cleared.
				loading_iv.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * Deletes the whole temp_download folder for the current session, which includes every file
	 * downloaded under that session id.
	 */
	@Override
	protected void onDestroy() {
		//删除临时图片文件夹
		FileUtils.deleteFile(this.getExternalCacheDir().getAbsolutePath()+"/"+Constants.user.getSession_id()+"/temp_download/");
		super.onDestroy();
	}
}
