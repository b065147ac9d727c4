/*
 * ListView that inflates and adds the order header in its constructor, while getFooter inflates
 * layout_order_footer, adds it below the rows and returns it.
 */
package net.wr.activity.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import net.wr.huoguitondriver.R;

/**
 * 
 * @function 订单详情ListView
 * 
 */
public class OrderDetailListView extends ListView {
	private LayoutInflater inflater;
	
	private View header;
	
	private View footer;


	public OrderDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initHeaderView();
	}
	
	/**
	 * 初始化头部
	 */
	private void initHeaderView(){
		this.header = inflater.inflate(R.layout.layout_order_header,this, false);
		addHeaderView(header);
	}
	
	/**
	 * 获取头部view
	 * @return
	 */
	public View getHeader(){
		return this.header;
	}

	/**
	 * 获取底部view
	 * 
	 * @return
	 */
	public View getFooter() {
		// Each call adds a new footer view and replaces the stored reference.
		this.footer = inflater.inflate(R.layout.layout_order_footer,
				this, false);
		addFooterView(footer);
		return footer;
	}

}
