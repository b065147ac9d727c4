/*
 * A centred popup lists either provinces (id "0") or the children of a given region from the same
 * getLinkArea endpoint, then closes and reports the tapped item's id, name and type to the
 * caller's OnClickItemListener. The constructor does all the work in order: content view, window
 * sizing, title, list view and data list, then initException, which wires the retry button and
 * sends the first request. Each load builds a fresh RegionAdapter over datas, so the click handler
 * always belongs to the latest result.
 */
package net.wr.region;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegionDialog extends Dialog {

	/**
	 * Cast from the constructor's Context, so callers must pass an Activity; the session dialog is
	 * shown on it.
	 */
	private Activity context;
	private List<String> datas;
	private OnClickItemListener itemListener;
	private TextView title_tv;
	private ListView lv;
	/**
	 * Parent id for every request; "0" also chooses the province title instead of the city title.
	 */
	private String id;
	private View loading_iv;
	private View exception_rl;
	private View tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;

	public RegionDialog(Context context, int theme, String id, OnClickItemListener itemListener) {
		super(context, theme);
		// The content view is set first because the findViewById calls below and in initException
		// would otherwise return null.
		setContentView(R.layout.region_dialog);
		this.context = (Activity) context;
		this.id = id;
		this.itemListener = itemListener;
		init();
		title_tv = (TextView) findViewById(R.id.title_tv);
		if (!"0".equals(id)) {
			title_tv.setText("请选择城市");
		} else {
			title_tv.setText("请选择省份");
		}
		lv = (ListView) findViewById(R.id.lv);
		// datas must exist before initException, because getLinkArea clears and fills it straight
		// away.
		datas = new ArrayList<String>();
		initException();
	}

	public void initException() {
		loading_iv = findViewById(R.id.loading_iv);
		exception_rl = findViewById(R.id.exception_rl);
		tips_ll = findViewById(R.id.tips_ll);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		reloading_bt = (Button) findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No loading call here, unlike the activities, because getLinkArea shows the
				// loading state itself.
				getLinkArea(Constants.user.getSession_id(), RegionDialog.this.id);
			}
		});
		getLinkArea(Constants.user.getSession_id(), RegionDialog.this.id);
	}

	private void init() {
		WindowManager m = getWindow().getWindowManager();
		int width = m.getDefaultDisplay().getWidth(); // 屏幕宽度
		int height = m.getDefaultDisplay().getHeight(); // 屏幕高度
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The size comes from the display: a 1080 by 1920 screen gives a dialog of 810 by 1344,
		// centred.
		lp.width = (int) (width * 0.75);
		lp.height = (int) (height * 0.7);
		w.setWindowAnimations(R.style.anim_my_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public interface OnClickItemListener {
		public void onClickItem(String id, String name, String type);
	}

	public void getLinkArea(String session_id, String parent_id) {
		// Every load, the first one and each retry, starts by showing the loading state.
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
		datas.removeAll(datas);
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("parent_id", parent_id);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/huoguitong/index.php?s=/Api/Info/getLinkArea";
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String message = "网络繁忙，请稍后再试试";
				boolean exception = true;
				try {
					String response = new String(arg2, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					message = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONArray array = obj.optJSONArray("data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.optJSONObject(i);
								// Items are packed as "id_name_type"; for example, id 7, name "C"
								// and type 2 give "7_C_2".
								datas.add(jo.optString("id") + "_" + jo.optString("region_name") + "_"
										+ jo.optString("region_type"));
							}
						}
						exception = false;
					} else if (status == Constants.RESPONSE_EMPTY) {
						exception = false;
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						// For these session statuses, exception stays true, so the error panel
						// also shows the server message.
						DialogUtils.oneDeviceloginHanle(RegionDialog.this.context, session_id, message, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!exception) {
					// A successful reply with no items shows the server message instead of an
					// empty list.
					if (datas.size() == 0) {
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, message);
					} else {
						ExceptionUi.close(loading_iv, exception_rl);
						// A new adapter is built on each successful load, so a retry replaces the
						// old adapter and its click handler.
						RegionAdapter adapter = new RegionAdapter(RegionDialog.this.context, datas);
						adapter.setOnRegionItemClickListener(new RegionAdapter.OnRegionItemClickListener() {
							@Override
							public void onRegionItemClick(String id, String name, String type) {
								// The dialog closes before the callback runs; with a null
								// listener, a tap only closes it.
								RegionDialog.this.dismiss();
								if (null != RegionDialog.this.itemListener) {
									RegionDialog.this.itemListener.onClickItem(id, name, type);
								}
							}
						});
						lv.setAdapter(adapter);
					}
				} else {
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, message);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
			}
		});
	}
}
