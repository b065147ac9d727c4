/*
 * Shows the image paths passed in the intent as full-screen pages, lets the user delete the
 * current one, and returns the remaining paths as the result. onCreate builds one PhotoView per
 * path in initListView before initPagerData gives that list to MyAdapter, because the adapter
 * reads its size when it is built. pos follows the selected page through the page listener and is
 * the index removed from both paths and listViews, which stay parallel. The back key and the back
 * button both put the edited list into the starting intent and finish with RESULT_OK.
 */
package net.wr.selectpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.telbenix.scaleimg.PhotoView;

import java.util.ArrayList;
import java.util.List;

import net.wr.huoguitondriver.R;
import net.wr.mydialog.TipDialog;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.SystemBarTintManager;

public class CameraDeleteActivity extends Activity implements View.OnClickListener {

	private ViewPager pager;
	private MyAdapter adapter;
	/**
	 * Read from the "paths" extra and changed in place; it is cast back to ArrayList when
	 * returned.
	 */
	public List<String> paths;
	private ArrayList<View> listViews = null;
	public RelativeLayout photo_relativeLayout;
	/**
	 * Index of the visible page, changed only in onPageSelected; it is the index deleted on
	 * confirm.
	 */
	private int pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From API 19 on, both system bars are made translucent and tinted black.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// enable status bar tint
			tintManager.setStatusBarTintEnabled(true);
			// set a custom tint color for all system bars
			tintManager.setStatusBarTintResource(R.color.black);// 通知栏所需颜色
		}
		setContentView(R.layout.activity_del_pic);
		paths = getIntent().getStringArrayListExtra("paths");

		initView();
		initListView();
		initPagerData();
	}

	private void initView() {
		RelativeLayout bar_rl = (RelativeLayout) findViewById(R.id.bar_rl);
		LinearLayout back_ll = (LinearLayout) bar_rl.findViewById(R.id.back_ll);
		back_ll.setOnClickListener(CameraDeleteActivity.this);
		Button photo_bt_del = (Button) bar_rl.findViewById(R.id.photo_bt_del);
		photo_bt_del.setOnClickListener(this);
	}

	/** 初始化ViewPager **/
	private void initPagerData() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		adapter = new MyAdapter(listViews);
		pager.setAdapter(adapter);
		// Opens at the index from the "id" extra, 0 if missing.
		pager.setCurrentItem(getIntent().getIntExtra("id", 0), true);
	}

	/** 为每张图片创建PhotoView **/
	private void initListView() {
		listViews = new ArrayList<View>();
		for (int i = 0; i < paths.size(); i++) {
			PhotoView img = new PhotoView(this);
			img.setBackgroundColor(0xff000000);
			// When decoding fails, the view is still added without an image, so page i always
			// matches paths.get(i).
			Bitmap bitmap = MyBitmapUtils.readBitmapFitScreenAndRotate(this, paths.get(i)); 
			if (bitmap!=null) {
				img.setImageBitmap(bitmap);
			}
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			listViews.add(img);
		}
	}

	public class MyAdapter extends PagerAdapter {
		private ArrayList<View> listViews;
		private int size;

		public MyAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// The count is cached here, so any change to the list must go through setListViews
			// before the pager is refreshed.
			size = listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager to rebuild every page after a deletion.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position % size));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position % size), 0);
			// Because getCount returns size, position is always below size and the modulo leaves
			// it unchanged.
			return listViews.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getIntent().putStringArrayListExtra("paths", (ArrayList<String>) paths);
			setResult(RESULT_OK, getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			getIntent().putStringArrayListExtra("paths", (ArrayList<String>) paths);
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.photo_bt_del:
			final TipDialog dialog = new TipDialog(this, R.style.MyDialogStyle);
			dialog.setTip("是否要删除该图片?");
			dialog.setOnConfirmListener(new TipDialog.OnConfirmListener() {

				@Override
				public void onConfirm() {
					// Deleting the last image returns an empty list and closes the screen instead
					// of rebuilding an empty pager.
					if (paths.size() == 1) {
						paths.remove(0);
						getIntent().putStringArrayListExtra("paths", (ArrayList<String>) paths);
						setResult(RESULT_OK, getIntent());
						finish();
					} else { 
						// Pages are detached, then the same index is removed from both lists. For
						// example, with three images and pos 2, two remain, and ViewPager clamps
						// setCurrentItem(2) to page 1.
						pager.removeAllViews();
						paths.remove(pos);
						listViews.remove(pos);
						adapter.setListViews(listViews);
						pager.setAdapter(adapter);
						pager.setCurrentItem(pos, true);
					}
					dialog.dismiss();
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			pos = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
