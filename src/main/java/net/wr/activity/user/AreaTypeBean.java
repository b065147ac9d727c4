package net.wr.activity.user;

/**
 * 区域类型
 */
public class AreaTypeBean {
	private String id = "";
	private String name_type = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName_type() {
		return name_type;
	}

	public void setName_type(String name_type) {
		this.name_type = name_type;
	}
}
