/*
 * Drives the first registration screen: the user enters a mobile number, requests an SMS code,
 * then enters that code and taps one of two buttons. onClick routes taps to validateMobile or
 * validateNextStep. These check the fields locally and only then call getRegisterSms or
 * checkRegSmsCode. Both requests post form params with the shared Constants.session_id and read a
 * JSON reply holding status and message. The countdown timer starts only after a successful SMS
 * request, and a successful code check opens DriverInfoActivity with the mobile, an isRegister
 * flag and the chosen type.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.Helper;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;
import net.wr.utils.timerclass.VerifyCountDownTimer;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText num_et, verify_code_et;
	private Button verify_bt;
	private VerifyCountDownTimer timer;
	/**
	 * Holds this activity so the anonymous response handlers and toast calls can use it without
	 * qualifying this.
	 */
	private Activity context = this;
	/**
	 * Intent extra key for the type value; the receiving activity has to read the same key.
	 */
	public final String CAR_TYPE = "car_type";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Both init calls must follow setContentView, because findViewById only finds views once
		// the layout is inflated.
		initTilte();
		initView();
	}
	private void initView() {
		Button  register_container_bt = (Button) findViewById(R.id.register_container_bt);
		register_container_bt.setOnClickListener(this);
		Button  register_tons_bt = (Button) findViewById(R.id.register_tons_bt);
		register_tons_bt.setOnClickListener(this);
		num_et = (EditText) findViewById(R.id.num_et);
		ImageView num_clear_iv = (ImageView) findViewById(R.id.num_clear_iv);
		num_et.addTextChangedListener(new ClearTextWatcher(num_et, num_clear_iv));
		verify_code_et = (EditText) findViewById(R.id.verify_code_et);
		ImageView verify_clear_iv = (ImageView) findViewById(R.id.verify_clear_iv);
		verify_code_et.addTextChangedListener(new ClearTextWatcher(verify_code_et, verify_clear_iv));
		verify_bt = (Button) findViewById(R.id.verify_bt);
		verify_bt.setOnClickListener(this);
		// Built here but not started; it gets a 60000 ms total with 1000 ms ticks, the verify
		// button and two drawables, and getRegisterSms starts it.
		timer = new VerifyCountDownTimer(60000, 1000, verify_bt,R.drawable.select_bt_yellow,R.drawable.shape_gray_bt);
	}
	private void initTilte() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("注册");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// The container button passes 0 and the tons button passes 2; that number travels
		// unchanged through checkRegSmsCode into the CAR_TYPE extra.
		switch (v.getId()) {
		case R.id.verify_bt:
			validateMobile();
			break;
		case R.id.register_container_bt:
			validateNextStep(0);
			break;
		case R.id.register_tons_bt:
			validateNextStep(2);
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Checks run in a fixed order: number present, number a valid mobile, code present. The first
	 * failure shows one toast and stops, so the server is asked to check the code only when all
	 * three pass.
	 */
	public void validateNextStep(int type){
		boolean isEmpty = ValidateUtils.isEmpty(num_et);
		if(!isEmpty){
			boolean isNum = ValidateUtils.validateMobile(num_et);
			if(isNum){
				isEmpty = ValidateUtils.isEmpty(verify_code_et);
				if(!isEmpty){
					checkRegSmsCode(Constants.session_id,verify_code_et.getText().toString(),num_et.getText().toString(),type);
				}else{
					ToastUtils.toastCenter(context, "请输入验证码");
				}
				
			}else{
				ToastUtils.toastCenter(context, "请输入正确的手机号码");
			}
		}else{
			ToastUtils.toastCenter(context, "请填写手机号码");
		}
	}
	
	
	/**
	 * Applies the same first two checks as validateNextStep but does not need a code, since the
	 * code is what is being requested.
	 */
	public void validateMobile(){
		boolean isEmpty = ValidateUtils.isEmpty(num_et);
		if(!isEmpty){
			boolean isNum = ValidateUtils.validateMobile(num_et);
			if(isNum){
				getRegisterSms(num_et.getText().toString(),Constants.session_id);
			}else{
				ToastUtils.toastCenter(context, "请输入正确的手机号码");
			}
		}else{
			ToastUtils.toastCenter(context, "请填写手机号码");
		}
	}
	
	
	/**
	 * Every outcome dismisses the loading dialog and shows a toast: a success or error status
	 * shows the server's message, and a parse or network failure shows a generic busy message.
	 * Only a status equal to Constants.RESPONSE_SUCCESS starts the countdown timer.
	 */
	public void getRegisterSms(String mobile,String session_id) {
		final LoadingDialog dialog = new LoadingDialog(context,R.style.MyDialogStyle,"正在请求短信...");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-app.example/app/index.php?s=/Api/user/getRegisterSms", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// A null or non-JSON body throws into the catch below. A reply without
							// a status key reads as 0 through optInt.
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								dialog.dismiss();
								timer.start();
								ToastUtils.toastCenter(context,msg);
							} else {
								dialog.dismiss();
								ToastUtils.toastCenter(context,msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
					}
				});
	}
	
	
	
	/**
	 * type is final so the anonymous handler can pass it on. Note that the mobile extra is read
	 * from num_et when the reply arrives, not taken from the mobile argument.
	 */
	public void checkRegSmsCode(String session_id,String verify,String mobile,final int type) {
		final LoadingDialog dialog = new LoadingDialog(context,R.style.MyDialogStyle,"正在请求注册...");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("session_id", session_id);
		params.put("verify", verify);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-app.example/app/index.php?s=/Api/User/checkRegSmsCode", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								dialog.dismiss();
								// This activity is not finished here, so pressing back on the next
								// screen returns to this one.
								Intent intent = new Intent(context, DriverInfoActivity.class);
								intent.putExtra("mobile",num_et.getText().toString());
								intent.putExtra("isRegister", true);
								intent.putExtra(CAR_TYPE, type);
								startActivity(intent);
							} else {
								dialog.dismiss();
								ToastUtils.toastCenter(context,msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
					}
				});
	}
	
	
}
