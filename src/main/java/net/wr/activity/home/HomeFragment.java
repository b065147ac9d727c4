/*
 * Shows the driver's home dashboard. When the view is created it inflates the layout, asks the
 * server for the driver's fleet and fee flags, binds the views and tile clicks, and posts a
 * request to switch the driver online. The fleet flag kept in chedui decides whether the income
 * text and balance line can show, and whether the third tile opens the account screen. Callers
 * fill the figures through setHomeValues, or through openLoading and then closeLoading. Both
 * requests answer asynchronously, so display calls that run before the flag reply see the empty
 * default and hide the money fields.
 */
package net.wr.activity.home;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.backcar.BackCarActivity;
import net.wr.activity.main.MyInitListener;
import net.wr.activity.me.AccountActivity;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用于显示首页
 */
@SuppressLint("NewApi")
public class HomeFragment extends Fragment {

	private ImageView is_work_iv;
	private RelativeLayout home_one_rl;
	private RelativeLayout home_two_rl;
	private RelativeLayout home_three_rl;
	private RelativeLayout home_four_rl;
	private TextView is_work_tv;
	private ImageView loading_left_iv;
	private ImageView loading_right_iv;
	private View parent;

	private TextView home_input_tv;
	private TextView home_order_num_tv;
	private TextView car_type_tv;
	private TextView check_status_tv;
	private TextView name_tv;
	private TextView take_cash_day_tv;
	/**
	 * Holds is_chedui from the driver-info reply. It stays empty when that request fails or
	 * returns no data object. Only the exact value "0" marks a driver who may see income and
	 * withdraw.
	 */
	private String chedui = "";
	private String show_fee = "";

	/**
	 * Set only by the one-argument constructor.
	 */
	private MyInitListener onInitListener;

	/**
	 * Leaves onInitListener null, so initSuccess notifies nobody for a fragment built this way.
	 */
	public HomeFragment() {
	}

	public HomeFragment(MyInitListener onInitListener) {
		this.onInitListener = onInitListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so no container layout parameters are applied to the root
		// element.
		parent = inflater.inflate(R.layout.fragment_home1, null);
		// The flag request is only started here, and its reply lands after initView and openMode
		// have run.
		getCheduiFee(Constants.user.getSession_id());
		initView();
		initHomeButton();
		openMode(); // 上班
		return parent;
	}

	/** The dashboard is asked for once the fleet flag's answer is in, which decides whether income and balance show. */
	private void initSuccess() {
		if (onInitListener != null) {
			onInitListener.onInitSuccess();
			// Clearing the reference makes the callback one-shot. Later replies, such as the retry
			// from the third tile, still reach this method but notify nobody.
			onInitListener = null;
		}
	}

	/**
	 * Posts the session id. Only a success status with a data object overwrites chedui and
	 * show_fee. Any other status, a parse error or a transport failure keeps the previous values,
	 * and initSuccess runs in every case.
	 */
	public void getCheduiFee(String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.api.example/app/index.php?s=/Api/user/getdrivermsg", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogManager.e("error");
						try {
							String responseStr = new String(responseBody,
									"UTF-8");
							LogManager.e(responseStr);
							JSONObject object = new JSONObject(responseStr);
							LogManager.e(responseStr);
							int status = object.optInt("status");

							if (status == Constants.RESPONSE_SUCCESS) {

								JSONObject data_object = object
										.optJSONObject("data");
								if (!ValidateUtils.isEmpty(data_object)) {
									// optString yields an empty string for a missing key, so a
									// reply without is_chedui leaves chedui empty, which the third
									// tile reads as not yet received.
									chedui = data_object.optString("is_chedui");
									show_fee = data_object
											.optString("is_show_fee");
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sits after the try block so it also runs when decoding or parsing
						// throws.
						initSuccess();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						LogManager.e("error");
						initSuccess();
					}
				});
	}

