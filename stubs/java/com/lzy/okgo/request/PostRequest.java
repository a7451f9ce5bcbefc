// Stand-in for OkGo's PostRequest: a synchronous POST through the shared okhttp3 client.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private final Request.Builder mBuilder;
    private RequestBody mBody;

    /**
     * OkGo's requests start with the client's common headers and params; this stub starts from the
     * URL alone.
     */
    public PostRequest(String url) {
        mBuilder = new Request.Builder().url(url);
    }

    public PostRequest headers(HttpHeaders headers) {
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            mBuilder.header(e.getKey(), e.getValue());
        }
        return this;
    }

    public PostRequest upRequestBody(RequestBody body) {
        mBody = body;
        return this;
    }

    public PostRequest tag(Object tag) {
        mBuilder.tag(tag);
        return this;
    }

    public Response execute() throws IOException {
        RequestBody body = mBody != null ? mBody : new FormBody.Builder().build();
        return OkGo.getInstance().getOkHttpClient().newCall(mBuilder.post(body).build()).execute();
    }
}
