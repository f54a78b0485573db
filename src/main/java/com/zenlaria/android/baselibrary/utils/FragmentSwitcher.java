package com.zenlaria.android.baselibrary.utils;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class FragmentSwitcher {

    private FragmentManager fragmentManager;
    private int containerId;

    /**
     * The manager may be passed as null here, but show and switchTo use it directly, so it must be
     * non-null before they are called.
     */
    public FragmentSwitcher(@Nullable FragmentManager fragmentManager, @IdRes int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

    }

    public void show(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerId, fragment);
        fragmentTransaction.commit();
    }

    public void switchTo(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Every fragment the manager already holds is hidden first. The target is
        // then added if the manager does not hold it yet, or shown if it does. The check
        // uses contains, which compares with equals.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment item : fragments) {
                fragmentTransaction.hide(item);
            }
        }
        if (fragments == null || !fragments.contains(fragment)) {
            fragmentTransaction.add(containerId, fragment);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
}
