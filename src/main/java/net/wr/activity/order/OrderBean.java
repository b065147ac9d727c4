/*
 * Holds one order as strings read from the order list response, plus a long time limit, and can be
 * passed between components as a Parcelable. Every string field starts as "", so a bean built with
 * the no-arg constructor returns "" from fields that were never set. The Parcel constructor and
 * writeToParcel handle the same fields in one fixed order, which is what lets CREATOR rebuild a
 * bean with the same field values from a parcel.
 */
package net.wr.activity.order;

import android.os.Parcel;
import android.os.Parcelable;

import net.wr.utils.StringUtils;
import net.wr.utils.ValidateUtils;

/**
 * 
 * @function 订单bean
 * 
 */
public class OrderBean implements Parcelable {

	private String arrive_time = "";

	private String end_address = "";

	private String id = "";

	private String loading_time = "";

	private String order_sn = "";

	private String order_status = "";

	private String order_type = "";

	private String ship_price = "";

	private String start_address = "";

	private String size = "";

	private String status = "";
	
	private String goodsweight = "";
	
	/**
	 * OrderAdapter compares this to "1" to choose the BC detail screen over the plain one.
	 */
	private String is_return = "";
	// 限时
	private long time_limit;
	// 报关方式
	private String customs_type = "";
	// 赏金
	private String award_fee = "";
	// 中间地址
	private String mid_address = "";
	// 验货点
	private String check_address = "";
	
	/**
	 * OrderAdapter compares this to "1" to decide whether an in-progress order opens a
	 * completed-style detail screen.
	 */
	private String driver_data_status = "";

	public String getMid_address() {
		return mid_address;
	}

	public void setMid_address(String mid_address) {
		this.mid_address = mid_address;
	}

	public String getCheck_address() {
		return check_address;
	}

	public void setCheck_address(String check_address) {
		this.check_address = check_address;
	}

	public String getDriver_data_status() {
		return driver_data_status;
	}

	public void setDriver_data_status(String driver_data_status) {
		this.driver_data_status = driver_data_status;
	}

	public String getAward_fee() {
		return award_fee;
	}

	public void setAward_fee(String award_fee) {
		this.award_fee = award_fee;
	}

	public void setTime_limit(long time_limit) {
		this.time_limit = time_limit;
	}

	public String getCustoms_type() {
		return customs_type;
	}

	public void setCustoms_type(String customs_type) {
		this.customs_type = customs_type;
	}

	public long getTime_limit() {
		return time_limit;
	}

	/**
	 * Parses the text through StringUtils.stringToLong, and a result of 0 is replaced by 60. This
	 * setter therefore never stores 0, while the long overload above stores its argument as given.
	 */
	public void setTime_limit(String time_limit) {
		this.time_limit = StringUtils.stringToLong(time_limit, 1);
		if(this.time_limit==0){
			this.time_limit = 60;
		}
	}

	public String getIs_return() {
		return is_return;
	}

	public void setIs_return(String is_return) {
		this.is_return = is_return;
	}

	public String getGoodsweight() {
		return goodsweight;
	}

	public void setGoodsweight(String goodsweight) {
		this.goodsweight = goodsweight;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getEnd_address() {
		return end_address;
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoading_time() {
		return loading_time;
	}

	public void setLoading_time(String loading_time) {
		this.loading_time = loading_time;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getShip_price() {
		return ship_price;
	}

	public void setShip_price(String ship_price) {
		this.ship_price = ship_price;
	}

	public String getStart_address() {
		return start_address;
	}

	public void setStart_address(String start_address) {
		// Values that ValidateUtils.isEmpty reports as empty are stored as "", so views that show
		// this field get an empty string rather than the raw input.
		if (!ValidateUtils.isEmpty(start_address)) {
			this.start_address = start_address;
		} else {
			this.start_address = "";
		}
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		// Same normalization as start_address: input that ValidateUtils.isEmpty flags is stored as
		// "".
		if (!ValidateUtils.isEmpty(size)) {
			this.size = size;
		} else {
			this.size = "";
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public OrderBean() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: time_limit as a long
	 * between goodsweight and customs_type, and is_return last. Adding, removing or reordering a
	 * field on one side without the other shifts every later read onto the wrong field.
	 */
	public OrderBean(Parcel parcel) {
		arrive_time = parcel.readString();

		end_address = parcel.readString();

		id = parcel.readString();

		loading_time = parcel.readString();

		order_sn = parcel.readString();

		order_status = parcel.readString();

		order_type = parcel.readString();

		ship_price = parcel.readString();

		start_address = parcel.readString();

		size = parcel.readString();

		status = parcel.readString();
		
		goodsweight = parcel.readString();
		
		time_limit = parcel.readLong();
		
		customs_type = parcel.readString();
		
		award_fee = parcel.readString();
		
		mid_address = parcel.readString();
		
		check_address = parcel.readString();
		
		driver_data_status = parcel.readString();

		is_return = parcel.readString();
	}

	/**
	 * Gives static access to CREATOR, the same instance that Android's Parcelable machinery looks
	 * up by field name.
	 */
	public static Creator<OrderBean> getCreator() {
		return CREATOR;
	}

	/**
	 * Parcelable
	 */
	public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
		@Override
		public OrderBean[] newArray(int size) {
			return new OrderBean[size];
		}

		@Override
		public OrderBean createFromParcel(Parcel source) {
			return new OrderBean(source);
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the bean holds only strings and a long, so there are no file
		// descriptors to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must mirror the Parcel constructor field for field.
		dest.writeString(arrive_time);

		dest.writeString(end_address);

		dest.writeString(id);

		dest.writeString(loading_time);

		dest.writeString(order_sn);

		dest.writeString(order_status);

		dest.writeString(order_type);

		dest.writeString(ship_price);

		dest.writeString(start_address);

		dest.writeString(size);

		dest.writeString(status);

		dest.writeString(goodsweight);

		dest.writeLong(time_limit);
		
		dest.writeString(customs_type);
		
		dest.writeString(award_fee);
		
		dest.writeString(mid_address);
		
		dest.writeString(check_address);
		
		dest.writeString(driver_data_status);

		dest.writeString(is_return);
	}

}
