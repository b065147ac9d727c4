/*
 * Form for binding a new bank card: holder name, card number, bank, and the province and city
 * where the account was opened. Bank and region are chosen on separate screens started for a
 * result, each with its own request code. onActivityResult stores the picked values in fields. The
 * upload button runs validateForm, which checks the inputs in a fixed order and toasts the first
 * one missing. Only a complete form reaches addBankmsg, which posts everything with the session
 * id; on success the screen finishes.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import net.wr.region.BankRegionActivity;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BankCashActivity extends BaseActivity implements OnClickListener {

	/**
	 * The two request codes let onActivityResult tell which picker returned.
	 */
	private final int BANK_REQUEST = 1001;//银行请求码
	private final int REGION_REQUEST = 1002;//开户省市请求码
	private TextView show_region_tv, show_bank_tv;
	private EditText account_et, bank_et;
	private String bank_account = "", real_name = "", province_id = "", city_id = "";//银行账号，真实姓名，省市id
	/**
	 * Starts empty so validateForm treats a picker the user never completed as missing.
	 */
	private String bank = "";//选择银行卡

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker can return no Intent; then nothing changes.
		if (data != null) {
			if (requestCode == BANK_REQUEST && resultCode == RESULT_OK) {//如果是获取银行名
				show_bank_tv.setText(data.getStringExtra("bank"));
				bank = data.getStringExtra("bank");

			} else if (requestCode == REGION_REQUEST && resultCode == RESULT_OK) {//如果是获取地址
				// The label shows province and city joined with no separator, while only their ids
				// are kept for the request.
				show_region_tv.setText(data.getStringExtra("province")
						+ data.getStringExtra("city"));
				province_id = data.getStringExtra("province_id");
				city_id = data.getStringExtra("city_id");

			}
		}

	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bank);
		initView();
		initTilte();

	}

	/**
	 * 初始化布局中的标题信息
	 */
	private void initTilte() {
		// 标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// 标题内容
		tv_title.setText("添加银行卡");
		// 界面的返回键
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	private void initView() {
		/**
		 * 选择开户银行
		 */
		LinearLayout select_bank_ll = (LinearLayout) findViewById(R.id.select_bank_ll);
		select_bank_ll.setOnClickListener(this);
		/**
		 * 开户区域
		 */
		LinearLayout select_region_ll = (LinearLayout) findViewById(R.id.select_region_ll);
		select_region_ll.setOnClickListener(this);

		show_bank_tv = (TextView) findViewById(R.id.show_bank_tv);
		show_region_tv = (TextView) findViewById(R.id.show_region_tv);

		Button upload_bt = (Button) findViewById(R.id.upload_bt);
		upload_bt.setOnClickListener(this);
		// 开户人姓名
		account_et = (EditText) findViewById(R.id.account_et);
		// Each text field is paired with its own clear icon through ClearTextWatcher.
		account_et.addTextChangedListener(new ClearTextWatcher(account_et,
				(ImageView) findViewById(R.id.account_clear_iv)));
		// 银行账号
		bank_et = (EditText) findViewById(R.id.bank_et);
		bank_et.addTextChangedListener(new ClearTextWatcher(bank_et,
				(ImageView) findViewById(R.id.bank_clear_iv)));
	}

	// 添加银行卡信息
	public void addBankmsg(String session_id, String bank, String bank_account,
			String real_name, String province_id, String city_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("bank", bank);
		params.put("bank_account", bank_account);
		params.put("real_name", real_name);
		params.put("province_id", province_id);
		params.put("city_id", city_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.api-server.example/huoguitong/index.php?s=/Api/user/userAddBank", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						LogManager.e("error");
						try {
							// A non-success status keeps the form open with no message; only a
							// network failure toasts.
							String response = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							if (status == Constants.RESPONSE_SUCCESS) { // back to the list, which reloads
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						LogManager.e("error");
						ToastUtils.toastCenter(BankCashActivity.this, "网络繁忙");
					}
				});
	}

	/*
	 * 点击事件
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		/**
		 * 结束该界面
		 */
		case R.id.ll_back:
			finish();
			break;
		/**
		 * 选择开户银行，并进入下一个界面选择开户银行
		 */
		case R.id.select_bank_ll:
			intent = new Intent(this, BankListActivity.class);
			// The picked bank comes back through onActivityResult under BANK_REQUEST.
			startActivityForResult(intent, BANK_REQUEST);
			break;
		/**
		 * 选择开户银行所在的省市，并进入下一个界面选择开户银行所在的省市
		 */
		case R.id.select_region_ll:
			intent = new Intent(this, BankRegionActivity.class);
			// The picked province and city come back through onActivityResult under
			// REGION_REQUEST.
			startActivityForResult(intent, REGION_REQUEST);
			break;
		case R.id.upload_bt:
			validateForm();
			break;
		}
	}

	public void validateForm() {
		// Checks run in order: name, bank, region, card number. The first empty one toasts and
		// stops, so at most one prompt appears per tap.
		if (ValidateUtils.isEmpty(account_et)) {
			ToastUtils.toastCenter(this, "请填写真实姓名");
		} else if (ValidateUtils.isEmpty(bank)) {
			ToastUtils.toastCenter(this, "请选择开户银行");
		} else if (ValidateUtils.isEmpty(province_id)
				|| ValidateUtils.isEmpty(city_id)) {
			ToastUtils.toastCenter(this, "请选择开户省市");
		} else if (ValidateUtils.isEmpty(bank_et)) {
			ToastUtils.toastCenter(this, "请填写银行卡账户");
		} else {
			// 提交信息
			addBankmsg(Constants.user.getSession_id(), bank, bank_et.getText()
					.toString(), account_et.getText().toString(), province_id,
					city_id);
		}
	}
}
