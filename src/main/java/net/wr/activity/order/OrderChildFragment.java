/*
 * Shows one pageable list of orders fetched from a server URL, with pull-down to reload and
 * pull-up to load more. The URL and the isComplete flag travel in the fragment arguments, and
 * onCreateView reads them back before building the list and its OrderAdapter and starting the
 * first load. All loading goes through driverGetHandleOrder, which posts the session id and a
 * start offset. It then replaces the rows (first page) or appends to them (pull-up), and switches
 * between the list, a loading image and an error panel.
 */
package net.wr.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.pulltorefresh.library.PullToRefreshBase;
import net.wr.pulltorefresh.library.PullToRefreshListView;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @function 订单片段
 * 
 */
public class OrderChildFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2,
		View.OnClickListener {
	private PullToRefreshListView lv;
	private List<OrderBean> beans;
	private OrderAdapter mAdapter;
	private Button reloading_bt;
	private View loading_iv, exception_rl, tips_ll;
	private TextView tips_tv;

	/**
	 * Handed to OrderAdapter, where it picks the shown timestamp and the detail screen a tap
	 * opens.
	 */
	private boolean isComplete = false;
	
	private View parent;
	
	/**
	 * Endpoint posted to by every load, whether initial, pull or reload.
	 */
	private String url;

	public OrderChildFragment() {
	}

	public OrderChildFragment(String url,boolean isComplete) {
		this.url = url;
		this.isComplete = isComplete;
		Bundle args = new Bundle(); // kept for the fragment the system makes again
		args.putString("url", url);
		args.putBoolean("isComplete", isComplete);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading from the arguments rather than the fields lets the no-argument constructor work
		// as well, since that path never sets url or isComplete itself.
		url = getArguments().getString("url");
		isComplete = getArguments().getBoolean("isComplete");
		parent = inflater.inflate(R.layout.fragment_child_order, null);

		initView();
		initException();

		// beans and mAdapter are recreated with each view, and the adapter holds this same list.
		// The network callback therefore changes beans and then notifies or re-sets mAdapter.
		beans = new ArrayList<>();
		mAdapter = new OrderAdapter(getActivity(), beans, isComplete);
		driverGetHandleOrder(
				url,
				Constants.user.getSession_id(), 0, false, true);
		return parent;
	}

	private void initView() {
		lv = (PullToRefreshListView) parent.findViewById(R.id.lv);
		// 下拉刷新、上拉加载
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
	}

	/**
	 * 初始化异常页面
	 */
	private void initException() {
		loading_iv = parent.findViewById(R.id.loading_iv);
		exception_rl = parent.findViewById(R.id.exception_rl);
		tips_ll = parent.findViewById(R.id.tips_ll);
		tips_tv = (TextView) parent.findViewById(R.id.tips_tv);

		reloading_bt = (Button) parent.findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(this);
	}

	/**
	 * 获取订单数据
	 * @param url
	 * @param session_id
	 * @param start
	 * @param is_up 是否是上拉加载
	 * @param is_click 是否是重新加载
	 */
	public void driverGetHandleOrder(String url, final String session_id,
			final int start, final boolean is_up, boolean is_click) {
		// is_click requests a full reload: the list is hidden and the loading image shown until a
		// response arrives. Pulls skip this because the list's own pull indicator is already
		// visible.
		if (is_click) {
			// 显示loading图片
			lv.setVisibility(View.GONE);
			ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
					R.drawable.loading);
		}

		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("start", start);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (!is_up) {
					// On any load other than a pull-up, earlier rows are dropped before parsing.
					// This happens even when the server reports an error, leaving an empty list
					// that leads to the error panel below.
					beans.removeAll(beans);
				}
				// more_num counts the rows this response appends. msg starts as the generic busy
				// text and becomes the server's message once the JSON parses.
				int more_num = 0;
				String msg = "网络繁忙，请稍后再试试";
				try {
					String response = new String(responseBody, "UTF-8");
					LogManager.e(response);
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					msg = obj.optString("message");

					// Only RESPONSE_SUCCESS adds rows. OVERDUE and ONEDEVICE hand the session to
					// DialogUtils.oneDeviceloginHanle, and other statuses add nothing, so their
					// message is what gets shown.
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray data = obj.optJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								OrderBean bean = new OrderBean();
								JSONObject jo = data.optJSONObject(i);
								// Entries that ValidateUtils.isEmpty flags are skipped and do not
								// count toward more_num.
								if(ValidateUtils.isEmpty(jo)){
									continue;//跳过
								}
								bean.setArrive_time(jo.optString("arrive_time"));
								bean.setId(jo.optString("id"));
								bean.setLoading_time(jo.optString("loading_time"));
								bean.setOrder_sn(jo.optString("order_sn"));
								bean.setOrder_status(jo.optString("order_status"));
								bean.setOrder_type(jo.optString("order_type"));
								bean.setShip_price(jo.optString("ship_price"));
								bean.setSize(jo.optString("size"));
								bean.setStatus(jo.optString("status"));
								bean.setIs_return(jo.optString("is_return"));
				                bean.setDriver_data_status(jo.optString("driver_data_status"));
								
								JSONObject EndAddress = jo
										.optJSONObject("EndAddress");
								if (EndAddress != null) {
									bean.setEnd_address(EndAddress
											.optString("address_fulladdress"));
								}

								JSONObject StartAddress = jo
										.optJSONObject("StartAddress");
								if (StartAddress != null) {
									bean.setStart_address(StartAddress
											.optString("address_fulladdress"));
								}
								beans.add(bean);
								more_num++;
							}
						}
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						// 异地登录
						DialogUtils.oneDeviceloginHanle(getActivity(),
								session_id, msg, true, status);
					}
				} catch (Exception e) {
					// A parse failure keeps whatever rows were already added and falls through to
					// the same display logic.
					e.printStackTrace();
				}
				lv.onRefreshComplete();// 松开刷新

				// A first-page load shows the list only if rows exist, and shows the error panel
				// with msg otherwise. A pull-up notifies the adapter when rows arrived and toasts
				// msg when none did, for example when the offset is past the last order.
				if (!is_up) {
					if (beans.size() > 0) {
						lv.setAdapter(mAdapter);

						ExceptionUi.close(loading_iv, exception_rl);
						lv.setVisibility(View.VISIBLE);
					} else {
						lv.setVisibility(View.GONE);
						// 显示异常
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
								tips_tv, msg);
					}
				} else {
					if (more_num > 0) {
						mAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.toastCenter(getActivity(),msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure also ends the pull indicator. A first-page load swaps the list for the
				// error panel, while a pull-up keeps the shown rows and only toasts.
				lv.onRefreshComplete();// 松开刷新
				if (!is_up) {
					lv.setVisibility(View.GONE);
					// 显示异常
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
							tips_tv, "网络繁忙，请稍后再试试");
				} else {
					ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
				}
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		driverGetHandleOrder(url,
				Constants.user.getSession_id(), 0, false,
				false);
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The offset is the number of rows already loaded: with 20 rows shown, start is 20, and if
		// 10 more come back they are appended and more_num is 10.
		driverGetHandleOrder(
				url,
				Constants.user.getSession_id(),
				beans.size(), true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新加载
		case R.id.reloading_bt:
			driverGetHandleOrder(url,
					Constants.user.getSession_id(), 0, false,
					true);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// Used by OrderFragment on tab change and restart; it reloads from offset 0 and shows the
		// loading image.
		driverGetHandleOrder(url,
				Constants.user.getSession_id(), 0, false,
				true);
	}

}
