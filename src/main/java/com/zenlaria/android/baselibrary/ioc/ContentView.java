/*
 * Runtime class annotation giving the layout resource that ViewUtils sets as an Activity's content
 * view before it injects any views.
 */
package com.zenlaria.android.baselibrary.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ContentView的自定义注解，声明在Activity类上，
 * value为布局的int类型标识符
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();
}
