/*
 * Shows the list of return-trip loads, filtered by start region, end region, departure date and
 * time slot. The filters are kept as fields of this activity. Any change to them, whether from the
 * region popup, the calendar result, the reload button or a pull gesture, calls
 * driverGetReturnOrder with the current values. That method posts to the server, and its callback
 * fills the shared beans list, which mAdapter renders. A full reload (is_up false) replaces the
 * list and switches between list, loading and message views. An append only notifies the adapter
 * or shows a toast.
 */
package net.wr.activity.backcar;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.order.ContactBean;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.pulltorefresh.library.PullToRefreshBase;
import net.wr.pulltorefresh.library.PullToRefreshListView;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回程车列表
 *
 */
@SuppressLint("ResourceAsColor")
public class BackCarActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Held as an Activity so the HTTP callbacks can show dialogs and toasts, because inside the
	 * anonymous handler "this" is not the activity.
	 */
	private Activity context;
	private LinearLayout start_ll, end_ll, time_ll;
	// 地区选择弹出框
	private PlacePopuWindow popuWindow;
	//开始地址--省
	private Map<String, String> startProvince;
	//开始地址--市
	private Map<String, String> startCity;
	//结束地址--省
	private Map<String, String> endProvince;
	//结束地址--市
	private Map<String, String> endCity;
	// 发车时间
	private long loading_time = 0;
	// 发车时间段类型  0:不选择  1:0:00-06:00  2:07:00-12:00  3:13:00-18:00  4:19:00-23:00
	private int time_type = 0;
	// 返回路线
	private TextView start_tv, end_tv, date_tv, time_tv;
	// 下拉刷新
	private PullToRefreshListView lv;
	/**
	 * Wraps the same beans instance that the response callback changes in place, so beans must not
	 * be reassigned after onCreate or the adapter would show a stale list.
	 */
	private BackCarAdapter mAdapter;
	private List<BackCarBean> beans;

	/**
	 * Request code for the calendar screen; onActivityResult acts only on results carrying this
	 * code.
	 */
	private final int SELECT_REQUEST = 1001;

	// 异常
	private View loading_iv;

	/**
	 * loading_iv, exception_rl, tips_ll and tips_tv are always passed together to ExceptionUi; the
	 * code hides lv whenever they are used for loading or for a message, so they take the list's
	 * place.
	 */
	private View exception_rl;

	private View tips_ll;

	private TextView tips_tv;

	/**
	 * Routed to onClick, which repeats the request with the current filters and the full-screen
	 * loading state.
	 */
	private Button reloading_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(BackCarActivity.this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_car);
		context = this;
		// The title, the views and the exception views must be looked up before the first request,
		// because driverGetReturnOrder touches lv and the loading views at once when is_click is
		// true.
		initTilte();
		initView();
		initException();
		beans = new ArrayList<BackCarBean>();
		// beans and the adapter must exist before the first request, since the callback writes
		// into them. At this point all region maps are null and loading_time and time_type are 0,
		// so only session_id, loading_time 0 and time_type "0" are sent.
		mAdapter = new BackCarAdapter(this, beans);
		//获取回程车列表
		driverGetReturnOrder(Constants.user.getSession_id(), 0, false, true,
				startProvince, startCity, endProvince, endCity, loading_time,time_type+"");
	};

	/** 初始化页面控件 */
	private void initView() {
		start_tv = (TextView) findViewById(R.id.start_tv);
		end_tv = (TextView) findViewById(R.id.end_tv);
		date_tv = (TextView) findViewById(R.id.date_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		start_ll = (LinearLayout) findViewById(R.id.start_ll);
		end_ll = (LinearLayout) findViewById(R.id.end_ll);
		time_ll = (LinearLayout) findViewById(R.id.time_ll);
		start_ll.setOnClickListener(this);
		end_ll.setOnClickListener(this);
		time_ll.setOnClickListener(this);

		// One popup serves both start and end; the isStart flag given to showAsDropDown comes back
		// in selected and decides which province/city pair is replaced.
		popuWindow = new PlacePopuWindow(this);
		popuWindow.setOnSelcetedListener(new PlacePopuWindow.OnSelcetedListener() {

			@Override
			public void selected(Map<String, String> province,
					Map<String, String> city, boolean isStart) {
				// After storing the choice, the list is reloaded from offset 0 with the full
				// loading screen, so a filter change always replaces the list rather than
				// appending to it.
				if (isStart) {
					startProvince = province;
					startCity = city;
					refreshTopSelectTips(start_tv, null, 1, startProvince,
							startCity, 0, 0);
				} else {
					endProvince = province;
					endCity = city;
					refreshTopSelectTips(end_tv, null, 1, endProvince,
							endCity, 0, 0);
				}
				driverGetReturnOrder(Constants.user.getSession_id(), 0,
						false, true, startProvince, startCity, endProvince,
						endCity, loading_time, time_type+"");
			}
		});

		lv = (PullToRefreshListView) findViewById(R.id.lv);
		// 设置下拉刷新模式
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// This activity receives both the pull-down and pull-up callbacks.
		lv.setOnRefreshListener(this);
	}

	/**
	 * 刷新选择条件
	 * 
	 * @param tv
	 *            地址和日期控件
	 * @param timeTv
	 *            时间控件
	 * @param flag
	 *            类型 1:右上角选择地址 2:右上角选择日期
	 * @param provinceMap
	 *            省
	 * @param cityMap
	 *            市
	 * @param date
	 *            日期
	 * @param time_type
	 *            时间段类型
	 */
	public void refreshTopSelectTips(TextView tv, TextView timeTv, int flag,
			Map<String, String> provinceMap, Map<String, String> cityMap,
			long date, int time_type) {
		// The region text is the province name with the city name appended and no separator, for
		// example "Guangdong" and "Shenzhen" give "GuangdongShenzhen". The city is added only when
		// the province has a non-empty id and name, and a city with an empty id is ignored. When
		// no text results, tv is hidden.
		if (1 == flag) {
			String region = "";
			if (provinceMap != null) {
				String province_id = provinceMap.get("id");
				if (!ValidateUtils.isEmpty(province_id)) {
					String province = provinceMap.get("region_name");
					if (!ValidateUtils.isEmpty(province)) {
						region += province;
						if (cityMap != null) {
							String city_id = cityMap.get("id");
							if (!ValidateUtils.isEmpty(city_id)) {
								String city = cityMap.get("region_name");
								if (!ValidateUtils.isEmpty(city)) {
									region += city;
								}
							}
						}
					}
				}
			}
			if (!ValidateUtils.isEmpty(region)) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(region);
			} else {
				tv.setVisibility(View.GONE);
			}
		} else if (2 == flag) {
			// In flag 2 the tv and timeTv arguments are ignored and the date_tv and time_tv fields
			// are written directly; a date of 0 means no date is chosen, and both are hidden.
			if (date == 0) {
				date_tv.setVisibility(View.GONE);
				time_tv.setVisibility(View.GONE);
			} else {
				String dateStr = "";
				try {
					// loading_time is in milliseconds and is formatted in the device's default
					// time zone.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					dateStr = format.format(new Date(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If formatting failed, dateStr stays empty and both views keep whatever they
				// showed before.
				if (!ValidateUtils.isEmpty(dateStr)) {
					date_tv.setVisibility(View.VISIBLE);
					date_tv.setText(dateStr);
					time_tv.setVisibility(View.VISIBLE);
					// A time_type of 0 or any unknown value shows the date alone and hides the
					// slot.
					if (time_type == 1) {
						time_tv.setText("0:00-06:00");
					} else if (time_type == 2) {
						time_tv.setText("07:00-12:00");
					} else if (time_type == 3) {
						time_tv.setText("13:00-18:00");
					} else if (time_type == 4) {
						time_tv.setText("19:00-23:00");
					} else {
						time_tv.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void initException() {
		loading_iv = findViewById(R.id.loading_iv);
		exception_rl = findViewById(R.id.exception_rl);
		tips_ll = findViewById(R.id.tips_ll);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		reloading_bt = (Button) findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(this);
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("回程车列表");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		// The start and end areas open the shared popup with isStart true or false; the time area
		// opens the calendar and waits for its result; the back area closes this screen.
		switch (v.getId()) {
		case R.id.start_ll:
			// 地址选择
			popuWindow.showAsDropDown(start_ll, 1, true);
			break;
		case R.id.end_ll:
			// 地址选择
			popuWindow.showAsDropDown(end_ll, 1, false);
			break;
		case R.id.time_ll:
			// 跳转日期选择页面
			Intent intent = new Intent(this, SelectCalenderActivity.class);
			startActivityForResult(intent, SELECT_REQUEST);
			break;
		case R.id.reloading_bt:
			// 重新加载
			driverGetReturnOrder(Constants.user.getSession_id(), 0, false, true,
					startProvince, startCity, endProvince, endCity, loading_time,time_type+"");
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义日历返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result for SELECT_REQUEST with RESULT_OK is used, so a cancelled
		// calendar keeps the previous date filter.
		if (null != data) {
			if (requestCode == SELECT_REQUEST && resultCode == RESULT_OK) {
				// Missing extras default to 0, which clears the date filter and the slot.
				loading_time = data.getLongExtra("loading_time", 0);
				time_type = data.getIntExtra("time_type", 0);
				refreshTopSelectTips(date_tv, time_tv, 2, null, null,
						loading_time, time_type);
				driverGetReturnOrder(Constants.user.getSession_id(), 0, false,
						true, startProvince, startCity, endProvince, endCity,
						loading_time,time_type+"");
			}
		}
	}

	/**
	 * 请求回程车列表
	 * 
	 * @param session_id
	 *            session_id
	 * @param start
	 *            开始记录
	 * @param is_up
	 *            是否上拉加载更多
	 * @param is_click
	 *            是否展示loading
	 * @param startProvince
	 *            发车地址--省
	 * @param startCity
	 *            发车地址--市
	 * @param endProvince
	 *            到达地址--省
	 * @param endCity
	 *            到达地址--市
	 * @param loading_time
	 *            发车时间
	 * @param time_type
	 *            时间段类型
	 */
	public void driverGetReturnOrder(final String session_id, int start,
			final boolean is_up, boolean is_click,
			Map<String, String> startProvince, Map<String, String> startCity,
			Map<String, String> endProvince, Map<String, String> endCity,
			long loading_time, String time_type) {
		// 如果不是在后台加载的请求,展示loading主界面
		if (is_click) {
			// Pull gestures pass is_click false, so the list stays visible while the pull header
			// spins; only explicit actions swap in the loading view.
			lv.setVisibility(View.GONE);
			ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
					R.drawable.loading);
		}
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		// Each region id is sent only when its map exists and has an id, so a region that was
		// never chosen adds no parameter.
		if (startProvince != null && startProvince.get("id") != null) {
			params.put("start_province_id", startProvince.get("id"));
		}
		if (startCity != null && startCity.get("id") != null) {
			params.put("start_city_id", startCity.get("id"));
		}
		if (endProvince != null && endProvince.get("id") != null) {
			params.put("end_province_id", endProvince.get("id"));
		}
		if (endCity != null && endCity.get("id") != null) {
			params.put("end_city_id", endCity.get("id"));
		}
		// Milliseconds are converted to whole seconds, for example 86400000 becomes 86400, and 0
		// stays 0 when no date is chosen.
		params.put("loading_time", loading_time / 1000);
		params.put("time_type", time_type);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/order/driverGetReturnOrder", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 异步回调结束
						if (!is_up) {
							// On a full reload the list is emptied before parsing, so even if
							// parsing fails the list ends empty and the message view is shown.
							beans.removeAll(beans);
						}
						// This default is used only when the body cannot be read; otherwise the
						// server message replaces it, even on success, and it is shown when the
						// list ends empty or no more rows arrive.
						String msg = "网络繁忙，请稍后再试试";
						// 拿到刚好获取的条数
						int more_num = 0;
						try {
							String result = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(result);
							int status = obj.optInt("status");
							msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONArray data = obj.optJSONArray("data");
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {
										JSONObject jo = data.optJSONObject(i);
										// Null or empty entries are skipped and are not counted in
										// more_num.
										if (!ValidateUtils.isEmpty(jo)) {
											BackCarBean bean = new BackCarBean();
											bean.setGoodsweight(jo
													.optString("goodsweight"));
											bean.setId(jo.optString("id"));
											bean.setLoading_time(jo
													.optString("loading_time"));
											bean.setShip_price(jo
													.optString("ship_price"));
											bean.setGoods_volume(jo
													.optString("goods_volume"));
											// Only address_fulladdress is copied into each
											// ContactBean; if the address object is absent, start
											// or end stays null, and the adapter checks for that.
											JSONObject StartAddress = jo
													.optJSONObject("StartAddress");
											if (!ValidateUtils
													.isEmpty(StartAddress)) {
												ContactBean start = new ContactBean();
												start.setAddress_fulladdress(StartAddress
														.optString("address_fulladdress"));
												bean.setStart(start);
											}

											JSONObject EndAddress = jo
													.optJSONObject("EndAddress");
											if (!ValidateUtils
													.isEmpty(EndAddress)) {
												ContactBean end = new ContactBean();
												end.setAddress_fulladdress(EndAddress
														.optString("address_fulladdress"));
												bean.setEnd(end);
											}
											beans.add(bean);
											// Counts the rows added by this response; in append
											// mode a count of 0 turns into a toast instead of a
											// refresh.
											++more_num;
										}
									}
								}
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								// 强制下线或未登录
								DialogUtils.oneDeviceloginHanle(context,
										session_id, msg, false, status);
							}
						} catch (Exception e) {
							// If parsing fails partway, the rows already added stay in beans and
							// are still shown below.
							e.printStackTrace();
						}
						// Ends the pull header on every path, including errors, so the list never
						// stays stuck in the refreshing state.
						lv.onRefreshComplete();
						if (!is_up) {
							if (beans.size() > 0) {
								// A full reload rebinds the adapter instead of only notifying it,
								// and then reveals the list in place of the loading view.
								lv.setAdapter(mAdapter);
								ExceptionUi.close(loading_iv, exception_rl);
								lv.setVisibility(View.VISIBLE);
							} else {
								lv.setVisibility(View.GONE);
								ExceptionUi.showMsg(loading_iv, exception_rl,
										tips_ll, tips_tv, msg);
							}
						} else {
							// On an append, the rows were already added to the shared list, so
							// notifying the adapter is enough to show them.
							if (more_num > 0) {
								mAdapter.notifyDataSetChanged();
							} else {
								// 没有更多数据时提示
								ToastUtils.toastCenter(context, msg);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 异步请求失败后回调
						lv.onRefreshComplete();
						// On failure beans is left untouched; a full reload shows the error text
						// in place of the list, and an append only shows a toast.
						if (!is_up) {
							lv.setVisibility(View.GONE);
							ExceptionUi.showMsg(loading_iv, exception_rl,
									tips_ll, tips_tv, "网络繁忙，请稍后再试试");
						} else {
							ToastUtils.toastCenter(context,
									"网络繁忙，请稍后再试试");
						}
					}
				});

	}

	/**
	 *  下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down reloads from offset 0 and replaces the list, without the full-screen loading
		// view.
		driverGetReturnOrder(Constants.user.getSession_id(), 0, false, false,
				startProvince, startCity, endProvince, endCity, loading_time,time_type+"");
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up passes the current row count as the offset and sets is_up, so new rows are
		// appended to beans.
		driverGetReturnOrder(Constants.user.getSession_id(), beans.size(),
				true, false, startProvince, startCity, endProvince, endCity,
				loading_time,time_type+"");
	}

}
