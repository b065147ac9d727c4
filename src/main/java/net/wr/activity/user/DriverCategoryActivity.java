/*
 * Lets the driver pick a vehicle category and opens the driver-info screen with that choice as an
 * integer extra. The activity itself is the click listener for both category rows and the back
 * button, and onClick dispatches on the view id.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.wr.activity.base.BaseActivity;
import net.wr.huoguitondriver.R;
import net.wr.utils.Helper;

@SuppressLint("ResourceAsColor")
public class DriverCategoryActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Extra key under which the category code is passed to DriverInfoActivity.
	 */
	public final String CAR_TYPE="car_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_cate);

		initTilte();
		initView();
	}
	
	private void initView() {
		RelativeLayout tons_rl=(RelativeLayout) findViewById(R.id.tons_rl);
		RelativeLayout container_rl=(RelativeLayout) findViewById(R.id.container_rl);
		
		tons_rl.setOnClickListener(this);
		container_rl.setOnClickListener(this);
	}
	
	private void initTilte() {
		((TextView)findViewById(R.id.tv_title)).setText("车型");
		LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tons_rl:
			Intent tonIntent=new Intent(this,DriverInfoActivity.class);
			tonIntent.putExtra(CAR_TYPE, 2);//吨以下的车为2,
			// This screen is not finished after launching, so it stays on the back stack and
			// backing out of the info screen returns here.
			startActivity(tonIntent);
			break;
		case R.id.container_rl:
			Intent containerIntent=new Intent(this,DriverInfoActivity.class);
			containerIntent.putExtra(CAR_TYPE, 0);//集装箱的车为0
			startActivity(containerIntent);
			break;
		case R.id.ll_back:
			finish();
			break;
		
		}
		
	}
}
