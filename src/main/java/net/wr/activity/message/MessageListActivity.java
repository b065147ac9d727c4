/*
 * Hosts three message tabs in a swipeable pager. initPagerView builds one SysMessageFragment per
 * category with the type codes "1", "2" and "3". It passes them with the labels in names to
 * IndicatorTabUtils.initViewPager, which ties the ViewPager to the scroll indicator using the
 * given colours and tab layout. The fragments list and names are matched by index, so tab i shows
 * names[i] above fragment i. The title bar's back button finishes the activity.
 */
package net.wr.activity.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import net.wr.activity.base.BaseFragmentActivity;
import net.wr.huoguitondriver.R;
import net.wr.utils.Helper;
import net.wr.utils.IndicatorTabUtils;

@SuppressLint("ResourceAsColor")
public class MessageListActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Tab labels in page order. Their count and order must match the fragments list built in
	 * initPagerView.
	 */
	private String[] names = {"系统","订单","钱包"};
	private SysMessageFragment sysFrag;
	private SysMessageFragment orderFrag;
	private SysMessageFragment moneyFrag;
	private LinearLayout layout_fragment;
	private IndicatorViewPager indicatorViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);// 设置状态栏颜色
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order);
		initTilte();
		initPagerView();
	}
	
	public void initPagerView() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.order_tab_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.order_tab_indicator);
		// Each type code is sent to the server as the category filter when that fragment loads its
		// list.
		sysFrag = new SysMessageFragment("1");
		orderFrag = new SysMessageFragment("2");
		moneyFrag = new SysMessageFragment("3");
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(sysFrag);
		fragments.add(orderFrag);
		fragments.add(moneyFrag);
		// The returned IndicatorViewPager is kept in a field, but nothing shown here reads it
		// again.
		indicatorViewPager = IndicatorTabUtils.initViewPager(this, viewPager, indicator, fragments, names,
				R.color.blue_bt, R.color.blue_bt, R.color.font_nomal_gray,R.layout.tab_top);
	}
	
	private void initTilte() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("消息推送");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.ll_back:
			finish();
			break;
		}
	}
}
