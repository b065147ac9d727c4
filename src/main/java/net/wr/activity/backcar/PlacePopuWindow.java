/*
 * Shows a full-screen popup with a grid of regions fetched from the server, lets the user drill
 * down from a top-level region to a child region, and reports the chosen pair to a listener.
 * showAsDropDown resets the chosen maps and the level, then builds and shows the popup. The popup
 * always starts by requesting the top level with parent id "0". At level 1 a tap moves to level 2
 * and requests the children of the tapped region. A tap at level 2, or on the leading empty-id
 * entry, closes the popup and calls the listener with province, city and the caller's isStart
 * flag.
 */
package net.wr.activity.backcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PlacePopuWindow
{
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private GridView gridView;
	private View loading_iv;
	private View exception_rl;
	private View tips_ll;
	private TextView tips_tv;
	private Button reloading_bt;
	private Activity context;
	/**
	 * Current drill-down level: 1 while top-level regions are listed, 2 once one has been tapped.
	 * Read by the reload button and the item click handler.
	 */
	private int grade = 1;
	/**
	 * Row maps with keys id, region_name and region_type for the chosen province and city. They
	 * are replaced on each showAsDropDown, so choices from an earlier showing are not carried
	 * over.
	 */
	private Map<String, String> province;
	private Map<String, String> city;
	private OnSelcetedListener mListener;
	/**
	 * Caller-supplied flag that is handed back unchanged in the listener callback.
	 */
	private boolean isStart = false;

	public PlacePopuWindow(Context cxt)
	{
		this.context = (Activity) cxt;
		this.inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected void initPopuptWindow(View view)
	{
		View popupWindow_view = inflater.inflate(R.layout.popuwindow_gridview_place, null, false);
		initException(popupWindow_view);
		gridView = (GridView) popupWindow_view.findViewById(R.id.photo_list_bt);
		// Focusable, and matching the parent in both directions, so the popup covers the screen
		// and receives touch input.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_black));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		// Any touch that reaches the root view rather than a grid button dismisses the popup.
		// Returning false lets the event continue.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow.showAsDropDown(view);
		// The request is sent after the popup is shown, so the loading indicator inside it is
		// visible while waiting.
		getLinkArea(Constants.user.getSession_id(), "0", gridView);
	}

	private void initException(View parent)
	{
		loading_iv = parent.findViewById(R.id.loading_iv);
		exception_rl = parent.findViewById(R.id.exception_rl);
		tips_ll = parent.findViewById(R.id.tips_ll);
		tips_tv = (TextView) parent.findViewById(R.id.tips_tv);
		reloading_bt = (Button) parent.findViewById(R.id.reloading_bt);
		// Reload the current level: provinces for grade 1, cities of the chosen province for grade 2
		reloading_bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (grade == 1)
				{
					if (gridView != null)
					{
						getLinkArea(Constants.user.getSession_id(), "0", gridView);
					}
				} else if (grade == 2)
				{
					// Holds the map of the row tapped at level 1. If showAsDropDown was called
					// with grade 2, province is still an empty map, get returns null and nothing
					// reloads.
					String id = province.get("id");
					if (id != null)
					{
						if (gridView != null)
						{
							getLinkArea(Constants.user.getSession_id(), id, gridView);
						}
					}
				}
			}
		});
	}

	/**
	 * Call this before any other method on a new instance: it creates the province and city maps
	 * that the click handlers and the reload button read. Passing grade 2 makes the first tap on
	 * the top-level list the final choice.
	 */
	public void showAsDropDown(View v, int grade, boolean isStart)
	{
		province = new HashMap<String, String>();
		city = new HashMap<String, String>();
		this.grade = grade;
		this.isStart = isStart;
		initPopuptWindow(v);
	}

	public void setOnSelcetedListener(OnSelcetedListener listener)
	{
		this.mListener = listener;
	}

	/**
	 * Hides the grid and shows the loading state, then posts session_id and parent_id. On reply it
	 * either fills the grid or shows a message in the exception area. The same gridView serves
	 * both levels, so each reply replaces the previous level's rows with a new adapter.
	 */
	public void getLinkArea(final String session_id, String parent_id, final GridView gridView)
	{
		ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
		gridView.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("parent_id", parent_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-api.example/huoguitong/index.php?s=/Api/Info/getLinkArea", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Kept only if the body cannot be decoded or parsed. Otherwise it is replaced by
				// the server's message field, even when that field is empty.
				String msg = "网络繁忙，请稍后再试试";
				boolean isException = true;
				try
				{
					String response = new String(arg2, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					msg = obj.optString("message");
					if (status == Constants.RESPONSE_SUCCESS)
					{
						JSONArray data = obj.optJSONArray("data");
						if (data != null)
						{
							// A synthetic first entry with an empty id is always prepended when
							// data is present, so an empty data array still yields a one-entry
							// grid.
							Map<String, String> allMap = new HashMap<String, String>();
							allMap.put("id", "");
							allMap.put("region_name", "全部");
							allMap.put("region_type", "");
							list.add(allMap);
							for (int i = 0; i < data.length(); i++)
							{
								JSONObject jo = data.optJSONObject(i);
								if (!ValidateUtils.isEmpty(jo))
								{
									Map<String, String> map = new HashMap<String, String>();
									map.put("id", jo.optString("id"));
									map.put("region_name", jo.optString("region_name"));
									map.put("region_type", jo.optString("region_type"));
									list.add(map);
								}
							}
						}
					} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE)
					{
						// Expired session or login on another device is handed to DialogUtils. The
						// list stays empty, so the server message is also shown in the popup.
						DialogUtils.oneDeviceloginHanle(context, session_id, msg, false, status);
					}
					// Reached whenever parsing did not throw. A non-success status still counts as
					// handled and ends in the empty-list message branch.
					isException = false;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (!isException)
				{
					// An empty list here means the status was not success or the data array was
					// missing.
					if (list.size() == 0)
					{
						ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
					} else
					{
						ExceptionUi.close(loading_iv, exception_rl);
						gridView.setAdapter(new PlaceBaseAdapter(list));
						gridView.setVisibility(View.VISIBLE);
					}
				} else
				{
					ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
			}
		});
	}

	private class PlaceBaseAdapter extends BaseAdapter
	{
		private List<Map<String, String>> list;

		public PlaceBaseAdapter(List<Map<String, String>> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the row map; rows are read directly from list.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled: a new view and holder are inflated only when the grid supplies no
			// old view.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_back_place, null);
				holder.place_item_tv = (Button) convertView.findViewById(R.id.item_bt);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = list.get(position);
			if (map != null)
			{
				String region_name = map.get("region_name");
				if (region_name != null)
				{
					holder.place_item_tv.setText(region_name);
				}
				// The listener is replaced on every bind, because a recycled Button would
				// otherwise keep the previous row's map.
				holder.place_item_tv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (grade == 1)
						{
							grade = 2;
							province = map;
							String id = map.get("id");
							// An empty id means the leading entry was tapped at level 1. The same
							// map then becomes both province and city, and the popup closes
							// without a second request.
							if (!ValidateUtils.isEmpty(id))
							{
								getLinkArea(Constants.user.getSession_id(), id, gridView);
							} else
							{
								city = map;
								popupWindow.dismiss();
								if (mListener != null)
								{
									mListener.selected(province, city, isStart);
								}
							}
						} else
						{
							// At level 2 the tapped map is the city, while province keeps the map
							// chosen at level 1.
							city = map;
							popupWindow.dismiss();
							if (mListener != null)
							{
								mListener.selected(province, city, isStart);
							}
						}
					}
				});
			}
			return convertView;
		}

		private class ViewHolder
		{
			Button place_item_tv;
		}
	}

	/**
	 * Both maps carry id, region_name and region_type. When the leading entry was chosen, its id
	 * and region_type are empty strings.
	 */
	public interface OnSelcetedListener
	{
		public void selected(Map<String, String> province, Map<String, String> city, boolean isStart);
	}
}
