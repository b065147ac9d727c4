/*
 * Collects a free-text feedback message and posts it, with the current user's session id, to the
 * feedback endpoint. A tap on the confirm button goes to submitFeedback only when the text field
 * is non-empty. The response status then decides what happens next: the screen closes, or the
 * shared session dialog runs, or nothing else happens. The server's message is toasted in every
 * case that parses. The back row simply finishes the screen.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class AdviceActivity extends BaseActivity implements OnClickListener {
	private Button confirm_bt;
	private EditText advice_et;
	private Activity context;

	@Override
	/**
	 * 更改状态栏颜色
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_advice);
		// Kept so the anonymous response handler can show toasts against this activity after the
		// request returns.
		context = this;
		initTilte();
		initView();
	}

	private void initView() {
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
		advice_et = (EditText) findViewById(R.id.advice_et);
	}

	/**
	 * 初始化布局中的标题信息
	 */
	private void initTilte() {
		// 标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// 标题内容
		tv_title.setText("意见反馈");
		// 界面的返回键
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 点击确定
		 */
		case R.id.confirm_bt:
			// An empty field never reaches the network; it only produces the prompt toast below.
			if (!ValidateUtils.isEmpty(advice_et)) {
				submitFeedback(Constants.user.getSession_id(), advice_et
						.getText().toString());// 提交意见反馈
			} else {
				ToastUtils.toastCenter(context, "请填写您的意见");
			}
			break;
		/**
		 * 返回结束该界面
		 */
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void submitFeedback(final String session_id, String content) {
		// Both callbacks dismiss this dialog before doing anything else, so it closes whether the
		// request succeeds or fails.
		final LoadingDialog dialog = new LoadingDialog(this, R.style.MyDialogStyle, "正在提交建议...");
		RequestParams params = new RequestParams();

		params.put("session_id", session_id);
		params.put("content", content);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.api-server.example/huoguitong/index.php?s=/Api/Feedback/submitFeedback", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismiss();
				try {
					String response = new String(arg2, "UTF-8");
					JSONObject obj;
					// Decoding and JSON parsing are the only steps here that can throw; optInt and
					// optString do not throw on a missing key.
					obj = new JSONObject(response);
					int status = obj.optInt("status");
					String msg = obj.optString("message");
							/*
							 * 返回1000则提交成功，关闭该界面
							 */
					if (status == Constants.RESPONSE_SUCCESS) {
						finish();
					}else if(status==Constants.OVERDUE||status==Constants.ONEDEVICE){
						DialogUtils.oneDeviceloginHanle(AdviceActivity.this, session_id, msg, false, status);
					}
					// Runs after either branch, so the message is still toasted when finish() has
					// just been called on success.
					ToastUtils.toastCenter(context, msg);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dialog.dismiss();
				ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
			}
		});
	}
}
