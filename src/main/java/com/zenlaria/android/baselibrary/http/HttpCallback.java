package com.zenlaria.android.baselibrary.http;

import android.content.Context;

import java.util.Map;

/**
 * 网络请求回调
 */
public interface HttpCallback {
    /**
     * 请求发出之前，可添加公共参数
     */
    void onStart(Context context, Map<String, Object> params);

    /**
     * 服务器返回的响应体
     */
    void onSuccess(Context context, String result);

    /**
     * 失败：0 网络异常，-1 未定义异常
     */
    void onFailure(Context context, String code, String message);
}
