/*
 * Runtime method annotation listing view ids; ViewUtils gives each found id its own listener, and
 * every listener calls the same annotated method.
 */
package com.zenlaria.android.baselibrary.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 处理view的点击事件的注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
