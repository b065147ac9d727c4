/*
 * Each event goes first to a platform ScaleGestureDetector for pinch factors. The centre of the
 * pointers still down is then tracked: once it moves past the touch slop, its motion is reported
 * as drag deltas. On the final up, a VelocityTracker decides whether to report a fling. The
 * tracker exists only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL.
 */
package cn.telbenix.scaleimg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector的实现：手指（多指时取中点）移动超过触摸阈值后报为拖动，抬手时速度够快报为惯性滑动，
 * 双指捏合报为缩放。
 */
class ScaleDragDetector implements GestureDetector {
	private final ScaleGestureDetector scaleDetector;
	private final float touchSlop;
	private final float minimumVelocity;
	private OnGestureListener listener;
	private VelocityTracker velocityTracker;
	private float lastX, lastY;
	private boolean dragging;

	ScaleDragDetector(Context context) {
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minimumVelocity = config.getScaledMinimumFlingVelocity();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Non-finite factors are dropped. Returning false leaves the detector's previous
				// span in place, so the next factor is measured from the last accepted one.
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				if (listener != null) {
					listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// 各手指的中点，正在抬起的那根不算
		int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int n = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i != skip) {
				sumX += ev.getX(i);
				sumY += ev.getY(i);
				n++;
			}
		}
		// n is at least 1, because a pointer-up event always carries two or more pointers.
		float x = sumX / n, y = sumY / n;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			lastX = x;
			lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// 手指数变了，中点跳动不算拖动
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX, dy = y - lastY;
			if (!dragging) {
				// Dragging latches once the centre has moved touchSlop away; for example, dx 6 and
				// dy 8 give 10 against a slop of 8. Since lastX was not updated before this, the
				// first drag delivers the whole accumulated distance.
				dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
			}
			if (dragging) {
				if (listener != null) {
					listener.onDrag(dx, dy);
				}
				lastX = x;
				lastY = y;
			}
			// Null when no ACTION_DOWN started this gesture.
			if (velocityTracker != null) {
				velocityTracker.addMovement(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && velocityTracker != null) {
				velocityTracker.addMovement(ev);
				// Velocity is in pixels per second. A fling needs a real drag and a faster axis
				// that reaches the system minimum fling velocity.
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
				if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity && listener != null) {
					listener.onFling(lastX, lastY, vx, vy);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Runs for both up and cancel: the tracker goes back to the pool and the drag state
			// resets.
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	public boolean isScaling() {
		// PhotoView checks this so that a pinch never releases its parent.
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}
}
