/*
 * Binds saved routes, shown as start city and end city, into swipeable rows whose hidden delete
 * button removes the route on the server and then from the list. Each row's touch listener tells a
 * tap from a drag using a 5-pixel slop. Swipe open and close events toggle an adapter-wide
 * clickable flag so taps are ignored while a row is open. The base class's item manager tracks
 * open rows and is updated on delete, and the empty listener fires once a delete leaves the list
 * empty.
 */
package net.wr.activity.home;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 适配器（实现侧面滑出并删除）
 */
public class RecyclerViewAdapter extends
		RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {
	private Context mContext;
	private ArrayList<AddressBean> mDataset;
	/**
	 * Touch-down point and tap flag are shared by all rows rather than kept per holder. Each
	 * ACTION_DOWN resets them.
	 */
	private float downX, downY;
	private boolean click = true;
	private EmptyListener mListener;
	private OnClickItemListener onItemListener;
	/**
	 * Cleared when any row swipes open and set again when one closes. While it is false, taps on
	 * every row are ignored.
	 */
	private boolean clickable = true;

	/**
	 * 数据为空监听器
	 */
	public interface EmptyListener {

		public void empty();
	}

	public interface OnClickItemListener {

		public void onClickItem(TextView v, int postion);
	}

	/**
	 * Keeps the caller's list reference, so deletes remove entries from that same list.
	 */
	public RecyclerViewAdapter(Context context, ArrayList<AddressBean> objects) {
		mContext = context;
		mDataset = objects;
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.swip_item, parent, false);
		return new SimpleViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final SimpleViewHolder viewHolder,
			final int position) {
		final AddressBean item = mDataset.get(position);

		viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
		// Both callbacks write the adapter-wide flag, not a per-row one.
		viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				clickable = false;
			}

			@Override
			public void onClose(SwipeLayout layout) {

				clickable = true;

			}
		});

		viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes the position captured at this bind, which is the index the delete reply
				// removes.
				deleteCommonLine(Constants.user.getSession_id(), item.getId(),
						position, viewHolder);
			}
		});

		viewHolder.run_line_tv.setText(item.getStart_city() + "-"
				+ item.getEnd_city());

		// 设置点击监听
		viewHolder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					click = true;
					break;

				case MotionEvent.ACTION_UP:
					if (click && clickable) {
						if (onItemListener != null) {
							onItemListener.onClickItem(
									viewHolder.run_line_tv, position);
						}
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// A move of more than 5 pixels on either axis turns the gesture into a drag.
					// For example, down at x=100 and a move to x=106 suppresses the click on
					// ACTION_UP.
					if ((Math.abs(downX - event.getX()) > 5)
							|| (Math.abs(downY - event.getY()) > 5)) {
						click = false;
					}
					break;

				default:
					break;
				}
				// Every event is still forwarded to the SwipeLayout so swiping works. Its return
				// value decides whether this gesture's later events keep arriving.
				if (viewHolder.swipeLayout.onTouchEvent(event))
					return true;
				return false;
			}
		});
		// Lets the base class's item manager record this row so it can restore or close its open
		// state.
		mItemManger.bindView(viewHolder.itemView, position);
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Tells the swipe base class which child id holds the SwipeLayout in each row.
		return R.id.swipe;
	}

	public static class SimpleViewHolder extends RecyclerView.ViewHolder {
		SwipeLayout swipeLayout;
		Button buttonDelete;
		TextView run_line_tv;
		LinearLayout item_ll;

		public SimpleViewHolder(View itemView) {
			super(itemView);
			swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
			run_line_tv = (TextView) itemView.findViewById(R.id.run_line_tv);
			buttonDelete = (Button) itemView.findViewById(R.id.delete);
			item_ll = (LinearLayout) itemView.findViewById(R.id.item_ll);
		}
	}

	/**
	 * 删除常用线路
	 */
	public void deleteCommonLine(final String session_id, String id,
			final int position, final SimpleViewHolder viewHolder) {
		final LoadingDialog dialog = new LoadingDialog(mContext,
				R.style.MyDialogStyle, "正在删除该路线...");
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.api.example/app/index.php?s=/Api/CommonLine/deleteCommonLine", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String responseStr = new String(responseBody,
									"UTF-8");
							JSONObject object = new JSONObject(responseStr);
							int status = object.optInt("status");
							String msg = object.optString("message");
							if (status == Constants.RESPONSE_SUCCESS) {
								mItemManger
										.removeShownLayouts(viewHolder.swipeLayout);
								mDataset.remove(position);
								notifyDataSetChanged();
								mItemManger.closeAllItems();
							} else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {// 异地登录
								// Requires mContext to be an Activity. Otherwise the cast throws
								// and lands in the catch with the busy toast.
								DialogUtils.oneDeviceloginHanle(
										(Activity) mContext, session_id, msg,
										false, status);
							}
							dialog.dismiss();
							ToastUtils.toastCenter(mContext, msg);

						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							ToastUtils.toastCenter(mContext, "网络繁忙，请稍后再试试");
						}
						// Checked outside the try so a parse error still reports an empty list.
						// onFailure makes no such check.
						if (mDataset.size() == 0 && mListener != null) {
							mListener.empty();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						ToastUtils.toastCenter(mContext, "网络繁忙，请稍后再试试");

					}
				});

	}

	/**
	 * 设置数据为空的监听器
	 */
	public void setEmptyListener(EmptyListener mListener) {
		this.mListener = mListener;
	}

	public void setOnClickItemListener(OnClickItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	/**
	 * Replaces only the list reference. Rows change only after a notify call, which this method
	 * does not make.
	 */
	public void setData(ArrayList<AddressBean> beans) {
		this.mDataset = beans;

	}
}
