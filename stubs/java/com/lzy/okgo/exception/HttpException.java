// Stand-in for OkGo's HttpException: a failed HTTP exchange.
package com.lzy.okgo.exception;

public class HttpException extends Exception {
    private HttpException(String message) {
        super(message);
    }

    public static HttpException NET_ERROR() {
        return new HttpException("网络错误，请稍后重试");
    }
}
