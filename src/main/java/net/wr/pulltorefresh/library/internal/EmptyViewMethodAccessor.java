package net.wr.pulltorefresh.library.internal;

import android.view.View;

/**
 * 用于包装类访问被包装View的setEmptyView方法。
 * 
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Calls the super implementation of setEmptyView. This is so the
	 * PullToRefresh $WrapperClass can be made to instantly call the underlying
	 * ListView's setEmptyView, as this might be wrapped so that it displays in
	 * the View.
	 * 
	 * @param emptyView - emptyView对象
	 */
	public abstract void setEmptyViewInternal(View emptyView);
	
	/**
	 * Calls PullToRefreshBase's setEmptyView() method. This is so the
	 * implementation of setEmptyView() can differ in wrapper classes if needed.
	 * 
	 * @param emptyView - emptyView对象
	 */
	public abstract void setEmptyView(View emptyView);

}
