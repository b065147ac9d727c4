/*
 * Shows the user's withdrawal records in a pull-to-refresh list. onCreate builds the views,
 * creates the shared beans list and an adapter over it, and then requests the records. A pull
 * down, a pull up and refreshData all re-request the same full list with the current session id.
 * The success handler clears beans and rebuilds it from the JSON data array, ends the refresh
 * indicator, attaches the adapter when there are rows, and notifies it when any row was added. The
 * adapter holds this same list instance, so refilling beans is what changes the displayed rows.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.pulltorefresh.library.PullToRefreshBase;
import net.wr.pulltorefresh.library.PullToRefreshListView;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 */
@SuppressLint("ResourceAsColor")
public class TackMoneyActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	private PullToRefreshListView tackmoney_lv;
	/**
	 * Shared by reference with the adapter; it is cleared and refilled in place, and replacing it
	 * with a new list would leave the adapter reading the old one.
	 */
	private List<RecordBean> beans;
	private TackMoneyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tackcash);
		initTilte();
		initView();
		// Created after initView but before the first request, because the response handler writes
		// into beans and uses adapter.
		beans = new ArrayList<RecordBean>();
		adapter = new TackMoneyAdapter(TackMoneyActivity.this, beans);
		getMoneyRecord(Constants.user.getSession_id());

	}

	private void initView() {
		tackmoney_lv = (PullToRefreshListView) findViewById(R.id.tackmoney_lv);
		// BOTH enables pull down and pull up, and both callbacks run the same full reload.
		tackmoney_lv.setMode(PullToRefreshBase.Mode.BOTH);
		tackmoney_lv.setOnRefreshListener(this);

	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提现记录");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	/**
	 * @Todo: 提现记录
	 * @param session_id
	 */
	public void getMoneyRecord(final String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.sample-freight.example/sampledriver/index.php?s=/Api/user/getUsermoneylog", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Counts the rows added from this response; for example, a data array with
						// three non-empty objects gives 3 and triggers notifyDataSetChanged below.
						int more_num = 0;
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							// When the status is not success, beans is not cleared, so the rows
							// already shown remain.
							if (obj.optInt("status") == Constants.RESPONSE_SUCCESS) {
								beans.clear(); // the whole list comes each time
								JSONArray data = obj.optJSONArray("data");
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {
										RecordBean bean = new RecordBean();
										JSONObject jo = data.getJSONObject(i);
										
										// Entries that ValidateUtils.isEmpty rejects are skipped
										// with one toast each and never reach the adapter.
										if(!ValidateUtils.isEmpty(jo)){
											bean.setUpdate_time(jo
													.optString("update_time"));
											bean.setReal_name(jo
													.optString("real_name"));
											bean.setBank(jo.optString("bank"));
											bean.setMoney(jo.optString("money"));
											beans.add(bean);
											more_num++;
										}else{
											ToastUtils.toastCenter(TackMoneyActivity.this, "网络繁忙");
										}
									}
								}
							}
						} catch (Exception e) {
							// Parse errors are swallowed, and execution continues with whatever
							// rows were added before the exception.
							e.printStackTrace();
						}
						// Always ends the refresh indicator, whether or not parsing succeeded.
						tackmoney_lv.onRefreshComplete();
						if(beans.size()>0){
							tackmoney_lv.setAdapter(adapter);
						}else{
							// With no rows, the adapter is not attached and only a toast is shown.
							ToastUtils.toastCenter(TackMoneyActivity.this, "你还没有提现记录，请返回！");	
						}
						if (more_num > 0) {
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogManager.e("error");
						// On failure, the indicator is ended and beans is left as it was.
						tackmoney_lv.onRefreshComplete();
						ToastUtils.toastCenter(TackMoneyActivity.this, "网络繁忙！");
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Public entry point for the same full reload that the pull gestures trigger.
	 */
	public void refreshData() {
		getMoneyRecord(Constants.user.getSession_id());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getMoneyRecord(Constants.user.getSession_id());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getMoneyRecord(Constants.user.getSession_id());
	}

}
