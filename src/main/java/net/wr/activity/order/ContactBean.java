/*
 * Holds one route stop: full address, latitude, longitude, contact mobile and company, all strings
 * that start empty. It implements Parcelable so instances can be passed between Android
 * components, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package net.wr.activity.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人
 */
public class ContactBean implements Parcelable {
	private String address_fulladdress = "" ;
	private String address_latitude = "" ;
	private String address_longitude = "" ;
	private String address_contacts_mobile = "" ;
	private String address_company = "" ;
 
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one without the other
	 * mixes up the values.
	 */
	public ContactBean(Parcel source) {
		this.address_fulladdress = source.readString() ;
		this.address_latitude = source.readString() ;
		this.address_longitude = source.readString() ;
		this.address_contacts_mobile = source.readString() ; 
		this.address_company = source.readString() ;
	}
	
	public ContactBean() {
		
	} 

	public String getAddress_fulladdress() {
		return address_fulladdress;
	}

	public void setAddress_fulladdress(String address_fulladdress) {
		this.address_fulladdress = address_fulladdress;
	}

	public String getAddress_latitude() {
		return address_latitude;
	}

	public void setAddress_latitude(String address_latitude) {
		this.address_latitude = address_latitude;
	}

	public String getAddress_longitude() {
		return address_longitude;
	}

	public void setAddress_longitude(String address_longitude) {
		this.address_longitude = address_longitude;
	}

	public String getAddress_contacts_mobile() {
		return address_contacts_mobile;
	}

	public void setAddress_contacts_mobile(String address_contacts_mobile) {
		this.address_contacts_mobile = address_contacts_mobile;
	}
	

	/**
	 * Android reads this static CREATOR when rebuilding instances from a Parcel; it hands each
	 * Parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ContactBean> CREATOR = new Creator<ContactBean>() {

		@Override
		public ContactBean[] newArray(int size) {
			return new ContactBean[size] ;
		}

		@Override
		public ContactBean createFromParcel(Parcel source) {
			return new ContactBean(source);
		}
	} ;
	
	public static Parcelable.Creator<ContactBean> getCreator() {
		return CREATOR;
	}
	
	@Override
	public int describeContents() {
		// Returning 0 declares no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address_fulladdress) ;
		dest.writeString(address_latitude) ;
		dest.writeString(address_longitude) ;
		dest.writeString(address_contacts_mobile) ;
		dest.writeString(address_company) ;
	}

	public String getAddress_company() {
		return address_company;
	}

	public void setAddress_company(String address_company) {
		this.address_company = address_company;
	}
	
	
}
