// Stand-in for the LogPlus logging helper: hands on to android.util.Log.
package com.licheedev.myutils;

import android.util.Log;

public class LogPlus {
    private static final String TAG = "LogPlus";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
