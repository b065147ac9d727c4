/*
 * Draws the drawable through two matrices: baseMatrix fits and centres it in the padded content
 * area, and suppMatrix holds the user's zoom and pan on top of that. Touches go to a platform tap
 * detector for double-tap zoom and to ScaleDragDetector, which calls back onScale, onDrag and
 * onFling. Each callback edits suppMatrix and then calls applyMatrix, which clamps with
 * checkBounds and sets base followed by supp as the image matrix. checkBounds also records whether
 * the image touches its left or right edge, and onDrag uses this to hand horizontal drags back to
 * the parent.
 */
package cn.telbenix.scaleimg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * 可缩放的ImageView：图片先居中适应控件，双指缩放、双击放大或还原、拖动和惯性滑动。
 * 图片没放大或已拖到左右边缘时，横向拖动交给父控件（如ViewPager翻页）。
 */
public class PhotoView extends ImageView implements OnGestureListener {
	/**
	 * Zoom limits are measured on suppMatrix alone, so 1 means fitted to the view, not the image's
	 * pixel size.
	 */
	private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;
	/**
	 * Double-tap zoom animation length in milliseconds.
	 */
	private static final int ZOOM_DURATION = 200;

	/** 图片居中适应控件 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户的缩放和拖动 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix reused by both getDisplayRect and applyMatrix; its contents are only
	 * meaningful right after one of them sets it.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	/**
	 * Buffer for Matrix.getValues in getScale.
	 */
	private final float[] values = new float[9];
	private GestureDetector scaleDragDetector;
	private android.view.GestureDetector tapDetector;
	private OverScroller scroller;
	/**
	 * Last scroller position applied during a fling; each step translates by the difference to the
	 * new position.
	 */
	private int flingX, flingY;
	/**
	 * Refreshed by checkBounds after every matrix change; both are true while the image is no
	 * wider than the content area.
	 */
	private boolean atLeftEdge = true, atRightEdge = true;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An image matrix set through setImageMatrix only takes effect in MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		scroller = new OverScroller(context);
		scaleDragDetector = new ScaleDragDetector(context);
		scaleDragDetector.setOnGestureListener(this);
		tapDetector = new android.view.GestureDetector(context,
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Below 2x a double tap animates to 2x around the tap point; at 2x or more
						// it animates back to 1x. For example, 1 goes to 2 and 2.5 goes back to 1.
						zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调到这里，那时还没有初始化
		if (scroller != null) {
			// A new drawable starts unzoomed and is refitted to the view.
			suppMatrix.reset();
			updateBaseMatrix();
			applyMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the content size, so it is redone on every resize; before the first
		// layout the size is 0 and baseMatrix stays identity.
		updateBaseMatrix();
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 先由自己处理，拖到边缘时再交还父控件
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops ancestors from intercepting the gesture; onDrag lifts this again when the
				// image is at an edge.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops any running fling; its posted runnable then sees
			// computeScrollOffset return false and stops reposting.
			scroller.forceFinished(true);
		}
		// Both detectors see every event, so a double tap and a drag or pinch come from the same
		// stream; returning true keeps the rest of the gesture coming here.
		tapDetector.onTouchEvent(ev);
		scaleDragDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// The translation is applied first and then clamped by applyMatrix, which also refreshes
		// the edge flags read below.
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
		ViewParent parent = getParent();
		// A horizontal move of at least one pixel toward a side that is already showing releases
		// the parent so it can take the gesture, for example dragging right while atLeftEdge is
		// set. A pinch in progress never releases it.
		if (parent != null && !scaleDragDetector.isScaling()
				&& (atLeftEdge && dx >= 1f || atRightEdge && dx <= -1f)) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int w = getContentWidth(), h = getContentHeight();
		// 以图片左上角相对控件的偏移为滚动位置
		flingX = Math.round(-rect.left);
		flingY = Math.round(-rect.top);
		// The largest scroll is the overhang beyond the content area, or 0 when the image fits; a
		// 1200-wide image in a 1000-wide area gives maxX 200.
		int maxX = Math.max(0, Math.round(rect.width() - w));
		int maxY = Math.max(0, Math.round(rect.height() - h));
		// Velocity is negated because the scroll position moves opposite to the finger. The bounds
		// are widened to include the start, so a start outside 0..max is not clamped.
		scroller.fling(flingX, flingY, Math.round(-velocityX), Math.round(-velocityY),
				Math.min(0, flingX), Math.max(maxX, flingX), Math.min(0, flingY), Math.max(maxY, flingY));
		// Each posted run turns the scroller's movement since the previous run into a suppMatrix
		// translation, then reposts until the scroller finishes.
		post(new Runnable() {
			@Override
			public void run() {
				if (scroller.computeScrollOffset()) {
					int x = scroller.getCurrX(), y = scroller.getCurrY();
					// A larger scroll position moves the image the other way, which is why this is
					// the previous position minus the current one.
					suppMatrix.postTranslate(flingX - x, flingY - y);
					applyMatrix();
					flingX = x;
					flingY = y;
					post(this);
				}
			}
		});
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// The result is clamped to 1..3. At 2.8, a factor of 1.2 asks for 3.36, which becomes 3,
		// so the matrix is scaled by 3/2.8.
		float scale = getScale();
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	private void zoomTo(float target, final float focusX, final float focusY) {
		ValueAnimator animator = ValueAnimator.ofFloat(getScale(), target);
		animator.setDuration(ZOOM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Animated values are absolute target scales, so each frame scales by the ratio to
				// the current scale. checkBounds only translates, so the scale follows the
				// animation exactly.
				float f = (Float) animation.getAnimatedValue() / getScale();
				suppMatrix.postScale(f, f, focusX, focusY);
				applyMatrix();
			}
		});
		animator.start();
	}

	private float getScale() {
		// Supp is only ever scaled uniformly, so the x scale is the user's zoom.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		if (d == null || getContentWidth() <= 0 || getContentHeight() <= 0) {
			return;
		}
		// Scales the intrinsic bounds uniformly to fit inside the content area and centres them. A
		// 2000x1000 image in a 1000x1000 area becomes 1000x500 with 250 above and below.
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getContentWidth(), getContentHeight()), Matrix.ScaleToFit.CENTER);
	}

	/** 图片当前在控件中的位置，没有图片时为null */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// Uses the same composition as applyMatrix, so the rect is where the drawable lands. The
		// returned RectF is a shared field that the next call overwrites.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/** 不留空边：比控件小的方向居中，比控件大的方向贴边 */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int w = getContentWidth(), h = getContentHeight();
		float dx = 0, dy = 0;
		// If the image fits vertically it is centred; otherwise whichever edge left a gap is
		// pulled back. With h 1000 and a rect spanning 100 to 1600, dy is -100.
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		// Horizontally the same rules apply, and the edge flags are also set. An edge counts as
		// reached when it lies exactly on the border, which is where clamping leaves it.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
			atLeftEdge = atRightEdge = true;
		} else if (rect.left >= 0) {
			dx = -rect.left;
			atLeftEdge = true;
			atRightEdge = false;
		} else if (rect.right <= w) {
			dx = w - rect.right;
			atLeftEdge = false;
			atRightEdge = true;
		} else {
			atLeftEdge = atRightEdge = false;
		}
		// Only translation is corrected here; the scale is never changed.
		suppMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		// Clamping before the matrix reaches the view means no frame is drawn with a gap that
		// these rules forbid.
		checkBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}
}
