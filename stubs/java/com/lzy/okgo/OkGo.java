// Stand-in for the OkGo HTTP library: holds the app context and one shared okhttp3 client.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    /**
     * A plain default okhttp3 client, without the 60-second timeouts that the library's own client
     * sets.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private Application mContext;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        mContext = app;
        return this;
    }

    public Context getContext() {
        if (mContext == null) {
            throw new IllegalStateException("OkGo.init(Application) was not called");
        }
        return mContext;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
