/*
 * Collects three risk-control photos for an order (loading started, loading finished, door closed)
 * and uploads them together. Each grid slot starts as the string "null"; validateFormpic checks
 * the slots in order, so the upload starts only when all three hold a picture. A worker thread
 * compresses the three images in turn, and a Handler created on the UI thread receives the file
 * map and starts the multipart post. On success the app moves to FengkongDunchePic with the same
 * order id, which reads the photos back under the same field names used here.
 */
package net.wr.activity.order.fengkongDunche;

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
import net.wr.selectpic.PictureGridView;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 风控-吨车-风控图片上传
 */
public class UpFengkongDunche extends BaseActivity implements View.OnClickListener {

	private Activity context;
	/**
	 * Three-slot picker; slot indexes 0, 1 and 2 stand for loading start, loading end and door
	 * closed throughout this class.
	 */
	private PictureGridView FengKong_picture;
	private Button upload_fengkong_dunche;
	private LoadingDialog uploadDialog;
	private String id;
	/**
	 * Worker that compresses the three picked images; it is replaced on each upload.
	 */
	private Thread upLoadThread;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_fengkong_dunche);
		initTilte();
		id = getIntent().getStringExtra("id");
		initView();

	}

	private void initView() {
		FengKong_picture = (PictureGridView) findViewById(R.id.FengKongDunche_picture);
		Map<Integer, String> fengkonggmap = new HashMap<Integer, String>();
		List<Integer> fengkonglist = new ArrayList<Integer>();
		// Each slot begins as "null", the marker that validateFormpic tests.
		fengkonggmap.put(0, "null");
		fengkonggmap.put(1, "null");
		fengkonggmap.put(2, "null");
		// Placeholders are added in slot order, so entry i of this list belongs to slot i of the
		// map.
		fengkonglist.add(R.drawable.loading_start);
		fengkonglist.add(R.drawable.loading_end);
		fengkonglist.add(R.drawable.close_door);
		// Picked and compressed images both go to the fengdunuploadimg folder of the external
		// cache, separate from the folder the warehouse-fee screen uses.
		FengKong_picture.setAdapter(fengkonggmap, fengkonglist, getExternalCacheDir()
				.getAbsolutePath()+"/fengdunuploadimg/");
		// 上传按钮
		upload_fengkong_dunche = (Button) findViewById(R.id.upload_fengkong_dunche);
		upload_fengkong_dunche.setOnClickListener(this);
	}

	private void initTilte() {

		TextView title = (TextView) findViewById(R.id.tv_title);

		title.setText("风控图片");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		case R.id.upload_fengkong_dunche:
			validateFormpic();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks slots 0 to 2 in that order and shows a toast only for the first one still holding
	 * "null". For example, with slot 0 filled and slots 1 and 2 empty, only the loading-end prompt
	 * appears.
	 */
	private void validateFormpic() {
		Map<Integer, String> map = FengKong_picture.getUrls();
		if ("null".equals(map.get(0))) {
			ToastUtils.toastCenter(context, "请上传装货开始照片");
		} else if ("null".equals(map.get(1))) {
			ToastUtils.toastCenter(context, "请上传装货结束照片");
		} else if ("null".equals(map.get(2))) {
			ToastUtils.toastCenter(context, "请上传关车门照片");
		} else {
			FengKongupload(map);
			LogManager.e("upload");
		}
	}

	@SuppressLint("HandlerLeak")
	private void FengKongupload(final Map<Integer, String> mapBang) {

		uploadDialog = new LoadingDialog(context, R.style.MyDialogStyle,
				"请耐心等待数据上传...");
		// Built on the UI thread inside the click handler, so the post in upLoadFengKongPic starts
		// from the UI thread.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				upLoadFengKongPic(Constants.user.getSession_id(),id, (Map<String, File>) msg.obj);
			}
		};
		upLoadThread = new Thread() {
			@Override
			public void run() {
				// The keys of this map are the form field names the server receives, and they
				// match the keys FengkongDunchePic reads back.
				Map<String, File> fileMapPic = new HashMap<String, File>();

				String destPathed = context.getExternalCacheDir().getAbsolutePath()+"/fengdunuploadimg/";
				// 返回的压缩后的File对象
				File fileone = MyBitmapUtils.oneCompressFileSize(context, mapBang.get(0),
						destPathed);
				fileMapPic.put("pic_loading_one", fileone);
				File filetwe = MyBitmapUtils.oneCompressFileSize(context, mapBang.get(1),
						destPathed);
				fileMapPic.put("pic_loading_tow", filetwe);
				File filethree = MyBitmapUtils.oneCompressFileSize(context, mapBang.get(2),
						destPathed);
				fileMapPic.put("pic_close_guimeng", filethree);

				Message msg = new Message();
				msg.obj = fileMapPic;
				handler.sendMessage(msg);
			}
		};
		upLoadThread.start();

	}

	/**
	 * Adds session_id and id, then each compressed file whose entry is non-null. All three puts
	 * share one try block, so a FileNotFoundException on one file skips the files after it, and
	 * the request is still sent.
	 */
	public void upLoadFengKongPic(String session_id,String id,Map<String, File> mapBang) {

		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		try {
			if (mapBang.get("pic_loading_one") != null) {
				params.put("pic_loading_one", mapBang.get("pic_loading_one"));
			}
			if (mapBang.get("pic_loading_tow") != null) {
				params.put("pic_loading_tow", mapBang.get("pic_loading_tow"));
			}
			if (mapBang.get("pic_close_guimeng") != null) {
				params.put("pic_close_guimeng", mapBang.get("pic_close_guimeng"));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.post("https://www.api.example/service/index.php?s=/Api/Order/driverDunRiskInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							// On success the dialog closes, the photo view screen opens for the
							// same order and this screen finishes, so pressing back skips the
							// upload form.
							if (status == Constants.RESPONSE_SUCCESS) {
								uploadDialog.dismiss();
								ToastUtils.toastCenter(context, "上传成功！");
								Intent intent = new Intent(UpFengkongDunche.this, FengkongDunchePic.class);
								intent.putExtra("id", id);
								startActivity(intent);
								finish();
							} else if (status == Constants.OVERDUE
									|| status == Constants.ONEDEVICE) {// 账号在其他设备登录
								uploadDialog.dismiss();
								DialogUtils.oneDeviceloginHanle(context,
										session_id, msg, false, status);
							}else {
								// Other statuses close the dialog without a message.
								uploadDialog.dismiss();
							}
						} catch (Exception e) {
							// Parsing errors end in the busy-network toast.
							e.printStackTrace();
							uploadDialog.dismiss();
							ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						uploadDialog.dismiss();
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Only drops the reference; a compression already running is not interrupted.
		upLoadThread = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Routes picker results to the grid so that the chosen image fills its slot.
		if (FengKong_picture != null) {
			FengKong_picture.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
