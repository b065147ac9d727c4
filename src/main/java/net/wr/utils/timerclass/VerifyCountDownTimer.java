/*
 * Runs a verification-code countdown on a button: each tick disables it and shows a seconds label,
 * and finishing restores its text, background and clickability.
 */
package net.wr.utils.timerclass;

import android.os.CountDownTimer;
import android.widget.Button;

public class VerifyCountDownTimer extends CountDownTimer {

    private Button verify_bt;
    /**
     * show_time starts at 60 whatever millisInFuture is, and drops by one per tick without going
     * below 0; with 60000 ms and 1000 ms ticks the label reads 60秒, then 59秒, and so on.
     */
    private int show_time = 60, stop_res_bg, ing_res_bg;

    public VerifyCountDownTimer(long millisInFuture, long countDownInterval, Button view, int stop, int ing) {
        super(millisInFuture, countDownInterval);
        this.verify_bt = view;
        this.stop_res_bg = stop;
        this.ing_res_bg = ing;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        verify_bt.setText(show_time + "秒");
        verify_bt.setBackgroundResource(ing_res_bg);
        verify_bt.setClickable(false);
        if (show_time > 0)
            show_time--;
    }

    @Override
    public void onFinish() {
        verify_bt.setText("获取验证码");
        verify_bt.setBackgroundResource(stop_res_bg);
        verify_bt.setClickable(true);
        show_time = 60;
        this.cancel();
    }
}
