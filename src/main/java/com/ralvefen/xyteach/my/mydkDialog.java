/*
 * Clock-in dialog that stamps the current date and time when it is built, using the same formats
 * as the clock-in panel in my. Tapping bk dismisses it.
 */
package com.ralvefen.xyteach.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvefen.xyteach.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class mydkDialog extends Dialog {
    private TextView mCancel, mSure;
    private Activity ct;
    private OnSureListener onSureListener;

    public mydkDialog(Context ctx) {
        super(ctx, R.style.CommonDialogStyle);
        setContentView(R.layout.activity_mydk);

        ConClick(findViewById(R.id.bk));

        // The time is taken once in the constructor, so a dialog kept open shows the moment it was
        // created, not the moment it is displayed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.ENGLISH);
        ((TextView) findViewById(R.id.monthday)).setText(dateFormat.format(new Date()));
        SimpleDateFormat timeFormat = new SimpleDateFormat("aa HH:mm", Locale.ENGLISH);
        ((TextView) findViewById(R.id.time)).setText(timeFormat.format(new Date()));

    }

    public mydkDialog setOnSureListener(OnSureListener l) {
        onSureListener = l;
        return this;
    }

    /**
     * Ignores text and only returns this for chaining.
     */
    public mydkDialog setContentText(String text) {
        return this;
    }

    public interface OnSureListener {
        boolean sure(String text);
    }

    /**
     * A null view is skipped. Otherwise any click on it closes the dialog.
     */
    public void ConClick(View view) {
        if (view == null)
            return;

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }

        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
