/*
 * ListView that adds a fixed order header when it is inflated from XML and lets the caller add one
 * of two footers later, both through the inflater obtained in the constructor.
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
public class OrderDetailCompListView extends ListView {
	private LayoutInflater inflater;
	
	private View header;
	
	private View footer;


	public OrderDetailCompListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initHeaderView();
	}
	
	/**
	 * 初始化头部
	 */
	private void initHeaderView(){
		// Inflating against this without attaching gives the header ListView layout params, and
		// addHeaderView then attaches it.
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
	public View getFooter(boolean isBackCar) {
		// isBackCar picks the BC footer layout. Each call inflates and appends another footer and
		// overwrites the stored reference.
		if(!isBackCar){
			footer = inflater.inflate(R.layout.layout_order_comp_footer,
				this, false);
		}
		else{
			footer = inflater.inflate(R.layout.layout_order_bc_comp_footer,
					this, false);
		}
		addFooterView(footer);
		return footer;
	}

}
