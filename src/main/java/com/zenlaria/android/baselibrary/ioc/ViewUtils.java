/*
 * Wires views and click handlers into an object by reflection over its annotations. For an
 * Activity it first sets the layout named by ContentView. It then assigns each InjectView field
 * the view found by id through a ViewFinder, and gives each view listed in an OnClick method a
 * listener that calls that method. A CheckNet on the same method makes the listener test
 * connectivity first and show a toast instead of calling the method when offline. Only members
 * declared by the object's own runtime class are scanned, not inherited ones.
 */
package com.zenlaria.android.baselibrary.ioc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenlaria.android.baselibrary.R;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * The content view is set before field and event injection, because views from that layout
     * exist only after it is set.
     */
    public static void inject(Activity activity) {

        injectContentView(activity);

        inject(new ViewFinder(activity), activity);
    }

    /**
     * The view is both where ids are looked up and the object whose fields and methods are
     * injected.
     */
    public static void inject(View view) {
        inject(new ViewFinder(view), view);
    }

    /**
     * Ids are looked up inside the given view, but fields are written and listeners bound on the
     * separate object.
     */
    public static void inject(View view, Object object) {
        inject(new ViewFinder(view), object);
    }

    /**
     * Both passes use the same finder, so injected fields and bound listeners refer to the same
     * view instances.
     */
    private static void inject(ViewFinder viewFinder, Object object) {
        injectField(viewFinder, object);

        injectEvent(viewFinder, object);
    }

    /**
     * 方法点击事件
     */
    private static void injectEvent(ViewFinder finder, Object object) {
        Class clazz = object.getClass();
        // getDeclaredMethods includes private methods but excludes inherited ones, so handlers
        // declared in a superclass are never bound.
        Method[] methods = clazz.getDeclaredMethods();

        for (Method method : methods) {
            // Needed so the listener can later invoke private handlers.
            method.setAccessible(true);

            OnClick onClick = method.getAnnotation(OnClick.class);
            // Read once here and captured in the listener, so the network check is decided at
            // binding time, not at click time.
            CheckNet checkNet = method.getAnnotation(CheckNet.class);

            if (onClick != null) {
                int[] viewIds = onClick.value();
                // Each id gets its own listener instance; ids with no found view are skipped
                // without any message.
                for (int viewId : viewIds) {
                    View view = finder.findViewById(viewId);
                    if (view != null) {
                        view.setOnClickListener(new DeclaredOnClickListener(method, object, checkNet));
                    }
                }
            }
        }
    }

    /**
     * 注解view
     *
     * @param finder 用于查找view
     * @param object 要注入的对象
     */
    private static void injectField(ViewFinder finder, Object object) {
        Class clazz = object.getClass();

        // As with methods, only fields declared on the runtime class itself are injected.
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            // Allows assignment to private fields.
            field.setAccessible(true);

            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView != null) {
                int viewId = injectView.value();

                View view = finder.findViewById(viewId);
                if (view != null) {
                    try {
                        // Fails if the field's type cannot hold the found view, for example a
                        // TextView field bound to an ImageView id; the error is logged and the
                        // loop moves on to the next field.
                        field.set(object, view);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(TAG, e.getMessage());
                        LogUtils.logError(TAG, e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * 注解布局
     *
     * @param activity activity
     */
    private static void injectContentView(Activity activity) {
        Class<? extends Activity> clazz = activity.getClass();

        // ContentView is not marked Inherited, so an annotation placed on a superclass is not
        // found here and no layout is set.
        ContentView contentView = clazz.getAnnotation(ContentView.class);

        if (contentView != null) {

            int contentViewLayoutId = contentView.value();

            try {
                // Method.invoke dispatches virtually, so a subclass override of
                // setContentView(int) is the one that runs.
                Method method = Activity.class.getDeclaredMethod("setContentView", int.class);

                if (method != null) {
                    method.invoke(activity, contentViewLayoutId);
                }
            } catch (Exception e) {
                // A reflection failure is only printed, and the activity is left without a layout.
                e.printStackTrace();
            }
        }
    }

    private static boolean networkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    /**
     * Holds the handler, its target object and the optional CheckNet annotation captured when the
     * listener was bound.
     */
    private static class DeclaredOnClickListener implements View.OnClickListener {
        private Method mMethod;
        private Object mObject;
        private CheckNet mCheckNet;

        public DeclaredOnClickListener(Method method, Object object, CheckNet checkNet) {
            mMethod = method;
            mObject = object;
            mCheckNet = checkNet;
        }

        @Override
        public void onClick(View v) {
            // Without CheckNet the handler runs regardless of connectivity.
            if (mCheckNet != null && !networkAvailable(v.getContext())) {
                String netMessage = v.getContext().getString(R.string.base_tip_network_not_connected);
                // A non-zero annotation value replaces the default base_tip_network_not_connected
                // text with that string resource.
                if (mCheckNet.value() != 0) {
                    netMessage = v.getContext().getString(mCheckNet.value());
                }
                Toast.makeText(v.getContext(), netMessage, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // First tries the handler with the clicked view as its single argument; for a
                    // no-argument handler this throws, and the catch below retries with no
                    // arguments.
                    mMethod.invoke(mObject, v);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        mMethod.invoke(mObject);
                    } catch (Exception ee) {
                        // Logs the message of the first failure, then prints the trace of the
                        // second.
                        LogUtils.logError(TAG, e.getMessage());
                        ee.printStackTrace();
                    }
                }
            }

        }
    }
}
