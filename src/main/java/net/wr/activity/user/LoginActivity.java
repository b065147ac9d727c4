/*
 * Runs the login screen. The name and password are checked locally, and the password is hashed
 * with MD5Utils before it is posted with Constants.session_id and Constants.USER_TYPE. A
 * successful reply stores the user data through SetConstantsUser and SaveUserAsyncTask. An isAgree
 * flag, shown by protocol_iv, gates both login and registration. It is toggled by tapping the
 * protocol row, set by an OK return from the agreement page, and recomputed whenever the user-name
 * field changes. When this screen restarts with Constants.register_success set, it jumps straight
 * to MainActivity. Any touch-down hides the soft keyboard.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.main.MainActivity;
import net.wr.activity.me.WebViewActivity;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.Helper;
import net.wr.utils.MD5Utils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;
import net.wr.utils.aysctask.SaveUserAsyncTask;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Activity context = this;
	private EditText user_et;
	private EditText psw_et;
	private ImageView protocol_iv;//用以显示登录界面下方所显示的协议图像，包括同意、不同意两种状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);

		initView();
	}
	
	private void initView() {
		Button login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setOnClickListener(this);

		Button forget_bt = (Button) findViewById(R.id.forget_bt);
		forget_bt.setOnClickListener(this);

		TextView register_tv = (TextView) findViewById(R.id.register_tv);
		register_tv.setOnClickListener(this);// 注册按钮的事件监听

		user_et = (EditText) findViewById(R.id.user_et);//用户名输入框（布局文件中id名为user_et）
		psw_et = (EditText) findViewById(R.id.psw_et);//密码输入框（该布局文件中id名为psw_et）
		
	//对用户名输入框事件进行监听，便于实时改变按钮图样
		ImageView user_clear_iv = (ImageView) findViewById(R.id.user_clear_iv);
		// Unqualified, this name resolves to the inner ClearTextWatcher declared below, which also
		// recomputes isAgree; the password field uses the net.wr.activity.user.utils class
		// instead.
		user_et.addTextChangedListener(
				new ClearTextWatcher(user_et, user_clear_iv));
		
	//对密码输入框事件进行监听，便于实时改变按钮图样
		ImageView psw_clear_iv = (ImageView) findViewById(R.id.psw_clear_iv);
		psw_et.addTextChangedListener(new net.wr.activity.user.utils.ClearTextWatcher(psw_et, psw_clear_iv));

		psw_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// ime_action_none 软键盘隐藏键
				// ime_action_go“开始”键，表示用户跳转到目标物的过程
				// ime_action_search 点击之后程序将执行搜索
				// ime_action_send 点击之后程序将向目标发送一段数据
				// ime_action_previous点击之后程序将焦点移到上一个可获取焦点的view控件
				// ime_action_next 点击之后程序将焦点移到下一个可获取焦点的view控件
				// ime_action_done 点击之后表示输入的数据已处理完毕，系统自动启用默认操作
				// ime_action_unspecified default值，表示系统根据实际情况自动选择一个相应的action选项
				if (EditorInfo.IME_ACTION_GO == actionId) {
					judgeLoginAndLogin();//如果点击了当前的按钮（即键盘的那个位置），那么就判断是否能够登录并试着登录
				}
				// Returns true for every action, so the other keyboard actions are consumed here
				// too.
				return true;
			}
		});

		View protocol_ll = findViewById(R.id.protocol_ll);//用以放置同意协议的子布局
		protocol_ll.setOnClickListener(this);//点击切换协议同意状态
		protocol_iv = (ImageView) findViewById(R.id.protocol_iv);//协议的前景图像

		TextView tvRule = (TextView) findViewById(R.id.tvRule);//指引至用户协议内容的文本按钮
		tvRule.setOnClickListener(this);

		// Read after the watcher is attached and after protocol_iv is assigned. The setText below
		// fires afterTextChanged, which calls changeProtocolBt and needs protocol_iv. Because the
		// field then matches the stored name, agreement ends up on.
		recent_username = Helper.getRecentUsername(context);
		if (!ValidateUtils.isEmpty(recent_username)) {
			user_et.setText(recent_username);
			user_et.setSelection(user_et.getText().toString().length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_bt) {
			judgeLoginAndLogin();//是否能够登录并实现相关操作
		} else if (v.getId() == R.id.forget_bt) {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);//跳转至忘记密码界面（ForgetPasswordActivity）
		} else if (v.getId() == R.id.register_tv) {
			if (isAgree) {
				Intent intent = new Intent(this, RegisterActivity.class);
				startActivity(intent);//跳转至注册界面（RegisterActivity.class）
			} else {
				ToastUtils.toastCenter(this, "您还没有同意协议");//如果没勾上协议那么给出相应提示
			}
		} else if(v.getId() == R.id.protocol_ll){
			changeProtocolBt();//改变协议文本的图样以体现是否同意用户协议
		} else if (v.getId() == R.id.tvRule) {//查看用户协议
			  Intent intent = new Intent(this, WebViewActivity.class);
              // The int resource id itself is passed as the flag extra.
              intent.putExtra("flag", R.id.tvRule);
              startActivityForResult(intent, REQUEST_PROTOCOL);
		}
	}
	
	/**
	 * 改变协议按钮状态
	 */
	public void changeProtocolBt(){
		// A pure toggle: each call flips isAgree and shows the matching image, so two calls
		// restore the earlier state.
		if(isAgree){
			isAgree = false;
			protocol_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.protocol_off));//利用图样来实现从同意到不同意的转变
		}else{
			isAgree = true;
			protocol_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.protocol_on));//利用图样来实现从不同意到同意的转变
		}
	}
	
	/**
	 * 判断是否能够登录，若能够则实现相应的操作
	 */
	public void judgeLoginAndLogin(){
		// Checks stop at the first failure, in this order: empty name, empty password, agreement
		// not given. The request is sent only when all three pass.
		if (!ValidateUtils.isEmpty(user_et)) {
			if (!ValidateUtils.isEmpty(psw_et)) {
				if (isAgree) {
					login(Constants.session_id,
							user_et.getText().toString(),
							MD5Utils.Md5(psw_et.getText().toString(), 32));//登录
				} else {
					ToastUtils.toastCenter(context, "您还没有同意协议");
				}
			} else {
				ToastUtils.toastCenter(context, "密码不能不填噢");
			}
		} else {
			ToastUtils.toastCenter(context, "用户名不能不填噢");
		}
	}

	/**
	 * 
	 * 登录方法 参数都是，登陆需要提交的数据都要用params来约束
	 */
	public void login(String session_id, final String username, String psw) {
		// Failure branches dismiss this dialog. On full success it is handed to SaveUserAsyncTask
		// and is not dismissed here.
		final LoadingDialog dialog = new LoadingDialog(context,
				R.style.MyDialogStyle, "正在登录中...");
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", psw);
		params.put("session_id", session_id);// 会话ID
		params.put("user_type", Constants.USER_TYPE);// 用户类型

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-api.example/huoguitong/index.php?s=/Api/user/login", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json_string = new String(responseBody, "UTF-8");// 把返回来的字符转换成字符串
					JSONObject obj = new JSONObject(json_string);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					// SetConstantsUser receives the session id from the reply, not the one that
					// was sent.
					String session_id = obj.optString("session_id");
					if (status == Constants.RESPONSE_SUCCESS) {// 如果成功，则保存用户信息

						JSONObject data = obj.optJSONObject("data");
						// A success status without a usable data object is treated as a failure
						// and shows the server message.
						if (!ValidateUtils.isEmpty(data)) {
							SetConstantsUser.setConstantsUser(data, session_id);
							new SaveUserAsyncTask(context, dialog, "登录成功",
									username).execute();
						} else {
							dialog.dismiss();
							ToastUtils.toastCenter(context, message);
						}
					} else {
						dialog.dismiss();
						ToastUtils.toastCenter(context, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
				}
			}

			/**
			 * 登录失败的方法
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dialog.dismiss();
				ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
			}
		});
	}

	/**
	 * 这里的判断是重新启动所执行的方法
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onResume, so the flag is read here before onResume clears it. A
		// value set by registration while this screen was stopped therefore takes effect once.
		if (Constants.register_success) {
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
			finish();
			Constants.register_success = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag on every resume keeps a stale value from sending a later restart to
		// MainActivity.
		Constants.register_success = false;
	}
	
	private boolean isAgree=false;//标志协议书是否同意
	private final int REQUEST_PROTOCOL = 1001;//查看用户协议页面的请求码

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs both RESULT_OK and a non-null result intent. A plain back press from the agreement
		// page leaves isAgree unchanged.
		if (data != null && resultCode == Activity.RESULT_OK) {//如果成功
			if (requestCode == REQUEST_PROTOCOL) {//从用户协议页面成功返回便认为协议书已被同意
				isAgree = true;
				protocol_iv.setImageDrawable(getResources().getDrawable(R.drawable.protocol_on));
			}
		}
	}

	/**
	 * 隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN hides the keyboard, and the event is always passed on afterwards, so
		// taps still reach their views.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private String recent_username = "";//最近登录过的用户名

	/**
	 * 清除按钮的点击监听
	 */
	public class ClearTextWatcher implements TextWatcher {
		private ImageView close;//清除按钮的方框

		/**
		 * Clicking close empties the field. That setText fires afterTextChanged, which hides the
		 * button again and recomputes isAgree.
		 */
		public ClearTextWatcher(final EditText et, ImageView close) {
			this.close = close;
			this.close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (et != null) {
						et.setText("");//如果监听到清除按钮已被按下，则用户输入框的内容将要被清空
					}
				}
			});

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			// isAgree is set to the opposite of the wanted result because changeProtocolBt then
			// flips it. With a stored name "driver01", typing exactly "driver01" sets false, the
			// flip makes it true, and protocol_on is shown. Any other text, or no stored name,
			// ends with false and protocol_off. The comparison reads user_et, not the edited text
			// s.
			if(!ValidateUtils.isEmpty(recent_username)){
				if(recent_username.equals(user_et.getText().toString())){
					isAgree = false;
				}else{
					isAgree = true;
				}
			}else{
				isAgree = true;
			}
			changeProtocolBt();
			
			// Visibility follows the text after every change: a non-empty field shows a clickable
			// clear button, and an empty one hides it and disables clicks.
			if (s != null) {
				String str = s.toString();
				if (str != null && !str.equals("") && str.length() > 0) {
					if (close != null) {
						close.setVisibility(View.VISIBLE);//输入框有内容时显示清除按钮
						close.setClickable(true);
						return;
					}
				}
			}
			close.setVisibility(View.GONE);//输入框为空时隐藏清除按钮
			close.setClickable(false);
		}
	}


}
