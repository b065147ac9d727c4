package net.wr.region;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.wr.huoguitondriver.R;

/**
 * 地区列表的适配器，每项为"id_名称_类型"
 */
public class RegionAdapter extends BaseAdapter {
	public List<String> datas;
	private LayoutInflater inflater;
	private OnRegionItemClickListener listener;

	public RegionAdapter(Activity context, List<String> datas) {
		this.datas = datas;
		inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.region_row_view, null);
			holder.row_title = (TextView) convertView.findViewById(R.id.row_title);
			holder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.row_title.setText(datas.get(position).split("_")[1]);
		holder.item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] arr = datas.get(position).split("_");
				if (null != listener) {
					listener.onRegionItemClick(arr[0], arr[1], arr[2]);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView row_title;
		LinearLayout item_ll;
	}

	public interface OnRegionItemClickListener {
		public void onRegionItemClick(String district_id, String district, String type);
	}

	public void setOnRegionItemClickListener(OnRegionItemClickListener listener) {
		this.listener = listener;
	}
}
