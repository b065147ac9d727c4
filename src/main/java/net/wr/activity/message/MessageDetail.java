/*
 * Shows one message in full. onCreate colours the status bar, inflates the detail layout and sets
 * up a title bar with a back button. It then fills three text views from the type_name, content
 * and update_time extras that the message list puts in the launching Intent.
 */
package net.wr.activity.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.wr.activity.base.BaseActivity;
import net.wr.huoguitondriver.R;
import net.wr.utils.Helper;

@SuppressLint("ResourceAsColor")
public class MessageDetail extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.setStatusBarColor(this, R.color.blue_bt);// 设置状态栏颜色
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initTilte();
		initView();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		TextView content_tv = (TextView) findViewById(R.id.content_tv);
		TextView time_tv = (TextView) findViewById(R.id.time_tv);
		// If an extra is missing, getStringExtra returns null and the TextView is left empty.
		title_tv.setText(getIntent().getStringExtra("type_name"));
		content_tv.setText(getIntent().getStringExtra("content"));
		time_tv.setText(getIntent().getStringExtra("update_time"));
	}


	private void initTilte() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("消息详情");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.ll_back:
			// The back button only closes this screen, which returns to whatever activity launched
			// it.
			finish();
			break;
		}
	}
}
