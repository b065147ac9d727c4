package com.daimajia.swipe;

/** Stand-in for the swipe layout's no-op listener (com.daimajia.swipe.SimpleSwipeListener): override what you need. */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
