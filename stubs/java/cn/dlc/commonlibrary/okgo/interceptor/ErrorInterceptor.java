// Stand-in for the common library's request error interceptor.
package cn.dlc.commonlibrary.okgo.interceptor;

public interface ErrorInterceptor {
    /** Returns true when the error is handled and must not reach the subscriber. */
    boolean interceptException(Throwable throwable);
}
