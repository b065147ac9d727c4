/*
 * Shows the lower-level regions under the district passed in the launching intent, fetched from
 * the getLinkArea endpoint, and records the user's pick in the shared Constants.regionMaps path
 * before opening StreetActivity. onCreate reads the intent extras first, then builds the title,
 * the loading/error panel and the list, and only then sends the request, because the response
 * handler writes to the views and to the beans list that those steps create. onRestart trims the
 * path when the user comes back, so a new pick replaces the old one. A successful reply with no
 * children skips straight to DriverInfoActivity.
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

public class DowntownActivity extends Activity {
	private ListView lv;
	private List<String> beans;
	private RegionAdapter adapter;
	/**
	 * Parent region id taken from the intent; it is sent as parent_id on the first load and on
	 * every retry.
	 */
	private String district_id;
	private String district;
	private View loading_iv;
	private View exception_rl;
	private View tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.setStatusBarColor(this, R.color.blue_bt);
		setContentView(R.layout.activity_region);
		// Read before initView, which shows district as the heading and sends district_id in the
		// first request.
		district_id = this.getIntent().getStringExtra("district_id");
		district = this.getIntent().getStringExtra("district");
		initTilte();
		initException();
		initView();
	}

	private void initException() {
		loading_iv = findViewById(R.id.loading_iv);
		exception_rl = findViewById(R.id.exception_rl);
		tips_ll = findViewById(R.id.tips_ll);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		reloading_bt = (Button) findViewById(R.id.reloading_bt);
		// Retry first puts the panel back into its loading state, then repeats the same request
		// with the current session.
		reloading_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
				getLinkArea(Constants.user.getSession_id(), district_id);
			}
		});
		// The loading state is set before initView fires the first request, so the waiting screen
		// is already up when the request goes out.
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
	}

	private void initView() {
		TextView region_title = (TextView) findViewById(R.id.region_title);
		region_title.setVisibility(View.VISIBLE);
		region_title.setText(district);

		lv = (ListView) findViewById(R.id.lv);
		// The adapter holds this same list, and getLinkArea fills it in place, so the field must
		// not be reassigned to a new list.
		beans = new ArrayList<String>();
		adapter = new RegionAdapter(this, beans);
		adapter.setOnRegionItemClickListener(new RegionAdapter.OnRegionItemClickListener() {
			@Override
			public void onRegionItemClick(String district_id, String district, String type) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", district_id);
				map.put("name", district);
				map.put("type", type);
				// Appends the chosen district to the shared path; onRestart removes index 2 to
				// undo the pick when the user returns here.
				Constants.regionMaps.add(map);
				Intent intent = new Intent(DowntownActivity.this, StreetActivity.class);
				intent.putExtra("district_id", district_id);
				intent.putExtra("district", district);
				startActivity(intent);
			}
		});
		getLinkArea(Constants.user.getSession_id(), district_id);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (Constants.regionMaps.size() > 2) { // the district picked here, if one was
			Constants.regionMaps.remove(2);
		}
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("请选择区县");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void getLinkArea(String session_id, String parent_id) {
		// Empties the list before each request, so a retry never appends to an earlier result.
		beans.removeAll(beans);
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("parent_id", parent_id);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/huoguitong/index.php?s=/Api/Info/getLinkArea";
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String message = "网络繁忙，请稍后再试试";
				boolean exception = true;
				try {
					String response = new String(arg2, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					message = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray array = obj.optJSONArray("data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.optJSONObject(i);
								if (!ValidateUtils.isEmpty(jo)) {
									// Each item is packed as id, name and type joined by
									// underscores; for example, id 12, name "A" and type 3 become
									// "12_A_3", and the adapter's listener later receives the
									// three parts.
									beans.add(jo.optString("id") + "_" + jo.optString("region_name") + "_"
											+ jo.optString("region_type"));
								}
							}
						}
						// Success is set even when data is missing or holds no usable objects; the
						// size check below then decides what is shown.
						exception = false;
					} else if (status == Constants.RESPONSE_EMPTY) {
						exception = false;
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(DowntownActivity.this, session_id, message, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!exception) {
					// A successful reply with no child regions ends the chain here, and the flow
					// moves on to DriverInfoActivity instead of showing an empty list.
					if (beans.size() == 0) {
						ExceptionUi.close(loading_iv, exception_rl);
						Intent intent = new Intent(DowntownActivity.this, DriverInfoActivity.class);
						startActivity(intent);
					} else {
						ExceptionUi.close(loading_iv, exception_rl);
						// The adapter is attached only once data exists; because it wraps beans,
						// it shows exactly what the loop just added.
						lv.setAdapter(adapter);
					}
				} else {
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, message);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
			}
		});
	}
}
