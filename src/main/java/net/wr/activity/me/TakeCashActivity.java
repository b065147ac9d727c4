/*
 * Withdrawal screen with two tabs, each backed by one fragment and labeled from names in the same
 * order. initPagerView hands the fragments, labels, colors and tab layout to IndicatorTabUtils,
 * which connects the ViewPager to the scrolling indicator. Activity results are forwarded only to
 * the bank-card fragment.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class TakeCashActivity extends BaseFragmentActivity {
	private IndicatorViewPager indicatorViewPager;

	/**
	 * Labels pair with fragments by index: names[0] goes with fragment0 and names[1] with
	 * fragment1.
	 */
	private String[] names = { "支付宝提现", "银行卡提现" };
	/**
	 * The fragments are created together with the activity, so the fragment1 that receives results
	 * is the same instance placed in the pager.
	 */
	private ZhifubaoCashFragment fragment0 = new ZhifubaoCashFragment();
	private BankCashFragment fragment1 = new BankCashFragment();

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		initTilte();

		initPagerView();
	}

	// 为ViewPager页面实现标签滚动切换
	public void initPagerView() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.tab_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(fragment0);
		fragments.add(fragment1);
		indicatorViewPager = IndicatorTabUtils.initViewPager(
				TakeCashActivity.this, viewPager, indicator, fragments, names,
				R.color.blue_bt, R.color.blue_bt, R.color.font_nomal_gray, R.layout.tab_top);
	}

	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提现");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only fragment1 receives the result; fragment0 and the superclass handler are not called
		// here.
		if (fragment1 != null) {
			fragment1.onActivityResult(requestCode, resultCode, data);
		}

	}

}
