/*
 * Holds only the HttpClient it is given; it has no behavior.
 */
package com.obveren.ldy.http;

public class HeaderHolder {

    final HttpClient client;

    public HeaderHolder(HttpClient client) {
        this.client = client;
    }


}
