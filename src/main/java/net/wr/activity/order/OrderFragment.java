/*
 * Hosts two OrderChildFragment tabs, one for in-progress orders and one for completed orders, each
 * pointed at its own endpoint, inside a ViewPager with a scroll indicator. Entering a tab reloads
 * that tab's list, and the public refresh methods let the host reload one or both lists. These
 * methods use fields set in initPagerView, so the view must be created first.
 */
package net.wr.activity.order;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.IndicatorTabUtils;

/**
 * 
 * @function 订单
 * 
 */
public class OrderFragment extends Fragment {

	private View parent;

	/**
	 * Passed with the fragment list in the same order: index 0 is ingFrag and index 1 is compFrag.
	 */
	private String[] texts = { "进行中", "已完成" };

	private OrderChildFragment ingFrag, compFrag;

	private IndicatorViewPager indicatorViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = inflater.inflate(R.layout.fragment_order, null);

		initTilte();

		initPagerView();

		return parent;
	}

	private void initTilte() {
		TextView tv_title = (TextView) parent.findViewById(R.id.tv_title);
		tv_title.setText("订单列表");
	}

	public void initPagerView() {
		ViewPager viewPager = (ViewPager) parent
				.findViewById(R.id.order_tab_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView) parent
				.findViewById(R.id.order_tab_indicator);
		ingFrag = new OrderChildFragment("https://www.freight-app.example/huoguitong/index.php?s=/Api/Order/driverGetHandleOrder", false);
		compFrag = new OrderChildFragment("https://www.freight-app.example/huoguitong/index.php?s=/Api/Order/driverGetCompleteOrder",
				true);
		List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
		fragments.add(ingFrag);
		fragments.add(compFrag);

		indicatorViewPager = IndicatorTabUtils.initViewPager(getActivity(),
				viewPager, indicator, fragments, texts, R.color.blue_bt,
				R.color.blue_bt, R.color.font_nomal_gray, R.layout.tab_top);

		indicatorViewPager
				.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
					@Override
					public void onIndicatorPageChange(int preItem,
							int currentItem) {
						// Only the page being entered reloads, from offset 0 with the loading
						// image.
						if (currentItem == 0) {
							ingFrag.refreshData();
						} else if (currentItem == 1) {
							compFrag.refreshData();
						}
					}
				});
	}

	/**
	 * onRestart刷新数据
	 */
	public void onRestart() {
		// Constants.upload_ticket_refresh is a global flag. When it is set, the pager returns to
		// the in-progress tab and both lists reload. The flag is cleared afterwards either way, so
		// one setting triggers at most one reload.
		if (Constants.upload_ticket_refresh) {
			indicatorViewPager.setCurrentItem(0, true);

			if (ingFrag != null) {
				ingFrag.refreshData();
			}
			if (compFrag != null) {
				compFrag.refreshData();
			}
		}
		// 还原状态
		Constants.upload_ticket_refresh = false;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		if (ingFrag != null) {
			ingFrag.refreshData();
		}
		if (compFrag != null) {
			compFrag.refreshData();
		}
	}

	/**
	 * 直接刷新第一个tab
	 */
	public void refreshFirstTabData() {
		// Switches to the in-progress tab and reloads only that list.
		indicatorViewPager.setCurrentItem(0, true);

		if (ingFrag != null) {
			ingFrag.refreshData();
		}
	}
}
