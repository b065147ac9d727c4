/*
 * Shows a driver's stored profile as a read-only screen. On create, and again on each reload tap,
 * it posts the session id to the user-info endpoint. The response callback flattens the nested
 * JSON into a UserInfoBean and passes it to showInfoUi. showInfoUi fills and locks the form
 * fields, then calls showPhotos to build the image grid. The loading, error and content panels all
 * switch through ExceptionUi using the same five views, which initException must bind before
 * anything else touches them.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 司机资料信息界面
 * 
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	// UI相关
	private View loading_iv, exception_rl, tips_ll;
	/**
	 * These views start null and are bound by initException; every ExceptionUi call below
	 * (loading, showMsg, close) receives this same set.
	 */
	private TextView tips_tv;
	private Button reloading_bt;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_driver_info);
		initTilte();
		// Must run before the ExceptionUi.loading call on the next line, because that call reads
		// the view fields this method assigns.
		initException();
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
				R.drawable.loading);
		// The request is asynchronous, so the screen stays in its loading state until onSuccess or
		// onFailure swaps it for the content or an error message.
		getUserInfo(Constants.user.getSession_id());

	}

	/**
	 * 初始化异常ui
	 */
	private void initException() {
		loading_iv = findViewById(R.id.loading_iv);
		exception_rl = findViewById(R.id.exception_rl);
		tips_ll = findViewById(R.id.tips_ll);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		reloading_bt = (Button) findViewById(R.id.reloading_bt);
		// This listener lets the reload button re-run the request after an error; onClick
		// dispatches on the view id.
		reloading_bt.setOnClickListener(this);
	}

	/**
	 * 初始化title栏
	 */
	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("司机资料");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Puts the panel back into its loading state before requesting again, so a second failure
		// replaces the spinner with the message rather than stacking on old content.
		case R.id.reloading_bt:
			ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
					R.drawable.loading);
			getUserInfo(Constants.user.getSession_id());
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo(final String session_id) {
		// Sends only the session id; the server picks which driver's record to return.
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		// A new client is built on every call, so repeated reload taps each start their own
		// request; nothing cancels an earlier one.
		client.post("https://api.example/app/index.php?s=/Api/User/getUserInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The fallback text is shown if decoding or JSON parsing throws before the
						// server message is read.
						String msg = "网络繁忙，请稍后再试试";
						// Stays true unless a non-empty data object arrives with a success status;
						// any other path ends in the error panel.
						boolean isException = true;
						try {
							String response = new String(responseBody, "UTF-8");
							LogManager.e(response);
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							// Replaces the fallback with the server's own message, which then
							// becomes the error text on any non-success path; optString yields an
							// empty string when the key is absent.
							msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONObject data = obj.optJSONObject("data");
								// A success status with an empty or missing data object still
								// leaves isException true, so the server message is shown as an
								// error.
								if (!ValidateUtils.isEmpty(data)) {
									isException = false;
									UserInfoBean bean = new UserInfoBean();
									bean.setCar_high(data.optString("car_high"));
									bean.setCar_length(data
											.optString("car_length"));
									bean.setCar_width(data
											.optString("car_width"));
									bean.setCar_loadweight(data
											.optString("car_loadweight"));
									bean.setId(data.optString("id"));
									bean.setEmergency_mobile(data
											.optString("emergency_mobile"));

									bean.setIs_customs_car(data
											.optString("is_customs_car"));
									bean.setReal_name(data
											.optString("real_name"));
									bean.setPic_car_license(data
											.optString("pic_car_license"));
									bean.setPic_car_with_plate(data
											.optString("pic_car_with_plate"));
									bean.setPic_customs(data
											.optString("pic_customs"));
									bean.setPic_driving_license(data
											.optString("pic_driving_license"));
									bean.setPic_identity_card(data
											.optString("pic_identity_card"));
									bean.setPic_photo(data.optString("pic_photo"));

									bean.setPlate(data.optString("plate"));
									bean.setReferee(data.optString("referee"));
									bean.setCar_type_id(data
											.optString("car_type_id"));
									bean.setIdcard_sn(data
											.optString("idcard_sn"));

									// Vehicle-type details are read only when the type id is not
									// "0"; showInfoUi uses the same test to choose between the
									// dock layout and the dimensions layout.
									if (!"0".equals(bean.getCar_type_id())) {
										JSONObject car_type = data
												.optJSONObject("car_type");
										if (!ValidateUtils.isEmpty(car_type)) {
											bean.setSize(car_type
													.optString("size"));
											bean.setLength(car_type
													.optString("length"));
											bean.setWidth(car_type
													.optString("width"));
											bean.setHeigth(car_type
													.optString("heigth"));
											bean.setTruck(car_type
													.optString("truck"));
											bean.setVolume(car_type
													.optString("volume"));
										}
									}

									// Only the dock object's name and id are kept; if it is absent
									// the bean keeps its empty defaults.
									JSONObject dock_obj = data
											.optJSONObject("dock_id");
									if (!ValidateUtils.isEmpty(dock_obj)) {
										String dock = dock_obj
												.optString("dock");
										String id = dock_obj.optString("id");
										bean.setDock(dock);
										bean.setDock_id(id);
									}

									// Each residence level (province, city, district, street) is
									// an object with id and region_name; a missing level leaves
									// both fields empty, so the joined region text just omits it.
									JSONObject resident_province_id = data
											.optJSONObject("resident_province_id");
									if (!ValidateUtils
											.isEmpty(resident_province_id)) {
										bean.setProvince_id(resident_province_id
												.optString("id"));
										bean.setProvince_name(resident_province_id
												.optString("region_name"));
									}

									JSONObject resident_city_id = data
											.optJSONObject("resident_city_id");
									if (!ValidateUtils
											.isEmpty(resident_city_id)) {
										bean.setCity_id(resident_city_id
												.optString("id"));
										bean.setCity_name(resident_city_id
												.optString("region_name"));
									}

									JSONObject resident_downtown_id = data
											.optJSONObject("resident_downtown_id");
									if (!ValidateUtils
											.isEmpty(resident_downtown_id)) {
										bean.setDowntown_id(resident_downtown_id
												.optString("id"));
										bean.setDowntown_name(resident_downtown_id
												.optString("region_name"));
									}

									JSONObject resident_street_id = data
											.optJSONObject("resident_street_id");
									if (!ValidateUtils
											.isEmpty(resident_street_id)) {
										bean.setStreet_id(resident_street_id
												.optString("id"));
										bean.setStreet_name(resident_street_id
												.optString("region_name"));
									}

									// 照片
									JSONObject pic_car_license = data
											.optJSONObject("pic_car_license");
									// When the server sends this field as an object, the plain
									// string stored from optString earlier is overwritten. The
									// full image gets the fixed host prefix plus goods_img, and
									// the thumbnail gets the same prefix plus thumb. For example,
									// goods_img "/a.jpg" becomes prefix + "/a.jpg".
									if (!ValidateUtils
											.isEmpty(pic_car_license)) {
										bean.setPic_car_license("http://api.example/app"
												+ pic_car_license
														.optString("goods_img"));
										bean.setThumb_pic_car_license("http://api.example/app"
												+ pic_car_license
														.optString("thumb"));
									}
									JSONObject pic_car_with_plate = data
											.optJSONObject("pic_car_with_plate");
									if (!ValidateUtils
											.isEmpty(pic_car_with_plate)) {
										bean.setPic_car_with_plate("http://api.example/app"
												+ pic_car_with_plate
														.optString("goods_img"));
										bean.setThumb_pic_car_with_plate("http://api.example/app"
												+ pic_car_with_plate
														.optString("thumb"));
									}

									JSONObject pic_customs = data
											.optJSONObject("pic_customs");
									if (!ValidateUtils.isEmpty(pic_customs)) {
										bean.setPic_customs("http://api.example/app"
												+ pic_customs
														.optString("goods_img"));
										bean.setThumb_pic_customs("http://api.example/app"
												+ pic_customs
														.optString("thumb"));
									}
									JSONObject pic_driving_license = data
											.optJSONObject("pic_driving_license");
									if (!ValidateUtils
											.isEmpty(pic_driving_license)) {
										bean.setPic_driving_license("http://api.example/app"
												+ pic_driving_license
														.optString("goods_img"));
										bean.setThumb_pic_driving_license("http://api.example/app"
												+ pic_driving_license
														.optString("thumb"));
									}
									JSONObject pic_identity_card = data
											.optJSONObject("pic_identity_card");
									if (!ValidateUtils
											.isEmpty(pic_identity_card)) {
										bean.setPic_identity_card("http://api.example/app"
												+ pic_identity_card
														.optString("goods_img"));
										bean.setThumb_pic_identity_card("http://api.example/app"
												+ pic_identity_card
														.optString("thumb"));
									}
									JSONObject pic_photo = data
											.optJSONObject("pic_photo");
									if (!ValidateUtils.isEmpty(pic_photo)) {
										bean.setPic_photo("http://api.example/app"
												+ pic_photo
														.optString("goods_img"));
										bean.setThumb_pic_photo("http://api.example/app"
												+ pic_photo
														.optString("thumb"));
									}
									// Runs only after every optional block, so the UI always sees
									// a fully populated bean.
									showInfoUi(bean);
								}
							} else if (status == Constants.OVERDUE
									|| status == Constants.ONEDEVICE) {
								// Expired-session and other-device statuses are passed to
								// DialogUtils with this screen, the session and the server
								// message. isException is still true, so the error panel below is
								// shown as well.
								DialogUtils.oneDeviceloginHanle(
										UserInfoActivity.this, session_id, msg,
										false, status);
							}
						} catch (Exception e) {
							// Any parse failure ends here and falls through to the error panel
							// with whichever message was last assigned.
							e.printStackTrace();
						}
						// Shown on every non-success path, including an empty data object and the
						// session statuses handled above.
						if (isException) {
							ExceptionUi.showMsg(loading_iv, exception_rl,
									tips_ll, tips_tv, msg);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Transport failures ignore the status and body and always show the fixed
						// busy message.
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
								tips_tv, "网络繁忙，请稍后再试试");
					}
				});
	}

	/**
	 * 更新ui显示司机信息
	 */
	public void showInfoUi(UserInfoBean bean) {
		// Hides the loading and error overlay so the filled form becomes visible.
		ExceptionUi.close(loading_iv, exception_rl);
		TextView car_type_tv = (TextView) findViewById(R.id.car_type_tv);
		// Type id "0" keeps the default layout: the dock row stays and the type label is fixed.
		// Any other id hides the dock row and shows the region and dimension rows instead.
		if ("0".equals(bean.getCar_type_id())) {
			TextView dock_tv = (TextView) findViewById(R.id.dock_tv);
			dock_tv.setText(bean.getDock());
			car_type_tv.setText("货柜");
		} else {
			LinearLayout region_ll = (LinearLayout) findViewById(R.id.region_ll);
			region_ll.setVisibility(View.VISIBLE);
			LinearLayout dock_ll = (LinearLayout) findViewById(R.id.dock_ll);
			dock_ll.setVisibility(View.GONE);
			TextView region_tv = (TextView) findViewById(R.id.region_tv);
			// Plain concatenation with no separator; absent levels contribute empty strings, so
			// for example a province and city alone read as the two names joined.
			region_tv.setText(bean.getProvince_name() + bean.getCity_name()
					+ bean.getDowntown_name() + bean.getStreet_name());
			car_type_tv.setText(bean.getSize());
			LinearLayout attrs_ll = (LinearLayout) findViewById(R.id.attrs_ll);
			attrs_ll.setVisibility(View.VISIBLE);
			View attr_v = findViewById(R.id.attr_v);
			attr_v.setVisibility(View.VISIBLE);
			TextView length_tv = (TextView) findViewById(R.id.length_tv);
			TextView width_tv = (TextView) findViewById(R.id.width_tv);
			TextView height_tv = (TextView) findViewById(R.id.height_tv);
			// Dimensions come from the driver's own car_* fields, not from the vehicle-type
			// object, and the metre unit is appended as text.
			length_tv.setText(bean.getCar_length() + "米");
			width_tv.setText(bean.getCar_width() + "米");
			height_tv.setText(bean.getCar_high() + "米");
		}
		TextView truck_tv = (TextView) findViewById(R.id.truck_tv);
		// Load weight is shown in both layouts.
		truck_tv.setText(bean.getCar_loadweight());

		EditText name_et = (EditText) findViewById(R.id.name_et);
		// Every text field is disabled before filling, so the screen only displays values and
		// never takes input.
		name_et.setEnabled(false);
		name_et.setText(bean.getReal_name());

		EditText idcard_et = (EditText) findViewById(R.id.idcard_et);
		idcard_et.setEnabled(false);
		idcard_et.setText(bean.getIdcard_sn());

		EditText car_num_et = (EditText) findViewById(R.id.car_num_et);
		car_num_et.setEnabled(false);
		car_num_et.setText(bean.getPlate());

		EditText urgence_mobile_et = (EditText) findViewById(R.id.urgence_mobile_et);
		urgence_mobile_et.setEnabled(false);
		urgence_mobile_et.setText(bean.getEmergency_mobile());

		EditText referrer_et = (EditText) findViewById(R.id.referrer_et);
		referrer_et.setEnabled(false);
		referrer_et.setText(bean.getReferee());

		Button customs_yes = (Button) findViewById(R.id.customs_yes);
		Button customs_no = (Button) findViewById(R.id.customs_no);
		// Both customs buttons are made unclickable; only their colours show the stored answer.
		customs_yes.setClickable(false);
		customs_no.setClickable(false);
		// Only the exact string "1" highlights the left button; an empty or any other value
		// highlights the right one.
		if ("1".equals(bean.getIs_customs_car())) {
			customs_yes.setBackgroundResource(R.drawable.radio_yellow_left);
			customs_yes.setTextColor(getResources().getColor(R.color.bg_white));
			customs_no.setBackgroundResource(R.drawable.radio_gray_right);
			customs_no.setTextColor(getResources().getColor(
					R.color.font_nomal_gray));
		} else {
			customs_yes.setBackgroundResource(R.drawable.radio_gray_left);
			customs_yes.setTextColor(getResources().getColor(
					R.color.font_nomal_gray));
			customs_no.setBackgroundResource(R.drawable.radio_yellow_right);
			customs_no.setTextColor(getResources().getColor(R.color.bg_white));
		}

		// Photos are added last, after all the text fields are set.
		showPhotos(bean);
		
		Button upload_bt = (Button) findViewById(R.id.upload_bt);
		// The upload button is hidden because this screen only displays data.
		upload_bt.setVisibility(View.GONE);
	}

	/**
	 * 显示照片
	 */
	private void showPhotos(UserInfoBean bean) {
		// Builds one map per photo in a fixed order. Each map has the keys thumb, goods_img and
		// title, which ImageAdapter reads.
		CustomGridView photo_list_bt = (CustomGridView) findViewById(R.id.photo_list_bt);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// An empty URL means no photo was sent, and that entry is left out. If all six are empty
		// the grid gets an empty list.
		if (bean.getPic_car_license() != null
				&& !bean.getPic_car_license().equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", bean.getThumb_pic_car_license());
			map.put("goods_img", bean.getPic_car_license());
			map.put("title", "行驶证");
			list.add(map);

		}
		if (bean.getPic_car_with_plate() != null
				&& !bean.getPic_car_with_plate().equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", bean.getThumb_pic_car_with_plate());
			map.put("goods_img", bean.getPic_car_with_plate());
			map.put("title", "车身连车牌照片");
			list.add(map);

		}
		if (bean.getPic_customs() != null && !bean.getPic_customs().equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", bean.getThumb_pic_customs());
			map.put("goods_img", bean.getPic_customs());
			map.put("title", "司机本");
			list.add(map);

		}
		if (bean.getPic_driving_license() != null
				&& !bean.getPic_driving_license().equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", bean.getThumb_pic_driving_license());
			map.put("goods_img", bean.getPic_driving_license());
			map.put("title", "驾照");
			list.add(map);

		}
		if (bean.getPic_identity_card() != null
				&& !bean.getPic_identity_card().equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", bean.getThumb_pic_identity_card());
			map.put("goods_img", bean.getPic_identity_card());
			map.put("title", "身份证");
			list.add(map);

		}
		if (bean.getPic_photo() != null && !bean.getPic_photo().equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("thumb", bean.getThumb_pic_photo());
			map.put("goods_img", bean.getPic_photo());
			map.put("title", "大头照");
			list.add(map);

		}
		// The adapter is replaced on every call, so a reload rebuilds the whole grid.
		photo_list_bt.setAdapter(new ImageAdapter(UserInfoActivity.this, list));
	}
}
