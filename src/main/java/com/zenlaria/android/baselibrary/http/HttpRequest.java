/*
 * Builds a POST request: create binds a context, setUrl and addParam(s) fill a url and parameter
 * map, and execute hands them with the callback to the one engine stored by setEngine.
 * getCallbackDataType reads the generic argument a callback class declares.
 */
package com.zenlaria.android.baselibrary.http;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求，由设置的引擎发送
 */
public class HttpRequest {

    /**
     * Shared by every request, so setEngine must run before any execute.
     */
    private static OkHttpEngine engine;

    private Context context;
    private String url;
    /**
     * A repeated key overwrites the earlier value, and the engine gets this map itself, so the
     * callback's onStart can add to it.
     */
    private Map<String, Object> params = new HashMap<>();

    private HttpRequest(Context context) {
        this.context = context;
    }

    public static HttpRequest create(Context context) {
        return new HttpRequest(context);
    }

    public static void setEngine(OkHttpEngine httpEngine) {
        engine = httpEngine;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public HttpRequest addParams(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    /**
     * 发送请求，结果交给callback
     */
    public void execute(HttpCallback callback) {
        engine.post(context, url, params, callback);
    }

    /**
     * callback类声明的泛型参数类型，没有时为Object
     */
    public static Type getCallbackDataType(Object callback) {
        Class<?> clazz = callback.getClass();
        // Only the superclass chain is walked, not generic interfaces; for new Cb<User>(){} the
        // superclass is Cb<User>, so User is returned, while a type variable argument such as T
        // falls back to Object.
        while (clazz != null && clazz != Object.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                return argument instanceof Class || argument instanceof ParameterizedType
                        ? argument : Object.class;
            }
            clazz = clazz.getSuperclass();
        }
        return Object.class;
    }
}
