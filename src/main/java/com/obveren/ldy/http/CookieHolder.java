/*
 * Holds only the HttpClient it is given; it has no behavior.
 */
package com.obveren.ldy.http;

public class CookieHolder {

    final HttpClient client;

    public CookieHolder(HttpClient client) {
        this.client = client;
    }

}
