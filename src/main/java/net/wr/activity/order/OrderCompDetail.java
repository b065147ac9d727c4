/*
 * Shows the details of one completed order to a driver, using two chained POST requests. onCreate
 * reads the order id and the driver_data_status flag, then getCheduiFee fetches the chedui and
 * show_fee flags for the session. Whether that request succeeds or fails, it then calls
 * driverGetOrderInfo, so the flags are always settled before initData runs. initData fills the
 * header, the container fields, the fee footer (handleFeeUi), the two photo grids and the route
 * list (handlePlace). A shared loading/exception panel, driven through ExceptionUi, covers both
 * requests, and its reload button repeats only the second request.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.selectpic.CustomGridView;
import net.wr.selectpic.ImageAdapter;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.StringUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the back row in the title bar and for the reload button on the exception
 * panel.
 */
public class OrderCompDetail extends BaseActivity implements View.OnClickListener{
	/**
	 * List view whose header and footer views hold most of the order fields. initData reaches them
	 * through getHeader and getFooter(false).
	 */
	private OrderDetailCompListView lv;
	private View loading_iv;
	private View exception_rl;
	private View tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;
	/**
	 * Set from is_chedui by getCheduiFee. It stays "" if that request fails, and then every
	 * chedui/show_fee "0" check in initData and handleFeeUi is false, so prices and totals are
	 * hidden.
	 */
	private String chedui = "";
	/**
	 * Set from is_show_fee. Prices are shown only when this and chedui are both exactly "0".
	 */
	private String show_fee = "";
	private LinearLayout totalLL;
	/**
	 * Order type string from the detail response. "1" and "2" choose different field sets, labels
	 * and photo lists; any other value takes the fallback branches.
	 */
	private String order_type;
	/**
	 * Route stops in display order (start, mid points, end). handlePlace rebuilds this list on
	 * every call, before the adapter is created.
	 */
	private List<ContactBean> contacts;
	/**
	 * Passed to OrderLocationAdapter. Nothing here assigns it after its initial false.
	 */
	private boolean haveCheckAddress = false;
	/**
	 * Order id from the launching Intent. It is sent with every detail request, including reloads.
	 */
	private String id;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Launch flag read in onCreate. When true, the notice view is shown, the factory name and
	 * price are filled in, and contact mobiles are kept for the start and mid stops.
	 */
	private boolean driver_data_status = false;

	/**
	 * Reads the extras and binds the views before calling getCheduiFee. The view fields must be
	 * set first because the request callbacks use them.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comp_detail);
		// A null id is put into the request as it is.
		id = getIntent().getStringExtra("id");
		// Defaults to false when the Intent lacks the extra.
		driver_data_status = getIntent().getBooleanExtra("driver_data_status", false);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		initTilte();
		initException();
		initView();
		// Starts the request chain. driverGetOrderInfo is not called here, because getCheduiFee's
		// callbacks call it.
		getCheduiFee(Constants.user.getSession_id());
	}
	
	
	
	/**
	 * Binds the shared loading/exception views used by both requests and wires the reload button
	 * to onClick.
	 */
	private void initException() {
		loading_iv = findViewById(R.id.loading_iv);
		exception_rl = findViewById(R.id.exception_rl);
		tips_ll = findViewById(R.id.tips_ll);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		reloading_bt = (Button) findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(this);
	}
	

	/**
	 * Only the list is bound here. Every other field is looked up inside initData once data has
	 * arrived.
	 */
	private void initView() {
		lv = (OrderDetailCompListView) findViewById(R.id.lv);
	}

