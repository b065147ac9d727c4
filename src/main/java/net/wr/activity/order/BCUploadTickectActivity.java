/*
 * Lets the driver finish an order by entering a note and an extra fee, with a running total shown
 * before submitting. initView reads the transport price, service charge, reward and revenue point
 * from the intent into the fee views and a field, then calls calculateTotal. MyTextWatch
 * recalculates the total on every edit of the extra fee. The complete button posts the note and
 * fee through driverSubmitOrderImgAndUpdate, which on success raises
 * Constants.upload_ticket_refresh and opens MainActivity.
 */
package net.wr.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import net.wr.activity.main.MainActivity;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.StringUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上传票据
 */
@SuppressLint("ResourceAsColor")
public class BCUploadTickectActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText remark_et;
	private TextView total_tv;
	private TextView revenue_free_tv;
	private EditText other_et;
	private TextView transport_free_tv;
	private TextView service_free_tv;
	private TextView reward_free_tv;
	/**
	 * Rate read from the intent extra revenue_point through StringUtils.stringToFloat with 5;
	 * calculateTotal multiplies the total by it.
	 */
	private float revenue_point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bc_upload);
		initTilte();
		initView();
	}

	private void initView() {
		total_tv = (TextView) findViewById(R.id.total_tv);
		revenue_free_tv = (TextView) findViewById(R.id.revenue_free_tv);
		remark_et = (EditText) findViewById(R.id.remark_et);
		// The note field only gets clear-button behaviour and plays no part in the total.
		remark_et.addTextChangedListener(new ClearTextWatcher(remark_et,
				(ImageView) findViewById(R.id.remark_et_iv)));
		other_et = (EditText) findViewById(R.id.other_et);
		// The extra fee field uses MyTextWatch, so each edit also recomputes the totals.
		other_et.addTextChangedListener(new MyTextWatch(other_et,
				(ImageView) findViewById(R.id.other_et_iv)));
		Button complete_bt = (Button) findViewById(R.id.complete_bt);
		complete_bt.setOnClickListener(this);
		transport_free_tv = (TextView) findViewById(R.id.transport_free_tv);
		service_free_tv = (TextView) findViewById(R.id.service_free_tv);
		// Intent extras fill the fee views only when present and non-empty; otherwise the layout's
		// own text stays.
		String ship_price = getIntent().getStringExtra("ship_price");
		if (!ValidateUtils.isEmpty(ship_price)) {
			transport_free_tv.setText(ship_price);
		}
		String driver_service_charge = getIntent().getStringExtra(
				"driver_service_charge");
		if (!ValidateUtils.isEmpty(driver_service_charge)) {
			service_free_tv.setText(driver_service_charge);
		}
		reward_free_tv = (TextView) findViewById(R.id.reward_free_tv);
		String reward = getIntent().getStringExtra("reward");
		if (!ValidateUtils.isEmpty(reward)) {
			reward_free_tv.setText(reward);
		}
		revenue_point = StringUtils.stringToFloat(
				this.getIntent().getStringExtra("revenue_point"), 5);
		// Runs last because it reads every fee view and revenue_point and writes total_tv and
		// revenue_free_tv, so all of them must be set up first.
		calculateTotal();
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("上传票据");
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
		case R.id.complete_bt:
			// The order id comes from the intent, and the note and fee are sent as typed text.
			driverSubmitOrderImgAndUpdate(Constants.user.getSession_id(),
					getIntent().getStringExtra("id"), remark_et.getText()
							.toString(), other_et.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 完成订单：提交司机留言和额外费用
	 * 
	 * @param session_id
	 * @param id
	 * @param driver_note
	 * @param driver_other_fee
	 */
	public void driverSubmitOrderImgAndUpdate(String session_id, String id,
			String driver_note, String driver_other_fee) {
		// Dismissed in both callbacks, whichever way the request ends.
		final LoadingDialog uploadDialog = new LoadingDialog(this,
				R.style.MyDialogStyle, "正在完成订单...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		params.put("driver_note", driver_note);
		params.put("driver_other_fee", driver_other_fee);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.cargo-app.example/app/index.php?s=/Api/Order/driverSubmitOrderImgAndUpdate", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						uploadDialog.dismiss();
						try {
							String response = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							final String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								// A global flag raised only on success, before MainActivity is
								// started.
								Constants.upload_ticket_refresh = true;
								Intent intent = new Intent(
										BCUploadTickectActivity.this,
										MainActivity.class);
								startActivity(intent);
							}else if (status == Constants.OVERDUE||status == Constants.ONEDEVICE) { 
								DialogUtils.oneDeviceloginHanle(BCUploadTickectActivity.this,session_id,msg,false,status) ;
							}
							// The server message is toasted for every response that parses,
							// success included, and also after the session dialog.
							ToastUtils.toastCenter(
									BCUploadTickectActivity.this, msg);
						} catch (Exception e) {
							e.printStackTrace();
							// A body that cannot be read or parsed falls back to the busy message.
							ToastUtils.toastCenter(
									BCUploadTickectActivity.this, "网络繁忙，请稍后再试试");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						uploadDialog.dismiss();
						ToastUtils.toastCenter(BCUploadTickectActivity.this,
								"网络繁忙，请稍后再试试");
					}
				});

	}

	/**
	 * Clear-button watcher for the extra fee field: the icon empties the field and is shown only
	 * while the field has text, and every change recomputes the totals.
	 */
	private class MyTextWatch implements TextWatcher {
		private ImageView close;

		public MyTextWatch(final EditText et, ImageView close) {
			this.close = close;
			this.close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et != null) {
						et.setText("");
					}
				}
			});
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Recalculates before the visibility checks, so clearing the field with the icon also
			// updates the totals.
			calculateTotal();
			if (s != null) {
				String str = s.toString();
				if (str != null && !str.equals("") && str.length() > 0 && this.close != null) {
					close.setVisibility(View.VISIBLE);
					close.setClickable(true);
					return;
				}
			}
			close.setVisibility(View.GONE);
			close.setClickable(false);
		}
	}

	/**
	 * Computes total as transport minus service charge plus extra fee plus reward. It then shows
	 * revenue_point times that total as the revenue fee and the remainder as the total. For
	 * example, transport 100, service 10, extra 5 and reward 0 give 95; with revenue_point 0.1 the
	 * revenue row shows about 9.5 and the total about 85.5.
	 */
	private void calculateTotal() {
		float total = StringUtils.stringToFloat(transport_free_tv, 2)
				- StringUtils.stringToFloat(service_free_tv, 2)
				+ StringUtils.stringToFloat(other_et, 2)
				+ StringUtils.stringToFloat(reward_free_tv, 2);
		// The products are turned into text and parsed again with StringUtils.stringToFloat and 2,
		// the same parser the inputs go through, before display.
		String taxFree = revenue_point * total + "";
		revenue_free_tv
				.setText(StringUtils.stringToFloat(taxFree, 2) + "元");
		String taxTotal = total - revenue_point * total + "";
		total_tv.setText(StringUtils.stringToFloat(taxTotal, 2) + "元");
	}

}
