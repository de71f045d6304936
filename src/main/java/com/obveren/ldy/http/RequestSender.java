/*
 * Entry point for requests on HttpClient. Its overloads funnel down to one method that builds the
 * request and enqueues it. Map parameters are first converted by toParams.
 */
package com.obveren.ldy.http;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;

import java.util.Map;

public class RequestSender {

    final HttpClient client;
    private final MediaType octetStreamType;
    private final MediaType textType;

    public RequestSender(HttpClient client) {
        this.client = client;
        octetStreamType = MediaType.parse("application/octet-stream;charset=utf-8");
        textType = MediaType.parse("text/plain;charset=utf-8");
    }

    /**
     * @param url      请求url
     * @param params   参数
     * @param callback callback
     * @param context  context
     */
    public void send(String url,
                     Map<String, String> params,
                     HttpCallback callback,
                     Context context) {
        send(url, params, callback, null, context);
    }

    public void send(String url,
                     Map<String, String> params,
                     HttpCallback callback,
                     Object tag,
                     Context context) {
        // The os pair is added by this conversion; calling the array overload directly sends the
        // given pairs unchanged.
        send(url, client.toParams(params), callback, tag, context);
    }

    public void send(String url,
                     NameValuePair[] params,
                     HttpCallback callback,
                     Object tag,
                     Context context) {
        // The context plays no part in building the request; it is only passed on to enqueue for
        // the callback's check.
        final Request request = client.buildRequest(url, params, tag);
        client.enqueue(callback, request, context);
    }
}
