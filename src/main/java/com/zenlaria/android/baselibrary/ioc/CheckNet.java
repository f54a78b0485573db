/*
 * Marks a click handler that should run only while the device is online.
 */
package com.zenlaria.android.baselibrary.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来检查网络状态
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckNet {

    /**
     * Zero shows the default offline message; any other value is looked up as a string resource
     * id.
     */
    int value() default 0;

}
