/*
 * A TextView that counts down in whole seconds, shown as a number followed by 秒. start creates and
 * starts an inner CountDownTimer that ticks every second. Each tick lowers the remaining seconds
 * and rewrites the text. The finish callback shows 0秒 and notifies the optional OnFinishListener.
 */
package net.wr.myview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义倒计时控件
 * 
 */
public class CountDownTimerTextView extends TextView {

	private MyCountDownTimer timer;
	private OnFinishListener listener;

	public CountDownTimerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CountDownTimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownTimerTextView(Context context) {
		super(context);
	}

	/**
	 * 定时器开始
	 * @param time 倒计时总时长（毫秒）
	 */
	public void start(long time) {
		// Each call makes a new timer and replaces the field, so cancel only reaches the most
		// recent one.
		timer = new MyCountDownTimer(time, 1000);
		timer.start();
	}
	
	/**
	 * 不再回调
	 * 销毁定时器
	 */
	public void cancel(){
		if(timer!=null){
			timer.cancel();
		}
	}

	public class MyCountDownTimer extends CountDownTimer { 
		/**
		 * This field holds whole seconds.
		 */
		private long secondsLeft;// 单位秒

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// The division is done on longs and truncates before rounding, so 5500 ms gives 5 and
			// the text starts at 4秒.
			this.secondsLeft = Math.round(millisInFuture/1000);
			//四舍五入显示。
			CountDownTimerTextView.this.setText(new StringBuilder(String.valueOf(this.secondsLeft-1L)).append("秒").toString());
		}

		@Override
		public void onTick(long millisUntilFinished) {
			secondsLeft--;
			CountDownTimerTextView.this.setText(new StringBuilder(
					String.valueOf(secondsLeft)).append("秒").toString());
		}

		@Override
		public void onFinish() {
			CountDownTimerTextView.this.setText("0秒");
			// Inside the inner class this is the timer's own cancel, not the view's.
			cancel();
			if (listener != null) {
				listener.finish();
			}
		}
	}

	/**
	 * 监听计时器
	 */
	public interface OnFinishListener {
		public void finish();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}
}
