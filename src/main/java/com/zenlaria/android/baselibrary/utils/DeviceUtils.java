/*
 * Static device helpers for storage paths, the telephony device id and masking a phone number.
 */
package com.zenlaria.android.baselibrary.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    // Log
    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Computed once at class load by calling the path getters below, so both paths stay fixed for
     * the life of the process.
     */
    public static final String externalModelPath = getExternalStoragePath() + "/eye_laolai_model";
    public static final String dataModelPath = getDataPath() + "/eye_laolai_model";

    public static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    public static String maskPhone(String phone){
        // Keeps the first three and last four characters, e.g. "12345678901" becomes
        // "123****8901"; a string shorter than four characters throws.
        return phone.substring(0,3) + "****" + phone.substring(phone.length()-4, phone.length());
    }


    public static String getDataPath() {
        return Environment.getDataDirectory().getAbsolutePath();
    }
}
