package com.lidroid.xutils.http.client;

/**
 * Part of the replacement for the xUtils HTTP library: the request methods.
 */
public class HttpRequest {
    public enum HttpMethod {
        GET
    }
}
