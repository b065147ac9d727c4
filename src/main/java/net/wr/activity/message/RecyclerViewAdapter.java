/*
 * Binds message entries to swipeable rows and deletes them on the server. Each row is a
 * SwipeLayout whose revealed delete button posts the message id along with the session id. On
 * success the entry is removed from the list, the adapter refreshes, and the EmptyListener is told
 * once nothing is left. A per-row touch listener tells taps from swipes by the down point and
 * whether a swipe menu is open, and it reports taps by position through OnClickItemListener. The
 * list is the caller's own ArrayList, so removals show up for anyone else holding it.
 */
package net.wr.activity.message;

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

public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {
    private Context mContext; 
    /**
     * Touch-down point of the latest gesture. One pair of fields serves every row.
     */
    private float downX,downY;
    /**
     * click becomes false once the finger moves more than 5 pixels. clickable is false while a
     * swipe menu is open. A tap is reported only when both are true.
     */
    private boolean click = true;
    private boolean clickable = true;
    private ArrayList<MessageBean> mDataset;
    private EmptyListener mListener;
    private OnClickItemListener onItemListener;

    public RecyclerViewAdapter(Context context, ArrayList<MessageBean> objects) {
        this.mContext = context;
        this.mDataset = objects;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_msg, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder,final int position) {
    	// LayDown leaves the delete button fixed underneath while the row's surface slides off it.
    	viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // An open menu blocks item taps until the row closes again.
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
					if(click && clickable){//菜单还未收起时禁用item点击事件
						if(onItemListener != null){
							onItemListener.onClickItem(position);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE://根据手指坐标判断是否为点击事件
					// Example: with the finger down at x=100, a move to x=104 is still a tap, but
					// a move to x=106 makes it a swipe. Movement on either axis is enough.
					boolean moveX = Math.abs(downX - event.getX()) > 5;
					boolean moveY = Math.abs(downY - event.getY()) > 5;
					if(moveX || moveY){
						click = false;
					}
					break;
				}
				// The event is passed on to the SwipeLayout so dragging still opens and closes the
				// menu. Its return value decides whether the rest of the gesture keeps arriving
				// here.
				return viewHolder.swipeLayout.onTouchEvent(event);
			}
        });
        // Captured by the delete click handler so the request sends this row's id.
        final MessageBean item = mDataset.get(position);
        viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	deleteUserMessage(Constants.user.getSession_id(),item.getId(),position,viewHolder);
            }
        });
        viewHolder.title_tv.setText(item.getType_name());
        viewHolder.content_tv.setText(item.getContent());
        viewHolder.time_tv.setText(item.getUpdate_time());
        // Registers the row with the item manager, which lets closeAllItems and removeShownLayouts
        // act on the open rows.
        mItemManger.bindView(viewHolder.itemView, position);
    }
    

	@Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
    	SwipeLayout swipeLayout;
    	LinearLayout item_ll;
        TextView title_tv;
        TextView content_tv;
    	TextView time_tv;
    	Button buttonDelete;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            content_tv = (TextView) itemView.findViewById(R.id.content_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            buttonDelete = (Button) itemView.findViewById(R.id.delete);
            item_ll = (LinearLayout) itemView.findViewById(R.id.item_ll);
        }
    }
    /**删除消息**/
    public void deleteUserMessage(final String session_id,String id,final int position,final SimpleViewHolder viewHolder) {
    	// Every path through the response handlers below dismisses this dialog.
    	final LoadingDialog dialog = new LoadingDialog(mContext, R.style.MyDialogStyle,"正在删除该消息...");
    	RequestParams params = new RequestParams();
    	params.put("session_id", session_id);
    	params.put("id", id);
    	
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.post("https://www.service.example/app/index.php?s=/Api/Message/deleteUserMessage",params,new AsyncHttpResponseHandler() {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
    			try {
    				String response = new String(responseBody, "UTF-8");
    				JSONObject obj = new JSONObject(response);
    				int status = obj.optInt("status");
    				String msg = obj.optString("message");
    				// The open layout is dropped from the item manager before its entry is
    				// removed. The whole list is then redrawn and every menu closed, so no other
    				// row stays open.
    				if(status == Constants.RESPONSE_SUCCESS){
    					mItemManger.removeShownLayouts(viewHolder.swipeLayout);
    	                mDataset.remove(position);
    	                notifyDataSetChanged();
    	                mItemManger.closeAllItems();
    				}else if(status == Constants.OVERDUE || status == Constants.ONEDEVICE){
    					DialogUtils.oneDeviceloginHanle((Activity) mContext, session_id, msg,false,status);
    				}
    				dialog.dismiss();
    				// The server's message is toasted for every parsed status, success included.
    				ToastUtils.toastCenter(mContext, msg);
    			} catch (Exception e) {
    				e.printStackTrace();
    				dialog.dismiss();
    				ToastUtils.toastCenter(mContext, "网络繁忙，请稍后再试试");
    			}
    			// Runs after both success and a parse failure, so the empty callback fires once
    			// the last message has been deleted.
    			if(mDataset.size() == 0 && mListener != null){
      				mListener.empty();
    			}
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
    			dialog.dismiss();
    			ToastUtils.toastCenter(mContext, "网络繁忙，请稍后再试试");
    		}
		});
	}
    //当数据为空时
    public interface EmptyListener{
    	void empty();
    }
    
    public void setEmptyListener(EmptyListener mListener) {
		this.mListener = mListener;
	}
    
    public interface OnClickItemListener{
    	void onClickItem(int pos);
    }
    
	public void setOnClickItemListener(OnClickItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}
	
	/**
	 * Replaces the list reference without notifying. The caller must attach or refresh the adapter
	 * afterwards.
	 */
	public void setData(ArrayList<MessageBean> beans){
		this.mDataset = beans;
	}
}
