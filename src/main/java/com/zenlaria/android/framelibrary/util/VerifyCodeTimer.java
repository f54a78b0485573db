/*
 * Makes a TextView act as a resend-code button: it is disabled and shows the remaining seconds
 * while counting down, then is re-enabled with a retry label at finish.
 */
package com.zenlaria.android.framelibrary.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class VerifyCodeTimer extends CountDownTimer {

    private static final String TAG = VerifyCodeTimer.class.getSimpleName();

    private TextView countdownView;
    public boolean running;


    public VerifyCodeTimer(TextView countdownView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.countdownView = countdownView;
        running = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        countdownView.setClickable(false);
        // Integer division floors, so 59,400 ms shows 59 followed by the seconds suffix.
        countdownView.setText(millisUntilFinished / 1000 + "秒");
        running = true;
        countdownView.setEnabled(false);
    }


    @Override
    public void onFinish() {
        running = false;
        countdownView.setText("重新获取验证码");
        countdownView.setClickable(true);
        countdownView.setEnabled(true);

    }
}
