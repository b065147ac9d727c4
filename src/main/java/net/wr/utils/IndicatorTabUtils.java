/*
 * Wires a ScrollIndicatorView tab strip to a ViewPager through an IndicatorViewPager, with one tab
 * per title and pages taken from the caller's fragment list. Titles set the page count, so
 * fragments needs at least titles.length entries. The context must be a FragmentActivity, because
 * the adapter takes its support fragment manager.
 */
package net.wr.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.List;

import net.wr.huoguitondriver.R;

/**
 * @discription tab标签的实现
 */
public class IndicatorTabUtils {
	/*
	 * tab切换指示器（ScrollIndicatorView）实现
	 * @param Activity context		上下文对象
	 * @param ViewPager viewPager	滑动的ViewPager对象
	 * @param ScrollIndicatorView indicator ：ScrollIndicatorView指示器
	 * @param List<Fragment> fragments：切换的fragment存入到集合中
	 * @param String[] titles : 滑动控制条效果下方的名称
	 * @param int scrollBar_color 滚动条的颜色
	 * @param int selectColorId 选中时文字的颜色id
	 * @param int unSelectColorId 未选中是文字的颜色id
	 * @param int tab_title_top tab标题行的顶边间距
	 */
	public static IndicatorViewPager initViewPager(
			final Activity context, ViewPager viewPager,
			ScrollIndicatorView indicator, final List<Fragment> fragments,
			final String[] titles,int scrollBar_color,int selectColorId,int unSelectColorId,int tab_title_top) {
		indicator.setScrollBar(new TextWidthColorBar(context, indicator, context.getResources().getColor(R.color.origin_bt), 5));
		// Selected tab text uses bg_white and unselected text uses unSelectColorId; the transition
		// listener blends between them while swiping.
		indicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColorId(context, R.color.bg_white, unSelectColorId));
		// Keeps every page alive off screen. With 4 titles, up to 4 pages on each side of the
		// current one are retained, so switching tabs does not recreate fragments.
		viewPager.setOffscreenPageLimit(titles.length);
		IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		
		final LayoutInflater inflater = context.getLayoutInflater();
		indicatorViewPager.setAdapter(new IndicatorViewPager.IndicatorFragmentPagerAdapter(((FragmentActivity)context).getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public View getViewForTab(int position, View convertView, ViewGroup container) {
				// Inflates tab_top only when no recycled view is passed in; that layout must
				// contain a TextView with id tv.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.tab_top, container,false);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.tv);
				// The modulo keeps the index inside titles: position 5 with 4 titles shows
				// titles[1].
				textView.setText(titles[position % titles.length]);
				textView.setPadding(15, 0, 15, 0);
				return convertView;
			}

			@Override
			public Fragment getFragmentForPage(int position) {
				return fragments.get(position);
			}
			//返回POSITION_NONE，数据刷新时重新创建页面
			@Override
			public int getItemPosition(Object object) {
				return PagerAdapter.POSITION_NONE;
			}
		});
		//设置tab之间平均分离(true)
		indicator.setSplitAuto(true);
		return indicatorViewPager;
	}
}
