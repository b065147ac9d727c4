/*
 * Callbacks that receive drag offsets, a fling's start point and velocity, and a scale factor with
 * its focus point.
 */
package cn.telbenix.scaleimg;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
