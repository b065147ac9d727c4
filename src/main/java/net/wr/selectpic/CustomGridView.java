package net.wr.selectpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;
import java.util.Map;

/**
 * 选图片的格子（SelectPicAdapter：相册或拍照），也可直接用 setAdapter(ListAdapter) 显示网上的图（ImageAdapter）。
 * 常放在列表的头尾里，所以不滚动，高度按全部格子量。
 */
public class CustomGridView extends GridView {
	private SelectPicAdapter adapter;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param map 每格一项："null"为空格，否则为图片路径
	 * @param list 每格空着时显示的图片
	 * @param path 拍照等临时文件的目录
	 */
	public void setAdapter(Map<Integer, String> map, List<Integer> list, String path) {
		adapter = new SelectPicAdapter((Activity) getContext(), this, map, list, path);
		super.setAdapter(adapter);
	}

	/** 各格的图片路径 */
	public Map<Integer, String> getUrls() {
		return adapter.getUrls();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		adapter.onActivityResult(requestCode, resultCode, data);
	}

	/** 删掉临时文件目录 */
	public void onDestroy(String path) {
		adapter.deleteFile(path);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
