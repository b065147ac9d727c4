/*
 * Lets the driver pick one warehouse-fee photo for an order and upload it. The grid starts with
 * one empty slot, marked by the string "null" under key 0, and receives picked images through
 * onActivityResult. Pressing upload checks that slot, compresses the chosen image on a worker
 * thread, hands the resulting file back to the UI thread through a Handler, and posts it with the
 * session id and order id. A successful reply opens OrderDetail for the same order. The id field
 * is read in onCreate and used when the upload runs.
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
import net.wr.activity.order.OrderDetail;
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
 * 风控-吨车-仓库费照片上传
 */
public class UpCangKuPic extends BaseActivity implements View.OnClickListener {

	private Activity context;
	/**
	 * Single-slot picker; its url map is the only place the chosen image path is kept.
	 */
	private PictureGridView CangKu_picture;
	private Button upload_cangku_iv;
	/**
	 * Created anew for every upload and dismissed in every callback branch.
	 */
	private LoadingDialog uploadDialog;
	private String id;
	/**
	 * Worker that compresses the picked image; it is replaced on each upload.
	 */
	private Thread upLoadThread;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_cangku);
		initTilte();
		id = getIntent().getStringExtra("id");
		initView();

	}

	private void initView() {
		CangKu_picture = (PictureGridView) findViewById(R.id.cangku_picture);
		// Slot 0 starts as the literal "null", which validateFormpic treats as no photo chosen.
		Map<Integer, String> fengkonggmap = new HashMap<Integer, String>();
		List<Integer> fengkonglist = new ArrayList<Integer>();
		fengkonggmap.put(0, "null");
		// Placeholder drawable for the single slot; the list length matches the number of slots in
		// the map.
		fengkonglist.add(R.drawable.addpic);
		// Picked images go to the fenguploadimg folder of the external cache, the same folder the
		// compressed copy is written to.
		CangKu_picture.setAdapter(fengkonggmap, fengkonglist, getExternalCacheDir()
				.getAbsolutePath()+ "/fenguploadimg/");
		// 上传按钮
		upload_cangku_iv = (Button) findViewById(R.id.upload_cangku_iv);
		upload_cangku_iv.setOnClickListener(this);
		
	}

	private void initTilte() {

		TextView title = (TextView) findViewById(R.id.tv_title);

		title.setText("仓库费图片");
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

		case R.id.upload_cangku_iv:
			validateFormpic();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验并上传图片
	 */
	private void validateFormpic() {
		Map<Integer, String> map = CangKu_picture.getUrls();
		// Only slot 0 is checked; any other value is passed on as the image path.
		if ("null".equals(map.get(0))) {
			ToastUtils.toastCenter(context, "请上传仓库费照片");
		} else {
			FengKongupload(map);
			LogManager.e("upload");
		}
	}

	@SuppressLint("HandlerLeak")
	private void FengKongupload(final Map<Integer, String> mapBang) {

		uploadDialog = new LoadingDialog(context, R.style.MyDialogStyle,
				"请耐心等待数据上传...");
		// Created on the UI thread during a click, so handleMessage and the HTTP request it starts
		// run on the UI thread rather than on the worker.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				upCangKuKongPic(Constants.user.getSession_id(),id, (Map<String, File>) msg.obj);
			}
		};
		upLoadThread = new Thread() {
			@Override
			public void run() {
				// Compression runs off the UI thread; the result map crosses back to the UI thread
				// as the message object.
				Map<String, File> fileMapPic = new HashMap<String, File>();

				String destPathed = context.getExternalCacheDir().getAbsolutePath()+"/fenguploadimg/";
				// 返回的压缩后的File对象
				File fileone = MyBitmapUtils.oneCompressFileSize(context, mapBang.get(0),
						destPathed);
				// Sent to the server under the loading_car_img field name.
				fileMapPic.put("loading_car_img", fileone);
				Message msg = new Message();
				msg.obj = fileMapPic;
				handler.sendMessage(msg);
			}
		};
		upLoadThread.start();

	}

	/**
	 * Builds a multipart form from session_id, id and the compressed file, then posts it
	 * asynchronously. A null file, or one that cannot be opened, is left out, and the request is
	 * still sent with just the two text fields.
	 */
	public void upCangKuKongPic(String session_id,String id,Map<String, File> mapBang) {

		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		try {
			if (mapBang.get("loading_car_img") != null) {
				params.put("loading_car_img", mapBang.get("loading_car_img"));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.post("https://www.api.example/service/index.php?s=/Api/Order/driverOrdercangkuImg", params,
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
							// On success the dialog closes and OrderDetail opens with the same id;
							// this screen stays on the back stack.
							if (status == Constants.RESPONSE_SUCCESS) {
								uploadDialog.dismiss();
								ToastUtils.toastCenter(context, "上传成功！");
								Intent intent = new Intent(UpCangKuPic.this, OrderDetail.class);
								intent.putExtra("id", id);
								startActivity(intent);
							} else if (status == Constants.OVERDUE
									|| status == Constants.ONEDEVICE) {// 账号在其他设备登录
								uploadDialog.dismiss();
								DialogUtils.oneDeviceloginHanle(context,
										session_id, msg, false, status);
							}else {
								// Any other status closes the dialog without telling the user.
								uploadDialog.dismiss();
							}
						} catch (Exception e) {
							// A reply that is not valid JSON lands here and is shown as the
							// busy-network toast.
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
		// Only drops the reference; a compression already running is not interrupted and still
		// posts its message.
		upLoadThread = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwards picker results to the grid, which fills its slot; the null check covers a
		// result delivered while the grid field is unset.
		if (CangKu_picture != null) {
			CangKu_picture.onActivityResult(requestCode, resultCode, data);
		} 
	}
	
}
