/*
 * Lets a user set a new password after an SMS step. It takes the sms_token passed in the launching
 * Intent and checks the two password fields on the device. Only when every check passes does it
 * post the shared session id, the token and the 32-character MD5 digests of both passwords to the
 * server. The confirm button and the keyboard's Go action on the second field both go through
 * validateForm, so either path applies the same rules. The JSON status in the reply decides
 * whether the screen closes, and the server's message is toasted either way.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import net.wr.utils.MD5Utils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The activity keeps a reference to itself so the anonymous HTTP handler can show toasts
	 * against it.
	 */
	private Activity context = this;
	/**
	 * Read once in onCreate from the Intent and sent unchanged with the reset request; it is null
	 * when the extra was not supplied.
	 */
	private String sms_token;
	
	/** 扩展的输入框 **/
	private EditText psw_et;
	private EditText re_psw_et;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repsw);
		
		/* 获取传过来的sms_token */
		sms_token = getIntent().getStringExtra("sms_token");
		// Title and view setup must come after setContentView, because findViewById finds nothing
		// before the layout is inflated.
		initTilte();
		initView();
	}

	private void initView() {
		psw_et = (EditText) findViewById(R.id.psw_et);
		ImageView psw_clear_iv = (ImageView) findViewById(R.id.psw_clear_iv);
		psw_et.addTextChangedListener(new ClearTextWatcher(psw_et,psw_clear_iv));
		
		re_psw_et = (EditText) findViewById(R.id.re_psw_et);
		ImageView re_psw_clear_iv = (ImageView) findViewById(R.id.re_psw_clear_iv);
		re_psw_et.addTextChangedListener(new ClearTextWatcher(re_psw_et,re_psw_clear_iv));
		
		// Returning true marks every editor action as handled, but only IME_ACTION_GO starts
		// validation.
		re_psw_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch(actionId){
				case EditorInfo.IME_ACTION_GO:
					validateForm();
					break;
				}
				return true;
			}
		});
		
		Button confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("重置密码");
		
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}
	
	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		// One listener serves both the confirm button and the back area and dispatches on the view
		// id.
		switch(v.getId()){
		case R.id.confirm_bt:
		/* 判断按钮是否为确定按钮 */	
			validateForm();
			break;
		case R.id.ll_back:
		/* 判断标题栏按钮是否为返回按钮 */
			finish();
			break;
		}
	}
	
	/**
	 * 密码确认验证
	 */
	public void validateForm(){
		// The checks stop at the first failure, so only one toast appears; for example, an empty
		// first field is reported even if the second is also wrong. The two fields are compared
		// only after both pass validatePsw.
		if(ValidateUtils.isEmpty(psw_et)){
			ToastUtils.toastCenter(context, "请填写密码");
		}else if(!ValidateUtils.validatePsw(psw_et)){
			ToastUtils.toastCenter(context, "只能输入6位或6位以上的密码");
		}else if(ValidateUtils.isEmpty(re_psw_et)){
			ToastUtils.toastCenter(context, "请填写确认密码");
		}else if(!ValidateUtils.validatePsw(re_psw_et)){
			ToastUtils.toastCenter(context, "只能输入6位或6位以上的密码");
		}else if(!psw_et.getText().toString().equals(re_psw_et.getText().toString())){
			ToastUtils.toastCenter(context, "两次密码输入不一致");
		}else{
			// Each field is hashed separately even though they are equal here, so the server
			// receives two identical digests.
			resetPassword(Constants.session_id,
					sms_token,
					MD5Utils.Md5(psw_et.getText().toString(), 32),
					MD5Utils.Md5(re_psw_et.getText().toString(), 32));
		}
	}
	
	/**
	 * 重置密码
	 */
	public void resetPassword(String session_id,String sms_token,String password,String confirmpassword){
		final LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle, "正在重置密码...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("sms_token", sms_token);
		params.put("password", password);
		params.put("confirmpassword", confirmpassword);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-app.example/app/index.php?s=/Api/User/resetPassword", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String str = new String(responseBody,"UTF-8");
					JSONObject obj = new JSONObject(str);
					// optInt and optString return defaults instead of throwing when a key is
					// missing. Only an undecodable body or invalid JSON reaches the catch block.
					int status = obj.optInt("status");
					String msg = obj.optString("message");
					obj.optString("session_id");
					if(status == Constants.RESPONSE_SUCCESS){
						// On success the activity finishes, but the dialog is still dismissed and
						// the server's message still toasted afterward.
						finish();
					}
					dialog.dismiss();
					ToastUtils.toastCenter(context, msg);
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Reached on a transport error or an unsuccessful HTTP status, and it shows the
				// same generic busy message as a parse failure.
				dialog.dismiss();
				ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
			}
		});
	}
	
	
}
