/*
 * Password-change screen: the save button reads the new-password field and posts it to the server,
 * and a success response closes the screen. ConClick wires only the save button, and its handler
 * goes through SaveData.
 */
package com.ralvefen.xyteach.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.Http;
import com.lzy.okgo.model.HttpParams;

public class setpsw extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpsw);
        ConClick(findViewById(R.id.btnSave));
    }

    public void ConClick(View view) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exception raised while starting the save is logged under the "click" tag
                // instead of crashing the screen.
                try {
                    int id = view.getId();
                    if (id == R.id.btnSave) {
                        SaveData();
                    }
                } catch (Exception e) {
                    Log.i("click", e.getMessage());
                }
            }
        });
    }

    /**
     * Empty input stops here with a prompt and sends no request. The text is sent exactly as
     * typed, with no trimming, so input made only of spaces passes this check.
     */
    private void SaveData() {
        String psw = ((EditText) findViewById(R.id.psw)).getText().toString();
        if (psw.equals("")) {
            showOneToast("请设置新的密码");
            return;
        }
        HttpParams params = new HttpParams();
        // The password goes to the server under the key "pw", in the body of a form POST so that
        // it stays out of the URL.
        params.put("pw", psw);
        Http.get().PostData("teacher/settingPwd", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        // Any code other than 0 means the server refused the change. Its message
                        // and code are shown, and the screen stays open so the user can try again.
                        if (bean.code != 0) {
                            showOneToast(bean.msg, bean.code);
                        } else {
                            showOneToast("密码修改成功");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String msg, Throwable e) {
                        showOneToast(msg);
                    }

                    @Override
                    public void onComplete() {
                        dismissWaitingDialog();
                    }
                });
    }

}
