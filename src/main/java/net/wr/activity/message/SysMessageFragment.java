/*
 * Loads and shows one category of messages. onCreateView reads the type from the arguments, builds
 * the views, shows the loading state through ExceptionUi and posts the list request. The response
 * fills beans, and the same list is handed to the RecyclerViewAdapter, so the adapter's deletes
 * and the lookups here index one list. Tapping an entry opens MessageDetail with its fields. When
 * the adapter reports the list empty, the tips panel takes its place, and the reload button shows
 * loading again and fetches a fresh list.
 */
package net.wr.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SysMessageFragment extends Fragment implements View.OnClickListener{
	private RecyclerView rView;
	private RecyclerViewAdapter adapter;
	private View parent;
	private View loading_iv;
	private View exception_rl;
	private View tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;
	/**
	 * This is the same ArrayList the adapter holds after a successful load, so a position reported
	 * by the adapter indexes it directly.
	 */
	private ArrayList<MessageBean> beans;
	private String type = "";

	/**
	 * No-argument constructor for when the system recreates the fragment. type is then read back
	 * from the saved arguments.
	 */
	public SysMessageFragment() {
	}

	public SysMessageFragment(String type) {
		this.type = type;
		Bundle args = new Bundle(); // kept for the fragment the system makes again
		args.putString("type", type);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments rather than the field, so a fragment recreated without the type
		// constructor still knows its category.
		type = getArguments().getString("type");
		parent = inflater.inflate(R.layout.fragment_message, null);
		initView();
		// initView and initException must run before the request, because the response handlers
		// use rView and the loading views.
		initException();
		initAdapter();
		getUserMessageList(Constants.user.getSession_id(),type);
		return parent;
	}
	
	private void initException() {
		loading_iv = (View) parent.findViewById(R.id.loading_iv);
		exception_rl = (View) parent.findViewById(R.id.exception_rl);
		tips_ll = (View) parent.findViewById(R.id.tips_ll);
		tips_tv = (TextView) parent.findViewById(R.id.tips_tv);
		reloading_bt = (Button) parent.findViewById(R.id.reloading_bt);
		reloading_bt.setOnClickListener(this);
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll,R.drawable.loading);
	}

	private void initView() {
		rView = (RecyclerView) parent.findViewById(R.id.lv);
		rView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}
	
	private void initAdapter() {
		beans = new ArrayList<MessageBean>();
		// The adapter starts with this empty list and is not attached yet. rView.setAdapter is
		// called only on a load that returns entries.
		adapter = new RecyclerViewAdapter(getActivity(), beans);
		adapter.setEmptyListener(new RecyclerViewAdapter.EmptyListener() {
			@Override
			public void empty() {
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "没有相关数据了");
			}
		});
		adapter.setOnClickItemListener(new RecyclerViewAdapter.OnClickItemListener() {
			@Override
			public void onClickItem(int pos) {
				MessageBean bean = beans.get(pos);
				Intent intent = new Intent(getActivity(),MessageDetail.class);
				intent.putExtra("type_name", bean.getType_name());
				intent.putExtra("update_time", bean.getUpdate_time());
				intent.putExtra("content", bean.getContent());
				intent.putExtra("id", bean.getId());
				getActivity().startActivity(intent);
			}
		});
	}
	
	/**获取消息列表**/
	private void getUserMessageList(final String session_id,String type) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("type", type);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.service.example/app/index.php?s=/Api/Message/getUserMessageList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String msg = "网络繁忙，请稍后再试试";
				// Stays true unless the server answers success or empty. Parse errors, session
				// statuses and unknown codes all end in the error panel.
				boolean exception = true;
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					// From here on, the server's text replaces the default and is what the tips
					// panel shows. If parsing fails before this line, the default stays.
					msg = obj.optString("message");
					if(status == Constants.RESPONSE_SUCCESS){
						JSONArray data = obj.optJSONArray("data");
						if(data != null){
							for(int i = 0; i < data.length(); i ++ ){
								JSONObject jo = data.optJSONObject(i);
								// Entries that ValidateUtils.isEmpty flags are skipped, so beans
								// can end up shorter than data.
								if(ValidateUtils.isEmpty((jo))){
									continue;
								}
								MessageBean bean = new MessageBean();
								bean.setId(jo.optString("id"));
								bean.setContent(jo.optString("content"));
								bean.setType_name(jo.optString("type_name"));
								bean.setUpdate_time(jo.optString("update_time"));
								beans.add(bean);
							}
						}
						exception = false;
					}else if(status == Constants.RESPONSE_EMPTY){
						exception = false;
					}else if(status == Constants.OVERDUE || status == Constants.ONEDEVICE){
						DialogUtils.oneDeviceloginHanle(getActivity(), session_id, msg,false,status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!exception){// 成功
					if(beans.size() == 0){
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
					}else{
						ExceptionUi.close(loading_iv, exception_rl);
						// The list is handed over and the adapter attached only now, after the
						// loading panel is closed.
						adapter.setData(beans);
						rView.setAdapter(adapter);
					}
				}else{// 失败
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_bt:
			ExceptionUi.loading(loading_iv, exception_rl, tips_ll,R.drawable.loading);
			// A fresh list makes the reload start from zero instead of adding to old entries. The
			// adapter only receives it if the reload returns entries.
			beans = new ArrayList<MessageBean>();
			getUserMessageList(Constants.user.getSession_id(),type);
			break;
		}
	}
}
