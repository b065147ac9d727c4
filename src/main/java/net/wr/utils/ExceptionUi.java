package net.wr.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

/**
 * @FileName: ExceptionUi.java
 * @Description: 显示loading，tips
 */
public class ExceptionUi {
	
	/**
	 * @discription: 显示loading动画
	 * @param 承担loading图标的控件 - View loading_iv,
	 * @param 异常界面的根节点的控件 - View exception_rl,
	 * @param 承担tips消息的根节点 - View tips_ll,
	 * @param 指定loading的背景图片的资源ID - int res_bg
	 */
	public static void loading(View loading_iv,View exception_rl,View tips_ll,int res_bg){
		// The tips block is hidden while loading; showMsg brings it back.
		loading_iv.setVisibility(View.VISIBLE);
		exception_rl.setVisibility(View.VISIBLE);
		tips_ll.setVisibility(View.GONE);
		
		loading_iv.setBackgroundResource(res_bg);
		// Turns once around the view's centre every 800 ms, at constant speed, until cleared.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setDuration(800);
		ra.setInterpolator(new LinearInterpolator());
		loading_iv.startAnimation(ra);
	}
	
	/**
	 * @discription: 关闭异常页面
	 * @param 承担loading图标的控件 - View loading_iv,
	 * @param 异常界面的根节点的控件 - View exception_rl,
	 */
	public static void close(View loading_iv,View exception_rl){
		// The animation repeats forever, so it must be cleared or it keeps running on the hidden
		// view. Tips visibility is left as is; the next loading hides it.
		loading_iv.clearAnimation();
		exception_rl.setVisibility(View.GONE);
	}
	
	/**
	 * @discription: 展示提示文字
	 * @param 承担loading图标的控件 - View loading_iv,
	 * @param 异常界面的根节点的控件 - View exception_rl,
	 * @param 承担tips消息的根节点 - View tips_ll,
	 * @param tips文字提示控件 - TextView tips_tv, - 
	 * @param 提示内容 - String msg
	 */
	public static void showMsg(View loading_iv,View exception_rl,View tips_ll,TextView tips_tv,String msg){
		// Clear before hiding so the endless rotation stops.
		loading_iv.clearAnimation();
		loading_iv.setVisibility(View.GONE);
		exception_rl.setVisibility(View.VISIBLE);
		tips_ll.setVisibility(View.VISIBLE);
		tips_tv.setVisibility(View.VISIBLE);
		tips_tv.setText(msg);
	}
}
