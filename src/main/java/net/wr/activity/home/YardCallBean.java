/*
 * Holds one yard phone contact (id, contact name, number) and implements Parcelable, so lists of
 * these can be sent from YardActivity to YardCallActivity in intent extras.
 */
package net.wr.activity.home;

import android.os.Parcel;
import android.os.Parcelable;

public class YardCallBean implements Parcelable{
	private String id;
	private String phone_name;
	private String tel_number;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPhone_name() {
		return phone_name;
	}
	public void setPhone_name(String phone_name) {
		this.phone_name = phone_name;
	}
	public String getTel_number() {
		return tel_number;
	}
	public void setTel_number(String tel_number) {
		this.tel_number = tel_number;
	}
	
	public static Creator<YardCallBean> getCreator() {
		return CREATOR;
	}

	public YardCallBean(){}
	
	/**
	 * Reads the three strings in the same order writeToParcel writes them; changing one order
	 * without the other moves values into the wrong fields.
	 */
	public YardCallBean(Parcel source){
		id = source.readString();
		phone_name = source.readString();
		tel_number = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(phone_name);
		dest.writeString(tel_number);
	}
	
	/**
	 * Factory that Parcelable requires; it builds beans through the Parcel constructor when the
	 * intent extra is read back.
	 */
	public static final Creator<YardCallBean> CREATOR = new Creator<YardCallBean>() {

		@Override
		public YardCallBean[] newArray(int size) {
			return new YardCallBean[size];
		}

		@Override
		public YardCallBean createFromParcel(Parcel source) {
			return new YardCallBean(source);
		}
	};
}
