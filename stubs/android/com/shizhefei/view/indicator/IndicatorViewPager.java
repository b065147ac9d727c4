package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the tab indicator's pager binding (com.shizhefei.view.indicator.IndicatorViewPager):
 * fills the indicator with the adapter's tab views and the ViewPager with its fragments; tapping a tab
 * turns the pager, turning the pager selects the tab.
 */
public class IndicatorViewPager {
	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	/** Tab views and fragment pages from one adapter. */
	public static abstract class IndicatorFragmentPagerAdapter {
		final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}

				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getItemPosition(Object object) {
					return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);

		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_UNCHANGED;
		}
	}

	private final ScrollIndicatorView indicator;
	private final ViewPager viewPager;
	private OnIndicatorPageChangeListener pageChangeListener;
	private int current;

	public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Tabs and bar change only when a page is selected. The real indicator also follows
			// page scrolling, sliding the bar and blending tab colours while the pager moves.
			@Override
			public void onPageSelected(int position) {
				int pre = current;
				current = position;
				IndicatorViewPager.this.indicator.select(position);
				if (pageChangeListener != null)
					pageChangeListener.onIndicatorPageChange(pre, position);
			}
		});
	}

	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		View[] tabs = new View[adapter.getCount()];
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i] = adapter.getViewForTab(i, null, indicator.getRow());
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position, true);
				}
			});
		}
		indicator.setTabs(tabs);
		viewPager.setAdapter(adapter.pagerAdapter);
		current = viewPager.getCurrentItem();
		indicator.select(current);
	}

	public void setCurrentItem(int item, boolean anim) {
		viewPager.setCurrentItem(item, anim);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		pageChangeListener = listener;
	}
}
