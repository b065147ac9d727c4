/*
 * Collects the details for a withdrawal to a bank card and posts them to the wallet API. The
 * available amount comes in as the host activity's "account" extra. It is shown read-only and is
 * later sent unchanged as the amount. Bank and region are chosen in picker screens started for a
 * result, and their answers land in the bank, province_id and city_id fields. The name and card
 * number are read from the text fields only when the form is submitted.
 */
package net.wr.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.main.MainActivity;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.region.BankRegionActivity;
import net.wr.utils.DialogUtils;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class BankCashFragment extends Fragment implements View.OnClickListener {
	private View parent;
	/**
	 * These request codes tell the two picker results apart in onActivityResult, so they must
	 * differ from each other.
	 */
	private final int BANK_REQUEST = 1001;
	private final int REGION_REQUEST = 1002;
	private TextView show_bank_tv;
	private TextView show_region_tv;
	/**
	 * These start empty, so validateForm rejects the form until onActivityResult has filled them
	 * from a picker.
	 */
	private String bank = "";
	private String province_id = "";
	private String city_id = "";

	private EditText account_et;
	private EditText bank_et;
	/**
	 * Holds the available amount from the launching intent, not an account number, and is both
	 * displayed and submitted as money.
	 */
	private String account;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = inflater.inflate(R.layout.fragment_bank, null);
		initView();
		return parent;
	}

	private void initView() {
		LinearLayout select_bank_ll = (LinearLayout) parent.findViewById(R.id.select_bank_ll);
		select_bank_ll.setOnClickListener(this);
		LinearLayout select_region_ll = (LinearLayout) parent.findViewById(R.id.select_region_ll);
		select_region_ll.setOnClickListener(this);
		show_bank_tv = (TextView) parent.findViewById(R.id.show_bank_tv);
		show_region_tv = (TextView) parent.findViewById(R.id.show_region_tv);
		Button upload_bt = (Button) parent.findViewById(R.id.upload_bt);
		upload_bt.setOnClickListener(this);

		account_et = (EditText) parent.findViewById(R.id.account_et);
		account_et.addTextChangedListener(new ClearTextWatcher(account_et, (ImageView) parent.findViewById(R.id.account_clear_iv)));
		bank_et = (EditText) parent.findViewById(R.id.bank_et);
		bank_et.addTextChangedListener(new ClearTextWatcher(bank_et, (ImageView) parent.findViewById(R.id.bank_clear_iv)));
		TextView money_able_tv = (TextView) parent.findViewById(R.id.money_able_tv);
		account = getActivity().getIntent().getStringExtra("account");
		money_able_tv.setText(account);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when a picker is closed with back, leaves the earlier choice
		// untouched.
		if (data == null) {
		} else {
			// BankListActivity also returns an "id" extra, but only the bank name is kept and
			// submitted.
			if (requestCode == BANK_REQUEST && resultCode == getActivity().RESULT_OK) {
				show_bank_tv.setText(data.getStringExtra("bank"));
				bank = data.getStringExtra("bank");

			} else if (requestCode == REGION_REQUEST && resultCode == getActivity().RESULT_OK) {
				// The names are joined with no separator, e.g. "A" and "B" show as "AB"; only the
				// ids are submitted.
				show_region_tv.setText(data.getStringExtra("province") + data.getStringExtra("city"));
				province_id = data.getStringExtra("province_id");
				city_id = data.getStringExtra("city_id");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_bank_ll:
			Intent intent = new Intent(getActivity(), BankListActivity.class);
			// The picker is started from the activity, so its result reaches the host activity's
			// onActivityResult first and comes to this fragment only if the host passes it on.
			getActivity().startActivityForResult(intent, BANK_REQUEST);
			break;
		case R.id.select_region_ll:
			Intent intent1 = new Intent(getActivity(), BankRegionActivity.class);
			getActivity().startActivityForResult(intent1, REGION_REQUEST);
			break;
		case R.id.upload_bt:
			validateForm();
			break;

		}
	}

	/**
	 * The checks run in a fixed order: name (account_et, sent as real_name), bank, province and
	 * city, then card number (bank_et). Only the first missing item is toasted, and the request is
	 * sent only when every check passes.
	 */
	public void validateForm() {
		if (ValidateUtils.isEmpty(account_et)) {
			ToastUtils.toastCenter(getActivity(), "请填写真实姓名");
		} else if (ValidateUtils.isEmpty(bank)) {
			// 银行为空
			ToastUtils.toastCenter(getActivity(), "请选择开户银行");
		} else if (ValidateUtils.isEmpty(province_id) || ValidateUtils.isEmpty(city_id)) {
			ToastUtils.toastCenter(getActivity(), "请选择开户省市");
		} else if (ValidateUtils.isEmpty(bank_et)) {
			ToastUtils.toastCenter(getActivity(), "请填写银行卡账户");
		} else {
			// 提交提现申请
			submitGetmoneyRequest(Constants.user.getSession_id(), "1", bank, bank_et.getText().toString(),
					account_et.getText().toString(), province_id, city_id, account);
		}
	}

	public void submitGetmoneyRequest(final String session_id, String request_cate, String bank, String bank_account,
			String real_name, String province_id, String city_id, String money) {
		final LoadingDialog dialog = new LoadingDialog(getActivity(), R.style.MyDialogStyle, "提现中...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("request_cate", request_cate);
		params.put("bank", bank);
		params.put("bank_account", bank_account);
		params.put("real_name", real_name);
		LogManager.e(real_name);
		params.put("province_id", province_id);
		params.put("city_id", city_id);
		params.put("money", money);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("https://www.freight.example/huoguitong/index.php?s=/Api/Wallet/submitGetmoneyRequest", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				try {
					String res = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(res);
					int status = obj.optInt("status");
					String msg = obj.optString("message");
					// On success the main screen opens, and the OVERDUE and ONEDEVICE statuses go
					// to the shared login dialog helper.
					if (status == Constants.RESPONSE_SUCCESS) {
						Intent intent = new Intent(getActivity(), MainActivity.class);
						getActivity().startActivity(intent);
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(getActivity(), session_id, msg, false, status);
					}
					// The server message is toasted for every parsed status, including success and
					// unrecognised codes.
					ToastUtils.toastCenter(getActivity(), msg);
				} catch (Exception e) {
					// If the body cannot be decoded or parsed, the same generic toast as a
					// transport failure is shown.
					e.printStackTrace();
					ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");

			}
		});
	}
}
