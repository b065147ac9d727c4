package net.wr.domain;

/**
 * 当前登录的用户，存于Constants.user和SQLite；字段默认为""
 */
public class User {
	private String session_id = "";
	private String mobile = "";
	private String nickname = "";
	private String avatar = "";
	private String is_check = "";
	private String is_online = "";
	private String company = "";
	private String is_chedui = "";
	private String is_show_fee = "";

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIs_check() {
		return is_check;
	}

	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}

	public String getIs_online() {
		return is_online;
	}

	public void setIs_online(String is_online) {
		this.is_online = is_online;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setIs_chedui(String is_chedui) {
		this.is_chedui = is_chedui;
	}

	public void setIs_show_fee(String is_show_fee) {
		this.is_show_fee = is_show_fee;
	}
}
