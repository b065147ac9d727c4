/*
 * Holds one driver profile as flat strings, filled field by field from the user-info response and
 * read by the display code. Every field starts as an empty string, so getters return "" rather
 * than null unless a setter is given null. Missing JSON pieces therefore show as blanks and fail
 * the photo emptiness checks instead of throwing.
 */
package net.wr.activity.user;

public class UserInfoBean {
	/**
	 * Every field defaults to an empty string. The display code relies on this when it joins
	 * region names and tests photo URLs for emptiness without extra guards.
	 */
	private String id = "";
	private String real_name = "";
	private String idcard_sn = "";
	private String emergency_mobile = "";
	private String referee = "";
	/**
	 * Holds the server's flag as text; the display marks the car as customs only when the value is
	 * exactly "1".
	 */
	private String is_customs_car = "";
	private String plate = "";
	/**
	 * The value "0" selects the dock layout and skips the vehicle-type fields; any other value
	 * loads them and shows the region and dimension rows.
	 */
	private String car_type_id = "";
	/**
	 * Dock id and name are filled together from one nested object, or both stay empty when it is
	 * absent.
	 */
	private String dock_id = "";
	private String dock = "";
	/**
	 * The region pairs (province, city, downtown, street) each come from one nested object with an
	 * id and a region_name. Only the names are shown, joined in province-to-street order.
	 */
	private String city_id = "";
	private String city_name = "";
	private String province_id = "";
	private String province_name = "";
	private String downtown_id = "";
	private String downtown_name = "";
	private String street_id = "";
	private String street_name = "";
	/**
	 * These fields come from the nested vehicle-type object and are set only for a non-zero type
	 * id. Of them, only size is displayed, as the vehicle-type label.
	 */
	private String size = "";
	private String length = "";
	private String width = "";
	private String heigth = "";
	private String volume = "";
	private String truck = "";
	/**
	 * First set from the raw JSON string for the same key, then replaced with the host prefix plus
	 * goods_img when the server sends an object. Whatever value remains decides whether the photo
	 * appears in the grid.
	 */
	private String pic_driving_license = "";
	private String pic_car_with_plate = "";
	private String pic_customs = "";
	private String pic_car_license = "";
	private String pic_identity_card = "";
	private String pic_photo = "";
	/**
	 * The thumbnail URL for each photo, set only in the object case. It stays empty otherwise, and
	 * goes into each grid entry's thumb key.
	 */
	private String thumb_pic_driving_license = "";
	private String thumb_pic_car_with_plate = "";
	private String thumb_pic_customs = "";
	private String thumb_pic_car_license = "";
	private String thumb_pic_identity_card = "";
	private String thumb_pic_photo = "";
	/**
	 * The driver's own vehicle dimensions and load weight, which the dimension rows show. These
	 * are separate from the length, width and heigth values of the vehicle-type object.
	 */
	private String car_high = "";
	private String car_length = "";
	private String car_width = "";
	private String car_loadweight = "";
	

	public String getThumb_pic_driving_license() {
		return thumb_pic_driving_license;
	}

	public void setThumb_pic_driving_license(String thumb_pic_driving_license) {
		this.thumb_pic_driving_license = thumb_pic_driving_license;
	}

	public String getThumb_pic_car_with_plate() {
		return thumb_pic_car_with_plate;
	}

	public void setThumb_pic_car_with_plate(String thumb_pic_car_with_plate) {
		this.thumb_pic_car_with_plate = thumb_pic_car_with_plate;
	}

	public String getThumb_pic_customs() {
		return thumb_pic_customs;
	}

	public void setThumb_pic_customs(String thumb_pic_customs) {
		this.thumb_pic_customs = thumb_pic_customs;
	}

	public String getThumb_pic_car_license() {
		return thumb_pic_car_license;
	}

	public void setThumb_pic_car_license(String thumb_pic_car_license) {
		this.thumb_pic_car_license = thumb_pic_car_license;
	}

