/*
 * Application start-up that keeps the instance for App.instance() and sets up OkGo and PrefUtil.
 */
package com.ralvefen.xyteach.unit;

import android.app.Application;

import cn.dlc.commonlibrary.okgo.OkGoWrapper;
import cn.dlc.commonlibrary.utils.PrefUtil;

public class App extends Application {
    private static App sInstance;

    public static App instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // net.VideoPlay starts activities and shows toasts through this instance.
        sInstance = this;
        // Http needs OkGo set up before the first request.
        OkGoWrapper.instance().initOkGo(this);
        PrefUtil.init(this);
    }
}
