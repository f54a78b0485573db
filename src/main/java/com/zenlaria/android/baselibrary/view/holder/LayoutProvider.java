/*
 * Hooks a holder supplies: its layout resource id and setup run after inflation.
 */
package com.zenlaria.android.baselibrary.view.holder;

/**
 * 提供布局类的两个必须方法，但具体实现需要子类实现
 */

public interface LayoutProvider {
    int getLayoutId();    //该布局Id

    void initView();    //初始化操作
}
