// Stand-in for Material's Snackbar: a bar with text and an action button at the bottom of the content view.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_LONG = 0;
    private final ViewGroup mParent;
    private final LinearLayout mBar;

    private Snackbar(ViewGroup parent, CharSequence text) {
        mParent = parent;
        mBar = new LinearLayout(parent.getContext());
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0xFF323232);
        mBar.setPadding(24, 12, 24, 12);
        TextView label = new TextView(parent.getContext());
        label.setTextColor(Color.WHITE);
        label.setText(text);
        mBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The duration argument is ignored and the bar always hides after 2750 ms, unlike Material,
     * which also honours LENGTH_SHORT and LENGTH_INDEFINITE.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        View content = view.getRootView().findViewById(android.R.id.content);
        return new Snackbar((ViewGroup) (content != null ? content : view.getRootView()), text);
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        Button action = new Button(mBar.getContext());
        action.setText(text);
        action.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        mBar.addView(action);
        return this;
    }

    public void show() {
        mParent.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBar.postDelayed(this::dismiss, 2750);
    }

    private void dismiss() {
        mParent.removeView(mBar);
    }
}
