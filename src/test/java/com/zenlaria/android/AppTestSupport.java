package com.zenlaria.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import com.zenlaria.R;
import com.zenlaria.android.baselibrary.http.HttpCallback;
import com.zenlaria.android.baselibrary.http.HttpRequest;
import com.zenlaria.android.baselibrary.http.OkHttpEngine;
import com.zenlaria.stubs.StubServer;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the start and the tests: one stand-in server per JVM (AppApi reads its base URL once),
 * the device's network state, and waiting for answers on the main looper.
 */
public final class AppTestSupport {

    private static StubServer server;

    private AppTestSupport() {
    }

    /**
     * Each test starts here. Besides the server, it gives the test a fresh EventBus: activities of
     * earlier tests are never destroyed, so their subscriptions would otherwise still be served.
     */
    public static synchronized StubServer startServer() throws Exception {
        // Nulling the private singleton makes the next EventBus.getDefault() build a new bus.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        // Started only once per JVM; later calls return the same server.
        if (server == null) {
            server = StubServer.start();
            // Set once, before the app reads them, because the base URL is read only once.
            System.setProperty("app.base.url", server.baseUrl());
            System.setProperty("app.html.url", server.baseUrl() + "html/");
        }
        return server;
    }

    /** The server that startServer started, for a test's own look at it mid-test. */
    public static StubServer server() {
        return server;
    }

    /** A step of a test that may throw. */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step while the stand-in's seed list of that name (e.g. "auctions") is empty, then puts it back. */
    @SuppressWarnings("unchecked")
    static void withEmptySeed(String name, Step step) throws Exception {
        Field seed = StubServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        Field field = seed.getType().getDeclaredField(name);
        field.setAccessible(true);
        // The list is cleared in place, so the server sees the change; saved is a separate copy.
        List<Object> list = (List<Object>) field.get(seed.get(server));
        List<Object> saved = new ArrayList<>(list);
        list.clear();
        try {
            step.run();
        } finally {
            // Restored even when the step fails, and any items the step added stay in front.
            list.addAll(saved);
        }
    }

    /**
     * Records the path of each request the app sends, with "?key=value" when a parameter is named
     * (the Application sets a new engine each test).
     */
    static List<String> recordRequests(String key) {
        // Synchronized because requests may be recorded from more than one thread.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        HttpRequest.setEngine(new OkHttpEngine() {
            @Override
            public void post(Context context, String url, Map<String, Object> params, HttpCallback callback) {
                // Example: a URL ending in "/app/user/login.jhtml" records "user/login".
                String path = url.substring(url.indexOf("/app/") + 5).replace(".jhtml", "");
                // Read before super.post, so a parameter that onStart adds is not seen and shows
                // as null.
                sent.add(key == null ? path : path + "?" + key + "=" + params.get(key));
                super.post(context, url, params, callback);
            }
        });
        return sent;
    }

    public static void setNetworkConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network, subtype 0, marked available; only the connected state changes.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Idles the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit counted from now.
        long end = System.currentTimeMillis() + 10000;
        // Idles once before the first check, so work already posted runs.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            // The short sleep lets OkHttp threads post answers before the next idle.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends View> T findView(View root, Class<T> type) {
        // Depth first, with the root itself included; returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many list rows (not headers, footers or title rows) a list holds. */
    public static int itemRows(RecyclerView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are counted by a view type equal to the item layout id.
            if (list.getAdapter().getItemViewType(i) == R.layout.view_item_main_list) {
                count++;
            }
        }
        return count;
    }

    /** The item view at an adapter position of a list (header rows count), scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling runs layout so the holder exists; a position that was never laid out has no
        // holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag on a list at its end: dy < 0 pulls up at the bottom (load more), dy > 0 down at the top (refresh). */
    public static void pull(RecyclerView list, int dy) {
        // Scrolls first to the end the drag works on.
        list.scrollToPosition(dy < 0 ? list.getAdapter().getItemCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2, y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of dy/4, 10 ms apart. For dy = -400, the finger goes to y-100, y-200, y-300
        // and y-400, then lifts at t+50.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
