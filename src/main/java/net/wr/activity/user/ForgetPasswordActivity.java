/*
 * Runs the forgot-password screen. The user enters a phone number, asks for an SMS code, types the
 * code and submits it. Both actions check the form fields first, then post to the server with the
 * shared Constants.session_id. The code request starts a 60-second countdown on the verify button
 * only when the server reports success. A successful code check opens ResetPasswordActivity with
 * the returned sms_token and closes this screen. Network errors and unreadable replies both end in
 * the same busy-network toast.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

/**
 * 
 * 忘记密码
 *
 */
@SuppressLint("ResourceAsColor")
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Kept as a field so the anonymous editor and HTTP callbacks below can reach the activity for
	 * toasts, dialogs and intents.
	 */
	private Activity context=this;
	private Button verify_bt;
	private EditText num_et;
	private EditText verify_code_et;
	/**
	 * Built once in initView and started only after a successful code request, so a rejected
	 * number never triggers the countdown.
	 */
	private VerifyCountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsw);
		
		initTilte();
		initView();
	}

	private void initView() {
		num_et = (EditText) findViewById(R.id.num_et);
		ImageView num_clear_iv = (ImageView) findViewById(R.id.num_clear_iv);
		num_et.addTextChangedListener(new ClearTextWatcher(num_et,num_clear_iv));
		
		verify_code_et = (EditText) findViewById(R.id.verify_code_et);
		ImageView verify_clear_iv = (ImageView) findViewById(R.id.verify_clear_iv);
		verify_code_et.addTextChangedListener(new ClearTextWatcher(verify_code_et,verify_clear_iv));
		
		// Lets the keyboard's Go key submit the form exactly like the next button does.
		verify_code_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//ime_action_none 	软键盘隐藏键
				//ime_action_go		“开始”键，表示用户跳转到目标物的过程
				//ime_action_search 点击之后程序将执行搜索
				//ime_action_send 	点击之后程序将向目标发送一段数据
				//ime_action_previous点击之后程序将焦点移到上一个可获取焦点的view控件 
				//ime_action_next 	点击之后程序将焦点移到下一个可获取焦点的view控件 
				//ime_action_done 	点击之后表示输入的数据已处理完毕，系统自动启用默认操作
				//ime_action_unspecified default值，表示系统根据实际情况自动选择一个相应的action选项
				if(EditorInfo.IME_ACTION_GO==actionId){
					validateForm();
				}
				// Returns true for every action, not only Go, so the editor's default handling of
				// the other keyboard actions is consumed here as well.
				return true;
			}
		});
		
		Button next_bt = (Button) findViewById(R.id.next_bt);
		next_bt.setOnClickListener(this);
		
		verify_bt = (Button) findViewById(R.id.verify_bt);
		verify_bt.setOnClickListener(this);
		
		// 60000 ms in total with 1000 ms ticks, which makes sixty one-second steps; the timer is
		// given the button it drives together with the two drawable ids.
		timer = new VerifyCountDownTimer(60000, 1000, verify_bt,R.drawable.select_bt_yellow,R.drawable.shape_gray_bt);
	}
	
	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three views registered in initView and initTilte; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.verify_bt:
			validateMobile();
			break;
		case R.id.next_bt:
			validateForm();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验表单信息
	 */
	public void validateForm() {
		// Checks run in a fixed order and stop at the first failure: empty number, malformed
		// number, then empty code. For example, an empty number with a filled code only shows the
		// fill-in-number toast and sends nothing.
		if(!ValidateUtils.isEmpty(num_et)){
			if(!ValidateUtils.validateMobile(num_et)){
				ToastUtils.toastCenter(context, "请输入正确的手机号码");
			}else{
				if(ValidateUtils.isEmpty(verify_code_et)){
					ToastUtils.toastCenter(context, "请填写验证码");
				}else{
					// Reached only when both fields pass; the code is sent exactly as typed.
					checkSMSVerifyCode(num_et.getText().toString(),verify_code_et.getText().toString(),Constants.session_id);
				}
			}
		}else{
			ToastUtils.toastCenter(context, "请填写手机号码");
		}
	}
	
	/**
	 * 获取验证码
	 */
	public void validateMobile() {
		// Same number checks as validateForm but without looking at the code field, because the
		// code has not been requested yet.
		if(!ValidateUtils.isEmpty(num_et)){
			if(ValidateUtils.validateMobile(num_et)){
				getSMSVerifyCode(num_et.getText().toString(),Constants.session_id);
			}else{
				ToastUtils.toastCenter(context, "请输入正确的手机号码");
			}
		}else{
			ToastUtils.toastCenter(context, "请填写手机号码");
		}
	}
	
	/**
	 * 获取短信验证码
	 * @param mobile
	 * @param session_id
	 */
	public void getSMSVerifyCode(String mobile,String session_id) {
		// Each request builds its own dialog and client, and every branch of both callbacks below
		// dismisses this dialog.
		final LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle, "正在请求短信...");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-api.example/huoguitong/index.php?s=/Api/User/getSMSVerifyCode",params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8 JSON; a null body or malformed JSON throws into
					// the catch below and is reported like a network failure.
					String json_string = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(json_string);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					obj.optString("session_id");
					// optInt yields 0 when status is missing, so that case takes the failure
					// branch unless RESPONSE_SUCCESS is 0. The server message is shown in both
					// branches.
					if(status==Constants.RESPONSE_SUCCESS){
						dialog.dismiss();
						timer.start();
						ToastUtils.toastCenter(context, message);
					}else{
						dialog.dismiss();
						ToastUtils.toastCenter(context, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Covers HTTP error statuses and connection failures alike, and shows the generic
				// toast instead of any server message.
				dialog.dismiss();
				ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
			}
		});
	}
	
	/**
	 * 判断短信验证码是否正确，正确时携带sms_token跳转至重置密码界面。
	 * @param mobile
	 * @param verify
	 * @param session_id
	 */
	public void checkSMSVerifyCode(String mobile,String verify,String session_id) {
		final LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle, "正在请求...");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("verify", verify);
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-api.example/huoguitong/index.php?s=/Api/User/checkSMSVerifyCode",params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json_string = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(json_string);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					// On success the dialog is not dismissed here; the activity starts the reset
					// screen and finishes straight away.
					if(status==Constants.RESPONSE_SUCCESS){
						Intent intent = new Intent(context, ResetPasswordActivity.class);
						// The reset screen receives only the server's token, not the phone number
						// or the code.
						intent.putExtra("sms_token", obj.optString("sms_token"));
						startActivity(intent);
						// Finishing takes this screen off the back stack, so going back from the
						// reset screen does not return to code entry.
						finish();
					}else{
						dialog.dismiss();
						ToastUtils.toastCenter(context, message);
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
	

}
