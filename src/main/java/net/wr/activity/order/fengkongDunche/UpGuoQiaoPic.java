/*
 * Collects one bridge-fee photo from a picture grid, compresses it off the UI thread and posts it
 * to the server with the session id and the order id. Control runs from onClick to validateFormpic
 * to FengKongupload. There a worker thread compresses the image and passes a name-to-file map back
 * through a Handler to upLoadGuoQiaoPic, which sends the multipart request. The grid learns which
 * picture was chosen only because onActivityResult is forwarded to it.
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

public class UpGuoQiaoPic extends BaseActivity implements View.OnClickListener {
	private PictureGridView GuoQiao_picture;
	private Activity context;
	private LoadingDialog uploadDialog;
	private Thread upLoadThread;
	private String id;
	private Button upload_guoqiao_iv;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_guoqiao);
		initTilte();
		// The "id" extra is passed unchanged as the "id" form field and to OrderDetail on success;
		// if the extra is absent it stays null.
		id = getIntent().getStringExtra("id");
		initView();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		GuoQiao_picture = (PictureGridView) findViewById(R.id.guoqiao_picture);
		// Key 0 holding the string "null", paired with the add-picture drawable, seeds the grid
		// with an empty slot; validateFormpic tests exactly this "null" marker to tell that no
		// photo was chosen.
		Map<Integer, String> fengkonggmap = new HashMap<Integer, String>();// 自定义控件图片集合
		List<Integer> fengkonglist = new ArrayList<Integer>();
		fengkonggmap.put(0, "null");
		fengkonglist.add(R.drawable.addpic); // 添加加号图片
		// The same cache folder is used as the compression destination in FengKongupload, so
		// picked and compressed files share one directory.
		GuoQiao_picture.setAdapter(fengkonggmap, fengkonglist, getExternalCacheDir().getAbsolutePath() + "/fenguploadimg/");

		upload_guoqiao_iv = (Button) findViewById(R.id.upload_guoqiao_iv);
		upload_guoqiao_iv.setOnClickListener(this);
	}

	/*
	 * 初始化标题
	 */
	private void initTilte() {
		((TextView) findViewById(R.id.tv_title)).setText("过桥费图片");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	/*
	 * 拼装数据
	 */
	private void validateFormpic() {
		// Only slot 0 is checked and uploaded; any further entries in the map are ignored.
		Map<Integer, String> map = GuoQiao_picture.getUrls();
		if ("null".equals(map.get(0))) {
			ToastUtils.toastCenter(context, "请上传过桥费照片");
			return;
		}
		FengKongupload(map);
		LogManager.e("upload");
	}

	/*
	 * 压缩图片
	 */
	@SuppressLint("HandlerLeak")
	private void FengKongupload(final Map<Integer, String> mapBang) {
		uploadDialog = new LoadingDialog(context, R.style.MyDialogStyle, "请耐心等待数据上传...");
		// The Handler is created on the UI thread, so handleMessage, and with it the network
		// request, runs on the main looper rather than on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				upLoadGuoQiaoPic(Constants.user.getSession_id(), id, (Map<String, File>) msg.obj);
			}

		};
		upLoadThread = new Thread() {
			@Override
			public void run() {
				Map<String, File> fileMapPic = new HashMap<String, File>();
				String destPathed = context.getExternalCacheDir().getAbsolutePath() + "/fenguploadimg/";
				// Compression of the path in slot 0 runs on this worker thread to keep bitmap and
				// disk work off the UI thread; the output is written under destPathed.
				File fileone = MyBitmapUtils.oneCompressFileSize(context, mapBang.get(0), destPathed);
				// "lock_seal_img" is the key upLoadGuoQiaoPic reads back and also the form field
				// name sent to the server, so the two places must match.
				fileMapPic.put("lock_seal_img", fileone);
				Message msg = new Message();
				msg.obj = fileMapPic;
				handler.sendMessage(msg);
			}
		};
		upLoadThread.start();
	}

	/*
	 * 上传过桥费图片网络请求
	 */
	public void upLoadGuoQiaoPic(final String session_id, final String id, Map<String, File> mapBang) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		try {
			// A null file is skipped and the request goes out without the image field; a
			// FileNotFoundException from put is only logged and the post still proceeds.
			if (mapBang.get("lock_seal_img") != null) {
				params.put("lock_seal_img", mapBang.get("lock_seal_img"));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.post("https://www.freight.example/app/index.php?s=/Api/Order/driverOrderguoqiaoImg", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A body that is not valid JSON lands in the catch, which dismisses the dialog
					// and shows the busy toast.
					String response = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(response);
					LogManager.e(response);
					int status = obj.optInt("status");
					String msg = obj.optString("message");
					// On success OrderDetail is opened with the same id; this activity is not
					// finished here and stays on the back stack.
					if (status == Constants.RESPONSE_SUCCESS) {
						uploadDialog.dismiss();
						ToastUtils.toastCenter(context, "上传成功！");
						Intent intent = new Intent(UpGuoQiaoPic.this, OrderDetail.class);
						intent.putExtra("id", id);
						startActivity(intent);
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						uploadDialog.dismiss();
						DialogUtils.oneDeviceloginHanle(context, session_id, msg, false, status);
					} else {
						// Any other status closes the dialog without telling the user anything.
						uploadDialog.dismiss();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					uploadDialog.dismiss();
					ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				uploadDialog.dismiss();
				ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_guoqiao_iv:
			validateFormpic();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		upLoadThread = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (GuoQiao_picture != null) {
			// Forwarded so the grid receives picture-picker results; super.onActivityResult is not
			// called.
			GuoQiao_picture.onActivityResult(requestCode, resultCode, data);
		}
	}
}
