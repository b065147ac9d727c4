/*
 * A grid that never scrolls and measures its full height, handing its cells, empty-cell images and
 * photo directory to a PicAdapter that then supplies the URLs and takes the camera results, so
 * setAdapter must run before getUrls or onActivityResult.
 */
package net.wr.selectpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;
import java.util.Map;

/**
 * 只能拍照的图片格子（PicAdapter）。不滚动，高度按全部格子量。
 */
public class PictureGridView extends GridView {
	private PicAdapter adapter;

	public PictureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param map 每格一项："null"为空格，否则为图片路径
	 * @param list 每格空着时显示的图片
	 * @param path 拍照临时文件的目录
	 */
	public void setAdapter(Map<Integer, String> map, List<Integer> list, String path) {
		// The view's context is cast to Activity, so this grid works only when it is inflated
		// inside an activity.
		adapter = new PicAdapter((Activity) getContext(), this, map, list, path);
		super.setAdapter(adapter);
	}

	/** 各格的图片路径 */
	public Map<Integer, String> getUrls() {
		return adapter.getUrls();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		adapter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with about the largest size a MeasureSpec can hold lets the grid measure
		// every row, so it takes its full height inside a scrolling parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
