/*
 * Resolves the launcher activity from the package instead of naming it, builds it from the
 * launcher intent and prints its visible texts. After sleeping past the splash wait, it builds the
 * main screen from the intent the splash started and waits until the list has loaded. It then
 * sizes the window, prints its texts and draws it into a bitmap saved as PNG. NATIVE graphics mode
 * makes the drawing produce real pixels.
 */
package com.zenlaria.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.zenlaria.android.baselibrary.view.recyclerview.wrap.WrapRecyclerView;
import com.zenlaria.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn test -Pstart): launches the app as a user's launcher would, in its host
 * (Robolectric), against the stand-in server, prints the home screen's texts and saves a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        // The query is limited to this package and takes the first match, so the launched class
        // comes from the manifest's launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> launcherClass =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        System.out.println("== " + launcherClass.getSimpleName());
        printTexts(splash.getWindow().getDecorView());

        Thread.sleep(2200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View decor = main.getWindow().getDecorView();
        WrapRecyclerView list = AppTestSupport.findView(decor, WrapRecyclerView.class);
        // Drawing waits until the list's adapter holds more than four items, so the picture shows
        // loaded content rather than an empty list.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        // The window has no real screen to size it, so it is measured and laid out at exactly 1080
        // by 1920 before being drawn into a bitmap of the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        System.out.println("== " + main.getClass().getSimpleName());
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped with their whole subtree, and empty texts are not
        // printed, so output follows a depth-first walk of what shows.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
