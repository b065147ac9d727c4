/*
 * Shows a list of question articles fetched for the current session with category id 40, and opens
 * WebViewActivity with an article's title, id and content when its row is tapped. onCreate puts
 * the screen into its loading state and sends the request. The response handler fills beans, then
 * either attaches the adapter or shows a message in the exception area. The reload button repeats
 * the same steps with a fresh list, and the back row finishes the activity.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

@SuppressLint("ResourceAsColor")
public class NomalProblemActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Rows parsed from the response, each a map with "id", "title" and "content". The adapter
	 * reads this field on every call, so replacing the list on reload is seen without a new
	 * adapter.
	 */
	private List<Map<String, String>> beans;
	private ListView lv;
	private Activity context;
	private View loading_iv;
	private View exception_rl;
	private Button reloading_bt;
	private View tips_ll;
	private TextView tips_tv;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		context=this;
		initTilte();
		initException();
		initView();
		// Switches the exception area to the loading drawable before the request, so the screen
		// never shows an empty list while waiting.
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
		// Must be assigned before getArticlelist, because the response handler adds to it.
		beans=new ArrayList<Map<String,String>>();
		getArticlelist(Constants.user.getSession_id(), 40);
	}
	
	private void initException() {
		loading_iv=(View) findViewById(R.id.loading_iv);
		exception_rl=(View) findViewById(R.id.exception_rl);
		tips_ll=(View) findViewById(R.id.tips_ll);
		tips_tv=(TextView) findViewById(R.id.tips_tv);
		reloading_bt=(Button) findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(this);
	}

	private void initView() {
		lv=(ListView) findViewById(R.id.lv);
		// Built here but attached to lv only once at least one row has arrived.
		adapter=new MyAdapter();
	}
	
	private void initTilte() {
		((TextView) findViewById(R.id.tv_title)).setText("常见问题");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}
	public void getArticlelist(final String session_id, int cate_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("cate_id", cate_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-host.example/huoguitong/index.php?s=/Api/Info/getArticlelist", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// msg starts as the generic busy text. That text is kept only if the body
						// cannot be decoded or parsed before the server message is read.
						boolean isException=false;
						String msg="网络繁忙，请稍后再试试";
						try {
							String response = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							// From here on, the server's message is what gets shown, both for an
							// empty result and for an error status.
							msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONArray data = obj.optJSONArray("data");
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {
										JSONObject jo = data.optJSONObject(i);
										// Null entries are skipped. Missing keys become empty
										// strings through optString, so every map holds all three
										// keys.
										if(jo!=null){
											Map<String, String> map=new HashMap<String, String>();
											map.put("id",jo.optString("id"));
											map.put("title", jo.optString("title"));
											map.put("content", jo.optString("content"));
											beans.add(map);
										}
									}
								}
							}else if(status==Constants.RESPONSE_EMPTY){
								// 无数据，不算异常
							}else if(status==Constants.OVERDUE||status==Constants.ONEDEVICE){
								// An expired session or a login on another device goes to
								// DialogUtils.oneDeviceloginHanle with false, and this screen
								// still shows the message.
								isException=true;
								DialogUtils.oneDeviceloginHanle(NomalProblemActivity.this, session_id, msg, false, status);
							}else{
								isException=true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							isException=true;
						}
						// A success status with no usable rows and the empty status end the same
						// way: the server message is shown instead of a blank list.
						if(!isException){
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

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Transport failure: the busy text is shown and the reload button stays
						// available.
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
					}
				});
	}
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater=getLayoutInflater();
		@Override
		public int getCount() {
			return beans.size()  ;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; rows are read directly from beans in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new Holder is built on every call, but for a recycled row it is replaced by the
			// one stored in the view's tag.
			Holder holder=new Holder();
			if(convertView==null){
				convertView=inflater.inflate(R.layout.lv_item_nomal, null);
				holder.problem_item_ll=(LinearLayout) convertView.findViewById(R.id.problem_item_ll);
				holder.item_name_tv=(TextView) convertView.findViewById(R.id.item_name_tv);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			Map<String, String> map = beans.get(position);
			if(map!=null){
				final	String title=map.get("title");
				final	String id=map.get("id");
				final 	String content=map.get("content");
				if(title!=null)
				holder.item_name_tv.setText(title);
				// The listener is set again on every bind, so a recycled row opens the article now
				// at this position, not the one it showed before.
				holder.problem_item_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(NomalProblemActivity.this, WebViewActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("id",id);
						intent.putExtra("content", content);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		private class Holder{
			LinearLayout problem_item_ll;
			TextView item_name_tv;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_bt:
			ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
			// A new list, rather than appending, keeps a reload from duplicating rows that were
			// already fetched.
			beans=new ArrayList<Map<String,String>>();
			getArticlelist(Constants.user.getSession_id(), 40);
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
