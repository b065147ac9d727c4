/*
 * Runs the driver wallet screen: it shows the balance, lets the driver pick a bank card, and
 * withdraws the whole balance to that card. onCreate loads the bank list and the balance in
 * parallel. Picking a card goes through BankCardListActivity and comes back through
 * onActivityResult, which fills the card fields. A withdrawal is a chain: the button checks card,
 * amount and verification, openInputPassword asks for a password, checkPwForDriverWithdraw
 * verifies its MD5 hash, and only then does submitGetmoneyRequest send the card fields and
 * totalmoney.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.main.MainActivity;
import net.wr.activity.user.InputPasswordDialog;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MD5Utils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 我的钱包
 */
@SuppressLint("ResourceAsColor")
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private ImageView loading_iv;
	private Button take_cash_bt;
	private TextView cash_tv;
	/**
	 * Raw balance string from the last successful balance request.
	 */
	private String account ="";
	private String chedui = "";
	private String show_fee = "";
	private TextView bankcard_tv;
	private String card = "";
	private EditText money_ev;
	/**
	 * Set by closeLoading to whatever text it shows, so it holds the balance only after a
	 * successful request; this is the amount the withdrawal sends.
	 */
	private String totalmoney;
	/**
	 * Appended to by getBankList's callback; it is created in onCreate before that request starts,
	 * so the callback never finds it null.
	 */
	private List<BankBean> beans;
	private String cark = "";
	/**
	 * Together with the fields below, this holds the card details copied from
	 * BankCardListActivity's result and sent unchanged with the withdrawal; all stay empty until a
	 * card is picked.
	 */
	private String bank = "";
	private String banknum = "";
	private String bank_id ="";
	private String bank_account="";
	private String real_name="";
	private String city_id="";
	private String province_id="";
	/**
	 * Becomes true after the first successful balance request and is never reset, so later
	 * withdraw taps skip fetching the balance again.
	 */
	private boolean request_success = false;
	/**
	 * Created only when getUserBalance runs with refresh true, and dismissed only in that case, so
	 * the callbacks do not touch it otherwise.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this,R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account1);
		initTilte();
		beans = new ArrayList<BankBean>();
		getBankList(Constants.user.getSession_id());
		// initView must run before getUserBalance, because getUserBalance at once passes
		// loading_iv and cash_tv to openLoading; any earlier, those fields would still be null.
		initView();
		getUserBalance(Constants.user.getSession_id(),false);
	}

	// 设置进度条
	public void openLoading(ImageView loading_iv, TextView cash_tv) {
		cash_tv.setVisibility(View.INVISIBLE);
		loading_iv.setVisibility(View.VISIBLE);
		// Pivoting at half width and half height spins the icon about its centre; with infinite
		// repeats and a linear interpolator it turns at a steady one revolution per 800 ms until
		// closeLoading clears it.
		RotateAnimation rotateAnim = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
		rotateAnim.setDuration(800);
		rotateAnim.setInterpolator(new LinearInterpolator());
		loading_iv.startAnimation(rotateAnim);
	}

	// 关闭进度条，展示参数
	public void closeLoading(ImageView loading_iv, TextView cash_tv, String msg) {
		loading_iv.clearAnimation();
		loading_iv.setVisibility(View.INVISIBLE);
		cash_tv.setVisibility(View.VISIBLE);
		// For example, msg "120.50" shows "120.50元", which is the exact string the withdraw check
		// compares against.
		cash_tv.setText(msg + "元");
		totalmoney = msg;
	}

	// 初始化
	private void initView() {
		// 提现
		take_cash_bt = (Button) findViewById(R.id.take_cash_bt);
		take_cash_bt.setOnClickListener(this);
		// 余额
		cash_tv = (TextView) findViewById(R.id.cash_tv);
		loading_iv = (ImageView) findViewById(R.id.loading_iv);
		bankcard_tv = (TextView) findViewById(R.id.bankcard_tv);
		LinearLayout addbank_ll = (LinearLayout) findViewById(R.id.addbank_ll);
		addbank_ll.setOnClickListener(this);
		LinearLayout zhangdan_rule_ll = (LinearLayout) findViewById(R.id.zhangdan_rule_ll);
		zhangdan_rule_ll.setOnClickListener(this);
		LinearLayout tackmoney_ll = (LinearLayout) findViewById(R.id.tackmoney_ll);
		tackmoney_ll.setOnClickListener(this);
		money_ev = (EditText) findViewById(R.id.money_ev);
		// 设置清除
		money_ev.addTextChangedListener(new ClearTextWatcher(money_ev,(ImageView) findViewById(R.id.money_clear_iv)));
	}

	// 头
	private void initTilte() {
		((TextView) findViewById(R.id.tv_title)).setText("钱包");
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
		// 提现账户
		case R.id.addbank_ll:
			Intent intent1 = new Intent(this, BankCardListActivity.class);
			// Request code 1 is matched in onActivityResult to receive the chosen card.
			startActivityForResult(intent1, 1);
			break;
		// 提现
		case R.id.take_cash_bt:
			String lost = money_ev.getText().toString().trim();
			String cost = lost + "元";
			String cash = cash_tv.getText().toString().trim();
			// Checks run in this order: a card label is set, an amount is entered, the amount
			// equals the balance, and the user is verified.
			if(ValidateUtils.isEmpty(bankcard_tv)){
				ToastUtils.toastCenter(this, "请选择提现银行卡！");
				return;
			}
			if(ValidateUtils.isEmpty(money_ev)){
				ToastUtils.toastCenter(this, "请填写提现金额!");
				return;
			}
			// The typed amount must equal the whole shown balance as text, not as a number: with
			// "120.50元" shown, typing "120.50" passes but "120.5" fails. While the balance view
			// shows an error text, no input can match.
			if(cost.equals(cash)){
				// Only users whose Is_check is "2" may withdraw.
				if("2".equals(Constants.user.getIs_check())){
					if(request_success){
						openInputPassword();
				    }else{
				    	// Without a successful balance yet, the balance is fetched again with
				    	// refresh true, and that callback opens the password dialog itself once
				    	// the balance arrives.
				    	getUserBalance(Constants.user.getSession_id(),true);
				    }
				}else{
					ToastUtils.toastCenter(this, "对不起，只有通过认证才可以提现。");
				}
			}else{
				ToastUtils.toastCenter(this, "提现金额与余额不相等！");
			}
			break;
		// 账单
		case R.id.zhangdan_rule_ll:
			Intent intent2 = new Intent(this, AcountActivity.class);
			startActivity(intent2);
			break;
		case R.id.tackmoney_ll:
			Intent intent = new Intent(this, TackMoneyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @Description 获取余额
	 */
	public void getUserBalance(final String session_id,final boolean refresh){
		openLoading(loading_iv, cash_tv);
		if(refresh){
		   dialog = new LoadingDialog(this, R.style.MyDialogStyle, "正在请求中...");
		}
		RequestParams params=new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://www.freight-app.example/api/index.php?s=/Api/Wallet/getUserBalance", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if(refresh){
					dialog.dismiss();
				}
				// Shown when the status is not success or the body cannot be parsed; it is also
				// the message passed to DialogUtils when the session has expired.
				String msg = "未连接";
				try {
					String response = new String(arg2,"UTF-8");
					JSONObject obj=new JSONObject(response);
					int status=obj.optInt("status");
					if(status==Constants.RESPONSE_SUCCESS){
						// "data" is read as a plain string and shown as it is, with no number
						// parsing.
						account=obj.optString("data");
						msg = account;
						request_success = true;
						if(refresh){
						   // Resumes the withdrawal that was waiting on this balance.
						   openInputPassword();
						}
					}else if(status==Constants.OVERDUE || status == Constants.ONEDEVICE){
						DialogUtils.oneDeviceloginHanle(AccountActivity.this, session_id, msg, false, status);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every success callback, so the spinner always stops and totalmoney is
				// overwritten even when the status was not success.
				closeLoading(loading_iv, cash_tv, msg);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if(refresh){
					dialog.dismiss();
				}
				closeLoading(loading_iv, cash_tv, "网络繁忙，请稍后再试试");
				
			}
		});
	}
	
	public void getBankList(String session_id){
		RequestParams params=new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://www.freight-app.example/api/index.php?s=/Api/user/userBankList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				LogManager.e("error");
				try {
					String response = new String(arg2,"UTF-8");
					LogManager.e(response);
					JSONObject obj=new JSONObject(response);
					LogManager.e(response);
					int status=obj.optInt("status");
					if(status==Constants.RESPONSE_SUCCESS){
						JSONArray data=obj.optJSONArray("data");
						// A missing "data" array adds nothing; beans is never cleared, so each
						// call appends to what earlier calls added.
						if(data != null){
							for (int i = 0; i < data.length(); i++) {
								BankBean bean=new BankBean();
								JSONObject jo=data.getJSONObject(i);
								if(!ValidateUtils.isEmpty(jo)){
									bean.setBank(jo.optString("bank"));
									bean.setBank_id(jo.optString("bank_id"));
									bean.setBank_account(jo.optString("bank_account"));
									bean.setReal_name(jo.optString("real_name"));
									bean.setProvince_id(jo.optString("province_id"));
									bean.setCity_id(jo.optString("city_id"));
									bean.setBank_num(jo.optString("bank_num"));
									beans.add(bean);
								}else{
									// Each empty element gets its own toast and is skipped, so
									// several empty elements give several toasts.
									ToastUtils.toastCenter(AccountActivity.this, "网络繁忙");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				LogManager.e("error");
				ToastUtils.toastCenter(AccountActivity.this, "网络繁忙");
			}
		});
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Result code 1 means a card was chosen; any other result leaves the earlier card
			// fields and label unchanged.
			if (resultCode == 1) {
				Bundle extras = data.getExtras();
				bank = extras.getString("bank");
				banknum = extras.getString("banknum");
				bank_account=extras.getString("bank_account");
				bank_id=extras.getString("bank_id");
				real_name=extras.getString("real_name");
				city_id=extras.getString("city_id");
				province_id=extras.getString("province_id");
				// For example, bank "X" and banknum "1234" give the label "X(1234)"; a non-empty
				// label is what the withdraw check looks for.
				cark = bank + "(" + banknum + ")";
				bankcard_tv.setText(cark);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 提交提现申请
	 */
	public void submitGetmoneyRequest(final String session_id,String request_cate,String bank,String bank_account,String real_name,String province_id,String city_id,String money){
		// Dismissed in both callbacks, so it lasts exactly as long as the request.
		final LoadingDialog dialog = new LoadingDialog(this, R.style.MyDialogStyle, "提现中...");
		RequestParams params=new RequestParams();
		params.put("session_id", session_id);
		params.put("request_cate", request_cate);
		params.put("bank", bank);
		params.put("bank_account", bank_account);
		params.put("real_name", real_name);
		LogManager.e(real_name);
		params.put("province_id", province_id);
		params.put("city_id", city_id);
		params.put("money", money);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://www.freight-app.example/api/index.php?s=/Api/Wallet/submitGetmoneyRequest", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismiss();
				try {
					String response =new String(arg2,"UTF-8");
					LogManager.e(response);
					JSONObject obj=new JSONObject(response);
					int status=obj.optInt("status");
					String msg=obj.optString("message");
					// On success the app goes to MainActivity; the server message is toasted in
					// every parsed case, including after the expired-session dialog.
					if(status==Constants.RESPONSE_SUCCESS){
						Intent intent=new Intent(AccountActivity.this, MainActivity.class);
						startActivity(intent);
					}else if(status==Constants.OVERDUE || status==Constants.ONEDEVICE){
						DialogUtils.oneDeviceloginHanle(AccountActivity.this, session_id, msg, false, status);
					}
					 ToastUtils.toastCenter(AccountActivity.this, msg);
				} catch (Exception e) {
					e.printStackTrace();
					 // A body that cannot be parsed gets the same busy message as a network
					 // failure.
					 ToastUtils.toastCenter(AccountActivity.this, "网络繁忙，请稍后再试试");
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dialog.dismiss();
				ToastUtils.toastCenter(AccountActivity.this, "网络繁忙，请稍后再试试");
			}
		});
	}
	
	/**
	 * 
	 * @Description 验证密码是否正确
	 */
	public void checkPwForDriverWithdraw(final String session_id,String password,final InputPasswordDialog inputDialog){
		RequestParams params=new RequestParams();
		params.put("session_id", session_id);
		params.put("password", password);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://www.freight-app.example/api/index.php?s=/Api/Wallet/checkPwForDriverWithdraw", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String response = new String(arg2,"UTF-8");
					JSONObject obj=new JSONObject(response);
					int status=obj.optInt("status");
					String msg=obj.optString("message");
					LogManager.e(response);
					if(status==Constants.RESPONSE_SUCCESS){
						// Uses request category "1" and the card fields from onActivityResult. The
						// amount is totalmoney, the shown balance, which the button check made
						// equal to the typed amount.
						submitGetmoneyRequest(Constants.user.getSession_id(), "1", bank, bank_account, real_name, province_id, city_id, totalmoney);
					}else if(status==Constants.OVERDUE || status==Constants.ONEDEVICE){
						DialogUtils.oneDeviceloginHanle(AccountActivity.this, session_id, msg, false, status);
					}else{
						// Any other status, such as a wrong password, shows the server's message
						// and ends the chain.
						ToastUtils.toastCenter(AccountActivity.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.toastCenter(AccountActivity.this, "网络繁忙，请稍后再试试");
			}
		});
	}
	
	public void openInputPassword(){
		final InputPasswordDialog dialog =new InputPasswordDialog(this, R.style.MyDialogStyle);
		dialog.setOnConfirmListener(new InputPasswordDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm(String password) {
				// Empty input, and input that fails validatePsw (the message asks for 6 or more
				// characters), are stopped here. Only a valid password is hashed by MD5Utils.Md5
				// to 32 characters and sent, so the server never gets it in plain form.
				if(!ValidateUtils.isEmpty(password)){
					if(ValidateUtils.validatePsw(password)){
						checkPwForDriverWithdraw(Constants.user.getSession_id(), MD5Utils.Md5(password,32),dialog);
					}else{
						ToastUtils.toastCenter(AccountActivity.this, "请输入6位或6位以上的密码");
					}
				}else{
					ToastUtils.toastCenter(AccountActivity.this, "请输入密码");
				}
			}
		});
		dialog.show();
	}
}
