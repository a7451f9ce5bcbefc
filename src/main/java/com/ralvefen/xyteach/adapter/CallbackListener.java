package com.ralvefen.xyteach.adapter;

import android.view.View;

/**
 * Callback carrying a list position together with the view it came from.
 */
public interface CallbackListener {
	public void callBack(int position,View view);
}
