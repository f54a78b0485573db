/*
 * Requests runtime permissions for an activity, fragment or view. with picks the target,
 * requestCode and requestPermission set what to ask, and request must come last. After the system
 * answers, the caller passes target, code and permissions to requestPermissionsResult. Both paths
 * end in invoke, which finds the target's method by annotation type and request code.
 */
package com.zenlaria.android.baselibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 运行时权限申请：全部已授权时直接执行目标的 {@link PermissionSucceed} 方法，否则向所在的
 * Activity 申请，结果由 Activity 的 onRequestPermissionsResult 交给 {@link #requestPermissionsResult}
 */
public class PermissionHelper {

    private Object target;              // Activity、Fragment 或 View
    /**
     * Stays 0 if requestCode is never called; it must equal the requestCode of the annotated
     * methods to be called.
     */
    private int requestCode;
    private String[] permissions;

    private PermissionHelper(Object target) {
        this.target = target;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public static PermissionHelper with(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    public static PermissionHelper with(View view) {
        return new PermissionHelper(view);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper requestPermission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        Activity activity = getActivity(target);
        if (isGranted(activity, permissions)) {
            invoke(target, PermissionSucceed.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 申请结果：重新检查权限，执行 {@link PermissionSucceed} 或 {@link PermissionFailed} 方法
     */
    public static void requestPermissionsResult(Object target, int requestCode, String[] permissions) {
        // An empty permissions array, which the system can pass when the request is interrupted,
        // counts as refused.
        boolean granted = permissions.length > 0 && isGranted(getActivity(target), permissions);
        invoke(target, granted ? PermissionSucceed.class : PermissionFailed.class, requestCode);
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A fragment gives its host activity; a view or context is unwrapped through ContextWrapper
     * base contexts until an Activity is reached.
     */
    private static Activity getActivity(Object target) {
        if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        }
        Context context = target instanceof View ? ((View) target).getContext() : (Context) target;
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * 反射执行目标类中带该注解、请求码相同的方法（private 方法也可以）
     */
    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // Only methods declared on the target's own class are searched, not its superclasses; the
        // first whose annotation has the same request code is called with no arguments, and if
        // none matches nothing happens.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            int code = annotation instanceof PermissionSucceed
                    ? ((PermissionSucceed) annotation).requestCode()
                    : ((PermissionFailed) annotation).requestCode();
            if (code == requestCode) {
                try {
                    // setAccessible lets private methods be called; any failure, including an
                    // exception thrown inside the method, is rethrown as IllegalStateException.
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
