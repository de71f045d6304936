package com.obveren.ldy.http;

/**
 * Holds only a back-reference to its owning HttpClient.
 */
public class ResponseHolder {

    final HttpClient client;

    public ResponseHolder(HttpClient client) {
        this.client = client;
    }
}
