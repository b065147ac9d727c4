/*
 * Shows the details of one finished order for the driver: it fetches the order by the intent's id
 * and the session, then fills a title bar, a header with status, loading time and price, a fee
 * footer, and a list of route stops. onCreate finds the views, then starts driverGetOrderInfo. Its
 * success callback calls initData, which fills the header and footer and calls handleFeeUi.
 * initData then calls handlePlace to build contacts and the haveCheckAddress flag, and last hands
 * both to a new OrderLocationAdapter. The loading and error panel views are shared by the request
 * and the reload button, which repeats the same request.
 */
package net.wr.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.StringUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异常及订单详情
 */
@SuppressLint("ResourceAsColor")
public class BCOrderCompDetail extends BaseActivity implements
		View.OnClickListener {
	private OrderDetailCompListView lv;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Order id from the intent extra "id"; it is sent with the first request and with every
	 * reload.
	 */
	private String id = "";
	/**
	 * Set by handlePlace when the response holds a CheckAddress object, and read when the adapter
	 * is built, so handlePlace must run first.
	 */
	private boolean haveCheckAddress = false;
	/**
	 * From the intent extra of the same name, defaulting to false; when true, initData reveals the
	 * driver_data_status label.
	 */
	private boolean driver_data_status = false;
	/**
	 * Loading, error and tips views driven by ExceptionUi; initException finds them before any
	 * request so that the first call can show the loading state.
	 */
	private View loading_iv;
	private View exception_rl;
	private View tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;
	/**
	 * Route stops in the order start, mid stops, check address, end; handlePlace builds a new list
	 * on every call, so a reload does not add duplicates.
	 */
	private List<ContactBean> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comp_detail);
		this.context = this;
		id = getIntent().getStringExtra("id");
		driver_data_status = getIntent().getBooleanExtra("driver_data_status",false);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initTilte();
		initException();
		initView();
		// Needs initException and initView to have run first, because the request shows the
		// loading panel at once and its callback fills lv.
		driverGetOrderInfo(Constants.user.getSession_id(), id);
	}
	
	
	
	private void initException() {
		loading_iv = findViewById(R.id.loading_iv);
		exception_rl = findViewById(R.id.exception_rl) ;
		tips_ll=findViewById(R.id.tips_ll);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		reloading_bt = (Button) findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(this);
	}

	private void initView() {
		lv = (OrderDetailCompListView) findViewById(R.id.lv);
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Reload repeats the request with the same session and order id; driverGetOrderInfo shows
		// the loading panel again.
		case R.id.reloading_bt:
			driverGetOrderInfo(Constants.user.getSession_id(), id);
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void driverGetOrderInfo(String session_id, String id) {
		// Shows the loading state before posting; every path through the callbacks later either
		// closes it or replaces it with a message.
		ExceptionUi.loading(loading_iv,exception_rl,tips_ll,R.drawable.loading);
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.cargo-app.example/app/index.php?s=/Api/Order/driverGetOrderInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Starts as the not-connected text and is replaced by the server's message
						// once the body parses, so a body that fails to parse still shows the
						// default text.
						String msg = "未连接"  ;
						// Stays true unless a success status arrives with non-empty data; for
						// example, a success status with no data object shows the server message
						// in the error panel.
						boolean isException = true  ;
						try {
							String response = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e (response);
							// optInt gives 0 when status is missing, and that 0 is then compared
							// with the status constants.
							int status = obj.optInt("status");
							msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONObject data = obj.optJSONObject("data");
								if (!ValidateUtils.isEmpty(data)) {
									initData(data);
									isException = false  ;
								}
							}else if (status == Constants.OVERDUE||status == Constants.ONEDEVICE) { 
								DialogUtils.oneDeviceloginHanle(BCOrderCompDetail.this, session_id, msg,
										false,status) ;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (isException) {
							ExceptionUi.showMsg (loading_iv, exception_rl, tips_ll, tips_tv, msg) ;
						}else {
							ExceptionUi.close(loading_iv, exception_rl) ;
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
			        	// Transport failures show a fixed busy message instead of any server text.
			        	ExceptionUi.showMsg (loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试") ;
					}
				});
	}

	public void initData(JSONObject data) {
		if (driver_data_status) {
			TextView driver_data_status = (TextView) findViewById(R.id.driver_data_status) ;
			driver_data_status.setVisibility(View.VISIBLE);
		}
		TextView order_sn_tv = (TextView) findViewById(R.id.order_sn_tv);
		order_sn_tv.setText("订单号：" + data.optString("order_sn"));
		// The header and footer views belong to the list view; the fee rows are looked up inside
		// the footer returned by getFooter(true).
		View view = lv.getHeader();
		TextView flag_tv = (TextView) view.findViewById(R.id.flag_tv);
		TextView time_tv = (TextView) view.findViewById(R.id.time_tv);
		TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
		flag_tv.setText(data.optString("status"));
		time_tv.setText("装货时间：" + data.optString("loading_time"));
		// ship_price appears both here and as the transport fee row in handleFeeUi.
		price_tv.setText(data.optString("ship_price"));
		TextView name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("货主：" + data.optString("owner"));
		View footer = lv.getFooter(true);
		handleFeeUi(data, footer);
		// Must come before the adapter is created, since the adapter receives both contacts and
		// haveCheckAddress.
		handlePlace(data) ;
		lv.setAdapter(new OrderLocationAdapter(contacts,this,haveCheckAddress,null,"1"));
	}

	
	public void handlePlace(JSONObject data) {
		// A new list each time, filled in route order: start, each mid stop in array order, the
		// check address, then the end.
		contacts = new ArrayList<ContactBean>();
		JSONObject StartAddress = data
				.optJSONObject("StartAddress");
		// optJSONObject returns null for a missing or non-object value, so an absent stop is
		// simply left out of the list.
		if (!ValidateUtils.isEmpty(StartAddress)) {
			ContactBean start = new ContactBean();
			start.setAddress_contacts_mobile(StartAddress
					.optString("address_contacts_mobile"));
			start.setAddress_fulladdress(StartAddress
					.optString("address_fulladdress"));
			start.setAddress_latitude(StartAddress
					.optString("address_latitude"));
			start.setAddress_longitude(StartAddress
					.optString("address_longitude"));
			contacts.add(start);
		}

		JSONArray MidAddress = data.optJSONArray("MidAddress");
		// Entries of MidAddress that are not objects or are empty are skipped; for example, three
		// entries with one null give two mid stops.
		if (MidAddress != null) {
			for (int i = 0; i < MidAddress.length(); i++) {
				JSONObject mJo = MidAddress.optJSONObject(i);
				if (!ValidateUtils.isEmpty(mJo)) {
					ContactBean contact = new ContactBean();
					contact.setAddress_contacts_mobile(mJo
							.optString("address_contacts_mobile"));
					contact.setAddress_fulladdress(mJo
							.optString("address_fulladdress"));
					contact.setAddress_latitude(mJo
							.optString("address_latitude"));
					contact.setAddress_longitude(mJo
							.optString("address_longitude"));
					contacts.add(contact);
				}
			}
		}

		JSONObject CheckAddress = data
				.optJSONObject("CheckAddress");
		if (!ValidateUtils.isEmpty(CheckAddress)) {
			ContactBean check = new ContactBean();
			check.setAddress_contacts_mobile(CheckAddress
					.optString("address_contacts_mobile"));
			check.setAddress_fulladdress(CheckAddress
					.optString("address_fulladdress"));
			check.setAddress_latitude(CheckAddress
					.optString("address_latitude"));
			check.setAddress_longitude(CheckAddress
					.optString("address_longitude"));
			contacts.add(check);
			// Only a present check address sets the flag that is passed to the adapter.
			haveCheckAddress = true;
		}

		JSONObject EndAddress = data
				.optJSONObject("EndAddress");
		if (!ValidateUtils.isEmpty(EndAddress)) {
			ContactBean end = new ContactBean();
			end.setAddress_contacts_mobile(EndAddress
					.optString("address_contacts_mobile"));
			end.setAddress_fulladdress(EndAddress
					.optString("address_fulladdress"));
			end.setAddress_latitude(EndAddress
					.optString("address_latitude"));
			end.setAddress_longitude(EndAddress
					.optString("address_longitude"));
			contacts.add(end);
		}
	}
	
	
	private void handleFeeUi(JSONObject data, View footer) {
		// Each fee row follows one rule: the server value is written into the TextView and parsed
		// back with StringUtils.stringToFloat and 2. If the result is zero or below, the row and
		// its divider are hidden and the text is forced to 0.
		TextView other_free_tv = (TextView) footer
				.findViewById(R.id.other_free_tv);
		// A missing key gives an empty string from optString, which then goes through the same
		// parse.
		other_free_tv.setText(data.optString("driver_other_fee"));
		if (StringUtils.stringToFloat(other_free_tv, 2) <= 0) {
			View other_ll = footer.findViewById(R.id.other_ll);
			other_ll.setVisibility(View.GONE);
			View other_line_v = footer.findViewById(R.id.other_line_v);
			other_line_v.setVisibility(View.GONE);
			other_free_tv.setText("0");
		}
		TextView service_free_tv = (TextView) footer
				.findViewById(R.id.service_free_tv);
		service_free_tv.setText(data.optString("driver_service_charge"));
		if (StringUtils.stringToFloat(service_free_tv, 2) <= 0) {
			View service_free_ll = footer
					.findViewById(R.id.service_free_ll);
			service_free_ll.setVisibility(View.GONE);
			View service_free_line = footer
					.findViewById(R.id.service_free_line);
			service_free_line.setVisibility(View.GONE);
			service_free_tv.setText("0");
		}
		TextView reward_free_tv = (TextView) footer
				.findViewById(R.id.reward_free_tv);
		reward_free_tv.setText(data.optString("award_fee"));
		if (StringUtils.stringToFloat(reward_free_tv, 2) <= 0) {
			View reward_free_ll = footer.findViewById(R.id.reward_free_ll);
			reward_free_ll.setVisibility(View.GONE);
			View reward_free_line = footer
					.findViewById(R.id.reward_free_line);
			reward_free_line.setVisibility(View.GONE);
			reward_free_tv.setText("0");
		}
		TextView transport_free_tv = (TextView) footer
				.findViewById(R.id.transport_free_tv);
		transport_free_tv.setText(data.optString("ship_price"));
		if (StringUtils.stringToFloat(transport_free_tv, 2) <= 0) {
			View transport_free_ll = footer
					.findViewById(R.id.transport_free_ll);
			transport_free_ll.setVisibility(View.GONE);
			View transport_free_line = footer
					.findViewById(R.id.transport_free_line);
			transport_free_line.setVisibility(View.GONE);
			transport_free_tv.setText("0");
		}
		TextView remark_tv = (TextView) footer.findViewById(R.id.remark_tv);
		remark_tv.setText(data.optString("driver_note"));
		// An empty driver note is shown as a placeholder instead of being left blank.
		if (ValidateUtils.isEmpty(remark_tv)) {
			remark_tv.setText("无");
		}
		TextView total_tv = (TextView) footer.findViewById(R.id.total_tv);
		// Unlike the fee rows, the total and revenue rows are never hidden. A non-positive value
		// shows as 0.00 with the currency unit; otherwise the server string is shown as is with
		// the unit appended, so 85.5 is shown as 85.5 with the unit.
		if (StringUtils.stringToFloat(data.optString("driver_total_price"), 2) <= 0) {
			total_tv.setText("0.00元");
		} else {
			total_tv.setText(data.optString("driver_total_price") + "元");
		}
		TextView revenue_free_tv = (TextView) footer
				.findViewById(R.id.revenue_free_tv);
		if (StringUtils.stringToFloat(data.optString("revenue_point_fee"), 2) <= 0) {
			revenue_free_tv.setText("0.00元");
		} else {
			revenue_free_tv.setText(data.optString("revenue_point_fee") + "元");
		}

	}
	
	
	
	
}
