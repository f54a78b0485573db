/*
 * Reports whether the active network is connected.
 */
package com.zenlaria.android.baselibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("ALL")
public class NetworkUtils {
    /**
     * 检查网络状态
     * @param mContext Context
     * @return true, if network is connected
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service is unavailable or there is no active
        // network, so callers never get null.
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            return netWorkInfo == null ? false : netWorkInfo.isConnected();
        }
    }
}
