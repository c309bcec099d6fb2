package com.lidroid.xutils.http;

/**
 * Part of the replacement for the xUtils HTTP library: a successful answer.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
