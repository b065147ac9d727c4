package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.ScrollIndicatorView;

/** Stand-in for the tab indicator's bar (com.shizhefei.view.indicator.slidebar.TextWidthColorBar): a coloured bar as wide as the selected tab's text, at the bottom of the indicator. */
public class TextWidthColorBar {
	private final ScrollIndicatorView indicator;
	private final Paint paint = new Paint();
	private final int height;

	public TextWidthColorBar(Context context, ScrollIndicatorView indicator, int color, int height) {
		this.indicator = indicator;
		this.height = height;
		paint.setColor(color);
	}

	/** Draws the bar under tab, whose left edge is at tabLeft in the indicator's content. */
	public void draw(Canvas canvas, View tab, int tabLeft) {
		int width = tab.getWidth();
		if (tab instanceof TextView) {
			TextView tv = (TextView) tab;
			width = Math.min(width, (int) tv.getPaint().measureText(tv.getText().toString()));
		}
		int left = tabLeft + (tab.getWidth() - width) / 2;
		int bottom = indicator.getHeight() - indicator.getPaddingBottom();
		canvas.drawRect(left, bottom - height, left + width, bottom, paint);
	}
}
