/*
 * Collects a driver's name, ID card number, plate, vehicle type, optional area type and three
 * document photos, then hands them to the password-setting screen. onCreate reads the car_type and
 * isRegister extras before initView, which depends on both. It then calls initDialog, which wires
 * the picker dialogs whose callbacks write the chosen ids into car_type_id and area_type_id.
 * Vehicle-type and area-type lists are fetched over HTTP on the first tap and cached in fields, so
 * later taps reopen the dialogs without a request. validateForm checks every field in a fixed
 * order, and only when all pass does uploadToRegister build the form and start the next activity.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.selectpic.CustomGridView;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 司机填写用户信息的Activity
 */
@SuppressLint("ResourceAsColor")
public class DriverInfoActivity extends BaseActivity implements View.OnClickListener {

	private Activity context;

	private EditText car_num_et, name_et, idcard_et;

	private Button upload_bt;

	private CustomGridView photo_list_bt;

	private LoadingDialog uploadDialog;
	//是否注册的标记位，如果是，按钮显示为下一步
	
	private boolean isRegister = false;

	private TextView length_tv, width_tv, height_tv, car_type_tv, car_num_tv;
	private int car_type;
	private LinearLayout area_ll;
	private String tip = "是否要放弃完善资料?";
	private CarAttrDialog carAttrDialog;
	private CarPlateDialog carPlateDialog;
	private CarTypeDialog carTypeDialog;
	private AreaTypeDialog areaTypeDialog;
	private TextView area_type_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar colour is set before super.onCreate runs.
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_info);
		context = this;
		// car_type is 0 when the extra is absent; only the value 2 enables the area-type row and
		// makes the vehicle type selectable in initView.
		car_type = getIntent().getIntExtra("car_type", 0);
		// isRegister defaults to false and only changes the submit button's label.
		isRegister=getIntent().getBooleanExtra("isRegister",false);
		initView();
		initTilte();
		initDialog();
	}

	/**
	 * Each dialog reports the user's pick through a listener. For vehicle type and area type, the
	 * listener stores the id that is later sent in the form as well as setting the visible text.
	 */
	private void initDialog() {
		carAttrDialog = new CarAttrDialog(context, R.style.MyDialogStyle);
		carAttrDialog.setOnClickAttrListener(new CarAttrDialog.OnClickAttrListener() {

			@Override
			public void onClick(CarAttrBean bean) {
				if (bean != null) {
					// The attribute type "1", "2" or "3" decides which dimension label gets the
					// size with a metre suffix; any other type is ignored.
					if ("1".equals(bean.getAttr_type())) {
						length_tv.setText(bean.getSize() + "米");
					} else if ("2".equals(bean.getAttr_type())) {
						width_tv.setText(bean.getSize() + "米");
					} else if ("3".equals(bean.getAttr_type())) {
						height_tv.setText(bean.getSize() + "米");
					}
				}
			}
		});
		carPlateDialog = new CarPlateDialog(context, R.style.MyDialogStyle);
		carPlateDialog.setOnClickPlateListener(new CarPlateDialog.OnClickPlateListener() {

			@Override
			public void onClick(String plate) {
				car_num_tv.setText(plate);
			}
		});
		carTypeDialog = new CarTypeDialog(this, R.style.MyDialogStyle);
		carTypeDialog.setOnClickCarTypeListener(new CarTypeDialog.OnClickCarTypeListener() {
			@Override
			public void onClick(CarTypeBean bean) {
				// Replacing the initial "" here is what lets validateForm pass the vehicle-type
				// check.
				car_type_id = bean.getId();
				car_type_tv.setText(bean.getSize());
			}
		});
		areaTypeDialog = new AreaTypeDialog(this, R.style.MyDialogStyle);
		areaTypeDialog.setOnClickAreaTypeListener(new AreaTypeDialog.OnClickAreaTypeListener() {
			@Override
			public void onClick(AreaTypeBean bean) {
				// area_type_id stays null until this runs; validateForm requires it only when
				// car_type is 2.
				area_type_id = bean.getId();
				area_type_tv.setText(bean.getName_type());
			}
		});
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		car_type_tv = (TextView) findViewById(R.id.car_type_tv);
		area_ll = (LinearLayout) findViewById(R.id.area_ll);
		// When car_type is 2, the type and area rows become tappable. Otherwise the type id is
		// fixed to "0" with a fixed label, so the vehicle-type check passes without a choice.
		// area_type_tv then stays null, and no listener is attached to it.
		if (car_type == 2) {
			area_ll.setVisibility(View.VISIBLE);
			car_type_tv.setOnClickListener(this);
			area_type_tv = (TextView) findViewById(R.id.area_type_tv);
			area_type_tv.setOnClickListener(this);
		} else {
			car_type_id = "0";
			car_type_tv.setText("货柜");
		}
		car_num_et = (EditText) findViewById(R.id.car_num_et);
		car_num_et.addTextChangedListener(new ClearTextWatcher(car_num_et, (ImageView) findViewById(R.id.car_num_et_iv)));
		car_num_tv = (TextView) findViewById(R.id.car_num_tv);
		car_num_tv.setOnClickListener(this);

		name_et = (EditText) findViewById(R.id.name_et);
		name_et.addTextChangedListener(new ClearTextWatcher(name_et, (ImageView) findViewById(R.id.name_et_iv)));
		idcard_et = (EditText) findViewById(R.id.idcard_et);
		idcard_et.addTextChangedListener(new ClearTextWatcher(idcard_et, (ImageView) findViewById(R.id.idcard_et_iv)));

		upload_bt = (Button) findViewById(R.id.upload_bt);
		upload_bt.setOnClickListener(this);
		// In the register flow only the label changes; the click still goes to validateForm.
		if(isRegister)upload_bt.setText("下一步");
		initPhotoUI();
	}

	/******************************************** 上传照片 ***************************************************/
	public void initPhotoUI() {
		photo_list_bt = (CustomGridView) findViewById(R.id.photo_list_bt);
		// 加入默认的照片

		Map<Integer, String> map = new HashMap<Integer, String>();
		// The slots start with the string "null" as the not-uploaded marker. validateForm and
		// uploadToRegister read keys 0, 1 and 2, so this order must match the placeholder
		// drawables below: driving licence, vehicle licence, ID card.
		map.put(0, "null");
		map.put(1, "null");
		map.put(2, "null");

		List<Integer> list = new ArrayList<Integer>();
		// 驾驶证
		list.add(R.drawable.driver_license);
		// 行驶证
		list.add(R.drawable.driver_pic);
		// 身份证
		list.add(R.drawable.identity_pic);

		// The same cache subfolder path is passed again in onDestroy; the two strings must stay
		// identical.
		photo_list_bt.setAdapter(map, list, context.getExternalCacheDir().getAbsolutePath() + "/uploadimg/");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to the grid only once initPhotoUI has assigned it.
		if (photo_list_bt != null) {
			photo_list_bt.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 加载标题
	 */
	private void initTilte() {
		((TextView) findViewById(R.id.tv_title)).setText("注册用户");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The plate dialog supplies the prefix shown in car_num_tv; the rest of the plate is typed
		// into car_num_et.
		case R.id.car_num_tv:
			carPlateDialog.show();
			break;
		case R.id.car_type_tv:
			// An empty cache means nothing has loaded yet, so the list is fetched with car_type 2
			// and the dialog opens from the response; a non-empty cache is shown directly. The
			// session id comes from the logged-in user when SetConstantsUser.isHaveUser is true,
			// else from Constants.session_id.
			if(carTypeBeans.size() == 0){
				if(SetConstantsUser.isHaveUser()){
					getCartypeList(Constants.user.getSession_id(),2);
				}else{
					getCartypeList(Constants.session_id, 2);
				}
			}else{
				carTypeDialog.showCarTypeData(carTypeBeans);
			}
			break;
		case R.id.area_type_tv:
			// This follows the same lazy-load pattern as the vehicle-type list, using the
			// area-type cache and request.
			if(areaTypeBeans.size() == 0){
				if(SetConstantsUser.isHaveUser()){
					getAreatypeList(Constants.user.getSession_id());
				}else{
					getAreatypeList(Constants.session_id);
				}
			}else{
				areaTypeDialog.showAreaTypeData(areaTypeBeans);
			}
			
			break;
		case R.id.upload_bt:
			validateForm();
			break;
		case R.id.ll_back:
			// The back arrow and the hardware back key show the same confirmation with tip.
			DialogUtils.showExitDialog(this, tip);	
			break;
		default:
			break;
		}
	}

	/**
	 * car_type_id starts as "", so the vehicle-type check fails until a type is chosen or initView
	 * fixes it to "0". area_type_id starts as null.
	 */
	private String car_type_id = "",area_type_id;

	public void validateForm() {
		// Checks run in order, and the first failure toasts and stops, so the user sees one
		// message at a time.
		if (ValidateUtils.isEmpty(name_et)) {
			ToastUtils.toastCenter(context, "请填写真实姓名");
		} else if (!ValidateUtils.validateRealname(name_et.getText().toString())) {
			ToastUtils.toastCenter(context, "请输入中文姓名");
		} else if (ValidateUtils.isEmpty(idcard_et)) {
			ToastUtils.toastCenter(context, "请填写身份证号码");
		} else if (!ValidateUtils.validateIdCard(idcard_et.getText().toString())) {
			ToastUtils.toastCenter(context, "身份证格式不正确");
		} else if (ValidateUtils.isEmpty(car_num_et) || ValidateUtils.isEmpty(car_num_tv)) {
			ToastUtils.toastCenter(context, "请填写车牌号");
		} else if (!ValidateUtils.validateCarNum(car_num_et.getText().toString())) {
			ToastUtils.toastCenter(context, "车牌号格式不正确");
		} else if (ValidateUtils.isEmpty(car_type_id)) {
			ToastUtils.toastCenter(context, "请选择车辆类型");
		} else if (car_type == 2 && ValidateUtils.isEmpty(area_type_id)) {
			ToastUtils.toastCenter(context, "请选择区域类型");
		} else {
			// The photos are checked only after every text field passes, in slot order 0, 1, 2,
			// against the "null" marker set in initPhotoUI.
			Map<Integer, String> map = photo_list_bt.getUrls();
			if ("null".equals(map.get(0))) {
				ToastUtils.toastCenter(context, "请上传驾照");
			} else if ("null".equals(map.get(1))) {
				ToastUtils.toastCenter(context, "请上传行驶证");
			}  else if ("null".equals(map.get(2))) {
				ToastUtils.toastCenter(context, "请上传身份证");
			} else {
				// 提交注册信息
				uploadToRegister(map);
			}
		}
	}

	
	// 返回按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit confirmation instead of finishing. Because true is returned for
		// every key, no key event reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtils.showExitDialog(this, tip);	
		}
		return true;
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void uploadToRegister(Map<Integer, String> map) {
		
		
		// Nothing is sent over the network here: the form is packed into the intent for
		// RegisterPswActivity, along with the mobile extra this activity was started with.
		UploadForm form = new UploadForm();
		// The session id always comes from Constants.session_id, unlike the list requests, which
		// prefer the logged-in user's id.
		form.setSession_id(Constants.session_id);
		form.setUser_type("1");
		form.setReal_name(name_et.getText().toString());
		// The plate is the dialog prefix followed by the typed part; for example, prefix "A" and
		// typed "12345" give "A12345".
		form.setPlate(car_num_tv.getText().toString() + car_num_et.getText().toString());
		form.setCar_type_id(car_type_id);
		form.setArea_type_id(area_type_id);
		form.setIdcard_sn(idcard_et.getText().toString());
		// The photo values are passed on exactly as the grid's map holds them under keys 0, 1 and
		// 2.
		form.setPic_driving_license(map.get(0));
		form.setPic_car_license(map.get(1));
		form.setPic_identity_card(map.get(2));
		
		//跳转到设置密码界面
		Intent intent = new Intent(this, RegisterPswActivity.class);
		// Putting an object extra requires UploadForm to be Serializable or Parcelable.
		intent.putExtra("form", form);
		intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
		startActivity(intent);
	}

	/**
	 * 1:长度，2：宽度，3：高度
	 * 
	 * @param session_id
	 * @param attr
	 */
	public void getCarAttr(final String session_id, final int attr) {
		// The attr argument selects both the list that receives the parsed beans and the dialog
		// title that is shown.
		final LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle, "正在请求数据...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("attr", attr);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-api.example/app/index.php?s=/Api/User/getCarAttr", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(response);
					// optInt returns 0 when status is missing, so such a reply falls through to
					// the generic branch.
					int status = obj.optInt("status");
					String msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray data = obj.optJSONArray("data");
						if (data != null && data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jo = data.optJSONObject(i);
								if (!ValidateUtils.isEmpty(jo)) {
									String attr_type = jo.optString("attr_type");
									String id = jo.optString("id");
									String size = jo.optString("size");

									CarAttrBean bean = new CarAttrBean();
									bean.setAttr_type(attr_type);
									bean.setId(id);
									bean.setSize(size);
									// Beans are appended to the field list chosen by attr; these
									// lists are never cleared here, so entries from earlier calls
									// remain.
									if (attr == 1) {
										lengths.add(bean);
									} else if (attr == 2) {
										widths.add(bean);
									} else if (attr == 3) {
										heights.add(bean);
									}
								}
							}
							// The loading dialog is dismissed on every path before any other UI is
							// shown.
							dialog.dismiss();
							if (attr == 1) {
								carAttrDialog.showAttrData(lengths, "请选择车长");
							} else if (attr == 2) {
								carAttrDialog.showAttrData(widths, "请选择车宽");
							} else if (attr == 3) {
								carAttrDialog.showAttrData(heights, "请选择车高");
							}
						} else {
							dialog.dismiss();
							ToastUtils.toastCenter(context, msg);
						}
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						dialog.dismiss();
						DialogUtils.oneDeviceloginHanle(DriverInfoActivity.this, session_id, msg, false, status);
						ToastUtils.toastCenter(context, msg);
					} else {
						dialog.dismiss();
						ToastUtils.toastCenter(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
			}
		});
	}

	private List<CarAttrBean> lengths = new ArrayList<CarAttrBean>();

	private List<CarAttrBean> widths = new ArrayList<CarAttrBean>();

	private List<CarAttrBean> heights = new ArrayList<CarAttrBean>();

	/**
	 * These caches are filled by the fetch methods; onClick checks whether they are empty to
	 * decide whether to fetch.
	 */
	private List<CarTypeBean> carTypeBeans = new ArrayList<CarTypeBean>();
	private List<AreaTypeBean> areaTypeBeans = new ArrayList<AreaTypeBean>();
	private void getCartypeList(final String session_id, int car_type) {
		final LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle, "正在请求数据...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("car_type", car_type);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-api.example/app/index.php?s=/Api/User/getCartypeList", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				// isException starts true and flips only when at least one bean was parsed. So a
				// success reply with an empty or missing data array, an expired session or a parse
				// error all end in a toast. message is overwritten by the server text once the
				// JSON parses, so an empty success reply toasts the server's message rather than
				// the generic one.
				boolean isException = true;
				String message = "网络繁忙，请稍后再试试";
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					message = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray data = obj.optJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jo = data.optJSONObject(i);
								if (!ValidateUtils.isEmpty(jo)) {
									CarTypeBean bean = new CarTypeBean();
									bean.setCar_type(jo.optString("car_type"));
									bean.setHeigth(jo.optString("heigth"));
									bean.setId(jo.optString("id"));
									bean.setLength(jo.optString("length"));
									bean.setName_type(jo.optString("name_type"));
									bean.setSize(jo.optString("size"));
									bean.setTruck(jo.optString("truck"));
									bean.setVolume(jo.optString("volume"));
									bean.setWidth(jo.optString("width"));
									carTypeBeans.add(bean);
								}
							}
							if (carTypeBeans.size() > 0) {
								isException = false;
							}
						}
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						// isException is still true after this, so the server message is toasted
						// as well.
						DialogUtils.oneDeviceloginHanle(DriverInfoActivity.this, session_id, message, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isException) {
					carTypeDialog.showCarTypeData(carTypeBeans);
				} else {
					ToastUtils.toastCenter(DriverInfoActivity.this, message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				ToastUtils.toastCenter(DriverInfoActivity.this, "网络繁忙，请稍后再试试");
			}
		});
	}

	private void getAreatypeList(final String session_id) {
		final LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle, "正在请求数据...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		// This mirrors getCartypeList: the loading dialog is dismissed first, parsed entries are
		// cached in areaTypeBeans, and the dialog opens only if at least one entry was added.
		client.post("https://www.freight-api.example/app/index.php?s=/Api/Address/getDunArea", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				boolean isException = true;
				String message = "网络繁忙，请稍后再试试";
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					message = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray data = obj.optJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jo = data.optJSONObject(i);
								if (!ValidateUtils.isEmpty(jo)) {
									AreaTypeBean bean = new AreaTypeBean();
									bean.setId(jo.optString("id"));
									// The server field "name" is stored as name_type, which the
									// area listener in initDialog displays.
									bean.setName_type(jo.optString("name"));
									areaTypeBeans.add(bean);
								}
							}
							if (areaTypeBeans.size() > 0) {
								isException = false;
							}
						}
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(DriverInfoActivity.this, session_id, message, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isException) {
					areaTypeDialog.showAreaTypeData(areaTypeBeans);
				} else {
					ToastUtils.toastCenter(DriverInfoActivity.this, message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				ToastUtils.toastCenter(DriverInfoActivity.this, "网络繁忙，请稍后再试试");
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The grid gets the same cache path given to setAdapter before super.onDestroy runs.
		photo_list_bt.onDestroy(context.getExternalCacheDir().getAbsolutePath() + "/uploadimg/");
		super.onDestroy();
	}
}
