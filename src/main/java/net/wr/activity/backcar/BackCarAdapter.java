/*
 * Binds each BackCarBean to a row view and handles accepting a load. The list is the same instance
 * the activity fills, so the row count follows it once the activity sets or notifies the adapter.
 * The row's button opens a confirmation TipDialog. Confirming calls driverAcceptOrder, which on
 * success sets Constants.is_skip_order and starts MainActivity.
 */
package net.wr.activity.backcar;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import net.wr.activity.main.MainActivity;
import net.wr.activity.order.ContactBean;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.mydialog.TipDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 回程车列表--适配器
 *
 */
public class BackCarAdapter extends BaseAdapter {
	/**
	 * This is the activity's own list, not a copy, so changes made there appear here after the
	 * activity notifies the adapter.
	 */
	private List<BackCarBean> beans;
	private Activity context;
	private LayoutInflater inflater;

	public BackCarAdapter(Activity context, List<BackCarBean> beans) {
		super();
		this.context = context;
		this.beans = beans;
		inflater = context.getLayoutInflater();
	}

	public int getCount() {
		// A null list yields 0 rows instead of an exception.
		return beans != null ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer position, not the bean; getView reads the bean directly with
		// beans.get.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows are inflated once and their child views cached in a ViewHolder set as the tag;
		// recycled rows reuse that holder and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_back_car, null);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.start_tv = (TextView) convertView.findViewById(R.id.start_tv);
			holder.end_tv = (TextView) convertView.findViewById(R.id.end_tv);
			holder.goods_weight_tv = (TextView) convertView.findViewById(R.id.goods_weight_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.tiji_tv = (TextView) convertView.findViewById(R.id.tiji_tv);
			holder.accept_bt = (Button) convertView.findViewById(R.id.accept_bt);
			holder.tiji_tv = (TextView) convertView.findViewById(R.id.tiji_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BackCarBean bean = beans.get(position);
		if (bean != null) {
			holder.time_tv.setText(bean.getLoading_time());
			holder.goods_weight_tv.setText(bean.getGoodsweight());
			holder.price_tv.setText(bean.getShip_price());
			holder.tiji_tv.setText(bean.getGoods_volume());

			ContactBean start = bean.getStart();
			if (start != null) {
				holder.start_tv.setText(start.getAddress_fulladdress());
			}
			ContactBean end = bean.getEnd();
			if (end != null) {
				holder.end_tv.setText(end.getAddress_fulladdress());
			}
			// The listener is set again on every bind, so a recycled button always acts on the
			// bean captured for the current position.
			holder.accept_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//弹出TipsDialog
					final TipDialog dialog = new TipDialog(context,
							R.style.MyDialogStyle);
					dialog.setTip("确定要接单?");
					dialog.setOnConfirmListener(new TipDialog.OnConfirmListener() {
						// The confirmation closes before the request starts; cancelling only
						// closes it.
						public void onConfirm() {
							dialog.dismiss();
							//司机接单
							driverAcceptOrder(Constants.user.getSession_id(),
									bean.getId());
						}

						@Override
						public void onCancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView time_tv, start_tv, end_tv, goods_weight_tv, price_tv,tiji_tv;
		Button accept_bt;
	}

	/**
	 * 司机接单
	 * 
	 * @param session_id
	 *            session_id
	 * @param id
	 *            回程车id
	 */
	public void driverAcceptOrder(final String session_id, String id) {
		final LoadingDialog dialog = new LoadingDialog(context,
				R.style.MyDialogStyle, "正在接单中...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		final AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight.example/app/index.php?s=/Api/Order/driverAcceptOrder", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 异步回调结束
						dialog.dismiss();
						String msg = "网络繁忙，请稍后再试试";
						// Set only when the server reports success; the server message is shown as
						// a toast in every case.
						boolean isSuccess = false;
						try {
							String result = new String(responseBody, "UTF-8");
							JSONObject obj = new JSONObject(result);
							int status = obj.optInt("status");
							msg = obj.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								isSuccess = true;
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
								// 强制下线或未登录
								DialogUtils.oneDeviceloginHanle(context,
										session_id, msg, false, status);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.toastCenter(context, msg);
						if (isSuccess) {
							// 接单成功
							Intent intent = new Intent(context,
									MainActivity.class);
							// Set to true only on success, just before MainActivity is started.
							Constants.is_skip_order = true;
							context.startActivity(intent);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 异步回调结束
						dialog.dismiss();
						// Network or HTTP failure shows the generic busy message, and no
						// navigation happens.
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}
				});
	}
}
