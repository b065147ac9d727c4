/*
 * Lets the user pick a phone number from contacts or type one in, checks it, then posts an
 * invitation for either a cargo owner or a driver, depending on type. The constructor stores type
 * in the arguments, and onCreateView reads it back from there. The type also chooses the tip texts
 * and serves as the contact-picker request code. The picker is started on the hosting activity, so
 * its result returns only through that activity's onActivityResult, which forwards it here. The
 * server's reply is shown as a toast whatever its status.
 */
package net.wr.activity.me;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 邀请货主或司机
 */
public class InviteFriendFragment extends Fragment implements View.OnClickListener {
	private View parent;
	private EditText phone_num_et;
	/**
	 * 1 means cargo owner and 2 means driver; any other value leaves the tip texts as laid out and
	 * is sent unchanged as sms_type.
	 */
	private int type = 1;
	
	public InviteFriendFragment() {
	}

	public InviteFriendFragment(int type) {
		this.type = type;
		Bundle args = new Bundle(); // kept for the fragment the system makes again
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Reading the type from the arguments rather than the field means a fragment rebuilt
		// through the empty constructor still gets the type it was first created with.
		type = getArguments().getInt("type");
		parent = inflater.inflate(R.layout.fragment_invite_friend, null);
		initView();
		initTip();
		return parent;
	}
	
	private void initTip() {
		phone_num_et = (EditText) parent.findViewById(R.id.phone_num_et);
		phone_num_et.addTextChangedListener(new ClearTextWatcher(phone_num_et,(ImageView) parent.findViewById(R.id.phone_num_clear_iv)));
		TextView method_one_tv = (TextView) parent.findViewById(R.id.method_one_tv);
		TextView method_two_tv = (TextView) parent.findViewById(R.id.method_two_tv);
		TextView tips_tv = (TextView) parent.findViewById(R.id.tips_tv);
		if(1 == type){
			tips_tv.setText(getResources().getString(R.string.invite_tips));
			phone_num_et.setHint("请输入货主手机号");
			method_one_tv.setText("方法一：记不住货主手机号？试试快速通道");
			method_two_tv.setText("方法二：手动输入货主手机号");
		}else if(2 == type){
			tips_tv.setText(getResources().getString(R.string.invite_driver_tips));
			phone_num_et.setHint("请输入司机手机号");
			method_one_tv.setText("方法一：记不住司机手机号？试试快速通道");
			method_two_tv.setText("方法二：手动输入司机手机号");
		}
	}

	private void initView() {
		Button read_contact_bt = (Button) parent.findViewById(R.id.read_contact_bt);
		Button confirm_bt = (Button) parent.findViewById(R.id.confirm_bt);
		read_contact_bt.setOnClickListener(this);
		confirm_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bt:
			validatePhone();
			break;
		case R.id.read_contact_bt:
			readContacts();
			break;

		default:
			break;
		}
	}

	private void validatePhone() {
		// Empty input is checked first, so the user sees the "fill in the number" message rather
		// than a format error. Only a number that passes validateMobile is sent, together with the
		// logged-in user's session id.
		if (!ValidateUtils.isEmpty(phone_num_et)) {
			if (ValidateUtils.validateMobile(phone_num_et)) {
				shareAPPSms(Constants.user.getSession_id(),phone_num_et.getText().toString(),type);
			} else {
				ToastUtils.toastCenter(getActivity(), "请填写正确的手机格式");
			}
		} else {
			ToastUtils.toastCenter(getActivity(), "请填写手机号码");
		}

	}

	/**
	 * 读取联系人
	 */
	public void readContacts() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setData(ContactsContract.Contacts.CONTENT_URI);
		// The pick is started on the activity, not the fragment, so the request code comes back as
		// the plain type, 1 or 2, for the activity's forwarding to match.
		getActivity().startActivityForResult(i, type);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Results meant for the other tab carry the other type and are ignored here, and a
			// result without an Intent is skipped before any query runs.
			if (requestCode == type) {
				Uri uri = data.getData();
				ContentResolver cr = getActivity().getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				while (cursor.moveToNext()) {
					// 获得联系人姓名
					cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// 获得联系人的ID
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					// 获得电话信息
					Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					// Every non-null number of the contact is written into the field in turn, so
					// the last row returned wins. For example, a contact with a mobile row and
					// then an office row ends with the office number.
					while (phones.moveToNext()) {
						String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (phoneNumber != null) {
							phone_num_et.setText(phoneNumber);
						}

					}
					if (phones != null) {
						phones.close();
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} 
		}
	}

	/**
	 * APP分享短信
	 * @param session_id	登录成功返回的 session_id，用于api权限验证
	 * @param mobile		手机号码
	 * @param sms_type		邀请类型, 1 为货主, 2 为司机
	 */
	public void shareAPPSms(String session_id,String mobile, int sms_type) {
		final LoadingDialog dialog=new LoadingDialog(getActivity(), R.style.MyDialogStyle, "正在推荐中...");
		// 1. 接口地址
		String base_url = "https://app-server.example/index.php?s=/Api/Info/shareAPPSms";
		// 2. 添加参数
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("mobile", mobile);
		params.put("sms_type", sms_type);
		
		// 3. 请求
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(base_url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dialog.dismiss();
				// The reply can arrive after the fragment has left its activity; with no context,
				// neither the toasts nor the login dialog can be shown, so the reply is dropped.
				if (getActivity() == null) { // the screen is gone
					return;
				}
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					String msg = obj.optString("message");

					// Only an expired session or a login on another device goes to the login
					// handler. Every status, including success, still ends with the server's
					// message shown in a toast.
					if (Constants.RESPONSE_SUCCESS != status) {
						if (Constants.OVERDUE == status || Constants.ONEDEVICE == status) {
							// 登录状态异常时的处理
							DialogUtils.oneDeviceloginHanle(getActivity(),session_id, msg, false, status);
						}
					}
					ToastUtils.toastCenter(getActivity(), msg);
				} catch (Exception e) {
					e.printStackTrace();
					// A body that is not valid JSON ends up here and gets the generic busy
					// message.
					ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				if (getActivity() == null) { // the screen is gone
					return;
				}
				try {
					if (responseBody != null) {
						new String(responseBody, "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Whatever the status code or body, a failed request always shows the same busy
				// message.
				ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
			}
		});
	}

}
