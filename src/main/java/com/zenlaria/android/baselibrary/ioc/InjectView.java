/*
 * Runtime field annotation naming the view id whose found view ViewUtils assigns to the field; a
 * view that is not found leaves the field unchanged.
 */
package com.zenlaria.android.baselibrary.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解view
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
