/*
 * Sends form-encoded POST requests through one shared OkHttp client and hands results back on the
 * main thread. RequestSender, reached through getSender or the static send, turns a parameter map
 * into NameValuePair entries with toParams, builds the request with buildRequest, and passes it to
 * enqueue. enqueue lets the callback veto the call, then runs it asynchronously. The body is read
 * as a string and either kept raw or parsed with Gson into the callback's response type.
 * notifySuccess or notifyFailure then post the outcome to a main-looper Handler, and onFinish runs
 * after it.
 */
package com.obveren.ldy.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookiePolicy;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Okhttp异步请求网络
 */
public class HttpClient {

    /**
     * Created lazily by getInstance; every static send call goes through this one object.
     */
    private static HttpClient instance = null;

    /**
     * Runs after the field initializers below, so client already holds a new OkHttpClient here; it
     * gets a 20 s connect timeout and an in-memory CookieManager that accepts cookies only from
     * the server that set them.
     */
    private HttpClient() {
        client.setConnectTimeout(20000, TimeUnit.MILLISECONDS); // connect timeout
        client.setCookieHandler(new java.net.CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        // Main-looper handler: every callback method is posted through it so callbacks may touch
        // the UI.
        handler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }


    /**
     * Each holder receives a back reference to this client while the instance is still being
     * constructed.
     */
    private ParamsHolder paramsHolder = new ParamsHolder(this);
    private CookieHolder cookieHolder = new CookieHolder(this);
    private HeaderHolder headerHolder = new HeaderHolder(this);
    private JsonHolder jsonHolder = new JsonHolder(this);
    private ResponseHolder responseHolder = new ResponseHolder(this);
    private RequestSender sender = new RequestSender(this);
    /**
     * Used when a caller passes a null callback; its check returns false, so enqueue returns
     * before sending and such a request is never made.
     */
    private final HttpCallback<String> defaultCallback = new HttpCallback<String>() {

        @Override
        public boolean check(Request request, Context context) {
            return false;
        }

        @Override
        public void onFailure(Request request, Exception e) {

        }

        @Override
        public void onSuccess(String s) {

        }
    };
    private OkHttpClient client = new OkHttpClient();
    private Handler handler;
    Gson gson;

    public RequestSender getSender() {
        return sender;
    }

    /**
     * 发生http请求。
     *
     * @param url           网络请求。
     * @param params        参数
     * @param callback      callback
     * @param context       未使用
     */
    public static void send(String url,
                            Map<String, String> params,
                            HttpCallback callback,
                            Context context) {
        // The context argument is not forwarded: null goes to the sender, so callback.check
        // receives a null context on this path.
        getInstance().getSender().send(url, params, callback, null);
    }

    /**
     * Builds the form parameters with an extra os pair placed first: a map {a=1} becomes [os=2,
     * a=1], followed by the rest in the map's iteration order. A null map yields an empty array
     * with no os pair at all.
     */
    final NameValuePair[] toParams(Map<String, String> map) {
        if (map == null) {
            return new NameValuePair[0];
        }
        NameValuePair[] params = new NameValuePair[map.size() + 1];
        Set<Map.Entry<String, String>> set = map.entrySet();
        int index = 0;
        params[index++] = new NameValuePair("os", 2 + "");
        for (Map.Entry<String, String> e : set) {
            final String k = e.getKey();
            final String v = e.getValue();
            params[index++] = new NameValuePair(k, v);
        }
        return params;
    }

    /**
     * check runs on the calling thread before anything is sent; returning false drops the request
     * with no onFailure or onFinish call.
     */
    void enqueue(HttpCallback callback, Request request, Context context) {
        if (callback == null) {
            callback = defaultCallback;
        }
        if (!callback.check(request, context))
            return;
        final HttpCallback responseCallback = callback;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                notifyFailure(request, e, responseCallback);
            }

            @Override
            public void onResponse(Response response) {

                try {
                    String body = response.body().string();
                    if (responseCallback.responseType == String.class) {
                        notifySuccess(body, responseCallback);
                    } else {
                        Object object = gson.fromJson(body, responseCallback.responseType);
                        notifySuccess(object, responseCallback);
                    }
                } catch (IOException e) {
                    notifyFailure(response.request(), e, responseCallback);
                } catch (JsonParseException e) {
                    notifyFailure(response.request(), e, responseCallback);
                }
            }
        });
    }

    /**
     * Posts onFailure and then onFinish to the main thread in one runnable, so onFinish always
     * follows the failure report.
     */
    private void notifyFailure(final Request request, final Exception e, final HttpCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
                callback.onFinish();
            }
        });
    }

    /**
     * Same pattern as notifyFailure: onSuccess receives the raw string or parsed object, then
     * onFinish runs, both on the main thread.
     */
    final void notifySuccess(final Object object, final HttpCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(object);
                callback.onFinish();
            }
        });
    }

    /**
     * Always builds a POST with a form-encoded body, which is empty when params is null or empty;
     * the tag is attached only when it is non-null.
     */
    Request buildRequest(String url, NameValuePair[] params, Object tag) {
        if (params == null) {
            params = new NameValuePair[0];
        }

        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (NameValuePair param : params) {
            builder.add(param.name, param.value);
        }
        final RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(body);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        return requestBuilder.build();
    }
}
