package net.wr.activity.user;

/**
 * 车辆属性（长、宽、高等的取值）
 */
public class CarAttrBean {
	private String attr_type = "";
	private String size = "";
	private String id = "";

	public String getAttr_type() {
		return attr_type;
	}

	public void setAttr_type(String attr_type) {
		this.attr_type = attr_type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setId(String id) {
		this.id = id;
	}
}
