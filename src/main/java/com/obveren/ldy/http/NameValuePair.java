/*
 * Plain name/value pair; HttpClient reads both fields to build form bodies.
 */
package com.obveren.ldy.http;

public class NameValuePair {

    String name;

    String value;

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
