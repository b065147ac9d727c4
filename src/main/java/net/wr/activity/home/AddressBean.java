/*
 * Holds one common line: its own id and the start and end province and city, each as an id and a
 * name. It is Parcelable, so AddAddressActivity can receive it in an intent for editing and return
 * the server's version as a result. writeToParcel and the Parcel constructor must handle the nine
 * strings in the same order, because a Parcel is read back by position.
 */
package net.wr.activity.home;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressBean implements Parcelable
{
   private String id;
   private String start_province_id;
   private String start_city_id;
   private String start_city;
   private String start_province;
   private String end_city_id;
   private String end_province_id;
   private String end_city;
   private String end_province;
   
	
	public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
	
	public String getStart_province_id() {
		return start_province_id;
	}
	public void setStart_province_id(String start_province_id) {
		this.start_province_id = start_province_id;
	}
	public String getStart_city_id() {
		return start_city_id;
	}
	public void setStart_city_id(String start_city_id) {
		this.start_city_id = start_city_id;
	}
	public String getStart_city() {
		return start_city;
	}
	public void setStart_city(String start_city) {
		this.start_city = start_city;
	}
	public String getStart_province() {
		return start_province;
	}
	public void setStart_province(String start_province) {
		this.start_province = start_province;
	}
	public String getEnd_city_id() {
		return end_city_id;
	}
	public void setEnd_city_id(String end_city_id) {
		this.end_city_id = end_city_id;
	}
	public String getEnd_province_id() {
		return end_province_id;
	}
	public void setEnd_province_id(String end_province_id) {
		this.end_province_id = end_province_id;
	}
	public String getEnd_city() {
		return end_city;
	}
	public void setEnd_city(String end_city) {
		this.end_city = end_city;
	}
	public String getEnd_province() {
		return end_province;
	}
	public void setEnd_province(String end_province) {
		this.end_province = end_province;
	}


	
	/**
     * 定义一个CREATOR字段，就是字面意思，谁要去通过Parcelable.Creator接口来实现
     * 从Parcel容器中读取AddressBean对象
     */
    public static final Parcelable.Creator<AddressBean> CREATOR=new Creator<AddressBean>()
    {
        @Override
        public AddressBean[] newArray(int size)
        {
            return new AddressBean[size];
        }
        @Override
        public AddressBean createFromParcel(Parcel source)
        {
        	return new AddressBean(source);
        }
    };

    /**
     * Returns the static CREATOR; Android locates that field by its name, not through this method.
     */
    public static Parcelable.Creator<AddressBean> getCreator()
    {
        return CREATOR;
    }

	/**
	 * Leaves every field null; the activity fills them with setters from the JSON data object.
	 */
	public AddressBean()
	{ 
		
	}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving any line here or
     * there would quietly put values into the wrong fields.
     */
    public AddressBean(Parcel source)
    {
    	id=source.readString();
    	start_province_id=source.readString();
    	start_city_id=source.readString();
    	start_city=source.readString();
    	start_province=source.readString();
    	end_city_id=source.readString();
    	end_province_id=source.readString();
    	end_city=source.readString();
    	end_province=source.readString();
    }
 
    @Override
    public int describeContents()
    {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }
 
    /**
     * 定义了bean的数据如何写入Parcel容器中
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	// Null fields are written as null strings and read back as null, so an unset id survives a
    	// round trip.
    	dest.writeString(id);
    	dest.writeString(start_province_id);
    	dest.writeString(start_city_id);
    	dest.writeString(start_city);
    	dest.writeString(start_province);
    	dest.writeString(end_city_id);
    	dest.writeString(end_province_id);
    	dest.writeString(end_city);
    	dest.writeString(end_province);
    }
}