	public String getThumb_pic_identity_card() {
		return thumb_pic_identity_card;
	}

	public void setThumb_pic_identity_card(String thumb_pic_identity_card) {
		this.thumb_pic_identity_card = thumb_pic_identity_card;
	}

	public String getThumb_pic_photo() {
		return thumb_pic_photo;
	}

	public void setThumb_pic_photo(String thumb_pic_photo) {
		this.thumb_pic_photo = thumb_pic_photo;
	}

	public String getCar_high() {
		return car_high;
	}

	public void setCar_high(String car_high) {
		this.car_high = car_high;
	}

	public String getCar_length() {
		return car_length;
	}

	public void setCar_length(String car_length) {
		this.car_length = car_length;
	}

	public String getCar_width() {
		return car_width;
	}

	public void setCar_width(String car_width) {
		this.car_width = car_width;
	}

	public String getCar_loadweight() {
		return car_loadweight;
	}

	public void setCar_loadweight(String car_loadweight) {
		this.car_loadweight = car_loadweight;
	}

	public String getDock_id() {
		return dock_id;
	}

	public void setDock_id(String dock_id) {
		this.dock_id = dock_id;
	}

	public String getIdcard_sn() {
		return idcard_sn;
	}

	public void setIdcard_sn(String idcard_sn) {
		this.idcard_sn = idcard_sn;
	}

	public String getDock() {
		return dock;
	}

	public void setDock(String dock) {
		this.dock = dock;
	}

	/**
	 * Compared against "0" both when parsing the response and when choosing the layout, so both
	 * places must agree on this value.
	 */
	public String getCar_type_id() {
		return car_type_id;
	}

	public void setCar_type_id(String car_type_id) {
		this.car_type_id = car_type_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getEmergency_mobile() {
		return emergency_mobile;
	}

	public void setEmergency_mobile(String emergency_mobile) {
		this.emergency_mobile = emergency_mobile;
	}

	public String getReferee() {
		return referee;
	}

	public void setReferee(String referee) {
		this.referee = referee;
	}

	public String getIs_customs_car() {
		return is_customs_car;
	}

	public void setIs_customs_car(String is_customs_car) {
		this.is_customs_car = is_customs_car;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getPic_driving_license() {
		return pic_driving_license;
	}

	public void setPic_driving_license(String pic_driving_license) {
		this.pic_driving_license = pic_driving_license;
	}

	public String getPic_car_with_plate() {
		return pic_car_with_plate;
	}

	public void setPic_car_with_plate(String pic_car_with_plate) {
		this.pic_car_with_plate = pic_car_with_plate;
	}

	public String getPic_customs() {
		return pic_customs;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * The getter keeps the same spelling as the JSON key it is filled from, so renaming one side
	 * alone would leave this field empty.
	 */
	public String getHeigth() {
		return heigth;
	}

	public void setHeigth(String heigth) {
		this.heigth = heigth;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getTruck() {
		return truck;
	}

	public void setTruck(String truck) {
		this.truck = truck;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getDowntown_id() {
		return downtown_id;
	}

	public void setDowntown_id(String downtown_id) {
		this.downtown_id = downtown_id;
	}

	public String getDowntown_name() {
		return downtown_name;
	}

	public void setDowntown_name(String downtown_name) {
		this.downtown_name = downtown_name;
	}

	public String getStreet_id() {
		return street_id;
	}

	public void setStreet_id(String street_id) {
		this.street_id = street_id;
	}

	public String getStreet_name() {
		return street_name;
	}

	public void setStreet_name(String street_name) {
		this.street_name = street_name;
	}

	/**
	 * Like every setter here, it stores the argument as given; passing null would replace the
	 * empty default and make the photo null check necessary.
	 */
	public void setPic_customs(String pic_customs) {
		this.pic_customs = pic_customs;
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

	public String getPic_photo() {
		return pic_photo;
	}

	public void setPic_photo(String pic_photo) {
		this.pic_photo = pic_photo;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
