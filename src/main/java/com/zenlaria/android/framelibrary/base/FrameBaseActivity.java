package com.zenlaria.android.framelibrary.base;

import com.zenlaria.android.baselibrary.base.BaseActivity;

/**
 * Activity 基类
 */
public abstract class FrameBaseActivity extends BaseActivity {

}
