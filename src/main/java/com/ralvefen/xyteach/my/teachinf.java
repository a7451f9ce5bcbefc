/*
 * Read-only teacher profile screen. It fetches "teacher/getTeacherInfo" once in onCreate and shows
 * the name, the like count, a star score, a sex icon, the head image and a content image. Its one
 * button opens Mainclass3. A failed request shows a toast, while bad data in the response is
 * caught and only printed.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

public class teachinf extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachinf);
        ConClick(findViewById(R.id.endclasslst));
        LoadData();
    }

    public void ConClick(View view) {
        // There is no null check, so endclasslst must exist in activity_teachinf or onCreate
        // throws.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                try {
                    int id = view.getId();
                    if (id == R.id.endclasslst) {
                        Intent intent = new Intent(context, Mainclass3.class);
                        Log.i("【HTTP】", intent.toString());
                        // An existing Mainclass3 in the task is brought forward instead of a new
                        // one being created, and this screen stays underneath it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);

                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    private void LoadData() {
        HttpParams values = new HttpParams();
        Http.get().GetDataT("teacher/getTeacherInfo", values)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                            } else {
                                // Numbers arrive as Gson doubles. The score is halved and cut to
                                // a whole number: "7.0" is shown as "3 星", "7.5" as "3 星".
                                LinkedTreeMap res = (LinkedTreeMap) bean.data;
                                // This path is used only for display and is not kept in a field.
                                String HeadimgUrl = net.getv(res, "headImg");
                                // The fields are filled in order, so an exception on any line
                                // leaves every field after it unset.
                                GlideUtil.setCirclePic(net.ImgUrl + HeadimgUrl, findViewById(R.id.headimg));
                                ((TextView) findViewById(R.id.name)).setText(net.getv(res, "name"));
                                ((TextView) findViewById(R.id.loveCount)).setText(net.getv(res, "loveCount").replace(".0", ""));
                                ((TextView) findViewById(R.id.score)).setText(String.valueOf((int) (Double.parseDouble(net.getv(res, "score")) / 2)) + " 星");
                                // Reached only if the score parsed: a score that parseDouble
                                // rejects throws, and the sex icon and content image stay unset.
                                String sex = net.getv(res, "sex").replace(".0", "");
                                ((ImageView) findViewById(R.id.sex)).setImageResource(sex.equals("2") ? R.drawable.nv : R.drawable.nan);
                                // The "content" field is loaded as an image path under net.ImgUrl
                                // and scaled to fit the view's width.
                                GlideUtil.loadIntoUseFitWidth(net.ImgUrl + net.getv(res, "content"), findViewById(R.id.teachview));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
