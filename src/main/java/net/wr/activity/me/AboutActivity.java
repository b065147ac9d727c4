/*
 * Shows the app's "about us" screen. It sets up a title bar whose back control closes the screen,
 * then posts the current session id to the server and puts the returned description into a text
 * view. The request starts once, from onCreate, and its callback runs on the UI thread, so it can
 * touch views directly. A status meaning the session expired or the account logged in on another
 * device goes to DialogUtils instead of filling in text.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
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
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @Description 获取App介绍文案
 */
@SuppressLint("ResourceAsColor")
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this,R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTilte();
		// The session id is read from the shared Constants.user, so that user must already be set
		// when this screen opens.
		getAppDescirtion(Constants.user.getSession_id());
	}

	// 头
	private void initTilte() {
		((TextView) findViewById(R.id.tv_title)).setText("关于我们");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @Description 获取App介绍文案
	 */
	public void getAppDescirtion(final String session_id){
		RequestParams params=new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://www.freight-app.example/api/index.php?s=/Api/Info/getAppDescirtion", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// This fallback text reaches the user only through DialogUtils in the
				// expired-session branch; the success branch never shows it.
				String msg = "网络繁忙，请稍后再试试";
				try {
					String response = new String(arg2,"UTF-8");
					JSONObject obj=new JSONObject(response);
					int status=obj.optInt("status");
					if(status==Constants.RESPONSE_SUCCESS){
						JSONObject data=obj.optJSONObject("data");
						// An empty or missing "data" object leaves the description view unchanged.
						if(!ValidateUtils.isEmpty(data)){
							TextView company_description_tv=(TextView) findViewById(R.id.company_description_tv);
							company_description_tv.setText(data.optString("PRODUCT_DESCRITION"));
						}
					}else if(status==Constants.OVERDUE || status==Constants.ONEDEVICE){
						DialogUtils.oneDeviceloginHanle(AboutActivity.this, session_id, msg, false, status);
					}
					
				} catch (Exception e) {
					// A body that is not UTF-8 JSON is only logged, and the screen stays as it
					// was.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							
			}
		});
	}
	
}