	/**
	 * For any fleet value other than "0", including the empty default, the income and balance
	 * views are made invisible, and this method never makes them visible again.
	 */
	public void setHomeValues(String left_msg, String right_msg,
			String car_type, String isCheck, String balance, String real_name) {
		home_order_num_tv.setText(left_msg);
		if (chedui.equals("0")) {
			home_input_tv.setText(right_msg);
		} else {
			home_input_tv.setVisibility(View.INVISIBLE);
		}

		// An empty car_type, balance or real_name leaves the previous text in place instead of
		// clearing it.
		if (!ValidateUtils.isEmpty(car_type)) {
			car_type_tv.setText("车辆类型  " + car_type);
		}
		if (chedui.equals("0")) {
			if (!ValidateUtils.isEmpty(balance)) {
				take_cash_day_tv.setText("余额：" + balance + "元");
			}
		} else {
			take_cash_day_tv.setVisibility(View.INVISIBLE);
		}

		if (!ValidateUtils.isEmpty(real_name)) {
			name_tv.setText(real_name);
		}

		// "1" shows the under-review label and "2" the certified label. "0", null and any other
		// value fall back to the not-reviewed label. Calling equals on the literal keeps a null
		// isCheck from throwing.
		if ("0".equals(isCheck)) {
			check_status_tv.setText("未审核");
		} else if ("1".equals(isCheck)) {
			check_status_tv.setText("审核中");
		} else if ("2".equals(isCheck)) {
			check_status_tv.setText("已认证");
		} else {
			check_status_tv.setText("未审核");
		}

	}

	/**
	 * Shows all four tiles and sets the fourth tile's icon, label and purple background.
	 * getActivity() must be non-null, so the fragment has to be attached.
	 */
	public void setWorkBt(String is_online) {
		home_four_rl.setVisibility(View.VISIBLE);
		home_one_rl.setVisibility(View.VISIBLE);
		home_two_rl.setVisibility(View.VISIBLE);
		home_three_rl.setVisibility(View.VISIBLE);
		is_work_iv.setImageDrawable(getActivity().getResources().getDrawable(
				R.drawable.un_work));
		is_work_tv.setText("接单状态");
		home_four_rl.setBackgroundResource(R.drawable.home_bt_purple);
	}

	/**
	 * Hides the two values and spins both loading images with a single RotateAnimation. It turns
	 * each view about its own centre once every 800 ms, and a repeat count of -1 keeps it going
	 * until closeLoading clears it.
	 */
	public void openLoading() {
		home_input_tv.setVisibility(View.INVISIBLE);
		home_order_num_tv.setVisibility(View.INVISIBLE);

		loading_left_iv.setVisibility(View.VISIBLE);
		loading_right_iv.setVisibility(View.VISIBLE);
		RotateAnimation rotateAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setRepeatCount(-1);
		rotateAnim.setDuration(800);
		rotateAnim.setInterpolator(new LinearInterpolator());
		loading_left_iv.startAnimation(rotateAnim);
		loading_right_iv.startAnimation(rotateAnim);
	}

	/**
	 * Stops and hides both spinners, then refills the same fields as setHomeValues. Unlike that
	 * method, it re-shows the income view when chedui is "0" and always re-shows the order count,
	 * undoing openLoading.
	 */
	public void closeLoading(String left_msg, String right_msg,
			String car_type, String isCheck, String balance, String real_name) {
		loading_left_iv.clearAnimation();
		loading_left_iv.setVisibility(View.INVISIBLE);

		loading_right_iv.clearAnimation();
		loading_right_iv.setVisibility(View.INVISIBLE);
		if (chedui.equals("0")) {
			home_input_tv.setVisibility(View.VISIBLE);
			home_input_tv.setText(right_msg);
		} else {
			home_input_tv.setVisibility(View.INVISIBLE);
		}
		home_order_num_tv.setVisibility(View.VISIBLE);
		home_order_num_tv.setText(left_msg);

		if (!ValidateUtils.isEmpty(car_type)) {
			car_type_tv.setText("车辆类型  " + car_type);
		}
		if (chedui.equals("0")) {
			if (!ValidateUtils.isEmpty(balance)) {
				take_cash_day_tv.setText("余额：" + balance + "元");
			}
		} else {
			take_cash_day_tv.setVisibility(View.INVISIBLE);
		}
		if (!ValidateUtils.isEmpty(real_name)) {
			name_tv.setText(real_name);
		}
		if ("0".equals(isCheck)) {
			check_status_tv.setText("未审核");
		} else if ("1".equals(isCheck)) {
			check_status_tv.setText("审核中");
		} else if ("2".equals(isCheck)) {
			check_status_tv.setText("已认证");
		} else {
			check_status_tv.setText("未审核");
		}
	}

