// Stand-in for the common library's waiting (progress) dialog type.
package cn.dlc.commonlibrary.ui.dialog;

public interface WaitingDialog {
    WaitingDialog setMessage(String message);

    WaitingDialog setCancelable(boolean cancelable);

    void show();

    boolean isShowing();

    void dismiss();
}
