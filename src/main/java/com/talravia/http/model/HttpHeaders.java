package com.talravia.http.model;

import java.util.LinkedHashMap;

/**
 * Request headers by name, in the order they were put.
 */
public class HttpHeaders {
    public final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String name, String value) {
        headers.put(name, value);
    }

    public void put(HttpHeaders other) {
        if (other != null) {
            // A name already present takes the other's value but keeps its place in the order.
            headers.putAll(other.headers);
        }
    }
}
