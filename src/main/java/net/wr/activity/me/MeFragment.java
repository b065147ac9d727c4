/*
 * Builds the "me" screen from the user object held in Constants.user: the nickname, the phone
 * number, a review-state badge or company name, and an avatar loaded from a local file or
 * downloaded once. onCreateView inflates the layout, finds the views and attaches one shared click
 * listener, then notifies the optional MyInitListener and starts the avatar load.
 * setCheckImageView is public, so the host can re-apply the user's review state after
 * Constants.user changes; it also retries the avatar load. The share row posts the session to the
 * server and hands the returned content and links to WXShareAsynTask.
 */
package net.wr.activity.me;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telbenix.scaleimg.PhotoScaleActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;
import java.util.UUID;

import net.wr.activity.home.RunLine;
import net.wr.activity.main.MyInitListener;
import net.wr.activity.message.MessageListActivity;
import net.wr.activity.user.DriverCategoryActivity;
import net.wr.activity.user.UserInfoActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.huoguitondriver.wxapi.WXShareAsynTask;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.SQLiteUtls;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;
import net.wr.utils.aysctask.DownloadFilesAsyncTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeFragment extends Fragment {
	// 以下是“我”页面的控件
	private TextView name_tv;
	/**
	 * Set only through the one-argument constructor. A fragment that the system re-creates goes
	 * through the no-argument constructor, so it has no listener and onInitSuccess is skipped.
	 */
	private MyInitListener mInitListener;
	/**
	 * Becomes true only after a non-null bitmap reaches the avatar view on the main thread, so
	 * initPic does nothing more once an avatar is showing.
	 */
	private boolean isLoadPic = false;
	private Activity context;
	private View parent;
	private TextView fleet_name_tv;
	/**
	 * Pixel sizes read from dimension resources in initView and passed to MyBitmapUtils to size
	 * the decoded avatar.
	 */
	private float user_pic_width;
	private float user_pic_height;

	private ImageView is_check_iv;
	private ImageView user_pic;

	public MeFragment() {
	}

	public MeFragment(MyInitListener listener) {
		mInitListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Inflated with no parent, so the layout's root layout params are not applied from a
		// container.
		parent = inflater.inflate(R.layout.fragment_me1, null);
		// 绑定标题
		initTilte();
		// 初始化控件
		initView();
		// Must run after initView, because user_pic is only found there.
		initPic(context, user_pic);
		return parent;
	}

	private void initTilte() {
		((TextView) parent.findViewById(R.id.tv_title)).setText("我");
	}

	private void initView() {
		user_pic_width = this.getActivity().getResources()
				.getDimension(R.dimen.user_pic_width);
		user_pic_height = this.getActivity().getResources()
				.getDimension(R.dimen.user_pic_height);
		name_tv = (TextView) parent.findViewById(R.id.name_tv);
		TextView num_tv = (TextView) parent.findViewById(R.id.num_tv);
		if (ValidateUtils.isEmpty(Constants.user.getNickname())) {
			name_tv.setVisibility(View.GONE);
		} else {
			name_tv.setText(Constants.user.getNickname());
		}
		num_tv.setText("手机号  " + Constants.user.getMobile());
		is_check_iv = (ImageView) parent.findViewById(R.id.is_check_iv);
		user_pic = (ImageView) parent.findViewById(R.id.user_pic);
		fleet_name_tv = (TextView) parent.findViewById(R.id.fleet_name_tv);
		// Needs is_check_iv, fleet_name_tv and name_tv to be found first; it also starts the
		// avatar load, before the one in onCreateView.
		setCheckImageView();

		// line1
		View user_info_ll = parent.findViewById(R.id.user_info_ll);// 个人中心
		// line2
		LinearLayout runline_ll = (LinearLayout) parent
				.findViewById(R.id.runline_ll);// 我的跑线
		LinearLayout weixin_ll = (LinearLayout) parent
				.findViewById(R.id.weixin_ll);// 分享微到朋友圈
		// line 3
		LinearLayout rule_ll = (LinearLayout) parent.findViewById(R.id.rule_ll);
		LinearLayout turorial_ll = (LinearLayout) parent
				.findViewById(R.id.turorial_ll);// 新手教程
		LinearLayout msg_ll = (LinearLayout) parent.findViewById(R.id.msg_ll);// 消息
		// line4
		LinearLayout contact_ll = (LinearLayout) parent
				.findViewById(R.id.contact_ll);// 客服
		LinearLayout invite_ll = (LinearLayout) parent
				.findViewById(R.id.invite_ll);// 邀请好友
		LinearLayout data_audit_ll = (LinearLayout) parent
				.findViewById(R.id.data_audit_ll);// 资料审核
		LinearLayout setting_ll = (LinearLayout) parent
				.findViewById(R.id.setting_ll);// 设置

		MyClickListener listener = new MyClickListener();
		invite_ll.setOnClickListener(listener);// 邀请好友
		user_info_ll.setOnClickListener(listener);// 个人中心点击
		runline_ll.setOnClickListener(listener);// 我的跑线
		weixin_ll.setOnClickListener(listener);// 分享微到朋友圈
		rule_ll.setOnClickListener(listener);
		turorial_ll.setOnClickListener(listener);// 新手教程
		msg_ll.setOnClickListener(listener);// 消息
		contact_ll.setOnClickListener(listener);// 客服
		data_audit_ll.setOnClickListener(listener);// 资料审核
		setting_ll.setOnClickListener(listener);// 设置
		// Fires after every row has its click listener, so the host is only told once the screen
		// can respond to taps.
		if (mInitListener != null) {
			mInitListener.onInitSuccess();
		}
	}

	/**
	 * Maps getIs_check to the badge: "0", "1" and any unknown value show a drawable. "2" shows the
	 * company name instead when one is set, and otherwise shows the ischeck drawable.
	 */
	public void setCheckImageView() {
		if ("0".equals(Constants.user.getIs_check())) {
			fleet_name_tv.setVisibility(View.GONE);
			is_check_iv.setVisibility(View.VISIBLE);
			is_check_iv.setBackgroundResource(R.drawable.uncheck);
		} else if ("1".equals(Constants.user.getIs_check())) {
			fleet_name_tv.setVisibility(View.GONE);
			is_check_iv.setVisibility(View.VISIBLE);
			is_check_iv.setBackgroundResource(R.drawable.checking);
		} else if ("2".equals(Constants.user.getIs_check())) {
			if (!ValidateUtils.isEmpty(Constants.user.getCompany())) {
				fleet_name_tv.setVisibility(View.VISIBLE);
				fleet_name_tv.setText(Constants.user.getCompany());
				is_check_iv.setVisibility(View.GONE);
			} else {
				fleet_name_tv.setVisibility(View.GONE);
				is_check_iv.setVisibility(View.VISIBLE);
				is_check_iv.setBackgroundResource(R.drawable.ischeck);
			}
		} else {
			fleet_name_tv.setVisibility(View.GONE);
			is_check_iv.setVisibility(View.VISIBLE);
			is_check_iv.setBackgroundResource(R.drawable.uncheck);
		}
		// The nickname is re-read here as well, so a value changed elsewhere shows again after an
		// earlier GONE.
		if (ValidateUtils.isEmpty(Constants.user.getNickname())) {
			name_tv.setVisibility(View.GONE);
		} else {
			name_tv.setVisibility(View.VISIBLE);
			name_tv.setText(Constants.user.getNickname());
		}
		// Uses getActivity() rather than the cached context, so it can run before onCreateView has
		// set context.
		initPic(getActivity(), user_pic);
	}

	/**
	 * Posts the session id. When the server reports success, the loading dialog is passed on to
	 * WXShareAsynTask. Every other path dismisses the dialog here and shows a toast.
	 */
	private void shareMobileWebTofriend(final String session_id) {
		final LoadingDialog dialog = new LoadingDialog(context,
				R.style.MyDialogStyle, "分享中...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-host.example/huoguitong/index.php?s=/Api/Info/shareMobileWebTofriend", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String response = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								// The server's "content" is passed for both text arguments. The
								// relative "url" and "logo_url" are joined to the site root.
								new WXShareAsynTask(dialog, context,
										obj.optString("content"), obj
												.optString("content"),
										"http://www.freight-host.example/huoguitong"
												+ obj.optString("url"),
										"http://www.freight-host.example/huoguitong"
												+ obj.optString("logo_url"))
										.execute();
							} else if (status == Constants.OVERDUE
									|| status == Constants.ONEDEVICE) {
								dialog.dismiss();
								ToastUtils.toastCenter(context, msg);
								DialogUtils.oneDeviceloginHanle(
										getActivity(), session_id, msg, true, status);
							} else {
								dialog.dismiss();
								ToastUtils.toastCenter(context, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						dialog.dismiss();
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}
				});
	}

	/**
	 * One instance serves every row, and one more serves the avatar. Each tap builds a fresh
	 * Intent whose target depends on the id of the tapped view.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.invite_ll:
				intent.setClass(getActivity(), InviteFriendActivity.class);
				startActivity(intent);
				break;

			case R.id.user_info_ll:
				// Only review state "2" opens UserInfoActivity. Any other state shows a
				// not-yet-reviewed toast.
				if ("2".equals(Constants.user.getIs_check())) {
					intent.setClass(getActivity(), UserInfoActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.toastCenter(getActivity(), "您的资料还没通过审核");
				}
				break;
			// Reached only after an avatar has loaded, because initPic attaches this listener to
			// user_pic only at that point.
			case R.id.user_pic:
				intent.setClass(context, PhotoScaleActivity.class);
				intent.putExtra("url", Constants.user.getAvatar());
				intent.putExtra("local", true);
				startActivity(intent);
				break;
			case R.id.runline_ll:
				intent.setClass(getActivity(), RunLine.class);
				startActivity(intent);
				break;
			case R.id.data_audit_ll:
				// States "0" and unknown values open the submission screen. "1" and "2" only show
				// a toast, so a record under review or already approved cannot be sent again from
				// here.
				if ("0".equals(Constants.user.getIs_check())) {
					intent.setClass(getActivity(), DriverCategoryActivity.class);
					startActivity(intent);
				} else if ("1".equals(Constants.user.getIs_check())) {
					ToastUtils.toastCenter(getActivity(), "资料认证中，不要再次提交资料");
				} else if ("2".equals(Constants.user.getIs_check())) {
					ToastUtils.toastCenter(getActivity(), "审核已通过，不要修交资料");
				} else {
					intent.setClass(getActivity(), DriverCategoryActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.weixin_ll:
				MeFragment.this.shareMobileWebTofriend(Constants.user.getSession_id());
				break;
			case R.id.rule_ll:
				// Both the rule row and the tutorial row open WebViewActivity, and the clicked
				// view's id is passed as "flag" to tell them apart.
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("flag", R.id.rule_ll);
				startActivity(intent);
				break;
			case R.id.turorial_ll:
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("flag", R.id.turorial_ll);
				startActivity(intent);
				break;
			case R.id.contact_ll:
				intent.setClass(getActivity(), ContactActivity.class);
				startActivity(intent);
				break;
			case R.id.msg_ll:
				intent.setClass(getActivity(), MessageListActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_ll:
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
			// The setting case reaches here without its own break, and the default case only
			// breaks.
			default:
				break;
			}
		}
	}

	/**
	 * 初始化图片
	 * 
	 * @param user_pic
	 */
	private void initPic(final Activity context, final ImageView user_pic) {
		// Runs only for review state "2" and only until a bitmap has been shown, so repeated calls
		// from setCheckImageView are no-ops once loading has succeeded.
		if (!isLoadPic && "2".equals(Constants.user.getIs_check())) {
			// Created on the calling (UI) thread, so handleMessage runs there and can touch
			// user_pic. The worker threads below only decode the image.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bitmap bmp = (Bitmap) msg.obj;
					if (bmp != null) {
						user_pic.setImageBitmap(bmp);
						user_pic.setOnClickListener(new MyClickListener());
						// A null bitmap leaves isLoadPic false, so a later call tries again.
						isLoadPic = true;
					}
				}
			};
			// Constants.user.getAvatar() is treated as a local path first. If no such file exists,
			// the same value is used as the download source.
			if (new File(Constants.user.getAvatar()).exists()) {
				new Thread() {
					public void run() {
						Bitmap bitmap = MyBitmapUtils
								.compressBitmapAndRotate(context,
										Constants.user.getAvatar(),
										user_pic_height, user_pic_width);
						Message msg = new Message();
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				// Saves into the external cache under the session id, with a random name. For
				// example, session "s1" gives <cache>/s1/photo/<uuid>.jpg, so repeated downloads
				// never overwrite each other.
				DownloadFilesAsyncTask task = new DownloadFilesAsyncTask(
						Constants.user.getAvatar(), context
								.getExternalCacheDir().getAbsolutePath() + "/"
								+ Constants.user.getSession_id() + "/photo/"
								+ UUID.randomUUID().toString() + ".jpg");
				task.setFinishListener(new DownloadFilesAsyncTask.FinishListener() {
					@Override
					public void finish(final List<String> localPaths) {
						new Thread() {
							public void run() {
								// Only the first returned path is used. The follow-up work runs on
								// a new thread, off the thread that calls finish.
								if (new File(localPaths.get(0)).exists()) {
									// 更新个人头像
									SQLiteUtls.updateUserPic(context,
											localPaths.get(0),
											Constants.user.getSession_id());
									// After the SQLite record and the in-memory user point at the
									// downloaded file, the next initPic takes the local-file
									// branch and does not download again.
									Constants.user.setAvatar(localPaths.get(0));
									Bitmap bitmap = MyBitmapUtils
											.compressBitmapAndRotate(context,
													Constants.user.getAvatar(),
													user_pic_height,
													user_pic_width);
									Message msg = new Message();
									msg.obj = bitmap;
									handler.sendMessage(msg);
								}
							};
						}.start();
					}
				});
				task.execute();
			}
		}
	}
}
