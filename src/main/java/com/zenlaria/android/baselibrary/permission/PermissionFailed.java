package com.zenlaria.android.baselibrary.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限申请被拒绝后执行的方法（无参数，可以是private）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFailed {

    /**
     * 请求码，与 PermissionHelper.requestCode(int) 传入的值对应
     */
    int requestCode();
}
