/*
 * Holds one uploaded picture as two public strings, an image path and a thumbnail, both empty
 * until set.
 */
package net.wr.selectpic;

/*
 * 上传图片实体类 
 * 相册相机上传
 */
public class PicBean {
	public String goods_img = "";// 上传图片的路径
	public String thumb = "";
	
	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
