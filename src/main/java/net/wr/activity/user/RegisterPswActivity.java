/*
 * Final registration step: collects a password twice, validates it, then compresses three photos
 * named by the UploadForm from the launching Intent and posts everything to the driver
 * registration endpoint. validateRegisterForm gates upload(). upload compresses the images on a
 * background thread and hands the file map back to the main thread through a Handler, which calls
 * registerForDriver. On a successful reply, SetConstantsUser stores the returned user data and
 * session id, and SaveUserAsyncTask takes over uploadDialog. Every other outcome dismisses the
 * dialog and shows a toast. A touch anywhere hides the soft keyboard.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MD5Utils;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;
import net.wr.utils.aysctask.SaveUserAsyncTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterPswActivity extends BaseActivity implements View.OnClickListener {

	private EditText psw_et,re_psw_et;
	private Activity context = this;
	/**
	 * Replaced in onCreate by the "mobile" extra, which is null if the Intent lacks it.
	 */
	private String mobile="";
	/**
	 * Filled from the "form" extra; upload dereferences it for the session, user fields and photo
	 * paths, so the activity must be started with it.
	 */
	private UploadForm form;
	/**
	 * Kept as a field rather than a local because the response handler and SaveUserAsyncTask must
	 * dismiss it after upload returns.
	 */
	private LoadingDialog uploadDialog;
	

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_psw);
		form = getIntent().getParcelableExtra("form");
		mobile = getIntent().getStringExtra("mobile");
		initTilte();
		initView();
	}
	
	private void initTilte() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("设置密码");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_bt:
			validateRegisterForm();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		Button register_bt = (Button) findViewById(R.id.register_bt);
		register_bt.setOnClickListener(this);
		psw_et = (EditText) findViewById(R.id.psw_et);
		ImageView psw_clear_iv = (ImageView) findViewById(R.id.psw_clear_iv);
		psw_et.addTextChangedListener(new ClearTextWatcher(psw_et, psw_clear_iv));
		re_psw_et = (EditText) findViewById(R.id.re_psw_et);
		ImageView re_psw_clear_iv = (ImageView) findViewById(R.id.re_psw_clear_iv);
		re_psw_et.addTextChangedListener(new ClearTextWatcher(re_psw_et, re_psw_clear_iv));
		// The GO action on the confirm field submits the same way the button does. Returning true
		// for every action consumes all editor actions from this field.
		re_psw_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_GO == actionId){
					validateRegisterForm();
				}
				return true;
			}
		});
	}
	
	/**
	 * Checks stop at the first failure with a single toast. Both fields must be non-empty and pass
	 * ValidateUtils.validatePsw (the toast asks for at least six characters), and only then are
	 * they compared.
	 */
	public void validateRegisterForm(){
		boolean isEmpty = ValidateUtils.isEmpty(psw_et);
		if(isEmpty){
			ToastUtils.toastCenter(context, "请填写密码");
		}else{
			Boolean isEightPsw = ValidateUtils.validatePsw(psw_et);
			if(!isEightPsw){
				ToastUtils.toastCenter(context, "只能输入6位或6位以上的密码");
			}else{
				 isEmpty = ValidateUtils.isEmpty(re_psw_et);
				if(isEmpty){
					ToastUtils.toastCenter(context, "请填写确认密码");
				}else{
					isEightPsw = ValidateUtils.validatePsw(re_psw_et);
					if(!isEightPsw){
						ToastUtils.toastCenter(context, "只能输入6位或6位以上的密码");
					}else{
						
						// An exact string comparison, so differences in case or whitespace count
						// as a mismatch.
						if(psw_et.getText().toString().equals(re_psw_et.getText().toString())){
							upload();
						}else{
							ToastUtils.toastCenter(context, "两次密码输入不一致");
						}
						
						
					}
				}
			}
		}
	}
	
	
	/**
	 * Receives the password already hashed by upload. request_check is always 1, and area_type_id
	 * is sent under the key "area_id".
	 */
	public void registerForDriver(String md5_psw, String mobile,String session_id, String user_type,String real_name, String idcard_sn,String plate,String car_type_id,String area_type_id,Map<String, File> map) {
		RequestParams params = new RequestParams();
		params.put("password", md5_psw);
		params.put("mobile", mobile);
		params.put("session_id", session_id);
		params.put("user_type", user_type);
		params.put("real_name", real_name);
		params.put("plate", plate);
		params.put("car_type_id", car_type_id);
		params.put("area_id", area_type_id);
		params.put("request_check", 1);
		params.put("idcard_sn", idcard_sn);
		
		// Each photo is added only when its map entry is non-null. If adding one throws, the
		// remaining photos are skipped, but the request is still sent.
		try {
			if(map.get("pic_driving_license")!=null){
				params.put("pic_driving_license", map.get("pic_driving_license"));
			}
			if(map.get("pic_car_license")!=null){
				params.put("pic_car_license",map.get("pic_car_license"));
			}
			if(map.get("pic_identity_card")!=null){
				params.put("pic_identity_card", map.get("pic_identity_card"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// Connect and response timeouts come from Constants, which matters for multi-file uploads;
		// the RegisterActivity clients keep the library defaults.
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.setResponseTimeout(Constants.RESPONSE_TIMOUT);
		client.post("https://www.freight-app.example/app/index.php?s=/Api/User/registerForDriver", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							LogManager.e(response);
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							// This session_id from the reply shadows the parameter, so the
							// server-issued id is what gets stored.
							String session_id = obj.optString("session_id");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONObject data = obj.optJSONObject("data");
								// A success status with empty or missing data is handled like a
								// failure: the dialog is dismissed and the generic message shown.
								if(!ValidateUtils.isEmpty(data)){
									SetConstantsUser.setConstantsUser(data,session_id);
									// SaveUserAsyncTask receives uploadDialog and the success
									// text, and this branch does not dismiss the dialog itself.
									new SaveUserAsyncTask(context, uploadDialog,"注册成功",mobile).execute();
								}else{
									uploadDialog.dismiss();
									ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
								}
							} else {
								uploadDialog.dismiss();
								ToastUtils.toastCenter(context,msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							uploadDialog.dismiss();
							ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						uploadDialog.dismiss();
						ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
					}
				});
	}


	/**
	 * 上传
	 */
	private void upload() {
		// Created before compression starts, so the field is set by the time any response path
		// dismisses it.
		uploadDialog = new LoadingDialog(context, R.style.MyDialogStyle,"正在注册...");
		// A no-argument Handler binds to the looper of the creating thread, here the main thread,
		// so handleMessage and the request it starts run there. The password is hashed from psw_et
		// at that moment.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				registerForDriver(MD5Utils.Md5(psw_et.getText().toString(),32), mobile, form.getSession_id(), form.getUser_type(), form.getReal_name(), form.getIdcard_sn(), form.getPlate(), form.getCar_type_id(), form.getArea_type_id(), (Map<String, File>) msg.obj);
			}
		};
		// Compression runs off the main thread to avoid blocking the UI. Each photo is written
		// under the app's external cache in "uploadimg/".
		new Thread() {
			public void run() {
				String destPath = context.getExternalCacheDir().getAbsolutePath()+ "/uploadimg/";
				File pic_driving_license = MyBitmapUtils.oneCompressFileSize(context, form.getPic_driving_license(),destPath );
				File pic_car_license = MyBitmapUtils.oneCompressFileSize(context, form.getPic_car_license(),destPath );
				File pic_identity_card = MyBitmapUtils.oneCompressFileSize(context, form.getPic_identity_card(),destPath );
				// These keys must match the names registerForDriver looks up and sends as request
				// fields.
				Map<String, File> fileMap = new HashMap<String,File>();
				fileMap.put("pic_driving_license", pic_driving_license);
				fileMap.put("pic_car_license", pic_car_license);
				fileMap.put("pic_identity_card", pic_identity_card);
				Message msg = new Message();
				msg.obj = fileMap;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 收键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press the focused view's keyboard is hidden. The event still goes to super, so
		// normal touch handling continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
