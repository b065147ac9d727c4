/*
 * Shows the streets under one district as a list fetched from the server, using the district id
 * and title passed in the starting intent. onCreate reads both extras, then sets up the title bar,
 * the loading and error views, and the list; initView starts the first fetch through getLinkArea.
 * Each returned row is packed into one "id_name_type" string in beans, the list handed to the
 * adapter. Tapping a row appends an id/name/type map to the shared Constants.regionMaps list and
 * opens DriverInfoActivity. An empty result opens that screen directly, without adding anything.
 */
package net.wr.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wr.activity.user.DriverInfoActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区县二级页面，街道列表
 * 
 */
public class StreetActivity extends Activity {
	private ListView lv;
	private RegionAdapter adapter;
	private List<String> beans;
	/**
	 * Filled from the "district_id" extra and sent as parent_id, so the server returns this
	 * district's children.
	 */
	private String district_id = "";
	private String district = ""; // 以该变量的值作为标题

	private View loading_iv, exception_rl, tips_ll;  //异常情况
	private Button reloading_bt;
	private TextView tips_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.setStatusBarColor(this, R.color.blue_bt);
		setContentView(R.layout.activity_region);
		district_id = getIntent().getStringExtra("district_id");
		district = getIntent().getStringExtra("district");
		initTilte();
		// Must run before initView, because initView starts the request and its callbacks use the
		// loading and error views set here.
		initException();
		initView();
	}

	private void initException() {
		loading_iv = findViewById(R.id.loading_iv);
		exception_rl = findViewById(R.id.exception_rl);
		tips_ll = findViewById(R.id.tips_ll);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		reloading_bt = (Button) findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
				// Retry shows the spinner again and repeats the request with the current session
				// and the same district.
				getLinkArea(Constants.user.getSession_id(), district_id);
			}
		});
		// The spinner is shown here so that the first request, started later in initView, begins
		// in the loading state.
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
	}

	private void initView() {
		TextView region_title = (TextView) findViewById(R.id.region_title);
		region_title.setVisibility(View.VISIBLE);
		region_title.setText(district);
		lv = (ListView) findViewById(R.id.lv);
		beans = new ArrayList<String>();
		adapter = new RegionAdapter(this, beans);
		adapter.setOnRegionItemClickListener(new RegionAdapter.OnRegionItemClickListener() {

			@Override
			public void onRegionItemClick(String district_id, String district, String type) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", district_id);
				map.put("name", district);
				map.put("type", type);
				// Each tap appends another entry; nothing here clears regionMaps.
				Constants.regionMaps.add(map);
				Intent intent = new Intent(StreetActivity.this, DriverInfoActivity.class);
				startActivity(intent);
			}
		});
		getLinkArea(Constants.user.getSession_id(), district_id);
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("请选择街道");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取地区树级列表
	 * 
	 * @param session_id
	 * @param parent_id
	 */
	public void getLinkArea(final String session_id, String parent_id) {
		// Empties the shared list before every request, so a retry does not add the old rows a
		// second time.
		beans.removeAll(beans);
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("parent_id", parent_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/Info/getLinkArea", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Stays true unless the status is success or empty, so an error status or a parse
				// exception ends in the error view showing msg.
				boolean exception = true;
				String msg = "网络繁忙，请稍后再试试";
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					// Once the JSON parses, the server message replaces the default text; if
					// parsing fails first, the default text is shown.
					msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray data = obj.optJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jo = data.optJSONObject(i);
								// Null or empty entries are skipped.
								if (!ValidateUtils.isEmpty(jo) ) {
									// For example, id 12, name Foo and type 3 become "12_Foo_3".
									beans.add(jo.optString("id") + "_" + jo.optString("region_name") + "_" + jo.optString("region_type"));
								}
							}
						}
						exception = false;
					} else if (status == Constants.RESPONSE_EMPTY) {
						exception = false;
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						// For an expired session or a login on another device, the dialog helper
						// handles the prompt; exception stays true, so the message view is shown
						// as well.
						DialogUtils.oneDeviceloginHanle(StreetActivity.this, session_id, msg, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!exception) {
					// With zero streets there is nothing to pick, so the next screen opens at
					// once.
					if (beans.size() == 0) {
						ExceptionUi.close(loading_iv, exception_rl);
						Intent intent = new Intent(StreetActivity.this, DriverInfoActivity.class);
						startActivity(intent);
					} else {
						ExceptionUi.close(loading_iv, exception_rl);
						// The adapter is attached only after beans has been filled, so the list
						// appears in one step.
						lv.setAdapter(adapter);
					}
				} else {
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure always shows the fixed busy text, whatever the status code.
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
			}
		});
	}
}
