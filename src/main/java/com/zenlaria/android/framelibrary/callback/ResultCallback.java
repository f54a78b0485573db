/*
 * Turns raw HTTP response text into typed callbacks. onStart stamps common fields into the
 * outgoing parameters, onSuccess reads the body as a JSON object and branches on its status field,
 * and onFailure handles transport errors. onDataLoaded, onFail and onError are posted through one
 * shared Handler, while onDataCached runs directly on the thread that delivered the response.
 * Every hook defaults to doing nothing, so subclasses override only what they need.
 */
package com.zenlaria.android.framelibrary.callback;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenlaria.android.baselibrary.http.HttpCallback;
import com.zenlaria.android.baselibrary.http.HttpRequest;
import com.zenlaria.android.baselibrary.utils.DeviceUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.framelibrary.util.ErrorMessages;
import com.zenlaria.android.framelibrary.entity.User;

import java.util.Map;

public abstract class ResultCallback<T> implements HttpCallback {

    /**
     * Static, so every callback instance posts through this one Handler.
     */
    private static Handler mainHandler = new Handler();

    public ResultCallback() {
    }

    @Override
    public void onStart(final Context context, Map<String, Object> params) {
        // Writes straight into the caller's map, so these keys replace any same-named entries; uid
        // comes from User and is 0 when none is saved.
        params.put("source", "2");
        params.put("imeis", DeviceUtils.getDeviceId(context));
        // token
        params.put("token", "");
        params.put("uid",User.getInstance().getUid(context));
        onBeforeRequest();
    }

    public void onBeforeRequest() {
    }

    @Override
    public void onSuccess(final Context context, String result) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Gson reads JSON numbers into an Object map as Double, so a numeric code 1 later becomes
        // the string "1.0"; an empty body yields null and takes the else branch.
        Map map = gson.fromJson(result, new TypeToken<Map<String, Object>>() {
        }.getType());

        if (map != null) {
            final Object status = map.get("status");
            final Object message = map.get("message");
            final Object code = map.get("code");
            // A body without status gets no toast and no callback, and so does any status other
            // than SUCCESS or FAIL.
            if (status == null) {
                // 不符合自定义解析规则
                return;
            }
            if ("SUCCESS".equals(status.toString())) {
                // The data field is written back to JSON and read again as the type HttpRequest
                // reports for this callback, turning the generic map into T.
                final Object data = gson.fromJson(
                        gson.toJson(map.get("data")),
                        HttpRequest.getCallbackDataType(this));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded((T) data);
                    }
                });
                // Runs at once on the delivering thread, so it can finish before the posted
                // onDataLoaded starts.
                onDataCached((T) data);
            } else if ("FAIL".equals(status.toString())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = message == null ? "" : message.toString();
                        String codeStr = code == null ? "" : code.toString();
                        // A server message wins; only an empty or missing message falls back to
                        // the text mapped from the code.
                        if (StringUtils.isEmptyOrNull(msg)) {
                            ToastUtils.showShortText(context, ErrorMessages.getErrorMessage(context, codeStr));
                        } else {
                            ToastUtils.showShortText(context, msg);
                        }
                        onFail(codeStr, msg);
                    }
                });
            }
        } else {
            // No JSON object was read, so the generic "-1" text is shown and onError gets code
            // "-1" with an empty message.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortText(context, ErrorMessages.getErrorMessage(context, "-1"));
                    onError("-1", "");
                }
            });
        }
    }

    @Override
    public void onFailure(final Context context, final String code, final String message) {
        // The toast always comes from the code table, while onError still receives both code and
        // message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortText(context, ErrorMessages.getErrorMessage(context, code));
                onError(code, message);
            }
        });
    }

    /**
     * 在主线程返回响应数据以刷新UI展示
     */
    public void onDataLoaded(T data) {

    }

    /**
     * 将任务投递到主线程执行
     */
    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 请求失败的回调
     */
    public void onFail(String code, String message) {
    }

    /**
     * 在调用线程返回响应数据
     */
    public void onDataCached(T data) {

    }

    /**
     * 请求错误回调
     */
    public void onError(String code, String message) {

    }

}
