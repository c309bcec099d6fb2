package com.lidroid.xutils.exception;

/**
 * Part of the replacement for the xUtils HTTP library: the failure handed to onFailure, with the
 * HTTP status, or 0 when there was no answer.
 */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
