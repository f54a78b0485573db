package com.zenlaria.android.framelibrary.base;

import com.zenlaria.android.baselibrary.base.BaseFragment;

/**
 * Fragment 基类
 */
public abstract class FrameBaseFragment extends BaseFragment {

}
