/*
 * Shows the risk-control photos already stored for an order. onCreate reads the order id from the
 * intent and immediately requests the photo data with the user's session id. On success,
 * handleFengKongPice turns each photo object that is present into a map of thumb, goods_img and
 * title, and hands the list to an ImageAdapter in the CustomGridView. The confirm button opens
 * OrderDetail for the same id and closes this screen, while back simply closes it.
 */
package net.wr.activity.order;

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
 * 功能： 查看风控照片
 */
public class UpFengkongPic extends BaseActivity implements View.OnClickListener {
	private Activity context;
	private CustomGridView fengkong_pic;
	private String id;
	private Button fengkong_sure;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_order_fengkongpic);
		initTilte();
		id = getIntent().getStringExtra("id");
		initView();
		// Called after initView because the response handler writes into fengkong_pic.
		GetFengKongPic(Constants.user.getSession_id(), id);
	}

	private void initView() {
		fengkong_pic = (CustomGridView) findViewById(R.id.fengkong_pic);
		fengkong_sure = (Button) findViewById(R.id.fengkong_sure);
		fengkong_sure.setOnClickListener(this);

	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("风控图片");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	public void GetFengKongPic(String session_id, final String id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(Constants.CONNECT_TIMOUT); // 设置超时时间
		// AsyncHttpResponseHandler delivers callbacks on the thread that created it, here the main
		// thread, so the grid can be updated directly from onSuccess.
		client.post("https://www.freight-app.example/api/index.php?s=/Api/Order/driverRiskImg",
				params, new AsyncHttpResponseHandler() {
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
							// Only a success status with a non-empty data object fills the grid;
							// empty data leaves the grid without an adapter.
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONObject data = obj.optJSONObject("data");
								if (!ValidateUtils.isEmpty(data)) {
									handleFengKongPice(data, fengkong_pic);
								}
							} else if (status == Constants.OVERDUE
									|| status == Constants.ONEDEVICE) {
								DialogUtils
										.oneDeviceloginHanle(context,
												session_id, msg, false, status);
							}
						} catch (Exception e) {
							// Other statuses fall through with nothing shown, and parse errors are
							// only printed, so the grid simply stays empty.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}
				});
	}

	/**
	 * The parameter shadows the field of the same name. The only caller passes that field, so both
	 * refer to the same grid.
	 */
	public void handleFengKongPice(JSONObject data, CustomGridView fengkong_pic) {
		// Photos are checked in a fixed order: car head, carton, first loaded row, loading
		// finished, door closing, seal locking. Only those present are added, so a missing photo
		// shifts later ones forward. Example: data holding only pic_car_head and pic_lock_fengtiao
		// gives two entries, car head at index 0 and seal at index 1.
		List<Map<String, String>> downlists = new ArrayList<Map<String, String>>();
		JSONObject pic_car_head = data
				.optJSONObject("pic_car_head");
		if (!ValidateUtils.isEmpty(pic_car_head)) {
			Map<String, String> map = new HashMap<String, String>();
			// thumb and goods_img are both prefixed with the same server base before they reach
			// the adapter, so each entry carries two full addresses.
			map.put("thumb", "http://www.freight-app.example/api"
					+ pic_car_head.optString("thumb"));
			map.put("goods_img", "http://www.freight-app.example/api"
					+ pic_car_head.optString("goods_img"));
			map.put("title", "车头照");
			downlists.add(map);
		}
		JSONObject pic_carton = data.optJSONObject("pic_carton");
		if (!ValidateUtils.isEmpty(pic_carton)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.freight-app.example/api"
					+ pic_carton.optString("thumb"));
			map.put("goods_img", "http://www.freight-app.example/api"
					+ pic_carton.optString("goods_img"));
			map.put("title", "纸箱照");
			downlists.add(map);
		}
		JSONObject pic_loading_one = data
				.optJSONObject("pic_loading_one");
		if (!ValidateUtils.isEmpty(pic_loading_one)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.freight-app.example/api"
					+ pic_loading_one.optString("thumb"));
			map.put("goods_img", "http://www.freight-app.example/api"
					+ pic_loading_one.optString("goods_img"));
			map.put("title", "装货一排");
			downlists.add(map);
		}
		JSONObject pic_loading_tow = data
				.optJSONObject("pic_loading_tow");
		if (!ValidateUtils.isEmpty(pic_loading_tow)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.freight-app.example/api"
					+ pic_loading_tow.optString("thumb"));
			map.put("goods_img", "http://www.freight-app.example/api"
					+ pic_loading_tow.optString("goods_img"));
			map.put("title", "装货完成");
			downlists.add(map);
		}
		JSONObject pic_close_guimeng = data
				.optJSONObject("pic_close_guimeng");
		if (!ValidateUtils.isEmpty(pic_close_guimeng)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.freight-app.example/api"
					+ pic_close_guimeng.optString("thumb"));
			map.put("goods_img", "http://www.freight-app.example/api"
					+ pic_close_guimeng.optString("goods_img"));
			map.put("title", "关车门照");
			downlists.add(map);
		}
		JSONObject pic_lock_fengtiao = data
				.optJSONObject("pic_lock_fengtiao");
		if (!ValidateUtils.isEmpty(pic_lock_fengtiao)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.freight-app.example/api"
					+ pic_lock_fengtiao.optString("thumb"));
			map.put("goods_img", "http://www.freight-app.example/api"
					+ pic_lock_fengtiao.optString("goods_img"));
			map.put("title", "锁封条照");
			downlists.add(map);
		}
		// A new adapter replaces any previous one rather than merging into it.
		ImageAdapter adapter = new ImageAdapter(this, downlists);
		fengkong_pic.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.fengkong_sure:
			// Opens the detail for the same order and finishes, so pressing back from the detail
			// does not return here.
			Intent intent = new Intent(UpFengkongPic.this, OrderDetail.class);
			intent.putExtra("id", id);
			startActivity(intent);
			finish();
			break;
		}
	}
}
