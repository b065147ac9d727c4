/*
 * Mutable holder for one withdrawal record: update time, real name, bank and amount, all kept as
 * strings. Each field starts empty, so the getters return "" rather than null unless a setter
 * stores null.
 */
package net.wr.activity.me;

/**
 * 提现记录
 */
public class RecordBean {
	private String update_time = "";
	private String real_name = "";
	private String bank = "";
	private String money = "";

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
