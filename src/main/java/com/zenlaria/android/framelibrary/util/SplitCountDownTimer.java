/*
 * Counts down and shows the remaining time split across hour, minute and second TextViews, with
 * running set from the first tick until finish.
 */
package com.zenlaria.android.framelibrary.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.utils.TimeUtils;

public class SplitCountDownTimer extends CountDownTimer {

    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    public boolean running;


    public SplitCountDownTimer(TextView[] timeSplits, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        // timeSplits needs at least three views, in hour, minute, second order.
        hourView = timeSplits[0];
        minuteView = timeSplits[1];
        secondView = timeSplits[2];
        running = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The cast applies before the division, so 3,725,999 ms becomes 3725 whole seconds; three
        // colon-separated fields are expected back.
        String[] times = TimeUtils.formatDuration((int) millisUntilFinished / 1000).split(":");
        hourView.setText(times[0]);
        minuteView.setText(times[1]);
        secondView.setText(times[2]);
        running = true;
    }


    @Override
    public void onFinish() {
        running = false;
    }
}
