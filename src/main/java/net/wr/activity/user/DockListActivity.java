/*
 * Fetches the docks for the current session over HTTP, lists them, and returns the tapped dock's
 * id and name to the activity that started this one for a result. onCreate builds the title bar,
 * then initView creates the empty list and adapter and sends the request, and initException wires
 * the loading and error panel. The response callback fills the shared beans list, which the
 * adapter reads directly. The adapter is attached only once rows exist, and the reload button
 * resets the list and adapter before fetching again.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DockListActivity extends BaseActivity {

	private ListView lv;
	private MyAdapter adapter;
	/**
	 * Rows parsed from the response, each a map with "dock" and "id" keys. The adapter and the
	 * network callback share this list, and the callback only appends to it, so it must be
	 * replaced before every new request.
	 */
	private List<Map<String, String>> beans;
	
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yard_call);
		initTilte();
		// initView sends the request before initException looks up the loading views, which works
		// because the response callback runs later on the main thread, after onCreate has
		// returned.
		initView();
		initException();
	};
	
	private View loading_iv,exception_rl,tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;
	
	private void initException() {
		loading_iv=findViewById(R.id.loading_iv);
		exception_rl=findViewById(R.id.exception_rl);
		tips_ll=findViewById(R.id.tips_ll);
		tips_tv=(TextView) findViewById(R.id.tips_tv);
		reloading_bt=(Button) findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
				// A fresh list and adapter are needed because getDockList only appends, so reusing
				// the old list would repeat rows from an earlier load.
				beans = new ArrayList<Map<String, String>>();
				adapter = new MyAdapter(DockListActivity.this);
				getDockList(Constants.user.getSession_id());
			}
		});
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
	}
	
	private void initView() {
		lv=(ListView) findViewById(R.id.lv);
		beans = new ArrayList<Map<String, String>>();
		adapter = new MyAdapter(this);
		getDockList(Constants.user.getSession_id());
	}
	
	private void initTilte() {
		((TextView)findViewById(R.id.tv_title)).setText("码头列表");
		LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public MyAdapter(Activity context){
			this.inflater = context.getLayoutInflater();
		}
		public int getCount() {
			return beans.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The two child views are inflated and cached only for a new row; recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_yard_call, null);
				viewHolder.yard_tv = (TextView) convertView.findViewById(R.id.yard_tv);
				viewHolder.yard_ll = (LinearLayout) convertView.findViewById(R.id.yard_ll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = beans.get(position);
			if(map!=null){
				String yard_name = map.get("dock");
				if(yard_name!=null){
					viewHolder.yard_tv.setText(yard_name);
				}
				// Return the chosen dock to the calling activity
				viewHolder.yard_ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String id = map.get("id");
						String dock = map.get("dock");
						// The intent this activity was started with is reused as the result, so
						// any extras the caller sent come back along with the chosen id and dock.
						Intent intent = getIntent();
						intent.putExtra("id", id);
						intent.putExtra("dock", dock);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView yard_tv;
			LinearLayout yard_ll;
		}
	}

	public void getDockList(String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.example/index.php?s=/Api/User/getDockList", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// This starts as true, so any status other than success or empty, and any parse
				// failure, falls through to the error message.
				boolean exception=true;
				String msg="网络繁忙，请稍后再试试";
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject jsonObj = new JSONObject(result);
					int status = jsonObj.optInt("status");
					// The server message replaces the default text, so the later empty-list and
					// error displays show it; if parsing throws before this line, the default text
					// stays.
					msg = jsonObj.optString("message");
					if(status == Constants.RESPONSE_SUCCESS){
						JSONArray array = jsonObj.optJSONArray("data");
						if(array!=null){
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.optJSONObject(i);
								if (jsonObject != null) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("dock", jsonObject.optString("dock"));
									map.put("id", jsonObject.optString("id"));
									beans.add(map);
								}
							}
						}
						exception=false;
					}else if(status == Constants.RESPONSE_EMPTY){
						exception=false;
					}else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
						// Expired or duplicate-device sessions go to the shared login dialog, and
						// because exception stays true the error panel is shown as well.
						DialogUtils.oneDeviceloginHanle(DockListActivity.this, session_id, msg, false, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!exception){
					// The adapter is attached only when rows exist; an empty success uses the
					// error panel to show the server message instead.
					if(beans.size()==0){
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
					}else{
						ExceptionUi.close(loading_iv, exception_rl);
						lv.setAdapter(adapter);
					}
				}else{
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
				}
			}

			// Any transport or HTTP failure shows the fixed busy message, whatever the status code
			// and body.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
			}
		});
	}
}
