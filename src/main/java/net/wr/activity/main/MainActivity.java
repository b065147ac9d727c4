/*
 * Hosts the three-tab main screen (home, orders, me), swapping fragments inside one container and
 * talking to the server through async HTTP posts keyed by the user's session id. onCreate starts a
 * version check and an active-order lookup, then builds the tab bar and shows the home tab.
 * setTabSelection creates each fragment lazily on its first visit, hides the others, and on later
 * visits asks the fragment to refresh. Home and me fragments report readiness through
 * CMyInitListener, which triggers getIndexUserInfo; its response updates the shared user status
 * and is pushed back into whichever fragment asked. Flags in Constants let other screens request a
 * tab switch, a logout or a refresh when this activity resumes or restarts.
 */
package net.wr.activity.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseFragmentActivity;
import net.wr.activity.home.HomeFragment;
import net.wr.activity.me.MeFragment;
import net.wr.activity.me.UpdateVersionService;
import net.wr.activity.order.OrderFragment;
import net.wr.activity.order.receiver.BaiduTrackService;
import net.wr.activity.user.LoginActivity;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.StringUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 * 主页
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Obtained in onCreate before the first setTabSelection; every tab switch begins a transaction
	 * on it.
	 */
	private FragmentManager fragmentManager;

	/**
	 * 显示不同的布局
	 */
	private RelativeLayout home_bg, order_bg, me_bg;

	/**
	 * Tab icons; changeTabColor swaps each between its on and off drawable.
	 */
	private ImageView home_iv, order_iv, me_iv;

	/**
	 * Created only on the first selection of tab 1 and afterwards just hidden or shown, so the
	 * same instance receives all later loading and value updates.
	 */
	private HomeFragment homeFrag;

	private OrderFragment orderFrag;

	private MeFragment meFrag;

	/**
	 * Passed to CMyInitListener and getIndexUserInfo to tell which fragment a user-info response
	 * should update.
	 */
	private final String HOME_FLAG = "home";
	private final String ME_FLAG = "me";

	/***
	 * HomeFragment 初始化完成后为 true
	 */
	private boolean initHomeFlag = false;
	/**
	 * True while the order tab is the one shown; selecting that tab again then skips refreshData,
	 * so only a switch from another tab reloads orders.
	 */
	private boolean isOrder = false;

	/**
	 * Time in ms of the last back press that showed the exit hint; -1 means no press is pending.
	 */
	private long back_time = -1;

	/** 当前版本号 */
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this activity's window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Helper.setStatusBarColor(this, R.color.blue_bt);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		// Read before the version check is sent, because its response callback compares the
		// server's apk_num against this value.
		version = Helper.getCurrentVersion(this);
		checkAppVersion(Constants.user.getSession_id());
		getOrderTrasport(Constants.user.getSession_id());
		// initView must run before setTabSelection, which recolors the tab icons through the
		// ImageViews it looks up.
		initView();
		setTabSelection(1);
	}

	/**
	 * Asks the server for the order currently being carried; on RESPONSE_SUCCESS it starts the
	 * tracking service with that order_id as the "entityName" extra. A missing order_id makes
	 * getString throw, which is caught, so no service starts; a network failure is ignored.
	 */
	public void getOrderTrasport(String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/Order/getDriverDoOder", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(result);
							LogManager.e(result);
							if (!ValidateUtils.isEmpty(obj)) {
								int status = obj.optInt("status");
								if (status == Constants.RESPONSE_SUCCESS) {
									String order_id = obj.getString("order_id");
									Intent intent = new Intent(
											getApplicationContext(),
											BaiduTrackService.class);
									intent.putExtra("entityName", order_id);
									MainActivity.this.startService(intent);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});
	}

	/**
	 * 初始化控件资源
	 */
	private void initView() {

		/**
		 * 初始化布局
		 */
		home_bg = (RelativeLayout) findViewById(R.id.home_bg);
		order_bg = (RelativeLayout) findViewById(R.id.order_bg);
		me_bg = (RelativeLayout) findViewById(R.id.me_bg);

		home_iv = (ImageView) findViewById(R.id.home_iv);
		order_iv = (ImageView) findViewById(R.id.order_iv);
		me_iv = (ImageView) findViewById(R.id.me_iv);

		/**
		 * 统一设置点击事件
		 */
		home_bg.setOnClickListener(this);
		order_bg.setOnClickListener(this);
		me_bg.setOnClickListener(this);
	}

	/**
	 * 隐藏所有的fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Null checks are needed because each fragment exists only after its tab has been opened
		// once.
		if (homeFrag != null) {
			transaction.hide(homeFrag);
		}
		if (orderFrag != null) {
			transaction.hide(orderFrag);
		}
		if (meFrag != null) {
			transaction.hide(meFrag);
		}

	}

	/**
	 * 设置哪个标签被选中
	 */
	private void setTabSelection(int index) {

		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// Hiding everything first and then adding or showing one fragment leaves exactly one
		// visible in R.id.fragment_id.
		hideFragments(transaction);
		switch (index) {
		case 1:
			if (homeFrag == null) {
				// No user-info fetch is made here; the listener starts it once the home fragment
				// reports it is ready.
				homeFrag = new HomeFragment(
						new CMyInitListener(HOME_FLAG));
				transaction.add(R.id.fragment_id, homeFrag);
			} else {
				transaction.show(homeFrag);
			}
			isOrder = false;
			break;
		case 2:
			if (orderFrag == null) {
				orderFrag = new OrderFragment();
				transaction.add(R.id.fragment_id, orderFrag);
			} else {
				transaction.show(orderFrag);
				// is_skip_order is consumed here and takes priority over the normal refresh. When
				// the order fragment does not exist yet this branch is not reached, so the flag
				// stays set.
				if (Constants.is_skip_order) {
					Constants.is_skip_order = false;
					orderFrag.refreshFirstTabData();
				} else if (!isOrder) {
					orderFrag.refreshData();
				}
			}
			isOrder = true;
			break;
		case 3:
			if (meFrag == null) {
				meFrag = new MeFragment(
						new CMyInitListener(ME_FLAG));
				transaction.add(R.id.fragment_id, meFrag);
			} else {
				transaction.show(meFrag);
				// Returning to an existing me tab fetches user info again with ME_FLAG so the
				// check image and home values stay current.
				getIndexUserInfo(Constants.user.getSession_id(), ME_FLAG);
			}
			isOrder = false;
			break;
		}
		// Any index other than 1 to 3 commits a transaction that only hides every fragment and
		// leaves the icons unchanged.
		transaction.commit();
		changeTabColor(index);
	}

	@SuppressLint("NewApi")
	public void changeTabColor(int pos) {
		// Exactly one icon gets its on drawable, using the same tab indexes as setTabSelection.
		switch (pos) {
		case 1:
			home_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.home_bt_on));
			order_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.order_bt_off));
			me_iv.setImageDrawable(getResources()
					.getDrawable(R.drawable.me_bt_off));
			break;
		case 2:
			home_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.home_bt_off));
			order_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.order_bt_on));
			me_iv.setImageDrawable(getResources()
					.getDrawable(R.drawable.me_bt_off));
			break;
		case 3:
			home_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.home_bt_off));
			order_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.order_bt_off));
			me_iv.setImageDrawable(getResources()
					.getDrawable(R.drawable.me_bt_on));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_bg:
			setTabSelection(1);
			break;
		case R.id.order_bg:
			setTabSelection(2);
			break;
		case R.id.me_bg:
			setTabSelection(3);
			break;
		}
	}

	/**
	 * 版本检测，软件更新
	 */
	public void checkAppVersion(final String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/Index/appUpdate/type/2", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Default text for failures; it is replaced by the server message once parsed, so
				// later errors toast the server's text instead.
				String msg = "网络繁忙，请稍后再试试";
				try {
					String result = new String(arg2, "UTF-8");
					JSONObject obj = new JSONObject(result);
					LogManager.e(result);
					int status = obj.optInt("status");
					msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONObject data = obj.optJSONObject("data");
						if (!ValidateUtils.isEmpty(data)) {
							String sj_status = (String) data.opt("sj_status");
							final String url_sj = data.optString("url_sj");
							String apk_num = data.optString("apk_num");
							// 判断是否需要更新
							if (sj_status.equals("2")
									&& !apk_num.equals(version)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MainActivity.this);
								builder.setTitle("版本更新");
								builder.setMessage("有新版本更新，是否更新！");
								builder.setIcon(R.drawable.ic_launcher); // 设置图标
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ToastUtils
														.toastCenter(
																MainActivity.this,
																"开始下载,请在下载完成后确认安装！");
												Intent intent = new Intent(
														MainActivity.this,
														UpdateVersionService.class);
												intent.putExtra("url_sj",
														url_sj);
												startService(intent);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						}
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						DialogUtils.oneDeviceloginHanle(MainActivity.this,
								session_id, msg, false, status);
						ToastUtils.toastCenter(MainActivity.this, msg);
					} else {
						ToastUtils.toastCenter(MainActivity.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.toastCenter(MainActivity.this, msg);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.toastCenter(MainActivity.this, "网络繁忙，请稍后再试试");
			}
		});
	}

	/**
	 * 获取用户主页信息
	 */
	private void getIndexUserInfo(final String session_id, final String flag) {

		// homeFrag must already exist for the HOME_FLAG path; this holds when the call comes from
		// CMyInitListener after the fragment was created.
		if (HOME_FLAG.equals(flag)) {
			homeFrag.openLoading();
		} else if (ME_FLAG.equals(flag)) {
		}
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/User/getIndexUserInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// These stay empty when the request status is not success or parsing
						// throws, so closeLoading and setHomeValues still run, just with blanks.
						String mouth_orderNum = "";
						String mouth_income = "";
						String car_type = "";
						String balance = "";
						try {
							String result = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(result);
							LogManager.e(result);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONObject data = obj.optJSONObject("data");
								if (!ValidateUtils.isEmpty(data)) {
									mouth_orderNum = data.optString("mouth_orderNum");
									mouth_income = data.optString("mouth_income");
									car_type = data.optString("car_type");
									balance = data.optString("balance");
									// Normalized through int: "1" stays "1", while a blank or
									// non-numeric value becomes "0".
									String is_check = StringUtils.stringToInt(data.optString("is_check"), 0) + "";
									String is_online = StringUtils.stringToInt(data.optString("is_online"), 0) + "";
									String real_name = data.optString("real_name");
									JSONObject pic_photo = data.optJSONObject("pic_photo");
									String company = data.optString("company");
									// Pushes the fresh server status with true and the photo
									// object, unlike CMyInitListener, which pushes cached values
									// with false and null.
									SetConstantsUser.updateWorkStatus(homeFrag,
											is_check, is_online, real_name,
											company, true, pic_photo);
								}
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								DialogUtils.oneDeviceloginHanle(
										MainActivity.this, session_id, msg,
										true, status);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try so the loading indicator closes whatever the response
						// held; is_check and nickname are read from Constants.user at this point,
						// after updateWorkStatus has run.
						if (HOME_FLAG.equals(flag)) {
							homeFrag
									.closeLoading(mouth_orderNum,
											mouth_income,
											car_type,
											Constants.user.getIs_check(),
											balance,
											Constants.user.getNickname());
						} else if (ME_FLAG.equals(flag)) {
							meFrag.setCheckImageView();
							// Home values are pushed only once the home fragment has reported init
							// through initHomeFlag.
							if (initHomeFlag) {
								homeFrag.setHomeValues(mouth_orderNum,
										mouth_income, car_type,
										Constants.user.getIs_check(), balance,
										Constants.user.getNickname());
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// On network failure the same targets receive blank values so the screens
						// still leave their loading state.
						if (HOME_FLAG.equals(flag)) {
							homeFrag.closeLoading("", "", "",
									Constants.user.getIs_check(), "",
									Constants.user.getNickname());
						} else if (ME_FLAG.equals(flag)) {
							if (initHomeFlag) {
								homeFrag.setHomeValues("", "", "",
										Constants.user.getIs_check(), "",
										Constants.user.getNickname());
							}
						}
					}
				});
	}

	/**
	 * Remembers which fragment it was created for. For home it sets initHomeFlag and first fills
	 * the fragment from cached Constants.user values; for either flag it then fetches fresh user
	 * info.
	 */
	private class CMyInitListener implements MyInitListener {

		String flag;

		public CMyInitListener(String flag) {
			this.flag = flag;
		}

		@Override
		public void onInitSuccess() {
			if (HOME_FLAG.equals(flag)) {
				initHomeFlag = true;
				SetConstantsUser.updateWorkStatus(homeFrag,
						Constants.user.getIs_check(),
						Constants.user.getIs_online(),
						Constants.user.getNickname(),
						Constants.user.getCompany(), false, null);
			}
			getIndexUserInfo(Constants.user.getSession_id(), flag);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen can set is_skip_order so that this activity jumps to the order tab on
		// resume.
		if (Constants.is_skip_order) {
			setTabSelection(2);
		}
		// is_exit makes this activity open login and finish on resume; the flag is reset so it
		// acts only once.
		if (Constants.is_exit) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			Constants.is_exit = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Forwards the restart to the order fragment if it has been created.
		if (orderFrag != null) {
			orderFrag.onRestart();
		}
		// is_refresh_check asks for one user-info fetch through the me path, then is cleared.
		if (Constants.is_refresh_check) {
			getIndexUserInfo(Constants.user.getSession_id(), ME_FLAG);
			Constants.is_refresh_check = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double press to exit: a first press at 10000 ms with back_time -1 gives a gap over 3000,
		// so the hint shows and back_time becomes 10000; a second press at 11500 (gap 1500)
		// finishes. A press more than 3 s later starts the cycle again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long current_time = System.currentTimeMillis();
			if ((current_time - back_time) > 3000) {
				ToastUtils.toastBottomOffset(this, "再按一次返回键，将退出货掌柜", 0,
						150);
				back_time = System.currentTimeMillis();
			} else {
				back_time = -1;
				finish();
			}
		}
		// Returns true for every key code, so back never reaches the default handler and other
		// keys are consumed as well.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
