/*
 * Holds only the HttpClient it is given; it has no behavior.
 */
package com.obveren.ldy.http;

public class ParamsHolder {

    final HttpClient client;

    public ParamsHolder(HttpClient client) {
        this.client = client;
    }
}