	/**
	 * Sets the fixed title text and shows the back row, which finishes the activity through
	 * onClick.
	 */
	private void initTilte(){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		
		ll_back.setOnClickListener(this);
	}
	
	
	/**
	 * Posts the session id to fetch the driver's chedui and show_fee flags. Both callbacks then go
	 * on to driverGetOrderInfo, so a failure here never stops the order details from loading.
	 */
	public void getCheduiFee(String session_id) {
		// Shows the loading state. driverGetOrderInfo shows it again right after this call
		// completes, so an error message shown here is soon replaced.
		ExceptionUi.loading(loading_iv, exception_rl,tips_ll, R.drawable.loading);
		final RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.cargo-driver.example/app/index.php?s=/Api/user/getdrivermsg", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				LogManager.e("error");
				// Stays true unless the status is RESPONSE_SUCCESS and the data object is not
				// empty.
				boolean isException = true;
				// Fallback text shown when decoding or parsing throws before the server message
				// has been read.
				String msg ="未连接";
				try {
					String response = new String(responseBody, "UTF-8");
					LogManager.e(response);
					JSONObject obj = new JSONObject(response);
					LogManager.e(response);
					int status = obj.optInt("status");
					// From here on, any error shows the server's message, even when the status is
					// not a success.
					msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONObject data = obj.optJSONObject("data");
						if (!ValidateUtils.isEmpty(data)) {
							// optString returns "" for a missing key, which counts as not "0" in
							// later checks.
							chedui = data.optString("is_chedui");
							show_fee = data.optString("is_show_fee");
							isException = false;
						}else {
							ToastUtils.toastCenter(context, "网络不给力，请再试试");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A parse exception also lands here with isException still true, so the panel
				// shows whichever msg was last assigned.
				if (isException) {
					ExceptionUi.showMsg(loading_iv, exception_rl,tips_ll, tips_tv, msg);
				} else {
					ExceptionUi.close(loading_iv, exception_rl);
				}
				// Runs on every success outcome, good or bad, so the detail request always follows
				// the flag request.
				driverGetOrderInfo(Constants.user.getSession_id(), id);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				LogManager.e("error");
				ExceptionUi.showMsg(loading_iv, exception_rl,tips_ll, tips_tv,"网络繁忙，请稍后再试试");
				// Still loads the order after a failure, with chedui and show_fee left at "",
				// which hides all prices.
				driverGetOrderInfo(Constants.user.getSession_id(), id);
			}
		});
	}
	
	
	/**
	 * Posts the session id and order id and, on a usable response, hands the data object to
	 * initData. Besides being chained from getCheduiFee, the reload button calls it directly.
	 */
	public void driverGetOrderInfo(final String session_id,String id) {
		ExceptionUi.loading(loading_iv, exception_rl,tips_ll, R.drawable.loading);
		final RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.cargo-driver.example/app/index.php?s=/Api/Order/driverGetOrderInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				LogManager.e("error");
				// Only a success status with non-empty data clears this. The OVERDUE and ONEDEVICE
				// cases still end with the message panel shown.
				boolean isException = true;
				String msg ="未连接";
				try {
					String response = new String(responseBody, "UTF-8");
					LogManager.e(response);
					JSONObject obj = new JSONObject(response);
					LogManager.e(response);
					int status = obj.optInt("status");
					msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONObject data = obj.optJSONObject("data");
						if (!ValidateUtils.isEmpty(data)) {
							// initData runs on the callback thread before the panel is closed. If
							// it throws, the catch below leaves isException true and the panel
							// shows the message.
							initData(data);
							isException = false;
						}
					}else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(OrderCompDetail.this, session_id, msg, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isException) {
					ExceptionUi.showMsg(loading_iv, exception_rl,tips_ll, tips_tv, msg);
				} else {
					ExceptionUi.close(loading_iv, exception_rl);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				LogManager.e("error");
				// No retry happens here; the reload button on the panel is the way to try again.
				ExceptionUi.showMsg(loading_iv, exception_rl,tips_ll, tips_tv,"网络繁忙，请稍后再试试");
			}
		});
	}
	
	
	
	
	
	
	/**
	 * Fills the screen from one detail object. It must run after getCheduiFee has set chedui and
	 * show_fee, and after initView has bound lv. It ends by building contacts through handlePlace
	 * and only then creating the list adapter, since the adapter reads that list.
	 */
	public void initData(JSONObject data) {

		// The local TextView shadows the boolean field of the same name; the condition reads the
		// field.
		if(driver_data_status){
			TextView driver_data_status = (TextView) findViewById(R.id.driver_data_status);
			driver_data_status.setVisibility(View.VISIBLE);
		}
		order_type = data.optString("order_type");
		TextView order_sn_tv = (TextView) findViewById(R.id.order_sn_tv);
		order_sn_tv.setText("订单号："+data.optString("order_sn"));
		// Header fields are looked up on the list header view, not on the activity layout.
		View view = lv.getHeader();
		LinearLayout heardLayout = (LinearLayout) view.findViewById(R.id.heardlayout);
		TextView flag_tv = (TextView) view.findViewById(R.id.flag_tv);
		TextView time_tv = (TextView) view.findViewById(R.id.time_tv);
		TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
		TextView yunfei_tv = (TextView) view.findViewById(R.id.yunfei);

		// Both flags "0": with driver_data_status, shows the factory name and ship_price; without
		// it, hides the header block and its divider. Any other value hides the block and both
		// price views. Example: chedui "1" and show_fee "0" take the else path.
		if (chedui.equals("0") && show_fee.equals("0")) {
			if(driver_data_status){
				TextView name_tv = (TextView) findViewById(R.id.name_tv);
				// The factory name comes from the nested StartAddress object.
				JSONObject js = data.optJSONObject("StartAddress");
				name_tv.setText((("工厂名称："+js.optString("address_company"))));
				price_tv.setText(data.optString("ship_price"));
			}else{
				heardLayout.setVisibility(View.GONE);
				View heardLine = view.findViewById(R.id.heardline);
				heardLine.setVisibility(View.GONE);
			}
		} else {
			heardLayout.setVisibility(View.GONE);
			price_tv.setVisibility(View.GONE);
			yunfei_tv.setVisibility(View.GONE);
		}
		// Status and loading time are filled in on every path, even when the header block has been
		// hidden.
		flag_tv.setText(data.optString("status"));
		time_tv.setText("装货时间：" + data.optString("loading_time"));

		// The footer holds the container fields, the fee rows and both photo grids.
		View footer = lv.getFooter(false);
		LinearLayout guihaoLL = (LinearLayout) findViewById(R.id.guihao_ll);
		// Assigned here because handleFeeUi may hide totalLL later, so this must happen before
		// handleFeeUi is called.
		totalLL = (LinearLayout) findViewById(R.id.total_ll);
		// Type "1" hides the container block. Type "2" fills container and customs fields. Any
		// other type only relabels the parking-fee caption.
		if ("1".equals(order_type)) {
			guihaoLL.setVisibility(View.GONE);
		}else if("2".equals(order_type)){
			TextView fengguan = (TextView) findViewById(R.id.fengguan_tv);
		    JSONObject checkAddress = data.optJSONObject("CheckAddress");
		    // A missing CheckAddress becomes "", which the check below treats as absent.
		    String adr = checkAddress == null ? "" : checkAddress.optString("address_fulladdress");
		    String yd = data.optString("yard");
		    String ot = data.optString("open_time");
		    String ht = data.optString("huangui_time");
		    String hs = data.optString("heavy_section_time");
		    String cn = data.optString("connect");

		    // The API can send the literal text "null", so it is screened out along with "". Each
		    // field below also rejects "0".
		    if(adr != null && !adr.equals("") && !adr.equals("null")){//字符串不为null
		    	fengguan.setVisibility(View.VISIBLE);
		    	fengguan.setText("封关地点："+adr);
		    }


			TextView yard = (TextView) findViewById(R.id.Cabinet_tv);
			// Each optional field stays in its layout state unless its value is non-empty, not
			// "null" and not "0". Example: open_time "0" leaves the open-time view as the layout
			// set it.
			if(yd != null && !yd.equals("") && !yd.equals("null") && !yd.equals("0")){//字符串不为null
				yard.setVisibility(View.VISIBLE);
				yard.setText("提柜地点："+yd);
			}

			TextView open_time = (TextView) findViewById(R.id.open_tv);
			if(ot != null && !ot.equals("") && !ot.equals("null") && !ot.equals("0") ){//字符串不为null
		    	open_time.setVisibility(View.VISIBLE);
		    	open_time.setText("开仓时间："+ot);
		    }

			TextView huangui_time = (TextView) findViewById(R.id.back_tv);
			if(ht != null && !ht.equals("") && !ht.equals("null") && !ht.equals("0") ){//字符串不为null
		    	huangui_time.setVisibility(View.VISIBLE);
		    	huangui_time.setText("还柜时间："+ht);
		    }
			TextView heavy_section_time = (TextView) findViewById(R.id.Heavy_tv);
			if(hs != null && !hs.equals("") && !hs.equals("null") && !hs.equals("0") ){//字符串不为null
		    	heavy_section_time.setVisibility(View.VISIBLE);
		    	heavy_section_time.setText("截重柜时间："+hs);
		    }
			TextView connect = (TextView) findViewById(R.id.connect_tv);
			if(cn != null && !cn.equals("") && !cn.equals("null") && !cn.equals("0") ){//字符串不为null
				connect.setVisibility(View.VISIBLE);
				connect.setText("联系人："+cn);
			}

			// Type "2" shows the upload info block in the footer.
			LinearLayout info_upload_ll = (LinearLayout) footer.findViewById(R.id.info_upload_ll);
			info_upload_ll.setVisibility(View.VISIBLE);
			TextView calls = (TextView) findViewById(R.id.diaodui_mobile);
			calls.setText(data.optString("tel_num"));
			TextView so_num_tv = (TextView) footer.findViewById(R.id.so_num_tv);
			so_num_tv.setText("SO号："+ data.optString("so_num"));
			// optString never returns null, so this check comes down to the empty test; a missing
			// or empty seal shows the placeholder text instead.
			if(data.optString("seal") != null && !"".equals(data.optString("seal"))){
				TextView seal_num_tv = (TextView) footer.findViewById(R.id.seal_num_tv);
				seal_num_tv.setText("封条号："+ data.optString("seal"));
			}else{
				TextView seal_num_tv = (TextView) footer.findViewById(R.id.seal_num_tv);
				seal_num_tv.setText("无");
			}
			
			if(data.optString("container_num") != null && !"".equals(data.optString("container_num"))){
				TextView contain_num_tv = (TextView) footer.findViewById(R.id.contain_num_tv);
				contain_num_tv.setText("柜号："+ data.optString("container_num"));
			}else{
				TextView contain_num_tv = (TextView) footer.findViewById(R.id.contain_num_tv);
				contain_num_tv.setText("无");
			}
			TextView container_type_tv = (TextView) footer.findViewById(R.id.container_type_tv);
			container_type_tv.setText("柜形："+data.optString("container_type"));
			
			// The raw text is set first because StringUtils.stringToFloat reads the value back
			// from the TextView.
			TextView weight_free_tv = (TextView) footer.findViewById(R.id.weight_free_tv);
			weight_free_tv.setText(data.optString("over_weight_fees_sj"));
			// These two container-only fee rows are made visible only when the parsed value is
			// positive, and are set to "0" otherwise. handleFeeUi's rows work the other way round,
			// hidden when the value is not positive.
			if(StringUtils.stringToFloat(weight_free_tv, 2)<=0){
				weight_free_tv.setText("0");
			}else{
				View weight_ll = footer.findViewById(R.id.weight_ll);
				weight_ll.setVisibility(View.VISIBLE);
				View weight_line = footer.findViewById(R.id.weight_line);
				weight_line.setVisibility(View.VISIBLE);
			}
			TextView yiti_free_tv = (TextView) footer.findViewById(R.id.yiti_free_tv);
			yiti_free_tv.setText(data.optString("different_places_price_sj"));
			if(StringUtils.stringToFloat(yiti_free_tv, 2)<=0){
				yiti_free_tv.setText("0");
			}else{
				View yiti_free_ll = footer.findViewById(R.id.yiti_free_ll);
				yiti_free_ll.setVisibility(View.VISIBLE);
				View yiti_free_line = footer.findViewById(R.id.yiti_free_line);
				yiti_free_line.setVisibility(View.VISIBLE);
			}
			
		}else{
			TextView tingche_tips_tv = (TextView) findViewById(R.id.tingche_tips_tv);
			tingche_tips_tv.setText("仓库登记费：");
		}
		
		// The fee rows come after the type branches because handleFeeUi also relabels some
		// captions by order_type.
		handleFeeUi(data, footer);
		
		CustomGridView photo_list_bt = (CustomGridView) footer.findViewById(R.id.photo_list_bt);	//回单 和托运单图片
		handleTicketPic(data, photo_list_bt);
		
		CustomGridView photo_seal_contain = (CustomGridView) footer.findViewById(R.id.photo_seal_contain);	//封条 和 柜子图片
		handlePic(data, photo_seal_contain);
		
		// Must run before the adapter is created, since it replaces contacts.
		handlePlace(data);
		// The adapter gets the freshly built contacts, order_type and the constant "0" as its last
		// argument.
		lv.setAdapter(new OrderLocationAdapter(contacts, this, haveCheckAddress,order_type,"0"));
	}
	
	
	/**
	 * Fills the fee rows in the footer view. Each row follows the same rule: set the raw *_sj (or
	 * other) string, and if StringUtils.stringToFloat of it at two places is zero or less, hide
	 * the row and its divider and set "0". Example: "0.00" or an empty value hides the row, while
	 * "35" keeps it visible.
	 */
	public void handleFeeUi(JSONObject data,View view){
		TextView duodian_free_tv = (TextView) view.findViewById(R.id.duodian_free_tv);
		duodian_free_tv.setText(data.optString("multipoint_load_price_sj"));
		if(StringUtils.stringToFloat(duodian_free_tv, 2) <= 0){
			View duodian_free_ll = view.findViewById(R.id.duodian_free_ll);
			duodian_free_ll.setVisibility(View.GONE);
			View duodian_free_line = view.findViewById(R.id.duodian_free_line);
			duodian_free_line.setVisibility(View.GONE);
			duodian_free_tv.setText("0");
		}
		
		TextView guobang_free_tv = (TextView) view.findViewById(R.id.guobang_free_tv);
		guobang_free_tv.setText(data.optString("weigh_fee_sj"));
		if(StringUtils.stringToFloat(guobang_free_tv, 2) <= 0){
			View guobang_free_ll = view.findViewById(R.id.guobang_free_ll);
			guobang_free_ll.setVisibility(View.GONE);
			View guobang_free_line = view.findViewById(R.id.guobang_free_line);
			guobang_free_line.setVisibility(View.GONE);
			guobang_free_tv.setText("0");
		}
		// For type "1" the highway-fee row takes a different caption, and the parking-fee caption
		// below changes too.
		if("1".equals(order_type)){
			TextView gaosuTv = (TextView) view.findViewById(R.id.gaosu_tv);
			gaosuTv.setText("路桥费：  ");
		}
		TextView high_speed_tv = (TextView) view.findViewById(R.id.high_speed_tv);
		high_speed_tv.setText(data.optString("high_fee_sj"));
		if(StringUtils.stringToFloat(high_speed_tv, 2) <= 0){
			View high_speed_ll = view.findViewById(R.id.high_speed_ll);
			high_speed_ll.setVisibility(View.GONE);
			View high_speed_line = view.findViewById(R.id.high_speed_line);
			high_speed_line.setVisibility(View.GONE);
			high_speed_tv.setText("0");
		}
		
		TextView yaye_free_tv = (TextView) view.findViewById(R.id.yaye_free_tv);
		yaye_free_tv.setText(data.optString("night_fee_sj"));
		if(StringUtils.stringToFloat(yaye_free_tv, 2) <= 0){
			View yaye_free_ll = view.findViewById(R.id.yaye_free_ll);
			yaye_free_ll.setVisibility(View.GONE);
			View yaye_free_line = view.findViewById(R.id.yaye_free_line);
			yaye_free_line.setVisibility(View.GONE);
			yaye_free_tv.setText("0");
		}
		
		TextView guanchang_free_tv = (TextView) view.findViewById(R.id.guanchang_free_tv);
		guanchang_free_tv.setText(data.optString("land_fee_sj"));
		if(StringUtils.stringToFloat(guanchang_free_tv, 2) <= 0){
			View guanchang_free_ll = view.findViewById(R.id.guanchang_free_ll);
			guanchang_free_ll.setVisibility(View.GONE);
			View guanchang_free_line = view.findViewById(R.id.guanchang_free_line);
			guanchang_free_line.setVisibility(View.GONE);
			guanchang_free_tv.setText("0");
		}
		
		if("1".equals(order_type)){
			TextView tingcheTv = (TextView) view.findViewById(R.id.tingche_tips_tv);
			tingcheTv.setText("仓库费：  ");
		}
		
		TextView tingche_free_tv = (TextView) view.findViewById(R.id.tingche_free_tv);
		tingche_free_tv.setText(data.optString("parking_fee_sj"));
		if(StringUtils.stringToFloat(tingche_free_tv, 2) <= 0){
			View tingche_free_ll = view.findViewById(R.id.tingche_free_ll);
			tingche_free_ll.setVisibility(View.GONE);
			View tingche_free_line = view.findViewById(R.id.tingche_free_line);
			tingche_free_line.setVisibility(View.GONE);
			tingche_free_tv.setText("0");
		}
		
		TextView disijiben_free_tv = (TextView) view.findViewById(R.id.disijiben_free_tv);
		disijiben_free_tv.setText(data.optString("pass_driver_book_fee_sj"));//过司机本费
		if(StringUtils.stringToFloat(disijiben_free_tv, 2) <= 0){
			View disijiben_free_ll = view.findViewById(R.id.disijiben_free_ll);
			disijiben_free_ll.setVisibility(View.GONE);
			View disijiben_free_line = view.findViewById(R.id.disijiben_free_line);
			disijiben_free_line.setVisibility(View.GONE);
			disijiben_free_tv.setText("0");
		}
	 
		TextView check_tv = (TextView) view.findViewById(R.id.check_tv);
		check_tv.setText(data.optString("check_fee_sj"));
		if(StringUtils.stringToFloat(check_tv, 2) <= 0){
			View check_ll = view.findViewById(R.id.check_ll);
			check_ll.setVisibility(View.GONE);
			View check_line = view.findViewById(R.id.check_line);
			check_line.setVisibility(View.GONE);
			check_tv.setText("0");
		}
		
		// The other-fee and reward rows read driver_other_fee and award_fee, which have no _sj
		// suffix.
		TextView other_free_tv = (TextView) view.findViewById(R.id.other_free_tv);
		other_free_tv.setText(data.optString("driver_other_fee"));
		if(StringUtils.stringToFloat(other_free_tv, 2) <= 0){
			View other_ll = view.findViewById(R.id.other_ll);
			other_ll.setVisibility(View.GONE);
			View other_line_v = view.findViewById(R.id.other_line_v);
			other_line_v.setVisibility(View.GONE);
			other_free_tv.setText("0");
		}
		
		TextView fengguan_free_tv = (TextView) view.findViewById(R.id.fengguan_free_tv);
		fengguan_free_tv.setText(data.optString("customs_price_sj"));
		if(StringUtils.stringToFloat(fengguan_free_tv, 2) <= 0){
			View fengguan_free_ll = view.findViewById(R.id.fengguan_free_ll);
			fengguan_free_ll.setVisibility(View.GONE);
			View fengguan_free_line = view.findViewById(R.id.fengguan_free_line);
			fengguan_free_line.setVisibility(View.GONE);
			fengguan_free_tv.setText("0");
		}
		
		TextView reward_free_tv = (TextView) view.findViewById(R.id.reward_free_tv);
		reward_free_tv.setText(data.optString("award_fee"));
		if(StringUtils.stringToFloat(reward_free_tv, 2) <= 0){
			View reward_free_ll = view.findViewById(R.id.reward_free_ll);
			reward_free_ll.setVisibility(View.GONE);
			View reward_free_line = view.findViewById(R.id.reward_free_line);
			reward_free_line.setVisibility(View.GONE);
			reward_free_tv.setText("0");
		}
		
		
		TextView transport_free_tv = (TextView) view.findViewById(R.id.transport_free_tv);
		View transport_free_ll = view.findViewById(R.id.transport_free_ll);
		View transport_free_line = view.findViewById(R.id.transport_free_line);
		
		// ship_price is shown only when both flags are "0". Otherwise the transport row is hidden
		// whatever the amount.
		if (chedui.equals("0") && show_fee.equals("0")) {
			transport_free_tv.setText(data.optString("ship_price"));
			if(StringUtils.stringToFloat(transport_free_tv, 2) <= 0){
				transport_free_ll.setVisibility(View.GONE);
				transport_free_line.setVisibility(View.GONE);
				transport_free_tv.setText("0");
			}
		}else {
			transport_free_line.setVisibility(View.GONE);
			transport_free_ll.setVisibility(View.GONE);
		}
		
		
		TextView remark_tv = (TextView) view.findViewById(R.id.remark_tv);
		remark_tv.setText(data.optString("driver_note"));
		// An empty driver note or remark shows the placeholder text.
		if(ValidateUtils.isEmpty(remark_tv)){
			remark_tv.setText("无");
		}
		TextView remark = (TextView) view.findViewById(R.id.remark);
		remark.setText(data.optString("remark"));
		if(ValidateUtils.isEmpty(remark)){
			remark.setText("无");
		}
		
		
		// The total shows "0.00元" when driver_total_price parses to zero or less, otherwise the
		// raw string with the unit. When the flags are not both "0", the whole total block is
		// hidden.
		TextView total_tv = (TextView) view.findViewById(R.id.total_tv);
		if(chedui.equals("0") && show_fee.equals("0")){
			if(StringUtils.stringToFloat(data.optString("driver_total_price"), 2)<=0){
				total_tv.setText("0.00元");
			}else{
				total_tv.setText(data.optString("driver_total_price")+"元");
			}
		}else{
			totalLL.setVisibility(View.GONE);
		}
		
		
		// revenue_point_fee follows the same rule as the total and hides the same totalLL block.
		TextView revenue_free_tv = (TextView) view.findViewById(R.id.revenue_free_tv);
		if(chedui.equals("0") && show_fee.equals("0")){
			if(StringUtils.stringToFloat(data.optString("revenue_point_fee"), 2)<=0){
				revenue_free_tv.setText("0.00元");
			}else{
				revenue_free_tv.setText(data.optString("revenue_point_fee")+"元");
			}
		}else{
			totalLL.setVisibility(View.GONE);
		}
	}

	
	
	
	
	/**
	 * Builds the receipt photo grid. Each image object that is present becomes a map with thumb
	 * and goods_img (the server paths prefixed with the app base address) and a display title.
	 * List order sets grid order, and missing images are simply left out.
	 */
	public void handleTicketPic(JSONObject data,CustomGridView photo_list_bt){

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Type "1" reads three image keys; every other type reads six. car_top_img is read in
		// both, under a different title each time.
		if("1".equals(order_type)){
			JSONObject loading_car_img = data.optJSONObject("loading_car_img");	//装车前图片
			if (!ValidateUtils.isEmpty(loading_car_img)) {
				Map<String, String> map = new HashMap<String, String>();
				// thumb and goods_img are both stored relative to the server, so each gets the
				// same base prefix.
				map.put("thumb", "http://www.cargo-driver.example/app" + loading_car_img.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + loading_car_img.optString("goods_img"));
				map.put("title", "仓库费票据");
				list.add(map);
			}
			JSONObject car_top_img = data.optJSONObject("car_top_img");	//车顶图片
			if (!ValidateUtils.isEmpty(car_top_img)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + car_top_img.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + car_top_img.optString("goods_img"));
				map.put("title", "入仓纸图片");
				list.add(map);
			}
			JSONObject lock_seal_img = data.optJSONObject("lock_seal_img");//上锁加签图片
			if (!ValidateUtils.isEmpty(lock_seal_img)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + lock_seal_img.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + lock_seal_img.optString("goods_img"));
				map.put("title", "过桥费票据");
				list.add(map);
			}
		}else {
			JSONObject pic_receipt = data.optJSONObject("pic_receipt");//回单
			if (!ValidateUtils.isEmpty(pic_receipt)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + pic_receipt.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + pic_receipt.optString("goods_img"));
				map.put("title", "回单");
				list.add(map);
			}
			JSONObject pic_consignment_bill = data.optJSONObject("pic_consignment_bill");//托运单
			if (!ValidateUtils.isEmpty(pic_consignment_bill)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + pic_consignment_bill.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + pic_consignment_bill.optString("goods_img"));
				map.put("title", "托运单");
				list.add(map);
			}
			JSONObject pic_return_container = data.optJSONObject("pic_return_container");//还柜纸
			if (!ValidateUtils.isEmpty(pic_return_container)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + pic_return_container.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + pic_return_container.optString("goods_img"));
				map.put("title", "还柜纸");
				list.add(map);
			}
			
			JSONObject pic_check_fee = data.optJSONObject("pic_check_fee");//查验费
			if (!ValidateUtils.isEmpty(pic_check_fee)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + pic_check_fee.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + pic_check_fee.optString("goods_img"));
				map.put("title", "查验费");
				list.add(map);
			}
			
			JSONObject pic_high_fee = data.optJSONObject("pic_high_fee");//高速票据
			if (!ValidateUtils.isEmpty(pic_high_fee)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + pic_high_fee.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + pic_high_fee.optString("goods_img"));
				map.put("title", "高速票据");
				list.add(map);
			}
			
			JSONObject pic_weigh_fee = data.optJSONObject("pic_weigh_fee");//过磅票据
			if (!ValidateUtils.isEmpty(pic_weigh_fee)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + pic_weigh_fee.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + pic_weigh_fee.optString("goods_img"));
				map.put("title", "过磅票据");
				list.add(map);
			}
			
			JSONObject car_top_img = data.optJSONObject("car_top_img");//其他照片
			if (!ValidateUtils.isEmpty(car_top_img)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("thumb", "http://www.cargo-driver.example/app" + car_top_img.optString("thumb"));
				map.put("goods_img", "http://www.cargo-driver.example/app" + car_top_img.optString("goods_img"));
				map.put("title", "其他照片");
				list.add(map);
			}
		}
		// An empty list still gets an adapter, giving an empty grid.
		photo_list_bt.setAdapter(new ImageAdapter(this, list));
	}
	
	/**
	 * Builds the second grid from seal_img and then container_img, in that order, with the same
	 * map layout as handleTicketPic. This runs for every order type.
	 */
	public void handlePic(JSONObject data,CustomGridView photo_seal_contain){
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		
		JSONObject seal_img = data.optJSONObject("seal_img");//封条图片
		if (!ValidateUtils.isEmpty(seal_img)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.cargo-driver.example/app" + seal_img.optString("thumb"));
			map.put("goods_img", "http://www.cargo-driver.example/app" + seal_img.optString("goods_img"));
			map.put("title", "封条号");
			lists.add(map);
		}
		JSONObject container_img = data.optJSONObject("container_img");//柜子图片
		if (!ValidateUtils.isEmpty(container_img)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", "http://www.cargo-driver.example/app" + container_img.optString("thumb"));
			map.put("goods_img", "http://www.cargo-driver.example/app" + container_img.optString("goods_img"));
			map.put("title", "柜号");
			lists.add(map);
		}
		photo_seal_contain.setAdapter(new ImageAdapter(this, lists));
		
	}
	
	/**
	 * Rebuilds contacts as start, then each usable MidAddress entry in array order, then end.
	 * Example: a start, two mid points and an end give four entries; a missing StartAddress gives
	 * three.
	 */
	public void handlePlace(JSONObject data){
		contacts = new ArrayList<ContactBean>();

		final JSONObject StartAddress = data.optJSONObject("StartAddress");//起点
		if(!ValidateUtils.isEmpty(StartAddress)){
			ContactBean start = new ContactBean();
			// Start and mid contact mobiles are blanked unless driver_data_status is true.
			if(driver_data_status){
				start.setAddress_contacts_mobile(StartAddress.optString("address_contacts_mobile"));
			}else{
				start.setAddress_contacts_mobile("");
			}
			start.setAddress_fulladdress(StartAddress.optString("address_fulladdress"));
			start.setAddress_latitude(StartAddress.optString("address_latitude"));
			start.setAddress_longitude(StartAddress.optString("address_longitude"));
			contacts.add(start);

		}
		JSONArray MidAddress = data.optJSONArray("MidAddress");//中途点
		// A missing MidAddress array is skipped, and entries that are empty or not objects are
		// passed over inside the loop.
		if(MidAddress != null){
			for (int i = 0; i < MidAddress.length(); i++) {
				JSONObject mJo = MidAddress.optJSONObject(i);
				if(!ValidateUtils.isEmpty(mJo)){
					ContactBean contact = new ContactBean();
					if(driver_data_status){
						contact.setAddress_contacts_mobile(mJo.optString("address_contacts_mobile"));
					}else{
						contact.setAddress_contacts_mobile("");
					}
					contact.setAddress_fulladdress(mJo.optString("address_fulladdress"));
					contact.setAddress_latitude(mJo.optString("address_latitude"));
					contact.setAddress_longitude(mJo.optString("address_longitude"));
					contacts.add(contact);
				}
			}
			
		}

		final JSONObject EndAddress = data.optJSONObject("EndAddress");//终点
		if(!ValidateUtils.isEmpty(EndAddress)){
			ContactBean end = new ContactBean();
			// The end stop always keeps its contact mobile, whatever driver_data_status is.
			end.setAddress_contacts_mobile(EndAddress.optString("address_contacts_mobile"));
			end.setAddress_fulladdress(EndAddress.optString("address_fulladdress"));
			end.setAddress_latitude(EndAddress.optString("address_latitude"));
			end.setAddress_longitude(EndAddress.optString("address_longitude"));
			contacts.add(end);
		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_bt:
			// Reload repeats only the detail request. chedui and show_fee keep their values from
			// the first run.
			driverGetOrderInfo(Constants.user.getSession_id(),id);
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
