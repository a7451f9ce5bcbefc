// Stand-in for the common library's waiting dialog: a Dialog with a spinner and the message text.
package cn.dlc.commonlibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WaitingDialogImpl implements WaitingDialog {
    private final Dialog mDialog;
    private final TextView mText;

    private WaitingDialogImpl(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(40, 40, 40, 40);
        box.addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setPadding(30, 0, 0, 0);
        box.addView(mText);
        mDialog.setContentView(box);
    }

    public static WaitingDialog newDialog(Context context) {
        return new WaitingDialogImpl(context);
    }

    @Override
    public WaitingDialog setMessage(String message) {
        mText.setText(message);
        return this;
    }

    @Override
    public WaitingDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public void show() {
        mDialog.show();
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }
}
