/*
 * Contract for a touch gesture recognizer: it takes motion events, reports whether a scale or drag
 * is active, and sends gestures to a listener.
 */
package cn.telbenix.scaleimg;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
