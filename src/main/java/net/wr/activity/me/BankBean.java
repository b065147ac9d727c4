/*
 * Mutable holder for a driver's bank card fields, each a String with its own getter and setter.
 */
package net.wr.activity.me;

/**
 * 司机的银行卡
 */
public class BankBean {
	/**
	 * Every field starts as an empty string, so the getters return "" rather than null until a
	 * setter stores something else. The setters accept null without checks.
	 */
	private String bank = "";
	private String bank_account = "";
	private String bank_id = "";
	/**
	 * IDs and numbers are kept as strings, so leading zeros survive and no parsing happens here.
	 */
	private String bank_num = "";
	private String city_id = "";
	private String province_id = "";
	private String real_name = "";

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBank_account() {
		return bank_account;
	}

	public void setBank_account(String bank_account) {
		this.bank_account = bank_account;
	}

	public String getBank_id() {
		return bank_id;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public String getBank_num() {
		return bank_num;
	}

	public void setBank_num(String bank_num) {
		this.bank_num = bank_num;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
}
