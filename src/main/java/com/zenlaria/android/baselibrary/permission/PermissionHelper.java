package com.zenlaria.android.baselibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zenlaria.android.baselibrary.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 * <pre>
 * PermissionHelper.with(this).requestCode(17)
 *         .requestPermission(Manifest.permission.CALL_PHONE).request();
 * </pre>
 * 全部已授权时直接执行目标中 {@link PermissionSucceed} 标注（requestCode 相同）的方法；
 * 否则发起申请，结果需要在 Activity 的 onRequestPermissionsResult 中交给
 * {@link #requestPermissionsResult(Object, int, String[])}，再执行
 * {@link PermissionSucceed} 或 {@link PermissionFailed} 标注的方法。
 */
public class PermissionHelper {
    private static final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Fragment 发起的申请，返回给 Activity 的请求码高16位带有 Fragment 的序号，只有低16位是原请求码
     */
    private static final int REQUEST_CODE_MASK = 0xffff;

    // Activity、Fragment 或 View
    private final Object target;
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

    /**
     * 通过 View 的 Context 所在的 Activity 申请
     */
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

    /**
     * 发起申请
     */
    public void request() {
        Context context = getContext(target);
        if (context == null) {
            LogUtils.logError(TAG, "目标没有可用的Context，无法申请权限：" + target);
            return;
        }
        List<String> denied = getDeniedPermissions(context, permissions);
        if (denied.isEmpty()) {
            // 已全部授权，直接执行
            invokeAnnotatedMethod(target, PermissionSucceed.class, requestCode);
            return;
        }

        String[] deniedArray = denied.toArray(new String[denied.size()]);
        if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(deniedArray, requestCode);
        } else {
            Activity activity = findActivity(context);
            if (activity == null) {
                LogUtils.logError(TAG, "找不到Activity，无法申请权限：" + target);
                invokeAnnotatedMethod(target, PermissionFailed.class, requestCode);
                return;
            }
            ActivityCompat.requestPermissions(activity, deniedArray, requestCode);
        }
    }

    /**
     * 申请结果回调，在 Activity 的 onRequestPermissionsResult 中调用。
     * 重新检查权限，全部授权执行 {@link PermissionSucceed} 方法，否则执行 {@link PermissionFailed} 方法。
     *
     * @param target      发起申请的 Activity、Fragment 或 View
     * @param requestCode 请求码
     * @param permissions 申请的权限（为空表示申请被中断，按失败处理）
     */
    public static void requestPermissionsResult(Object target, int requestCode, String[] permissions) {
        if (target == null) {
            return;
        }
        int code = requestCode & REQUEST_CODE_MASK;
        Context context = getContext(target);
        boolean granted = context != null && permissions != null && permissions.length > 0
                && getDeniedPermissions(context, permissions).isEmpty();
        if (granted) {
            invokeAnnotatedMethod(target, PermissionSucceed.class, code);
        } else {
            invokeAnnotatedMethod(target, PermissionFailed.class, code);
        }
    }

    /**
     * 未授权的权限
     */
    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null) {
            return denied;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static Context getContext(Object target) {
        if (target instanceof Activity) {
            return (Activity) target;
        } else if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        } else if (target instanceof View) {
            return ((View) target).getContext();
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 反射执行目标类（及其父类）中带指定注解、requestCode 相同的无参方法，private 方法也可以
     */
    private static void invokeAnnotatedMethod(Object target, Class<? extends Annotation> annotationClass,
                                              int requestCode) {
        Class<?> clazz = target.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            for (Method method : clazz.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(annotationClass);
                if (annotation == null || getRequestCode(annotation) != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length != 0) {
                    LogUtils.logError(TAG, "权限回调方法不能有参数：" + method);
                    continue;
                }
                invoke(target, method);
                return;
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static int getRequestCode(Annotation annotation) {
        if (annotation instanceof PermissionSucceed) {
            return ((PermissionSucceed) annotation).requestCode();
        }
        return ((PermissionFailed) annotation).requestCode();
    }

    private static void invoke(Object target, Method method) {
        try {
            method.setAccessible(true);
            method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("无法执行权限回调方法：" + method, e);
        } catch (InvocationTargetException e) {
            // 回调方法本身抛出的异常原样抛出
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("权限回调方法执行出错：" + method, cause);
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
