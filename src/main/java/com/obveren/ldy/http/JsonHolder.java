/*
 * Holds only the HttpClient it is given; it has no behavior.
 */
package com.obveren.ldy.http;

public class JsonHolder {

    final HttpClient client;

    public JsonHolder(HttpClient client) {
        this.client = client;
    }
}
