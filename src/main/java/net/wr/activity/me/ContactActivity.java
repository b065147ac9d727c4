/*
 * A customer-service screen with links to the common-questions and advice screens and a hotline
 * row. On open it shows a spinning icon in place of the number and asks the info API for it. The
 * reply puts either the number or an error text into num_tv. getNum records which of the two
 * num_tv holds, so tapping the hotline row dials only a loaded number and otherwise toasts the
 * text.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ContactActivity extends BaseActivity implements View.OnClickListener {
	private TextView num_tv;
	private ImageView loading_iv;
	/**
	 * This flag is set only when a success reply carries a non-empty data object, and it never
	 * goes back to false.
	 */
	private boolean getNum = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initTilte();
		initView();
	}

	/**
	 * Hides the text and spins the icon one full turn about its centre every 800 ms without end,
	 * so closeLoading must clear the animation.
	 */
	public void openLoading(ImageView loading_iv, TextView num_tv) {
		// init
		num_tv.setVisibility(View.INVISIBLE);
		loading_iv.setVisibility(View.VISIBLE);

		// start
		RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setDuration(800);
		// 防止每个循环的开头速度变慢
		rotateAnim.setInterpolator(new LinearInterpolator());
		loading_iv.startAnimation(rotateAnim);
	}

	/**
	 * The animation is cleared before the icon is hidden, which stops the endless rotation.
	 */
	public void closeLoading(ImageView loading_iv, TextView num_tv, String msg) {
		loading_iv.clearAnimation();
		loading_iv.setVisibility(View.INVISIBLE);
		num_tv.setVisibility(View.VISIBLE);
		num_tv.setText(msg);
	}

	private void initView() {
		// 常见问题
		LinearLayout nomal_problem_ll = (LinearLayout) this.findViewById(R.id.nomal_problem_ll);
		nomal_problem_ll.setOnClickListener(this);
		// 客服电话
		LinearLayout contact_phone_ll = (LinearLayout) this.findViewById(R.id.contact_phone_ll);
		contact_phone_ll.setOnClickListener(this);
		// 我要建议
		LinearLayout advice_ll = (LinearLayout) this.findViewById(R.id.advice_ll);
		advice_ll.setOnClickListener(this);
		num_tv = (TextView) this.findViewById(R.id.num_tv);
		loading_iv = (ImageView) this.findViewById(R.id.loading_iv);
		openLoading(loading_iv, num_tv);
		// The spinner starts before the request, so it is already visible when the asynchronous
		// reply calls closeLoading.
		getAppDescirtion(Constants.user.getSession_id());
	}

	private void initTilte() {
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("客服");

		LinearLayout ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nomal_problem_ll:
			Intent intent1 = new Intent(this, NomalProblemActivity.class);
			startActivity(intent1);
			break;
		case R.id.contact_phone_ll:
			// Before a number has loaded, num_tv holds the error text or is still hidden, so its
			// text is toasted instead of dialled.
			if (getNum) {
				// 可以拨打电话了
				DialogUtils.callPhone(this, num_tv.getText().toString());
			} else {
				ToastUtils.toastCenter(this, num_tv.getText().toString());
			}
			break;
		case R.id.advice_ll:
			Intent intent2 = new Intent(this, AdviceActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	public void getAppDescirtion(final String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("https://www.freight.example/huoguitong/index.php?s=/Api/Info/getAppDescirtion", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// msg stays at this default unless a success reply carries data. The server's
				// "message" field is never read, so this default is also what oneDeviceloginHanle
				// receives.
				String msg = "网络繁忙，请稍后再试试";
				try {
					String res = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(res);
					int status = obj.optInt("status");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONObject jo = obj.optJSONObject("data");
						if (!ValidateUtils.isEmpty(jo)) {
							getNum = true;
							msg = jo.optString("CUSTOMER_SERVICE_PHONE");
						}

					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(ContactActivity.this, session_id, msg, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// closeLoading runs for every parsed or unparsed reply, so the spinner always
				// stops once a reply arrives.
				closeLoading(loading_iv, num_tv, msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeLoading(loading_iv, num_tv, "网络繁忙，请稍后再试试");
			}
		});
	}
}
