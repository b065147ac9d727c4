/*
 * Uploads a single weighbridge-ticket photo for the waybill whose id arrives in the Intent's "id"
 * extra. The grid keeps one slot, 0, holding an image path or the string "null". After the check,
 * GuoBangupload compresses the image on a worker thread, and a main-thread Handler passes the file
 * to upLoadGuoBangPic. That method shows a loading dialog, posts the photo with the session id,
 * and on success opens OrderDetail with the same id. Cached images live in the banuploadimg
 * folder, which is also handed to the grid in onDestroy.
 */
package net.wr.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.selectpic.CustomGridView;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

//过磅单上传
public class UpGuobang extends BaseActivity implements View.OnClickListener {
	private Button upload_bang_iv;
	private CustomGridView BangUpload_picture;
	private Activity context;
	/**
	 * Holds the most recently started compression thread. It is replaced on every upload and
	 * cleared in onDestroy.
	 */
	private Thread bangThread;
	private String id;// 运单id

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		// 设置状态栏颜色
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_bang);
		initTilte();
		// The waybill id is needed by both the upload and the OrderDetail screen opened
		// afterwards. It is null when the extra is missing.
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		BangUpload_picture = (CustomGridView) this
				.findViewById(R.id.BangUpload_picture);
		Map<Integer, String> guobangmap = new HashMap<Integer, String>();
		List<Integer> guobanglist = new ArrayList<Integer>();
		// A single slot seeded with "null" means no photo has been chosen yet. The one placeholder
		// drawable lines up with index 0.
		guobangmap.put(0, "null");
		guobanglist.add(R.drawable.guoban);
		BangUpload_picture.setAdapter(guobangmap, guobanglist,
				getExternalCacheDir().getAbsolutePath() + "/banuploadimg/");
		upload_bang_iv = (Button) this.findViewById(R.id.upload_bang_iv);
		upload_bang_iv.setOnClickListener(this);
	}

	private void initTilte() {
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("上传过磅单");
		LinearLayout ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	// 验证上传图片
	private void validateFormpic() {
		Map<Integer, String> map = BangUpload_picture.getUrls();// 获取凭证图片是否符合要求
		// The upload proceeds only when slot 0 holds something other than the string "null".
		if ("null".equals(map.get(0))) {
			ToastUtils.toastCenter(context, "请上传过磅照片");
		} else {
			GuoBangupload(map);
			LogManager.e("upload");
		}
	}

	@SuppressLint("HandlerLeak")
	private void GuoBangupload(final Map<Integer, String> mapBang) {
		// Created on the UI thread, so the compressed file map arrives there and the request is
		// built on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				@SuppressWarnings("unchecked")
				Map<String, File> fileMapPic = (Map<String, File>) msg.obj;
				upLoadGuoBangPic(Constants.user.getSession_id(), id, fileMapPic);
			}
		};
		// The image at slot 0 is compressed into banuploadimg and stored under pic_guobang, the
		// key upLoadGuoBangPic reads.
		bangThread = new Thread() {
			public void run() {
				Map<String, File> fileMapPic = new HashMap<String, File>();
				String destPathed = context.getExternalCacheDir()
						.getAbsolutePath() + "/banuploadimg/";
				File fileone = MyBitmapUtils.oneCompressFileSize(context,
						mapBang.get(0), destPathed);
				fileMapPic.put("pic_guobang", fileone);
				Message msg = new Message();
				msg.obj = fileMapPic;
				handler.sendMessage(msg);
			}
		};
		bangThread.start();
	}

	public void upLoadGuoBangPic(final String session_id, final String id,
			Map<String, File> mapBang) {
		// Unlike the risk-control screens, the dialog is a local here and is created only once the
		// files are ready, so the compression time passes with no dialog.
		final LoadingDialog dialog = new LoadingDialog(this,
				R.style.MyDialogStyle, "正在上传过磅资料...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);// 用户凭证
		params.put("id", id);
		try {
			// The photo field is added only when compression returned a file. Otherwise only
			// session_id and id are sent.
			if (mapBang.get("pic_guobang") != null) {
				params.put("pic_guobang", mapBang.get("pic_guobang"));// 过磅照片
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// 设置响应时间
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.post("https://api.example/app/index.php?s=/Api/Order/driverOrderGuobanImg", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The dialog is dismissed before parsing, so it closes even if the body
						// cannot be read.
						dialog.dismiss();
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							// Success opens OrderDetail for the same waybill and closes this
							// screen.
							if (status == Constants.RESPONSE_SUCCESS) {
								ToastUtils.toastCenter(context, "上传成功！");
								Intent intent = new Intent(UpGuobang.this,
										OrderDetail.class);
								intent.putExtra("id", id);
								startActivity(intent);
								// 销毁当前activity
								finish();
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								// Expired-session and other-device statuses go to the shared login
								// handling with the status code.
								DialogUtils
										.oneDeviceloginHanle(context, session_id, msg,false,status);
							} else {
								// Any other status shows the server's own message to the driver.
								ToastUtils.toastCenter(context, msg);
							}
						} catch (Exception e) {
							// A parse failure is only logged. The user sees no message, because
							// the dialog is already closed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Connection errors and non-2xx responses close the dialog and show a
						// busy-network toast.
						dialog.dismiss();
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_bang_iv:
			validateFormpic();
			break;

		case R.id.ll_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The grid receives the same banuploadimg path used for its adapter and for compression.
		// This call runs before super.onDestroy.
		BangUpload_picture.onDestroy(context.getExternalCacheDir()
				.getAbsolutePath() + "/banuploadimg/");
		bangThread = null;
		super.onDestroy();
	}

	/**
	 * 用来回调调用系统相机相册
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results are handed to the grid so the chosen image fills slot 0.
		if (BangUpload_picture != null) {
			BangUpload_picture.onActivityResult(requestCode, resultCode, data);
		}
	}

}
