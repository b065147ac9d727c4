package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Stand-in for the tab indicator's text colouring (com.shizhefei.view.indicator.transition.OnTransitionTextListener): selected and unselected text colours of the tab views. */
public class OnTransitionTextListener {
	private int selectColor;
	private int unSelectColor;

	public OnTransitionTextListener setColorId(Context context, int selectColorRes, int unSelectColorRes) {
		selectColor = context.getResources().getColor(selectColorRes);
		unSelectColor = context.getResources().getColor(unSelectColorRes);
		return this;
	}

	/** Colours a tab view (a TextView) as selected or not. */
	public void onTransition(View tab, boolean selected) {
		// Colours switch outright. The real listener blends them as the pager scrolls and can also
		// resize the text.
		if (tab instanceof TextView)
			((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
	}
}
