/*
 * Base class that each request handler extends with a concrete type argument, so the result type
 * survives erasure and can be read at runtime. The documented order of calls is check first, then
 * onSuccess or onFailure, then onFinish. Only onFinish has a default, which is empty, so
 * subclasses must supply the other three.
 */
package com.obveren.ldy.http;

import android.content.Context;

import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of {@link HttpClient#send}. The type argument is the result type: String gets the raw
 * body, any other type is parsed from the body by Gson.
 */
public abstract class HttpCallback<T> {

    /**
     * The type argument T, read from the subclass's generic superclass.
     */
    final Type responseType;

    protected HttpCallback() {
        // getGenericSuperclass yields a ParameterizedType only because callers write a subclass
        // such as new HttpCallback<String>() {...}. The first type argument, String in
        // LoginActivity, is what gets stored here.
        responseType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Runs before the request is sent; false drops it with no other callback.
     */
    public abstract boolean check(Request request, Context context);

    /**
     * On the main thread when the call fails or the body can't be read or parsed.
     */
    public abstract void onFailure(Request request, Exception e);

    /**
     * On the main thread with the result.
     */
    public abstract void onSuccess(T t);

    /**
     * On the main thread after onSuccess or onFailure.
     */
    public void onFinish() {
    }
}
