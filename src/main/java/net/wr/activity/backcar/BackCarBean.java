/*
 * Holds one return-trip load as the list parses it and the adapter shows it. The string fields
 * start as empty strings, and org.json's optString also returns "" for missing keys, so the text
 * fields are normally non-null. The start and end addresses stay null when the response lacks
 * them.
 */
package net.wr.activity.backcar;

import net.wr.activity.order.ContactBean;

/**
 * 回程车列表
 *
 */
public class BackCarBean {
	// 回程车id
	private String id = "";
	// 回程车重量
	private String goodsweight = "";
	// 回程车运费
	private String ship_price = "";
	// 回程车发货时间
	private String loading_time = "";
	// 联系人信息
	private ContactBean start;
	/**
	 * Null when the response has no EndAddress object; the adapter sets the end text only when
	 * this is non-null.
	 */
	private ContactBean end;
	//回程车体积
	private String goods_volume = "";

	public String getGoods_volume() {
		return goods_volume;
	}

	public void setGoods_volume(String goods_volume) {
		this.goods_volume = goods_volume;
	}

	public String getGoodsweight() {
		return goodsweight;
	}

	public void setGoodsweight(String goodsweight) {
		this.goodsweight = goodsweight;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShip_price() {
		return ship_price;
	}

	public void setShip_price(String ship_price) {
		this.ship_price = ship_price;
	}

	public String getLoading_time() {
		return loading_time;
	}

	public void setLoading_time(String loading_time) {
		this.loading_time = loading_time;
	}

	public ContactBean getStart() {
		return start;
	}

	public void setStart(ContactBean start) {
		this.start = start;
	}

	public ContactBean getEnd() {
		return end;
	}

	public void setEnd(ContactBean end) {
		this.end = end;
	}
}
