package com.ralvefen.xyteach.bean;

import android.content.Context;

/**
 * Holds the context given last; BaseActivity passes each activity as it is created, so callers
 * that start screens through it get an Activity.
 */
public class ContextHolder {
    private static Context mContext;

    public static void initial(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }
}
