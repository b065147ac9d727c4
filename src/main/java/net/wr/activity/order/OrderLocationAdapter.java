/*
 * Renders each stop of an order's route as a list row. The label for the address line and the
 * phone line is chosen from the row's position, the is_return flag, order_type and
 * haveCheckAddress. Tapping a row's address opens MapActivity with that row's ContactBean. Tapping
 * its phone calls the contact's mobile through DialogUtils.
 */
package net.wr.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.wr.huoguitondriver.R;
import net.wr.location.MapActivity;
import net.wr.utils.DialogUtils;

/**
 * 
 * 功能：填单地址adapter
 */
public class OrderLocationAdapter extends BaseAdapter {
	private List<ContactBean> contacts;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * When true on a non-return order, the second-to-last row is labelled as the seal checkpoint
	 * with a customs phone instead of as a midway stop.
	 */
	private boolean haveCheckAddress;
	private String order_type = "";// 订单类型
	/**
	 * Only the exact string "1" selects return labelling; any other value, null included, takes
	 * the non-return branch.
	 */
	private String is_return="";

	public OrderLocationAdapter(List<ContactBean> contacts, Activity context,
			boolean haveCheckAddress,String order_type, String is_return) {
		this.contacts = contacts;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.haveCheckAddress = haveCheckAddress;
		this.context = context;
		this.order_type = order_type;
		this.is_return = is_return;
	}

	@Override
	public int getCount() {

		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the ContactBean, so code that needs the contact
		// must index contacts directly.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so each row starts from the layout's defaults and
		// never keeps text set for another position.
		convertView = inflater.inflate(R.layout.item_order_detail, null);
		ImageView call_logo = (ImageView) convertView
				.findViewById(R.id.call_logo);
		final ContactBean bean = contacts.get(position);
		// A null entry yields the bare inflated row with no labels set and no click listeners.
		if (bean != null) {
			TextView loc_flag_tv = (TextView) convertView
					.findViewById(R.id.loc_flag_tv);
			TextView call_flag_tv = (TextView) convertView
					.findViewById(R.id.call_flag_tv);
			// Return orders: the first row is the loading address, the last is the delivery
			// address and all others are midway stops, each with a customer phone. With 4
			// contacts, positions 0 to 3 give loading, midway, midway, delivery; with 1 contact
			// the first-row test wins.
			if ("1".equals(is_return)) {
				if (position == 0) {
					loc_flag_tv.setText("装货地址：");
					call_flag_tv.setText("客户电话：");
					call_logo.setVisibility(View.VISIBLE);
				} else {
					if (position == contacts.size() - 1) {
						loc_flag_tv.setText("送货地址：");
						call_flag_tv.setText("客户电话：");
						call_logo.setVisibility(View.VISIBLE);
					} else {
						loc_flag_tv.setText("中途点：");
						call_flag_tv.setText("客户电话：");
						call_logo.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (position == 0) {
					loc_flag_tv.setText("装货地址：");
					call_flag_tv.setText("客户电话：");
					call_logo.setVisibility(View.VISIBLE);
				} else {
					if (position == contacts.size() - 1) {
						// order_type "1" makes the last row a delivery address with a customs
						// phone. Otherwise it becomes the container return terminal, and its phone
						// label and icon keep their inflated state.
						if ("1".equals(order_type)) {
							loc_flag_tv.setText("送货地址：");
							call_flag_tv.setText("报关电话：");
							call_logo.setVisibility(View.VISIBLE);
						} else {
							loc_flag_tv.setText("还柜码头：");
						}
					} else {
						// With 4 contacts and haveCheckAddress true, position 2 becomes the seal
						// checkpoint and position 1 stays midway. With 2 contacts, position 0
						// matches size-2 but has already been taken by the first-row test.
						if (position == contacts.size() - 2) {
							if (haveCheckAddress) {
								loc_flag_tv.setText("封关点：");
								call_flag_tv.setText("报关电话：");
								call_logo.setVisibility(View.VISIBLE);
							} else {
								loc_flag_tv.setText("中途点：");
								call_flag_tv.setText("客户电话：");
								call_logo.setVisibility(View.VISIBLE);
							}

						} else {
							loc_flag_tv.setText("中途点：");
							call_flag_tv.setText("客户电话：");
							call_logo.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			TextView region_name_tv = (TextView) convertView
					.findViewById(R.id.region_name_tv);
			region_name_tv.setText(bean.getAddress_fulladdress());

			TextView mobile_tv = (TextView) convertView
					.findViewById(R.id.mobile_tv);
			mobile_tv.setText(bean.getAddress_contacts_mobile());
			LinearLayout loc_ll = (LinearLayout) convertView
					.findViewById(R.id.loc_ll);
			// bean is final and captured per row, so each listener opens the map for its own stop.
			loc_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MapActivity.class);
					intent.putExtra("bean", bean);
					context.startActivity(intent);
				}
			});
			LinearLayout mobile_ll = (LinearLayout) convertView
					.findViewById(R.id.mobile_ll);
			mobile_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.callPhone(context,
							bean.getAddress_contacts_mobile());
				}
			});
		}
		return convertView;
	}
}
