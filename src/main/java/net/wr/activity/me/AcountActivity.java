/*
 * Shows the driver's bills in a pull-to-refresh list. onCreate builds the views, then the list and
 * its adapter, then calls getBill, which posts the session id and rebuilds the shared beans list
 * from the server's array. Pulling down, pulling up and refreshData all call getBill again. Every
 * call replaces the whole list rather than loading a next page.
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

@SuppressLint("ResourceAsColor")
public class AcountActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener{
	private View parent;
	private PullToRefreshListView account_lv;
	private ListViewAdapter adapter;
	private List<BillBean> beans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this,R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount);
		initTilte();
		initView();
		// beans and adapter must exist before getBill starts, since its callback clears, fills and
		// binds them.
		beans=new ArrayList<BillBean>();
		adapter=new ListViewAdapter(this, beans);
		getBill(Constants.user.getSession_id());
	}
	
	public void getBill(final String session_id){
		RequestParams params=new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://www.freight-app.example/api/index.php?s=/Api/order/getBill", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Counts rows added from this response; the adapter is told of changes only when
				// the count is above zero.
				int more_num=0;
				try {
					String response = new String(arg2,"UTF-8");
					JSONObject obj=new JSONObject(response);
					LogManager.e(response);
					int status=obj.optInt("status");
					if(status==Constants.RESPONSE_SUCCESS){
						beans.clear(); // the whole list comes each time
						JSONArray data=obj.optJSONArray("data");
						if(data != null){
							for (int i = 0; i < data.length(); i++) {
								BillBean bean=new BillBean();
								JSONObject jo=data.getJSONObject(i);
								if(!ValidateUtils.isEmpty(jo)){
									bean.setAccept_time(jo.optString("accept_time"));
									bean.setDriver_total_price(jo.optString("driver_total_price"));
									bean.setOrder_id(jo.optString("order_id"));
									bean.setOrder_sn(jo.optString("order_sn"));
									// getString throws when "add_time" is missing, unlike the
									// optString calls above. The catch then ends the loop, so rows
									// already added stay and the rest of the array is dropped.
									bean.setAdd_time(jo.getString("add_time"));
									beans.add(bean);
									more_num++;
								}else{
									ToastUtils.toastCenter(AcountActivity.this, "null");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not the body parsed, so the pull indicator always stops.
				account_lv.onRefreshComplete();
				// When the status is not success, beans still holds the previous list and the old
				// bills stay shown; the empty toast appears only when no bills are held at all.
				if(beans.size()>0){
					account_lv.setAdapter(adapter);
				}else{
					ToastUtils.toastCenter(AcountActivity.this, "你还没有账单信息,请返回！");
				}
				if (more_num > 0) {
					adapter.notifyDataSetChanged();
				} 
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				LogManager.e("error");
				account_lv.onRefreshComplete();
				ToastUtils.toastCenter(AcountActivity.this, "网络繁忙！");
			}

		});
	}

	// 初始化布局
	private void initView() {
		account_lv=(PullToRefreshListView) findViewById(R.id.account_lv);
		// BOTH enables pull-down and pull-up, and both handlers below reload the full list.
		account_lv.setMode(PullToRefreshBase.Mode.BOTH);
		account_lv.setOnRefreshListener(this);
	}

	// 头
	private void initTilte() {
		((TextView) findViewById(R.id.tv_title)).setText("账单信息");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getBill(Constants.user.getSession_id());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getBill(Constants.user.getSession_id());
	}
	
	/**
	 * The same full reload as the pull gestures, for callers outside the list.
	 */
	public void refreshData(){
		getBill(Constants.user.getSession_id());
	}

}
