/*
 * Shows the logged-in teacher's pay slip for one month. onCreate fills the name, sex icon and head
 * image from net.getCurUser, starts CurDate at the current month and loads it; the two month
 * buttons move CurDate back or forward one month and load again. LoadData asks "teacher/getWages"
 * for that year and month. When the reply belongs to the latest request, it fills each figure and
 * shows the site0 panel, or it shows the site panel instead on an error code, a failure or an
 * exception while filling.
 */
package com.ralvefen.xyteach.my;

import android.os.Bundle;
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

import java.util.Calendar;

/*
教师工资单
 */
public class mysales extends BaseActivity {
    /**
     * The month on display, starting at the current date; the buttons move it, and LoadData reads
     * the year and month from it.
     */
    Calendar CurDate;

    /**
     * Recomputed from CurDate on every LoadData.
     */
    int year = 0;
    /**
     * Runs from 1 to 12, unlike Calendar.MONTH.
     */
    int month = 1;
    /**
     * The params of the latest request; a reply to an earlier one is for a month no longer shown
     * and is dropped.
     */
    HttpParams loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysales);
        String FileUrl = net.getCurUser("headImg");
        //设置图片
        GlideUtil.setCirclePic(net.ImgUrl + FileUrl, findViewById(R.id.headImg));

        CurDate = Calendar.getInstance();
        // A sex value of "2" picks the nv icon; any other value picks nan.
        String sex = net.getCurUser("sex");
        ((ImageView) findViewById(R.id.sex)).setImageResource(sex.equals("2") ? R.drawable.nv : R.drawable.nan);

        ((TextView) findViewById(R.id.name)).setText(net.getCurUser("name"));
        //事件注册
        ConClick(findViewById(R.id.month_));
        ConClick(findViewById(R.id.monthadd));

        LoadData();
    }

    /**
     * Sets the listener on view without a null check. Calendar.add carries into the year, so one
     * month back from January gives December of the year before.
     */
    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    switch (view.getId()) {
                        case R.id.month_:
                            CurDate.add(Calendar.MONTH, -1);
                            LoadData();
                            break;
                        case R.id.monthadd:
                            CurDate.add(Calendar.MONTH, 1);
                            LoadData();
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void LoadData() {
        year = CurDate.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is 0 and is sent as 1.
        month = CurDate.get(Calendar.MONTH) + 1;
        HttpParams params = new HttpParams();
        ((TextView) findViewById(R.id.month)).setText(month + "月");
        params.put("y", year);
        params.put("m", month);
        // Each later request replaces this marker, and both callbacks compare against it.
        loading = params;
        Http.get().GetDataT("teacher/getWages", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        if (loading != params) return;
                        try {
                            if (bean.code != 0) {
                                // A non-zero code hides the figures and shows the site panel,
                                // along with the server's message.
                                findViewById(R.id.site0).setVisibility(View.GONE);
                                findViewById(R.id.site).setVisibility(View.VISIBLE);
                                showOneToast(bean.msg, bean.code);
                                return;
                            }
                            LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                            ((TextView) findViewById(R.id.workDay)).setText("考勤" + net.getv(obj, "workDay") + "天");
                            ((TextView) findViewById(R.id.rwages)).setText(net.getv(obj, "rwages"));
                            ((TextView) findViewById(R.id.classHour)).setText(net.getv(obj, "classHour"));
                            ((TextView) findViewById(R.id.bwages)).setText(net.getv(obj, "bwages"));
                            ((TextView) findViewById(R.id.classHourMoney)).setText(net.getv(obj, "classHourMoney"));
                            ((TextView) findViewById(R.id.bonus)).setText(net.getv(obj, "bonus"));
                            ((TextView) findViewById(R.id.subsidy)).setText(net.getv(obj, "subsidy"));
                            ((TextView) findViewById(R.id.reimbursement)).setText(net.getv(obj, "reimbursement"));
                            ((TextView) findViewById(R.id.otherIncome)).setText(net.getv(obj, "otherIncome"));
                            ((TextView) findViewById(R.id.shebao)).setText(net.getv(obj, "shebao"));
                            ((TextView) findViewById(R.id.other)).setText(net.getv(obj, "other"));
                            ((TextView) findViewById(R.id.remarks)).setText(net.getv(obj, "remarks"));
                            ((TextView) findViewById(R.id.addStudentNum)).setText(net.getv(obj, "addStudentNum"));
                            ((TextView) findViewById(R.id.payStudentNum)).setText(net.getv(obj, "payStudentNum"));
                            ((TextView) findViewById(R.id.addStudentMoney)).setText(net.getv(obj, "addStudentMoney"));
                            ((TextView) findViewById(R.id.payStudentMoney)).setText(net.getv(obj, "payStudentMoney"));
                            // The figures are shown only after every field has been filled.
                            findViewById(R.id.site0).setVisibility(View.VISIBLE);
                            findViewById(R.id.site).setVisibility(View.GONE);
                        } catch (Exception e) {
                            // If filling throws partway through, the site panel replaces the
                            // figures.
                            findViewById(R.id.site0).setVisibility(View.GONE);
                            findViewById(R.id.site).setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message, Throwable throwable) {
                        if (loading != params) return;
                        // No figures for the month now shown.
                        findViewById(R.id.site0).setVisibility(View.GONE);
                        findViewById(R.id.site).setVisibility(View.VISIBLE);
                        showOneToast(message);
                    }

                    @Override
                    public void onComplete() {
                        dismissWaitingDialog();
                    }
                });
    }
}
