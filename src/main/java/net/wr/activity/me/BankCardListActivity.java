/*
 * Shows the user's bound bank cards and lets them pick one to hand back to the calling screen,
 * delete one, or open the add-card screen. onCreate creates an empty list and an adapter that
 * holds the same list by reference. getBankList appends the server's cards to that list and then
 * attaches and notifies the adapter. Refreshing therefore always means clearing the list and
 * fetching again: this happens when the screen is restarted after adding a card, and after a
 * successful delete. Picking a row returns the card's fields as extras under result code 1 and
 * finishes.
 */
package net.wr.activity.me;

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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定银行卡列表
 */
@SuppressLint("ResourceAsColor")
public class BankCardListActivity extends BaseActivity implements OnClickListener {

	/**
	 * List view whose footer holds the add-card button, reached through getfooter().
	 */
	private BankListFooterView bankCardList;
	/**
	 * Shared by reference with the adapter: getBankList only appends, so every caller clears it
	 * before refetching, or cards would appear twice.
	 */
	private List<BankBean> beans;
	private BankCardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcardlist);
		initTilte();
		beans = new ArrayList<BankBean>();
		adapter = new BankCardAdapter(this, beans);
		// The response callback uses bankCardList, which initView assigns; that callback runs only
		// after the asynchronous response arrives.
		getBankList(Constants.user.getSession_id());//获取银行卡信息
		initView();
	}

	private void initView() {
		
		bankCardList = (BankListFooterView) findViewById(R.id.banklist_lv);
		// The add button is in the list's footer view, not in the activity layout, so it is found
		// through the footer.
		Button addbank_bt = (Button) bankCardList.getfooter().findViewById(R.id.addbank_bt);
		addbank_bt.setOnClickListener(this);
	}

	// 添加银行卡后返回时刷新列表
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing first makes the refetch replace the old entries instead of appending to them.
		beans.clear();
		getBankList(Constants.user.getSession_id());
	}

	/**
	 * 初始化布局中的标题信息
	 */
	private void initTilte() {
		// 标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// 标题内容
		tv_title.setText("银行卡列表");
		// 界面的返回键
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	class BankCardAdapter extends BaseAdapter {

		private List<BankBean> beans;
		private Activity context;
		private LayoutInflater inflater;

		public BankCardAdapter(Activity context, List<BankBean> beans) {
			super();
			this.context = context;
			this.inflater = context.getLayoutInflater();
			this.beans = beans;
		}

		@Override
		public int getCount() {
			int count = 0;
			// A null list is reported as zero rows rather than throwing.
			if (beans != null) {
				count = beans.size();
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and keep their ViewHolder in the tag; recycled rows reuse
			// it and skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bankcard, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.bankcard_ll = (LinearLayout) convertView
						.findViewById(R.id.bankcard_ll);// 选择该银行卡并返回
				holder.bankcard_tv = (TextView) convertView
						.findViewById(R.id.bankcard_tv);//银行名称
				holder.banknum_tv = (TextView) convertView
						.findViewById(R.id.banknum_tv); // 卡号
				holder.deleteitem = (Button) convertView
						.findViewById(R.id.delete_item);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Captured as final for the click listeners below. The listeners are set again on
			// every bind, so a recycled row always acts on the card it currently shows.
			final BankBean bean = beans.get(position);

			// A null entry leaves the recycled row's previous texts in place, but its listeners
			// still point at this position's bean.
			if (bean != null) {
				holder.bankcard_tv.setText(bean.getBank());
				holder.banknum_tv.setText(bean.getBank_num());
			}
			
			/**
			 * 点击item将所选银行卡信息返回上一个界面
			 */
			holder.bankcard_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("bank", bean.getBank());
					intent.putExtra("banknum", bean.getBank_num());
					intent.putExtra("bank_id", bean.getBank_id());
					intent.putExtra("bank_account", bean.getBank_account());
					intent.putExtra("real_name", bean.getReal_name());
					intent.putExtra("province_id", bean.getProvince_id());
					intent.putExtra("city_id", bean.getCity_id());
					// Result code 1 is not RESULT_OK (-1); a caller must match 1 to read these
					// extras.
					context.setResult(1,intent);
					context.finish();
				}
			});
			
			holder.deleteitem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes at once with no confirmation; on success the list is cleared and
					// reloaded from the server.
					DeleteBankCard(Constants.user.getSession_id(), bean.getBank_id());
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			LinearLayout bankcard_ll;
			TextView bankcard_tv, banknum_tv;
			Button deleteitem;
		}
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		/**
		 * 结束该界面
		 */
		case R.id.ll_back:

			finish();
			break;
			
		case R.id.addbank_bt:
			intent = new Intent(BankCardListActivity.this, BankCashActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 获取银行卡列表
	public void getBankList(String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.api-server.example/huoguitong/index.php?s=/Api/user/userBankList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						LogManager.e("error");
						try {
							String response = new String(arg2, "UTF-8");
							LogManager.e(response);
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							obj.optString("message");

							// Only a success status adds cards. Any other status leaves the list
							// unchanged but still reattaches the adapter below.
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONArray data = obj.optJSONArray("data");
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {
										BankBean bean = new BankBean();
										JSONObject jo = data.getJSONObject(i);
										// An empty entry adds no card and shows a busy toast
										// instead, so one response can toast several times.
										if (!ValidateUtils.isEmpty(jo)) {
											bean.setBank(jo.optString("bank"));
											bean.setBank_id(jo.optString("bank_id"));
											bean.setBank_account(jo.optString("bank_account"));
											bean.setReal_name(jo.optString("real_name"));
											bean.setProvince_id(jo.optString("province_id"));
											bean.setCity_id(jo.optString("city_id"));
											bean.setBank_num(jo.optString("bank_num"));
											beans.add(bean);
										} else {
											ToastUtils.toastCenter(
													BankCardListActivity.this,
													"网络繁忙");
										}
									}
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Runs after every successful HTTP reply, including parse failures, so the
						// view always shows whatever beans now holds.
						bankCardList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						LogManager.e("error");
						ToastUtils
								.toastCenter(BankCardListActivity.this, "网络繁忙");
					}
				});
	}

	// 删除银行卡
	private void DeleteBankCard(String session_id,final String bank_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("bank_id", bank_id);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.api-server.example/huoguitong/index.php?s=/Api/user/userDelBank", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						LogManager.e("error");
						try {
							String response = new String(arg2, "UTF-8");
							LogManager.e(response);
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							obj.optString("message");
							// The whole list is reloaded rather than the row being removed
							// locally, so the view matches the server's current list.
							if (status == Constants.RESPONSE_SUCCESS) {
								ToastUtils.toastCenter(BankCardListActivity.this, "删除成功");
								beans.clear();
								getBankList(Constants.user.getSession_id());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						LogManager.e("error");
						ToastUtils
								.toastCenter(BankCardListActivity.this, "网络繁忙");
					}
				});
	}

}
