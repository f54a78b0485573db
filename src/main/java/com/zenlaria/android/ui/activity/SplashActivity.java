package com.zenlaria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.utils.LogUtils;

/**
 * Shows the splash layout, then opens MainActivity about two seconds after onStart and finishes
 * itself. Leaving the splash (onStop) cancels the wait; the next onStart waits again.
 */
public class SplashActivity extends AppCompatActivity {
    private final static String TAG = SplashActivity.class.getSimpleName();
    private Thread delayThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Times only the layout inflation and text setup, and logs that duration.
        long startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_splash);
        ((TextView)findViewById(R.id.tv_bottom_text)).setText("@company.example");
        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        LogUtils.logError(TAG,"SplashActivity的onCreate()耗时："+costTime);

    }

    @Override
    protected void onStart() {
        super.onStart();
        delayThread = new Thread(){
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Both readings are taken back to back, so elapsed is near zero and the thread
                // sleeps for close to the full 2000 ms.
                long elapsed = System.currentTimeMillis()-startTime;
                if(2000-elapsed>0){
                    try {
                        // The wait runs on a worker thread so the UI thread stays free to draw the
                        // splash screen.
                        Thread.sleep(2000-elapsed);
                    } catch (InterruptedException e) {
                        // onStop cancelled the wait: the user left the splash.
                        return;
                    }
                }

                // Runs on the worker thread after a wait that was not cancelled.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        };
        delayThread.start();

    }

    @Override
    protected void onStop() {
        delayThread.interrupt();
        super.onStop();
    }
}
