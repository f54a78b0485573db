/*
 * Drives the launch path under Robolectric. A splash screen waits about two seconds, then starts
 * the main screen and finishes itself, and the main screen opens on its tab group. The first test
 * follows one splash from creation to the main screen it starts. The second runs two splash
 * screens at once: stopping one must cancel its wait, while one that is stopped and restarted must
 * still start the main screen exactly once. Both tests sleep past the wait before idling the main
 * looper.
 */
package com.zenlaria.android;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.ui.activity.MainActivity;
import com.zenlaria.android.ui.activity.SplashActivity;
import com.zenlaria.android.ui.fragment.FragmentMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainWithItsFourTabsAfterTwoSeconds() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("@company.example",
                ((TextView) splash.findViewById(R.id.tv_bottom_text)).getText().toString());

        // The sleep lets the two-second wait pass, and idling the main looper then runs whatever
        // the wait posted to the main thread. Without the idle, no start would be recorded yet.
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the very intent the splash started, not from a fresh one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, ((android.widget.RadioGroup) main.findViewById(R.id.radio_group_main)).getChildCount());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main)).isChecked());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof FragmentMain);
        // Checked by simple name only: a handler class named CrashHandler must be the default by
        // the time both screens are up.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getSimpleName().equals("CrashHandler"));
    }

    @Test
    public void leavingTheSplashCancelsItsWaitAndComingBackOpensMainOnce() throws Exception {
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop();
        back.pause().stop().restart().resume(); // restart() runs onRestart and onStart
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        // Started activities are recorded app-wide: one start in all, from the splash that came back.
        assertEquals(MainActivity.class.getName(),
                shadowOf(back.get()).getNextStartedActivity().getComponent().getClassName());
        // A second poll returning null proves the restarted splash started the main screen once,
        // not twice.
        assertNull(shadowOf(back.get()).getNextStartedActivity());
        assertTrue(back.get().isFinishing());
        // The stopped splash never finishes, so its pending wait was dropped when it stopped.
        assertFalse(left.get().isFinishing());
    }
}
