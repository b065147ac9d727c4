package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Stand-in for the tab indicator view (com.shizhefei.view.indicator.ScrollIndicatorView): a scrollable
 * row of tab views; the selected one is coloured by the transition listener and has the bar under it.
 * IndicatorViewPager fills it and binds it to the ViewPager.
 */
public class ScrollIndicatorView extends HorizontalScrollView {
	private final LinearLayout row;
	private TextWidthColorBar scrollBar;
	private OnTransitionTextListener transitionListener;
	private boolean splitAuto;
	private int selected = -1;

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Only TextWidthColorBar is accepted here, and setOnTransitionListener takes only
	 * OnTransitionTextListener. The real view takes the library's ScrollBar and
	 * OnTransitionListener interfaces.
	 */
	public void setScrollBar(TextWidthColorBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	public void setOnTransitionListener(OnTransitionTextListener listener) {
		transitionListener = listener;
		select(selected);
	}

	/** true: the tabs share the indicator's width equally. */
	public void setSplitAuto(boolean splitAuto) {
		this.splitAuto = splitAuto;
		setFillViewport(splitAuto);
		for (int i = 0; i < row.getChildCount(); i++)
			row.getChildAt(i).setLayoutParams(tabParams());
	}

	void setTabs(View[] tabs) {
		row.removeAllViews();
		for (View tab : tabs)
			row.addView(tab, tabParams());
		selected = -1;
	}

	LinearLayout getRow() {
		return row;
	}

	void select(int position) {
		selected = position;
		for (int i = 0; i < row.getChildCount(); i++) {
			View tab = row.getChildAt(i);
			tab.setSelected(i == position);
			if (transitionListener != null)
				transitionListener.onTransition(tab, i == position);
		}
		View tab = position >= 0 ? row.getChildAt(position) : null;
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		invalidate();
	}

	private LinearLayout.LayoutParams tabParams() {
		return splitAuto ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = selected >= 0 ? row.getChildAt(selected) : null;
		if (scrollBar != null && tab != null)
			scrollBar.draw(canvas, tab, row.getLeft() + tab.getLeft());
	}
}
