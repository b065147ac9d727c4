/*
 * Holds the text fields of a user's upload form and carries them between Android components as a
 * Parcelable. writeToParcel writes the ten strings in a fixed order, and the Parcel constructor
 * reads them back in that same order. Adding, removing or reordering a field must change both
 * places together, or values shift into the wrong fields. CREATOR is what the framework uses to
 * rebuild single instances and arrays, and getCreator simply returns it. Every field starts as an
 * empty string, so a new form holds no nulls, but the setters accept null.
 */
package net.wr.activity.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户上传表单
 */
public class UploadForm implements Parcelable {
	private String session_id = "";			//用户身份识别号
	private String user_type = "";			//用户类型
	private String real_name = "";			//真实姓名
	private String plate = "";				//车牌号
	private String car_type_id = "";		//车辆类型字段
	private String area_type_id = "";		//区域选择字段
	private String idcard_sn = "";			//身份证号
	/**
	 * The three pic_ fields are plain strings like the rest and are parcelled the same way.
	 */
	private String pic_driving_license = "";//行驶证
	private String pic_car_license = "";	//车本
	private String pic_identity_card = "";	//身份证
	
	
	/**
	 * Leaves every field at its empty-string default; the form is then filled through the setters.
	 */
	public UploadForm() {
		super();
	}

	/**
	 * Reads must match the write order in writeToParcel exactly; area_type_id is the sixth string
	 * in both.
	 */
	public UploadForm(Parcel in){
		this.session_id = in.readString();			//用户身份识别号
		this.user_type = in.readString();			//用户类型
		this.real_name = in.readString();			//真实姓名
		this.plate = in.readString();				//车牌号
		this.car_type_id = in.readString();			//车辆类型字段
		this.area_type_id = in.readString();		//区域选择字段
		this.idcard_sn = in.readString();			//身份证号
		this.pic_driving_license = in.readString();	//行驶证
		this.pic_car_license = in.readString();		//车本
		this.pic_identity_card = in.readString();	//身份证
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getCar_type_id() {
		return car_type_id;
	}

	public void setCar_type_id(String car_type_id) {
		this.car_type_id = car_type_id;
	}

	public String getIdcard_sn() {
		return idcard_sn;
	}

	public void setIdcard_sn(String idcard_sn) {
		this.idcard_sn = idcard_sn;
	}

	public String getPic_driving_license() {
		return pic_driving_license;
	}

	public void setPic_driving_license(String pic_driving_license) {
		this.pic_driving_license = pic_driving_license;
	}

	public String getPic_car_license() {
		return pic_car_license;
	}

	public void setPic_car_license(String pic_car_license) {
		this.pic_car_license = pic_car_license;
	}

	public String getPic_identity_card() {
		return pic_identity_card;
	}

	public void setPic_identity_card(String pic_identity_card) {
		this.pic_identity_card = pic_identity_card;
	}

	/**
	 * Returns the same shared CREATOR instance on every call.
	 */
	public static Parcelable.Creator<UploadForm> getCreator() {
		return CREATOR;
	}
	
	
	
	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors, only strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire layout that the Parcel constructor relies on.
		dest.writeString(this.session_id);
		dest.writeString(this.user_type);
		dest.writeString(this.real_name);
		dest.writeString(this.plate);
		dest.writeString(this.car_type_id);
		dest.writeString(this.area_type_id);
		dest.writeString(this.idcard_sn);
		dest.writeString(this.pic_driving_license);
		dest.writeString(this.pic_car_license);
		dest.writeString(this.pic_identity_card);
	}
	
	
	/**
	 * Android locates this field by its exact name CREATOR as a public static final member, so
	 * renaming it breaks unparcelling.
	 */
	public static final Parcelable.Creator<UploadForm> CREATOR = new Creator<UploadForm>() {

		@Override
		public UploadForm[] newArray(int size) {
			return new UploadForm[size];
		}

		@Override
		public UploadForm createFromParcel(Parcel source) {
			return new UploadForm(source);
		}
		
	};

	/**
	 * Declared after CREATOR, but still parcelled sixth, between car_type_id and idcard_sn.
	 */
	public String getArea_type_id() {
		return area_type_id;
	}

	public void setArea_type_id(String area_type_id) {
		this.area_type_id = area_type_id;
	}

}
