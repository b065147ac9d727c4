/*
 * Shows two invite pages in a swipeable tab strip: one for inviting cargo owners (type 1) and one
 * for inviting drivers (type 2). onCreate sets the layout, then the title bar, then hands both
 * fragments to IndicatorTabUtils to wire them to the pager. Contact-picker results come back here
 * and are passed to both fragments, and each fragment keeps only the result whose request code
 * equals its own type.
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

/**
 * 邀请好友 --绑定关系
 * 1 为 邀请货主
 * 2 为 邀请司机
 */
@SuppressLint("ResourceAsColor")
public class InviteFriendActivity extends BaseFragmentActivity {
	private IndicatorViewPager indicatorViewPager;
	/**
	 * These are the tab captions, matched by index with the fragment list built in initPagerView,
	 * so index 0 is the owner tab and index 1 the driver tab.
	 */
	private String[] names = { "推荐货主","推荐司机" };
	private InviteFriendFragment fragment0 = new InviteFriendFragment(1);
	private InviteFriendFragment fragment1= new InviteFriendFragment(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(InviteFriendActivity.this,R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		initTilte();
		initPagerView();
	}

	public void initPagerView(){
		ViewPager viewPager = (ViewPager) findViewById(R.id.tab_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(fragment0);
		fragments.add(fragment1);
		// The fragments must be added in the same order as names, or the tabs would show the wrong
		// captions.
		indicatorViewPager=IndicatorTabUtils.initViewPager(this,viewPager, indicator,fragments ,names, R.color.blue_bt, R.color.blue_bt, R.color.font_nomal_gray, R.layout.tab_top);
	}
	
	
	private void initTilte() {
		((TextView) findViewById(R.id.tv_title)).setText("邀请好友");
		LinearLayout ll_back=((LinearLayout)findViewById(R.id.ll_back));
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteFriendActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both fragments get every result. Each pick was started with its fragment's type as the
		// request code, so a pick from the driver tab (code 2) is ignored by fragment0 and filled
		// in by fragment1.
		if(fragment0 != null) {
			fragment0.onActivityResult(requestCode, resultCode, data);
		}
		if (fragment1 != null) {
			fragment1.onActivityResult(requestCode, resultCode, data);
		}
	}
}
