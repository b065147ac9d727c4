package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe row (com.daimajia.swipe.SwipeLayout): the first child is the bottom (delete)
 * view at the right edge, the last child the surface; dragging the surface left opens the row to show
 * the bottom view, released past half its width it snaps open, else shut.
 */
public class SwipeLayout extends FrameLayout {
	/**
	 * Only LayDown exists here. The real ShowMode also has PullOut.
	 */
	public enum ShowMode {
		/** the bottom view stays in place under the surface */
		LayDown
	}

	/**
	 * The real listener also has onStartOpen, onStartClose, onUpdate and onHandRelease. This one
	 * reports only finished opens and closes.
	 */
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private final List<SwipeListener> listeners = new ArrayList<>();
	private final int touchSlop;
	private boolean opened;
	private boolean dragging;
	private int offset;
	private int startOffset;
	private float downX, downY;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** LayDown, the only mode, is how the row lays out its bottom view. */
	public void setShowMode(ShowMode mode) {
		requestLayout();
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	public void open() {
		// The row jumps straight to the open offset with no animation. The real open() animates by
		// default.
		setOffset(-dragRange());
		if (!opened) {
			opened = true;
			for (SwipeListener l : new ArrayList<>(listeners))
				l.onOpen(this);
		}
	}

	public void close() {
		setOffset(0);
		if (opened) {
			opened = false;
			for (SwipeListener l : new ArrayList<>(listeners))
				l.onClose(this);
		}
	}

	private View bottomView() {
		return getChildAt(0);
	}

	private View surfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private int dragRange() {
		return getChildCount() < 2 ? 0 : bottomView().getMeasuredWidth();
	}

	private void setOffset(int newOffset) {
		offset = Math.max(-dragRange(), Math.min(0, newOffset));
		place();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!dragging)
			offset = opened ? -dragRange() : 0;
		place();
	}

	private void place() {
		if (getChildCount() < 2)
			return;
		int l = getPaddingLeft(), t = getPaddingTop();
		int r = getWidth() - getPaddingRight(), b = getHeight() - getPaddingBottom();
		View bottom = bottomView();
		surfaceView().layout(l + offset, t, r + offset, b);
		bottom.layout(r - bottom.getMeasuredWidth(), t, r, b);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(ev);
			// a touch on the surface is the row's own; elsewhere (the open bottom view) children get it
			View surface = surfaceView();
			return surface != null && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight();
		case MotionEvent.ACTION_MOVE:
			return isHorizontalDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && isHorizontalDrag(ev)) {
				dragging = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging)
				setOffset(startOffset + (int) (ev.getX() - downX));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (-offset > dragRange() / 2)
					open();
				else
					close();
			}
			break;
		}
		return true;
	}

	private void startDrag(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		startOffset = offset;
		dragging = false;
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		return dx > touchSlop && dx > dy;
	}
}
