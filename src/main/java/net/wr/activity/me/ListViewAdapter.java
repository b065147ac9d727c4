/*
 * Shows a list of BillBean entries, one inflated billitem row each, with the order number, driver
 * price and a time. Row views are recycled through a ViewHolder stored in the view's tag, so
 * findViewById runs only when a row is first created.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.wr.huoguitondriver.R;
import net.wr.utils.ValidateUtils;

/**
 * 账单列表的适配器
 */
public class ListViewAdapter extends BaseAdapter {
	private List<BillBean> beans;
	private LayoutInflater inflater;

	public ListViewAdapter(Activity context, List<BillBean> beans) {
		inflater = context.getLayoutInflater();
		this.beans = beans;
	}

	public int getCount() {
		// A null list shows as empty, so getView is never asked for a row.
		return beans != null ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the BillBean, so callers of getItem get an
		// Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView order_sn, monny, time;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.billitem, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.order_sn = (TextView) convertView.findViewById(R.id.order_sn);
			holder.monny = (TextView) convertView.findViewById(R.id.monny);
			holder.time = (TextView) convertView.findViewById(R.id.time);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list passed to the constructor is read directly, so changes to it appear after
		// notifyDataSetChanged.
		BillBean bean = beans.get(position);
		holder.order_sn.setText(bean.getOrder_sn());
		holder.monny.setText(bean.getDriver_total_price());
		// 接单时间，没有则显示下单时间
		holder.time.setText(ValidateUtils.isEmpty(bean.getAccept_time()) ? bean.getAdd_time() : bean.getAccept_time());
		return convertView;
	}

}
