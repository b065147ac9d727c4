/*
 * Shows the risk-control photos already uploaded for one order and lets the driver go on to that
 * order's detail screen. onCreate reads the order id from the launching intent, binds the grid and
 * confirm button, then posts the session id and order id to the risk-image endpoint. The success
 * callback turns the returned data object into grid rows through handleFengKongPice. The order id
 * field is shared by the request and the confirm button, which opens OrderDetail with the same id
 * and closes this screen.
 */
package net.wr.activity.order.fengkongDunche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.order.OrderDetail;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.selectpic.CustomGridView;
import net.wr.selectpic.ImageAdapter;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 风控-吨车-图片展示
 */
public class FengkongDunchePic extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity so the anonymous HTTP callbacks can pass it to toasts and dialogs.
	 */
	private Activity context;
	private CustomGridView fengkong_pic;
	private Button fengkong_sure;
	/**
	 * Order id taken from the "id" intent extra; it is null if the launcher did not supply it.
	 */
	private String id;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_fengkong_dunchepic);
		initTilte();

		// Read before the request is sent, since both the request and the confirm button depend on
		// it.
		id = getIntent().getStringExtra("id");
		// The grid field must be bound before the response arrives, because the success callback
		// hands it to handleFengKongPice.
		initView();
		GetFengKongPic(Constants.user.getSession_id(), id);
	}

	private void initView() {
		// 风控吨车图片
		fengkong_pic = (CustomGridView) findViewById(R.id.fengkong_pic);
		// 确定按钮
		fengkong_sure = (Button) findViewById(R.id.fengkong_sure);
		fengkong_sure.setOnClickListener(this);

	}

	private void initTilte() {

		TextView title = (TextView) findViewById(R.id.tv_title);

		title.setText("风控图片");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	/**
	 * Sends session_id and id as form fields and fills the grid from the reply; the request is
	 * asynchronous, so the callbacks run after this method has returned.
	 */
	public void GetFengKongPic(String session_id, String id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.post("https://www.api.example/service/index.php?s=/Api/Order/driverRiskImg", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							// optInt yields 0 when status is absent, so such a reply matches
							// neither branch and the grid stays empty.
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONObject data = obj.optJSONObject("data");
								// A success reply without a data object leaves the grid without an
								// adapter.
								if (!ValidateUtils.isEmpty(data)) {
									handleFengKongPice(data, fengkong_pic);
								}
							} else if (status == Constants.OVERDUE
									|| status == Constants.ONEDEVICE) {
								// 账号在其他设备登录
								DialogUtils.oneDeviceloginHanle(context,
										session_id, msg, false, status);
							}
						} catch (Exception e) {
							// Malformed JSON only prints the stack trace; the user sees no
							// message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any transport failure or non-2xx status shows the same busy-network
						// toast.
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}
				});
	}

	/**
	 * Builds one grid entry per photo object in a fixed order: loading start, loading end, door
	 * closed. Each entry holds thumb and goods_img, each being the service prefix joined directly
	 * to the server path, plus a fixed caption. Absent objects are skipped, so the grid holds zero
	 * to three entries; for example, a reply with only pic_loading_one and pic_close_guimeng
	 * yields two entries, captioned loading start then door closed.
	 */
	public void handleFengKongPice(JSONObject data,
			CustomGridView fengkong_pic) {

		List<Map<String, String>> downlists = new ArrayList<Map<String, String>>();

		JSONObject pic_loading_one = data.optJSONObject("pic_loading_one");
		if (!ValidateUtils.isEmpty(pic_loading_one)) {
			Map<String, String> map = new HashMap<String, String>();
			// optString returns an empty string for a missing key, so a missing thumb becomes just
			// the bare prefix.
			map.put("thumb", "http://www.api.example/service"
					+ pic_loading_one.optString("thumb"));
			map.put("goods_img", "http://www.api.example/service"
					+ pic_loading_one.optString("goods_img"));
			map.put("title", "装货开始");
			downlists.add(map);
		}

		JSONObject pic_loading_tow = data.optJSONObject("pic_loading_tow");
		if (!ValidateUtils.isEmpty(pic_loading_tow)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.api.example/service"
					+ pic_loading_tow.optString("thumb"));
			map.put("goods_img", "http://www.api.example/service"
					+ pic_loading_tow.optString("goods_img"));
			map.put("title", "装货结束");
			downlists.add(map);
		}

		JSONObject pic_close_guimeng = data.optJSONObject("pic_close_guimeng");
		if (!ValidateUtils.isEmpty(pic_close_guimeng)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.api.example/service"
					+ pic_close_guimeng.optString("thumb"));
			map.put("goods_img", "http://www.api.example/service"
					+ pic_close_guimeng.optString("goods_img"));
			map.put("title", "关车门");
			downlists.add(map);
		}

		// A fresh adapter replaces whatever the grid showed before.
		fengkong_pic.setAdapter(new ImageAdapter(this,
				downlists));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Opens the order detail with the same id and finishes, so pressing back does not return
		// here.
		case R.id.fengkong_sure:
			Intent intent = new Intent(FengkongDunchePic.this, OrderDetail.class);
			intent.putExtra("id", id);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
