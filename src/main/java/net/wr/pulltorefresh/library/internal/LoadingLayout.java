package net.wr.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.wr.huoguitondriver.R;
import net.wr.pulltorefresh.library.ILoadingLayout;

/**
 * 下拉刷新的头部或上拉加载的尾部：拉动时转动图片，文字随状态变化，刷新时图片一直转。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private final ImageView image;
	private final TextView text;
	private CharSequence pullLabel, releaseLabel, refreshingLabel;
	private int state = PULL;

	/**
	 * @param header true为头部（下拉），false为尾部（上拉）
	 */
	public LoadingLayout(Context context, boolean header) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		image = (ImageView) findViewById(R.id.pull_to_refresh_image);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);
		pullLabel = context.getString(header ? R.string.pull_to_refresh_pull_label
				: R.string.pull_to_refresh_from_bottom_pull_label);
		releaseLabel = context.getString(header ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_from_bottom_release_label);
		refreshingLabel = context.getString(header ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label);
		reset();
	}

	/** 拉出的比例（1为整个头部露出），图片跟着转 */
	public void onPull(float scale) {
		if (state != REFRESHING) {
			image.setRotation(scale * 180f);
		}
	}

	public void pullToRefresh() {
		state = PULL;
		showLabel();
	}

	public void releaseToRefresh() {
		state = RELEASE;
		showLabel();
	}

	public void refreshing() {
		state = REFRESHING;
		showLabel();
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(800);
		anim.setInterpolator(new LinearInterpolator());
		image.startAnimation(anim);
	}

	public void reset() {
		state = PULL;
		showLabel();
		image.clearAnimation();
		image.setRotation(0);
	}

	private void showLabel() {
		text.setText(state == PULL ? pullLabel : state == RELEASE ? releaseLabel : refreshingLabel);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		image.setImageDrawable(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		showLabel();
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		showLabel();
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		showLabel();
	}

	/** 布局里没有显示更新时间的一行，不显示 */
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		text.setTypeface(tf);
	}
}
