/*
 * Collects two risk-control photos for the waybill whose id comes in the launching Intent's "id"
 * extra, and sends them in one multipart POST together with the session id. The grid view keeps
 * the chosen image paths in a map keyed by slot 0 and slot 1, where the literal string "null"
 * marks an empty slot. validateFormpic reads that map. fengThreeUpload compresses the images on a
 * worker thread and passes the files back to the main thread through a Handler, and
 * upLoadFengThreePic sends them. On success the same id is passed on to UpFengkongPic and this
 * screen finishes.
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
import net.wr.selectpic.PictureGridView;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

//风控三
public class UpFengkongThree extends BaseActivity implements View.OnClickListener {
	private Button upload_FengkongThree_iv;
	private PictureGridView fengKongThree_picture;
	private Activity context;
	private Thread upLoadThread;
	/**
	 * Created again for each upload and dismissed in every branch of the response callbacks. It is
	 * a field because those callbacks live in upLoadFengThreePic, a different method from the one
	 * that creates it.
	 */
	private LoadingDialog uploadDialog;
	private String id;// 运单id

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		// 设置状态栏颜色
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_fengthree);
		initTilte();
		// Read before initView, so the id is already set before the upload button can be tapped.
		// It is null if the extra is absent.
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		fengKongThree_picture = (PictureGridView) findViewById(R.id.FengKongthree_picture);
		// Both slots start as the string "null", which validateFormpic treats as a photo not yet
		// picked. The drawable list supplies the placeholder for each slot, in the same index
		// order.
		Map<Integer, String> fengThreeBangMap = new HashMap<Integer, String>();
		List<Integer> fengThreeList = new ArrayList<Integer>();
		fengThreeBangMap.put(0, "null");
		fengThreeBangMap.put(1, "null");
		fengThreeList.add(R.drawable.lock_fengtiao);
		fengThreeList.add(R.drawable.close_guimeng);// 关柜门
		// The grid is given the fenguploadimg folder in external cache, the same folder the upload
		// thread later writes its compressed copies into.
		fengKongThree_picture.setAdapter(fengThreeBangMap, fengThreeList,
				getExternalCacheDir().getAbsolutePath() + "/fenguploadimg/");
		upload_FengkongThree_iv = (Button) findViewById(R.id.upload_fengkongthree_iv);
		upload_FengkongThree_iv.setOnClickListener(this);
	}

	private void initTilte() {
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("风控三");
		LinearLayout ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	// 验证上传图片
	private void validateFormpic() {
		Map<Integer, String> map = fengKongThree_picture.getUrls();// 获取凭证图片是否符合要求
		// Slot 0 is checked first, so when both slots are empty only the first prompt appears. The
		// upload starts only when neither slot holds "null".
		if ("null".equals(map.get(0))) {
			ToastUtils.toastCenter(context, "请上传锁封条照片");
		} else if ("null".equals(map.get(1))) {
			ToastUtils.toastCenter(context, "请上传封条照片");
		} else {
			fengThreeUpload(map);
			LogManager.e("upload");
		}
	}

	@SuppressLint("HandlerLeak")
	private void fengThreeUpload(final Map<Integer, String> mapBang) {
		uploadDialog = new LoadingDialog(context, R.style.MyDialogStyle,
				"请耐心等待数据上传...");
		// This Handler is built on the calling main thread, so handleMessage runs there. The
		// network request is therefore started from the UI thread, even though the files were
		// prepared elsewhere.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				@SuppressWarnings("unchecked")
				Map<String, File> fileMapPic = (Map<String, File>) msg.obj;
				upLoadFengThreePic(Constants.user.getSession_id(), id,
						fileMapPic);
			}
		};
		// Compression is kept off the main thread. Each slot's path is compressed into destPathed
		// and stored under the form field name the server reads: slot 0 goes to pic_lock_fengtiao
		// and slot 1 to pic_close_guimeng.
		upLoadThread = new Thread() {
			public void run() {
				Map<String, File> fileMapPic = new HashMap<String, File>();
				String destPathed = context.getExternalCacheDir()
						.getAbsolutePath() + "/fenguploadimg/";
				File fileone = MyBitmapUtils.oneCompressFileSize(context,
						mapBang.get(0), destPathed);
				fileMapPic.put("pic_lock_fengtiao", fileone);// 锁封条 (slot 0)
				File filetwe = MyBitmapUtils.oneCompressFileSize(context,
						mapBang.get(1), destPathed);
				fileMapPic.put("pic_close_guimeng", filetwe);// 关柜门 (slot 1)
				Message msg = new Message();
				msg.obj = fileMapPic;
				handler.sendMessage(msg);
			}
		};
		// Each valid tap starts a new thread and overwrites this field. Threads started earlier
		// keep running to completion.
		upLoadThread.start();
	}

	// 上传风控照片
	public void upLoadFengThreePic(final String session_id, final String id,
			Map<String, File> mapBang) {

		// session_id and id are always sent. A photo field is added only when compression returned
		// a non-null file, so a missing file is left out of the request without notice.
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);// 用户凭证
		params.put("id", id);
		try {
			if (mapBang.get("pic_close_guimeng") != null) {
				params.put("pic_close_guimeng", mapBang.get("pic_close_guimeng"));// 关柜门
			}
			if (mapBang.get("pic_lock_fengtiao") != null) {
				params.put("pic_lock_fengtiao", mapBang.get("pic_lock_fengtiao"));// 封条
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// 设置响应时间
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.post("https://api.example/app/index.php?s=/Api/Order/driverRiskInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							// optInt yields 0 when "status" is missing or not a number, so such a
							// reply takes whichever branch matches 0.
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								uploadDialog.dismiss();
								Intent intent = new Intent(UpFengkongThree.this,
										UpFengkongPic.class);
								// The same waybill id is forwarded so the next screen works on the
								// same order, and finish removes this step from the back stack.
								intent.putExtra("id", id);
								startActivity(intent);
								// 销毁当前activity
								finish();
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								// An expired session or a login from another device is handed to
								// DialogUtils along with the server message and status code.
								uploadDialog.dismiss();
								DialogUtils.oneDeviceloginHanle(
										UpFengkongThree.this, session_id, msg,
										false, status);
							} else {
								// Any other status closes the dialog and shows nothing else.
								uploadDialog.dismiss();
							}
						} catch (Exception e) {
							// An undecodable body or invalid JSON ends up here and is reported as
							// a busy network.
							e.printStackTrace();
							uploadDialog.dismiss();
							ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Connection errors and non-2xx HTTP responses arrive here.
						uploadDialog.dismiss();
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_fengkongthree_iv:
			validateFormpic();
			break;

		case R.id.ll_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// This only drops the reference. It does not interrupt a compression thread that is still
		// running.
		upLoadThread = null;
		super.onDestroy();
	}

	/**
	 * 用来回调调用系统相机相册
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results are passed to the grid, which records the picked path into
		// the slot map read by validateFormpic.
		if (fengKongThree_picture != null) {
			fengKongThree_picture.onActivityResult(requestCode, resultCode,
					data);
		}
	}

}
