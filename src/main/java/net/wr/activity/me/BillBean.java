/*
 * Holds one bill's price, order number, order id and two time strings, all stored as strings that
 * default to empty. As a Parcelable it can be passed between screens.
 */
package net.wr.activity.me;

import android.os.Parcel;
import android.os.Parcelable;

public class BillBean implements Parcelable {

	private String driver_total_price = "";
	private String order_sn = "";
	private String order_id = "";
	private String accept_time = "";
	private String add_time = "";

	public BillBean() {

	}

	/**
	 * Fields are read in the same order writeToParcel writes them: price, id, accept time, add
	 * time, then order number. This differs from the declaration order, and the two methods must
	 * change together or values shift between fields.
	 */
	public BillBean(Parcel source) {
		this.driver_total_price = source.readString();
		this.order_id = source.readString();
		this.accept_time = source.readString();
		this.add_time = source.readString();
		this.order_sn = source.readString();
	}

	public String getDriver_total_price() {
		return driver_total_price;
	}

	public void setDriver_total_price(String driver_total_price) {
		this.driver_total_price = driver_total_price;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getAccept_time() {
		return accept_time;
	}

	public void setAccept_time(String accept_time) {
		this.accept_time = accept_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * Returns the same CREATOR instance that the platform finds through the required static field.
	 */
	public static Parcelable.Creator<BillBean> getCreator() {
		return CREATOR;
	}

	public static final Parcelable.Creator<BillBean> CREATOR = new Parcelable.Creator<BillBean>() {

		@Override
		public BillBean[] newArray(int size) {

			return new BillBean[size];
		}

		@Override
		public BillBean createFromParcel(Parcel source) {

			return new BillBean(source);
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.driver_total_price);
		dest.writeString(this.order_id);
		dest.writeString(this.accept_time);
		dest.writeString(this.add_time);
		dest.writeString(this.order_sn);
	}
}