	/**
	 * Needs parent to be inflated already, because every setter in this class uses these lookups.
	 */
	private void initView() {
		is_work_iv = (ImageView) parent.findViewById(R.id.is_work_iv);
		is_work_tv = (TextView) parent.findViewById(R.id.is_work_tv);
		loading_left_iv = (ImageView) parent.findViewById(R.id.loading_left_iv);
		loading_right_iv = (ImageView) parent
				.findViewById(R.id.loading_right_iv);
		home_input_tv = (TextView) parent.findViewById(R.id.home_input_tv);
		home_order_num_tv = (TextView) parent
				.findViewById(R.id.home_order_num_tv);
		car_type_tv = (TextView) parent.findViewById(R.id.car_type_tv);
		check_status_tv = (TextView) parent.findViewById(R.id.check_status_tv);
		name_tv = (TextView) parent.findViewById(R.id.name_tv);
		take_cash_day_tv = (TextView) parent
				.findViewById(R.id.take_cash_day_tv);
	}

	/**
	 * One shared listener serves all four tiles and dispatches on the view id. The fourth tile has
	 * no case in it, so tapping it does nothing.
	 */
	private void initHomeButton() {
		HomeClickListener listener = new HomeClickListener();
		home_one_rl = (RelativeLayout) parent.findViewById(R.id.home_one_rl);
		home_two_rl = (RelativeLayout) parent.findViewById(R.id.home_two_rl);
		home_three_rl = (RelativeLayout) parent.findViewById(R.id.home_three_rl);
		home_four_rl = (RelativeLayout) parent.findViewById(R.id.home_four_rl);
		home_one_rl.setOnClickListener(listener);
		home_two_rl.setOnClickListener(listener);
		home_three_rl.setOnClickListener(listener);
		home_four_rl.setOnClickListener(listener);
	}

	/**
	 * 上班模式
	 */
	public void openMode() {
		// Always requests online state "1" with the working-now tip.
		changeOnline(Constants.user.getSession_id(), "1", "正在上班中...");
	}

	/**
	 * A success status passes the new online value, together with the review state, nickname and
	 * company from Constants.user, to SetConstantsUser.updateWorkStatus along with this fragment.
	 * Overdue and one-device statuses go to the forced-login dialog. Other statuses change
	 * nothing, and parse or transport errors show the busy toast.
	 */
	private void changeOnline(final String session_id, final String is_online, String tip) {

		final LoadingDialog dialog = new LoadingDialog(getActivity(),
				R.style.MyDialogStyle, tip);

		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("is_online", is_online);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.api.example/app/index.php?s=/Api/User/changeOnline", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Dismissed before parsing so the dialog closes even when the body fails
						// to decode.
						dialog.dismiss();
						try {
							String responseStr = new String(responseBody,
									"UTF-8");
							JSONObject object = new JSONObject(responseStr);
							int status = object.optInt("status");
							String msg = object.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								SetConstantsUser.updateWorkStatus(
										HomeFragment.this,
										Constants.user.getIs_check(), is_online,
										Constants.user.getNickname(),
										Constants.user.getCompany(), true, null);
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {// 异地登录
								DialogUtils.oneDeviceloginHanle(getActivity(),
										session_id, msg, true, status);
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");

					}
				});
	}

	private class HomeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_one_rl:
				Intent intent = new Intent(getActivity(), BackCarActivity.class);
				startActivity(intent);
				break;

			case R.id.home_two_rl:
				Intent yard_intent = new Intent(getActivity(),
						YardActivity.class);
				getActivity().startActivity(yard_intent);
				break;

			case R.id.home_three_rl:
				// Withdrawal is allowed only for "0". An empty flag triggers a fresh fetch, and
				// any other value is a fleet driver who is refused.
				if (chedui.equals("0")) {
					Intent account_intent = new Intent(getActivity(),
							AccountActivity.class);
					startActivity(account_intent);
				} else if (ValidateUtils.isEmpty(chedui)) { // the flag never came: ask again
					getCheduiFee(Constants.user.getSession_id());
					ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
				} else {
					ToastUtils.toastCenter(getActivity(), "你是车队司机，不能提现");
				}

				break;

			default:
				break;
			}
		}

	}
}
