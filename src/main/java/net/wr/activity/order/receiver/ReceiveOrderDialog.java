/*
 * Full-screen prompt for an incoming order: plays an alert sound, shows the OrderBean from the
 * "bean" extra and runs a countdown that refuses the order when it expires. On open it also asks
 * the server for the driver's "is_chedui" and "is_show_fee" flags, and showPrice shows the ship
 * price only when both are "0". Confirm posts driverAcceptOrder, which on success starts
 * BaiduTrackService for the order id and shows a WarmTipsDialog. Cancel or timeout posts
 * driverRefuseOrder with reason "1" or "2" and then finishes. Back is blocked, so the screen
 * closes only through these requests.
 */
package net.wr.activity.order.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.order.OrderBean;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.mydialog.WarmTipsDialog;
import net.wr.myview.CountDownTimerTextView;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReceiveOrderDialog extends Activity implements View.OnClickListener {
	private OrderBean bean;
	private MediaPlayer player;
	private View order_dialog;
	private CountDownTimerTextView countdown_tv;
	/**
	 * Both strings stay empty until getCheduiFee gets a response; if the request fails or the
	 * response has no data, they remain empty and showPrice hides the price.
	 */
	private String chedui = "";
	private String show_fee = "";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_receive_order);
		// The request starts before initView, but its callback is delivered later on the main
		// thread, after onCreate returns, so bean and the views are already set when showPrice
		// reads them.
		getCheduiFee(Constants.user.getSession_id());
		playOrderVoice();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Runs on every exit: it stops the sound, cancels the countdown so no refusal can fire
		// after the screen is gone, and sets Constants.isAcceptOrder back to true.
		stopOrderVoice();
		countdown_tv.cancel();
		Constants.isAcceptOrder = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a toast, and every key, back or not, is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToastUtils.toastCenter(this, "不能取消");
			return true;
		}
		return true;
	}

	/*
	 * 播放来单提醒
	 */
	private void playOrderVoice() {
		player = MediaPlayer.create(this, R.raw.order);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
			}
		});
		if (!player.isPlaying()) {
			player.start();
		}
	}

	/*
	 * 释放player对象
	 */
	private void stopOrderVoice() {
		// Stops the player only if it is still playing, then drops the reference; calling this
		// twice would dereference null.
		if (player.isPlaying()) {
			player.stop();
		}
		player = null;
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		order_dialog = findViewById(R.id.order_dialog);
		Button cancel_bt = (Button) findViewById(R.id.cancel_bt);
		Button confrim_bt = (Button) findViewById(R.id.confirm_bt);
		cancel_bt.setOnClickListener(this);
		confrim_bt.setOnClickListener(this);
		TextView order_type_tv = (TextView) findViewById(R.id.order_type_tv);
		TextView address_tv = (TextView) findViewById(R.id.address_tv);
		TextView end_address_tv = (TextView) findViewById(R.id.end_address_tv);
		TextView weight_tv = (TextView) findViewById(R.id.weight_tv);
		TextView time_tv = (TextView) findViewById(R.id.time_tv);
		TextView award_tv = (TextView) findViewById(R.id.award_tv);
		bean = (OrderBean) getIntent().getParcelableExtra("bean");
		// A customs_type of "1" or "2" adds a label after the size, and "2" also reveals the check
		// address when one is present; any other value shows only the size.
		if ("1".equals(bean.getCustoms_type())) {
			order_type_tv.setText(bean.getSize() + "  " + "清关");
		} else if ("2".equals(bean.getCustoms_type())) {
			order_type_tv.setText(bean.getSize() + "  " + "封关");
			if (!ValidateUtils.isEmpty(bean.getCheck_address())) {
				findViewById(R.id.check_address_ll).setVisibility(View.VISIBLE);
				TextView check_address_tv = (TextView) findViewById(R.id.check_address_tv);
				check_address_tv.setText(bean.getCheck_address());
			}
		} else {
			order_type_tv.setText(bean.getSize());
		}
		address_tv.setText(bean.getStart_address());
		end_address_tv.setText(bean.getEnd_address());
		// An order_type of "1" labels the goodsweight value as a vehicle type; any other value
		// labels it as a weight.
		if ("1".equals(bean.getOrder_type())) {
			weight_tv.setText("车型：" + bean.getGoodsweight());
		} else {
			weight_tv.setText("重量：" + bean.getGoodsweight());
		}
		if (!ValidateUtils.isEmpty(bean.getMid_address())) {
			findViewById(R.id.mid_address_ll).setVisibility(View.VISIBLE);
			TextView mid_address_tv = (TextView) findViewById(R.id.mid_address_tv);
			mid_address_tv.setText(bean.getMid_address());
		}
		time_tv.setText(bean.getLoading_time());
		award_tv.setText(bean.getAward_fee());
		countdown_tv = (CountDownTimerTextView) findViewById(R.id.countdown_tv);
		countdown_tv.setOnFinishListener(new CountDownTimerTextView.OnFinishListener() {
			@Override
			public void finish() {
				// Expiry refuses with reason "2", which keeps it apart from a manual cancel, sent
				// as "1".
				driverRefuseOrder(Constants.user.getSession_id(), bean.getId(), "2");
			}
		});
		// time_limit is treated as seconds; the long literal makes the product a long, so 30
		// becomes 30000L milliseconds.
		countdown_tv.start(bean.getTime_limit() * 1000L);
	}

	/*
	 * 车队及是否显示运费已知后显示运费
	 */
	private void showPrice() {
		// Both flags must equal "0". For example, is_chedui "1", or an empty string after a failed
		// lookup, hides weight_v and the transport row.
		if (chedui.equals("0") && show_fee.equals("0")) {
			TextView price_tv = (TextView) findViewById(R.id.price_tv);
			price_tv.setText(bean.getShip_price());
		} else {
			findViewById(R.id.weight_v).setVisibility(View.GONE);
			LinearLayout transport_ll = (LinearLayout) findViewById(R.id.transport_ll);
			transport_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bt:
			driverAcceptOrder(Constants.user.getSession_id(), bean.getId());
			break;
		case R.id.cancel_bt:
			driverRefuseOrder(Constants.user.getSession_id(), bean.getId(), "1");
			break;
		default:
			break;
		}
	}

	/*
	 * 判断车队或者干线
	 */
	public void getCheduiFee(final String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/user/getdrivermsg", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogManager.e("error");
				try {
					String response = new String(responseBody, "UTF-8");
					LogManager.e(response);
					JSONObject obj = new JSONObject(response);
					LogManager.e(response);
					int status = obj.optInt("status");
					obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONObject object = obj.optJSONObject("data");
						// The flags change only when "data" is an object that ValidateUtils
						// accepts as non-empty; otherwise they keep their empty defaults.
						if (!ValidateUtils.isEmpty(object)) {
							chedui = object.optString("is_chedui");
							show_fee = object.optString("is_show_fee");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Called after both a good and an unparsable response, and again in onFailure, so
				// the price row is always settled one way or the other.
				showPrice();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogManager.e("error");
				showPrice();
			}
		});
	}

	/*
	 * 拒绝接单
	 */
	public synchronized void driverRefuseOrder(final String session_id, String id, final String reason) {
		final LoadingDialog dialog = new LoadingDialog(this, R.style.MyDialogStyle, "正在取消订单...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		params.put("reason", reason);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/Order/driverRefuseOrder", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				String msg = "网络繁忙，请稍后再试试";
				try {
					String response = new String(responseBody, "UTF-8");
					LogManager.e(response);
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					msg = obj.optString("message");
					// Only expired-session and other-device statuses get special handling; the
					// toast then shows the server message, or the default text if parsing failed.
					if (status != Constants.RESPONSE_SUCCESS && (status == Constants.OVERDUE || status == Constants.ONEDEVICE)) {
						DialogUtils.oneDeviceloginHanle(ReceiveOrderDialog.this, session_id, msg, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtils.toastCenter(ReceiveOrderDialog.this, msg);
				// The countdown is cancelled here only for a manual refusal; after expiry it has
				// already finished, and onDestroy cancels it anyway.
				if ("1".equals(reason)) {
					countdown_tv.cancel();
				}
				// The screen closes whether the refusal succeeded or failed.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				ToastUtils.toastCenter(ReceiveOrderDialog.this, "网络繁忙，请稍后再试试");
				if ("1".equals(reason)) {
					countdown_tv.cancel();
				}
				finish();
			}
		});
	}

	/*
	 * 接受订单网络请求
	 */
	public void driverAcceptOrder(final String session_id, String id) {
		final LoadingDialog dialog = new LoadingDialog(this, R.style.MyDialogStyle, "正在接单中...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/Order/driverAcceptOrder", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				boolean isSuccess = false;
				boolean isAcceptedOrder = false;
				String msg = "网络繁忙，请稍后再试试";
				try {
					String response = new String(responseBody, "UTF-8");
					LogManager.e(response);
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						isSuccess = true;
						// the trip is traced once the order is the driver's
						Intent intent = new Intent(getApplicationContext(), BaiduTrackService.class);
						intent.putExtra("entityName", bean.getId());
						startService(intent);
					} else if (status == 3003) {
						isSuccess = true;
						isAcceptedOrder = true;
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(ReceiveOrderDialog.this, session_id, msg, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtils.toastCenter(ReceiveOrderDialog.this, msg);
				if (isSuccess) {
					countdown_tv.cancel();
					// Hiding the card leaves the activity open underneath the WarmTipsDialog; this
					// branch does not finish it.
					order_dialog.setVisibility(View.INVISIBLE);
					if (isAcceptedOrder) {
						finish();
					} else {
						new WarmTipsDialog(ReceiveOrderDialog.this, R.style.MyDialogStyle);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the screen stays open and the countdown keeps running, so the driver
				// can retry, or the timer expires into a refusal.
				dialog.dismiss();
				ToastUtils.toastCenter(ReceiveOrderDialog.this, "网络繁忙，请稍后再试试");
			}
		});
	}
}
