/*
 * Binds a list of OrderBean rows into item_lv_order1 views and opens a detail screen when a row is
 * tapped. The adapter keeps the caller's list reference, so rows the caller adds or clears appear
 * after notifyDataSetChanged or a new setAdapter. The isComplete flag, fixed at construction,
 * decides which timestamp each row shows and which detail activity a tap opens.
 */
package net.wr.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;

/**
 * 
 * @function 订单Adapter
 * 
 */
public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity context;
	private List<OrderBean> beans;
	/**
	 * True for the completed-orders list and false for orders still in progress; the comments in
	 * the click handler mark the two branches.
	 */
	private boolean isComplete = false;

	public OrderAdapter(Activity context, List<OrderBean> beans,
			boolean isComplete) {
		this.context = context;
		inflater = context.getLayoutInflater();
		this.isComplete = isComplete;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans != null ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views are looked up only when a row is first inflated and are kept in a ViewHolder
	 * tag. Every call then rebinds the text and the click listener from the bean at position, so a
	 * recycled row never keeps the previous row's handler.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_order1, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.item_rl = (RelativeLayout) convertView
					.findViewById(R.id.item_rl);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.start_tv = (TextView) convertView
					.findViewById(R.id.start_tv);
			holder.end_tv = (TextView) convertView.findViewById(R.id.end_tv);
			holder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.order_sn = (TextView) convertView.findViewById(R.id.order_sn);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderBean bean = beans.get(position);
		if (bean != null) {
			holder.status_tv.setText(bean.getStatus());
			holder.start_tv.setText(bean.getStart_address());
			holder.end_tv.setText(bean.getEnd_address());
			holder.order_sn.setText("订单号：" + bean.getOrder_sn());

			// In-progress rows show loading_time when it is present. Completed rows, and
			// in-progress rows whose loading_time is null, show arrive_time. The value is split on
			// a space: the first part goes to date_tv and the second, if any, to tvTime. With no
			// space, tvTime is left as it was.
			if (!isComplete && bean.getLoading_time() != null) {
				String[] arr = bean.getLoading_time().split(" ");
				if (arr != null && arr.length > 0) {
					String date = arr[0];
					holder.date_tv.setText(date);// 显示日期
					if (arr.length > 1) {
						String time = arr[1];
						holder.tvTime.setText(time);// 显示时间
					}
				}
			}else{
				String[] arr = bean.getArrive_time().split(" ");
				if (arr != null && arr.length > 0) {
					String date = arr[0];
					holder.date_tv.setText(date);// 显示日期
					if (arr.length > 1) {
						String time = arr[1];
						holder.tvTime.setText(time);// 显示时间
					}
				}
			}

			// An in-progress order whose driver_data_status is "1" opens a completed-style screen
			// with the extra driver_data_status=true; that screen is BCOrderCompDetail when
			// is_return is "1", otherwise OrderCompDetail. Other in-progress orders open
			// OrderDetail. Completed orders choose between the two completed screens by is_return
			// alone.
			holder.item_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = null;
					if (!isComplete) {// 进行中
						if("1".equals(bean.getDriver_data_status())){
							if("1".equals(bean.getIs_return())){
								intent = new Intent(context, BCOrderCompDetail.class);
							}else{
								intent = new Intent(context, OrderCompDetail.class);
							}
							intent.putExtra("driver_data_status", true);
						}else{
							intent = new Intent(context, OrderDetail.class);
						}
					}else{// 已完成
						if("1".equals(bean.getIs_return())){
							intent = new Intent(context, BCOrderCompDetail.class);
						}else{
							intent = new Intent(context, OrderCompDetail.class);
						}
					}
					// Every branch above assigns intent, and each target screen receives the order
					// id under the key "id".
					intent.putExtra("id", bean.getId());
					// The host activity gets request code Constants.ORDER_REQUEST back in onActivityResult.
					context.startActivityForResult(intent, Constants.ORDER_REQUEST);
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class ViewHolder {
		// 时间
		private TextView date_tv;
		// 起始位置
		private TextView start_tv;
		// 目的地位置
		private TextView end_tv;
		// 状态
		private TextView status_tv, tvTime,order_sn;

		RelativeLayout item_rl;
	}

}
