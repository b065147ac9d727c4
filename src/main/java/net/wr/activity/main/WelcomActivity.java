/*
 * Splash screen that decides where the app starts. It reads a stored session id; if none exists it
 * asks the server for one, falls back to a random UUID when that fails, and saves whichever it
 * got. Either way openApp then waits 3.5 seconds and opens MainActivity when stored user info
 * loads, or LoginActivity otherwise, turning push on or off to match.
 */
package net.wr.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.wr.activity.user.LoginActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.jpush.JPushUtils;
import net.wr.utils.Helper;
import net.wr.utils.SQLiteUtls;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class WelcomActivity extends Activity {

	private Context context;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this,
				android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);
		context = this;
		// The stored id is placed in Constants.session_id for the rest of the app; an empty value
		// triggers the server request instead.
		Constants.session_id = SQLiteUtls.readSessionFromSP(this);
		if (!ValidateUtils.isEmpty(Constants.session_id)) {
			openApp();
		} else {
			getSessionId();
		}
	};

	public void openApp() {
		// The task runs on the timer's background thread after 3500 ms; the activity finishes and
		// the timer is cancelled even if reading user info throws.
		final Timer totalTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					if (SQLiteUtls.readUserInfo(context)) {
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						// Push is enabled only on the logged-in path; the login path closes it.
						JPushUtils.acceptJPush(context.getApplicationContext());
					} else {
						JPushUtils.closeJPush(context);
						Intent intent = new Intent(WelcomActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				WelcomActivity.this.finish();
				totalTimer.cancel();
			}
		};
		totalTimer.schedule(task, 3500);
	}

	public void getSessionId() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/Info/getSessionId", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Success requires a status equal to RESPONSE_SUCCESS; any other status, or a body
				// that fails to parse as JSON, falls through to a generated id.
				boolean isSuccess = false;
				String session = "";
				try {
					String result = new String(arg2, "UTF-8");
					JSONObject obj = new JSONObject(result);
					if (!ValidateUtils.isEmpty(obj)) {
						obj.optString("message");
						int status = obj.optInt("status");
						if (status == Constants.RESPONSE_SUCCESS) {
							session = obj.optString("session_id");
							isSuccess = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isSuccess) {
					Constants.session_id = session;
				} else {
					Constants.session_id = generateSessionId();
				}
				// Saved so the next launch finds a session and skips this request.
				SQLiteUtls.saveSessionToSP(WelcomActivity.this,
						Constants.session_id);
				openApp();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Constants.session_id = generateSessionId();
				SQLiteUtls.saveSessionToSP(WelcomActivity.this,
						Constants.session_id);
				openApp();
			}
		});
	}

	public String generateSessionId() {
		// A random version-4 UUID in its 36-character text form serves as a locally generated
		// session id.
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface.onResume and onPause are paired with this activity's own lifecycle calls.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
