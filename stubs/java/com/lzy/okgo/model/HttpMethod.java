// Stand-in for OkGo's HttpMethod enum.
package com.lzy.okgo.model;

public enum HttpMethod {
    POST
}
