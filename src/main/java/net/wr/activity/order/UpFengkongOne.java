/*
 * Lets the driver pick a truck-head photo for the order whose id arrives in the intent. It
 * compresses the photo on a background thread and posts it with the session id to the risk-info
 * endpoint. The picture grid gets picker results through onActivityResult and reports chosen paths
 * through getUrls. validateFormpic requires slot 0 to be filled before FengKongupload starts. A
 * Handler passes the compressed file back to the main thread, which sends the request; on success
 * the screen moves to UpFengkongTwe with the same id and closes.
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

/**
 * 功能：风控一
 */
public class UpFengkongOne  extends BaseActivity implements View.OnClickListener  {
	private Activity context;
	private LoadingDialog uploadDialog;
	private PictureGridView FengKong_picture;
	private String id;
	private Button upload_fengkong_iv;
	private Thread upLoadThread;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar colour is applied before super.onCreate and before any layout is set.
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_fengone);
		initTilte();
		id = getIntent().getStringExtra("id");
		initView();
	}
	private void initView() {
		FengKong_picture = (PictureGridView)findViewById(R.id.FengKong_picture);
		// Slot 0 starts as the literal text "null", which validateFormpic reads as no photo
		// chosen. The drawable list supplies that slot's placeholder image.
		Map<Integer, String> fengkonggmap = new HashMap<Integer, String>();
  	  	List<Integer> fengkonglist = new ArrayList<Integer>();
  	  	fengkonggmap.put(0, "null");
  	  	fengkonglist.add(R.drawable.cartop);
  	  	// This is the same cache subfolder that the compression step later writes into.
  	  	FengKong_picture.setAdapter(fengkonggmap, fengkonglist, getExternalCacheDir().getAbsolutePath()+ "/fenguploadimg/"); 
  	  	upload_fengkong_iv = (Button)findViewById(R.id.upload_fengkong_iv);
  	  	upload_fengkong_iv.setOnClickListener(this);
	}
	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("风控一");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}
	/**
	 * 验证图片
	 * */ 
	private void validateFormpic(){
		 Map<Integer, String> map = FengKong_picture.getUrls();
         // Only slot 0 is checked, and the text "null" rather than a Java null marks it as empty.
         if("null".equals(map.get(0))){
        	 ToastUtils.toastCenter(context, "请上传车头照片");
         }else{
        	 FengKongupload(map);
        	 LogManager.e("upload");
         }		
	}
	
	@SuppressLint("HandlerLeak")
	private void FengKongupload(final Map<Integer, String> mapBang) {
		uploadDialog =new LoadingDialog(context, R.style.MyDialogStyle, "请耐心等待数据上传...");
		// The Handler is built while running on the main thread, reached from onClick, so
		// handleMessage and the network request run there once compression has finished.
		final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The cast holds because the worker thread below is the only sender, and it always
			// posts a Map<String, File>.
			upLoadFengKongPic(Constants.user.getSession_id(), id, (Map<String, File>)msg.obj);
		}	
	};
	
	upLoadThread = new Thread() {
		@Override
		public void run() {
			Map<String, File> fileMapPic = new HashMap<String, File>();
			final  String destPathed = context.getExternalCacheDir()
					.getAbsolutePath()
					+ "/fenguploadimg/";	
			// Compression does file work, so it runs off the main thread. Its result is keyed by
			// the form field name pic_car_head.
			File fileone = MyBitmapUtils.oneCompressFileSize(context, mapBang.get(0),
					destPathed);
			fileMapPic.put("pic_car_head", fileone);
			Message msg = new Message();
			msg.obj = fileMapPic;
			handler.sendMessage(msg);
		}
	};
	upLoadThread.start();
	}
//上传风控图片
  public void upLoadFengKongPic(String session_id, final String id, Map<String, File> mapBang) {
        RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
        try {
        	// The file is attached only when compression returned one; otherwise only session_id
        	// and id go out. A FileNotFoundException from RequestParams is only printed, and the
        	// request is still sent.
        	if(mapBang.get("pic_car_head")!=null){
				params.put("pic_car_head", mapBang.get("pic_car_head"));
			}	
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}		
		//对程序发送上传请求
		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(Constants.CONNECT_TIMOUT); // 设置超时时间
		client.post("https://www.freight-app.example/api/index.php?s=/Api/Order/driverRiskInfo", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 成功
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							// Only a success status moves on. finish removes this screen, so
							// pressing back from UpFengkongTwe does not return here.
							if (status == Constants.RESPONSE_SUCCESS) {
								uploadDialog.dismiss();
								ToastUtils.toastCenter(context, "上传成功！");
								Intent intent = new Intent(UpFengkongOne.this, UpFengkongTwe.class);
								intent.putExtra("id", id);
								startActivity(intent);
								finish();
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								uploadDialog.dismiss();
								DialogUtils.oneDeviceloginHanle(context,
										session_id, msg, false, status);
							} else {
								uploadDialog.dismiss();
							}
						} catch (Exception e) {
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
  public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.upload_fengkong_iv:
			validateFormpic();
			break;

		}

	}
  
  @Override
protected void onDestroy() {
	// Only clears the field.
	upLoadThread = null;
	super.onDestroy();
}
  
  @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Forwards picker and camera results to the grid, which fills the slot that validateFormpic
	// later checks. The null check skips forwarding if the grid has not been looked up.
	if(FengKong_picture!= null){
		FengKong_picture.onActivityResult(requestCode, resultCode, data);	
	}
}
}
