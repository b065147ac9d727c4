/*
 * List adapter that renders each RecordBean in the list it is given as one row of the tackmoney
 * layout, showing the formatted update time, name, amount and bank. It reads the caller's list
 * directly, so its count and rows follow whatever the owning activity puts there before notifying
 * it.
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

public class TackMoneyAdapter extends BaseAdapter {
	private List<RecordBean> beans;
	private LayoutInflater inflater;
	private Activity context;

	public TackMoneyAdapter(Activity context, List<RecordBean> beans) {
		this.context = context;
		inflater = context.getLayoutInflater();
		this.beans = beans;
	}

	public int getCount() {
		// A null list is treated as empty.
		return beans != null ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number itself, not the RecordBean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView update_time, real_name, money, bank;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its TextViews and stores them in a ViewHolder tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tackmoney, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.update_time = (TextView) convertView
					.findViewById(R.id.update_time);
			holder.real_name = (TextView) convertView
					.findViewById(R.id.real_name);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.bank = (TextView) convertView.findViewById(R.id.bank);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordBean bean = beans.get(position);
		// A null bean skips binding, so a recycled row keeps the texts it showed before.
		if (bean != null) {
			// The raw update_time string is passed through TestDate.getStrTime before display.
			holder.update_time.setText(TestDate.getStrTime(bean
					.getUpdate_time()));
			holder.real_name.setText(bean.getReal_name());
			holder.money.setText(bean.getMoney());
			holder.bank.setText(bean.getBank());
		}
		return convertView;
	}

}
