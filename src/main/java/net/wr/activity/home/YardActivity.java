/*
 * Lists yards returned by getYardList in a GridView, one cell per yard name, and opens
 * YardCallActivity with that yard's phone contacts when a cell is tapped. beans holds one map per
 * yard, and the inner MyAdapter reads that field directly for its count and rows. The screen
 * starts in the loading state; the request callback then shows either the message overlay or the
 * grid. The reload button resets both the list and the adapter before fetching again.
 */
package net.wr.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class YardActivity extends BaseActivity {
	private GridView gv;

	private MyAdapter adapter;

	/**
	 * Each map has key "yard" with the name string and, when the yard has at least one usable
	 * phone entry, "YardPhone" with an ArrayList of YardCallBean.
	 */
	private List<Map<String, Object>> beans;

	// 异常ui
	private View loading_iv, exception_rl, tips_ll;

	private TextView tips_tv;

	private Button reloading_bt;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yard_call_list);
		initTilte();
		// initException runs before initView so the overlay views are found and in the loading
		// state before getYardList's callbacks can write to them.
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
				ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
						R.drawable.loading);
				// A new list and adapter before refetching; the adapter reads the beans field, and
				// the grid receives the new adapter only when data arrives.
				beans = new ArrayList<Map<String, Object>>();
				adapter = new MyAdapter(YardActivity.this);
				getYardList(Constants.user.getSession_id());
			}
		});
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
				R.drawable.loading);
	}

	private void initView() {
		gv = (GridView) findViewById(R.id.gv);

		// beans and adapter must exist before the request, because the success callback appends to
		// beans and attaches adapter to the grid.
		beans = new ArrayList<Map<String, Object>>();
		adapter = new MyAdapter(this);

		getYardList(Constants.user.getSession_id());
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("堆场电话");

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
	 * Posts the session id to the yard endpoint and builds one map per yard, with that yard's
	 * phone entries parsed into a nested list.
	 */
	public void getYardList(final String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"https://www.app-server.example/api/index.php?s=/Api/Info/getYardList",
				params, // 上传参数
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// msg keeps the default text and exception stays true unless parsing
						// reaches the status check, so a malformed body shows the default text.
						String msg = "网络繁忙，请稍后再试试";
						boolean exception = true;
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONArray data = obj.optJSONArray("data");
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {
										JSONObject jo = data.optJSONObject(i);
										if (!ValidateUtils.isEmpty(jo)) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("yard", jo.optString("yard"));
											JSONArray call_arr = jo
													.optJSONArray("YardPhone");
											// Each phone entry ValidateUtils.isEmpty does not
											// reject becomes a YardCallBean with id, contact name
											// and number.
											if (call_arr != null) {
												List<YardCallBean> bean_list = new ArrayList<YardCallBean>();
												for (int j = 0; j < call_arr
														.length(); j++) {
													JSONObject bean_obj = call_arr
															.optJSONObject(j);
													if (!ValidateUtils
															.isEmpty(bean_obj)) {
														YardCallBean bean = new YardCallBean();
														bean.setId(bean_obj
																.optString("id"));
														bean.setPhone_name(bean_obj
																.optString("phone_name"));
														bean.setTel_number(bean_obj
																.optString("tel_number"));
														bean_list.add(bean);
													}
													// The put runs inside the loop with the same list
													// object each time, so a yard whose YardPhone array
													// is empty or missing gets no key, and its click
													// handler sends an empty list.
													map.put("YardPhone",
															bean_list);
												}
											}
											beans.add(map);
										}
									}
								}
								exception = false;
							} else if (status == Constants.RESPONSE_EMPTY) {
								exception = false;
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								// 别的地方登录;
								DialogUtils.oneDeviceloginHanle(
										YardActivity.this, session_id, msg,
										false, status);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Example: success with three yards closes the overlay, attaches the
						// adapter and getCount returns 3; success with an empty data array shows
						// msg.
						if (!exception) {
							if (beans.size() == 0) {
								ExceptionUi.showMsg(loading_iv, exception_rl,
										tips_ll, tips_tv, msg);
							} else {
								ExceptionUi.close(loading_iv, exception_rl);
								gv.setAdapter(adapter);
							}
						} else {
							ExceptionUi.showMsg(loading_iv, exception_rl,
									tips_ll, tips_tv, msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
								tips_tv, "网络繁忙，请稍后再试试");
					}
				});
	}

	/**
	 * Grid adapter over the outer beans field; getItem and getItemId both return the position
	 * rather than the map.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private Activity context;

		public MyAdapter(Activity context) {
			inflater = context.getLayoutInflater();
			this.context = context;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when none is recycled and caches its views in a tagged
			// ViewHolder; recycled cells reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_yard_call_list,
						null);
				holder.yard_tv = (TextView) convertView
						.findViewById(R.id.yard_tv);
				holder.yard_rl = (RelativeLayout) convertView
						.findViewById(R.id.yard_rl);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> map = beans.get(position);
			if (map != null) {
				String yard = (String) map.get("yard");
				if (yard != null) {
					holder.yard_tv.setText(yard);
				}
				// The listener is set again on every bind so it refers to the map at this
				// position, not to the one a recycled cell showed before.
				holder.yard_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								YardCallActivity.class);
						// The local list shadows the outer beans field; the cast to ArrayList
						// holds because the parser builds an ArrayList, and a missing key sends an
						// empty list so the extra is never null.
						List<YardCallBean> beans = (List<YardCallBean>) map
								.get("YardPhone");
						if (beans != null) {
							intent.putParcelableArrayListExtra("beans",
									(ArrayList<YardCallBean>) beans);
						} else {
							intent.putParcelableArrayListExtra("beans",
									new ArrayList<YardCallBean>());
						}

						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			TextView yard_tv;
			RelativeLayout yard_rl;
		}
	}
}
