/*
 * Declares the setters a pull-to-refresh loading view exposes, so callers can change its icon, the
 * texts shown while pulling, on release and while refreshing, the last-updated line and the
 * typeface without knowing the concrete layout class.
 */
package net.wr.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    /**
     * 设置刷新图片
     * @param imageDrawable
     */
	public abstract void setLoadingDrawable(Drawable imageDrawable);

    /**
     * 设置下拉文字
     * @param pullLabel
     */
	public abstract void setPullLabel(CharSequence pullLabel);

    /**
     * 刷新文字
     * @param refreshingLabel
     */
	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     *释放文字
     * @param releaseLabel
     */
	public abstract void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 最后更新时间
     * @param label
     */
	public abstract void setLastUpdatedLabel(CharSequence label);

    /**
     * 设置字体
     * @param tf
     */
    public abstract void setTextTypeface(Typeface tf);

}
