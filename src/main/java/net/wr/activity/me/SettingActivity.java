/*
 * Settings screen that sends taps on its rows to the password, version-update and about screens,
 * closes on the back row, and logs the user out through exit. exit posts the session id to the
 * logout endpoint. On a success status, a background thread shuts down push and location, deletes
 * the local user record and the per-session cache folder, and clears the user constants. It then
 * messages a main-thread Handler that finishes the screen and sets Constants.is_exit. Expired or
 * single-device statuses are handed to DialogUtils, and any other status or a failed request only
 * shows a toast.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.user.ChangePswActivity;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.jpush.JPushUtils;
import net.wr.location.LocationUtils;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.FileUtils;
import net.wr.utils.Helper;
import net.wr.utils.SQLiteUtls;
import net.wr.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting1);
		// The title bar and row views are looked up only after setContentView, since findViewById
		// searches the inflated layout.
		initTilte();
		initView();

	}

	private void initView() {
		Button exit_bt = (Button) findViewById(R.id.exit_bt);
		exit_bt.setOnClickListener(this);
		LinearLayout changepsw_ll = (LinearLayout) findViewById(R.id.changepsw_ll);
		changepsw_ll.setOnClickListener(this);
		LinearLayout update_ll = (LinearLayout) findViewById(R.id.update_ll);
		update_ll.setOnClickListener(this);
		LinearLayout about_ll = (LinearLayout) findViewById(R.id.about_ll);
		about_ll.setOnClickListener(this);

	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Every clickable view on this screen shares this one listener and is told apart by id;
		// ids not listed fall to default and do nothing.
		switch (arg0.getId()) {
		case R.id.changepsw_ll:
			Intent intent = new Intent(SettingActivity.this,
					ChangePswActivity.class);
			startActivity(intent);
			break;
		case R.id.update_ll:
			Intent intent1 = new Intent(SettingActivity.this,
					VersionUpdateActivity.class);
			startActivity(intent1);
			break;
		case R.id.about_ll:
			Intent intent2 = new Intent(SettingActivity.this,
					AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.exit_bt:
			// Reads the session id from Constants.user at tap time, so the user constants must
			// still be populated while this screen is open.
			exit(Constants.user.getSession_id());
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}

	}

	public void exit(final String session_id) {
		// This Handler is created on the main thread when exit runs, so handleMessage, and with it
		// finish and the flag update, runs on the UI thread only after the cleanup thread has
		// finished every step.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish();
				Constants.is_exit = true;
			}
		};
		final LoadingDialog dialog = new LoadingDialog(this,
				R.style.MyDialogStyle, "正在退出登录...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.sample-freight.example/sampledriver/index.php?s=/Api/user/logout", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Dismissed before parsing, so it closes whatever the response turns out
						// to be.
						dialog.dismiss();
						try {
							// The body is decoded as UTF-8 and parsed as JSON; a malformed body
							// throws into the catch below, which shows the busy toast and does no
							// cleanup.
							String response = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {// 成功
								ToastUtils.toastCenter(SettingActivity.this,
										msg);
								// Order matters here: the SQLite delete and the cache path both
								// read the session id from Constants.user, so they run before
								// clearUserConstants wipes it.
								new Thread() {
									@Override
									public void run() {
										JPushUtils
												.closeJPush(SettingActivity.this);
										LocationUtils.closeLocationService();
										SQLiteUtls.deleteUser(
												SettingActivity.this,
												Constants.user.getSession_id());
										FileUtils.deleteFile(getExternalCacheDir()
												.getAbsolutePath()
												+ "/"
												+ Constants.user
														.getSession_id() + "/");
										SetConstantsUser.clearUserConstants();
										Message message = new Message();
										// An empty message is enough, because handleMessage
										// ignores its contents and only reacts to its arrival.
										handler.sendMessage(message);
									}
								}.start();

							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								DialogUtils
										.oneDeviceloginHanle(
												SettingActivity.this,
												session_id, msg, false, status);
							} else {
								ToastUtils.toastCenter(SettingActivity.this,
										msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.toastCenter(SettingActivity.this,
									"网络繁忙，请稍后再试试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On an HTTP failure nothing is cleaned up, so the user stays logged in
						// locally.
						dialog.dismiss();
						ToastUtils
								.toastCenter(SettingActivity.this, "网络繁忙，请稍后再试试");
					}

				});
	}
}
