/*
 * Shows the bank list returned by the wallet API and hands the tapped bank back to the caller.
 * getBankList fills the shared beans list, and MyAdapter reads that same field. The adapter is
 * attached only after a response yields at least one row. ExceptionUi switches between a loading
 * overlay, a message with a reload button, and the list. Tapping a row returns its "id" and "bank"
 * with RESULT_OK and finishes the screen.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BankListActivity extends BaseActivity {

	private ListView lv;
	private MyAdapter adapter;
	/**
	 * Each row is a map with "bank" and "id" strings taken from the response. MyAdapter reads this
	 * field on every call rather than keeping its own copy.
	 */
	private List<Map<String, String>> beans;
	// 加载界面
	private View loading_iv;
	private View exception_rl;
	private View tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yard_call);
		// initView starts the request before initException finds the overlay views. This works
		// because the response callback arrives only after onCreate returns.
		initTilte();
		initView();
		initException();
	}

	// 初始化加载界面
	private void initException() {
		loading_iv = this.findViewById(R.id.loading_iv);
		exception_rl = this.findViewById(R.id.exception_rl);
		tips_ll = this.findViewById(R.id.tips_ll);
		tips_tv = (TextView) this.findViewById(R.id.tips_tv);
		reloading_bt = (Button) this.findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
				// A retry starts from a fresh list, so rows from an earlier attempt are never
				// doubled.
				beans = new ArrayList<>();
				adapter = new MyAdapter(BankListActivity.this);
				getBankList(Constants.user.getSession_id());
			}
		});
		// The spinner shows right away and stays until the callback in getBankList replaces it.
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
	}

	private void initView() {
		lv = (ListView) this.findViewById(R.id.lv);
		beans = new ArrayList<>();
		adapter = new MyAdapter(this);
		getBankList(Constants.user.getSession_id());

	}

	private void initTilte() {
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("银行列表");

		LinearLayout ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取银行列表的方法
	public void getBankList(final String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("https://www.freight.example/huoguitong/index.php?s=/Api/Wallet/getBankList", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// ifException stays true unless the status is success or empty, so login statuses,
				// unknown codes and parse errors end on the message view. msg keeps its default
				// only when the body could not be parsed.
				boolean ifException = true;
				String msg = "网络繁忙，请稍后再试试";
				try {
					String res = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(res);
					int status = obj.optInt("status");
					msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray jarr = obj.optJSONArray("data");
						// A missing "data" array or a non-object entry is skipped, so a success
						// with no usable rows ends as an empty list.
						if (jarr != null) {
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject jo = jarr.optJSONObject(i);
								if (jo != null) {
									Map<String, String> map = new HashMap<>();
									map.put("bank", jo.optString("bank"));
									map.put("id", jo.optString("id"));
									beans.add(map);
								}
							}
						}
						ifException = false;

					} else if (status == Constants.RESPONSE_EMPTY) {
						ifException = false;
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(BankListActivity.this, session_id, msg, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (ifException) {
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
				} else {
					if (beans.size() == 0) {
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
					} else {
						ExceptionUi.close(loading_iv, exception_rl);
						// This is the only place the adapter is attached; every other outcome
						// leaves the ListView without one.
						lv.setAdapter(adapter);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Activity context) {
			inflater = context.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than the row map, so any row data must be read
			// from beans.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_yard_call, null);
				holder.yard_tv = (TextView) convertView.findViewById(R.id.yard_tv);
				holder.yard_ll = (LinearLayout) convertView.findViewById(R.id.yard_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = beans.get(position);
			if (map != null) {
				final String bank = map.get("bank");
				if (bank != null) {
					holder.yard_tv.setText(bank);
				}

				// The listener is set on every bind, so a recycled row reports the map for its
				// current position.
				holder.yard_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = map.get("id");
						// The intent that started this screen is reused as the result, so the
						// caller gets back its own extras plus "id" and "bank".
						Intent intent = getIntent();
						intent.putExtra("id", id);
						intent.putExtra("bank", bank);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			TextView yard_tv;
			LinearLayout yard_ll;
		}
	}
}
