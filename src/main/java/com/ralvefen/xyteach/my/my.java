/*
 * Teacher profile screen. LoadData fetches the teacher info and fills the avatar, name, sex icon,
 * monthly class count, attendance, score and the message red dot, and it keeps headImg, TeachName
 * and sex for later intents. SaveCard posts a clock-in and slides in a result panel that a tap
 * hides again. Clicks open the info, class, sales and message screens or the menu7_3Dialog.
 * Screens started with request code 1 lead back through onActivityResult, which reloads the
 * profile.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class my extends BaseActivity {

    /**
     * Empty until LoadData succeeds. They are passed to mysales, mymsg and the side menu dialog.
     */
    String headImg = "";
    String TeachName = "";
    String sex = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        ConClick(findViewById(R.id.headimg));
        ConClick(findViewById(R.id.mydk));
        ConClick(findViewById(R.id.myclass));
        ConClick(findViewById(R.id.mysales));
        ConClick(findViewById(R.id.mymsg));
        ConClick(findViewById(R.id.setmenu));

        ((ImageView) findViewById(R.id.imgd2)).setImageResource(R.drawable.ic_wh);

        LoadData();
    }

    /**
     * Any result reloads, whatever the request or result code, so edits made in teachinf, mymsg or
     * teachedit show up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoadData();
    }

    private void LoadData() {
        Http.get()
                .GetDataT("teacher/getTeacherInfo", null)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code == 0) {
                                LinkedTreeMap ltdData = ((LinkedTreeMap) bean.data);
                                headImg = ltdData.get("headImg").toString();
                                GlideUtil.setCirclePic(net.ImgUrl + headImg, findViewById(R.id.headimg));
                                TeachName = ltdData.get("name").toString();
                                // Gson reads untyped JSON numbers as Double, so 2 arrives as
                                // "2.0". replace(".0", "") turns it into "2", which the sex icon
                                // compares against. The score is halved and truncated, so 9.0
                                // gives 4.
                                sex = ltdData.get("sex").toString().replace(".0", "");

                                ((TextView) findViewById(R.id.name)).setText(TeachName);
                                ((ImageView) findViewById(R.id.sex)).setImageResource(ltdData.get("sex").toString().replace(".0", "").equals("2") ? R.drawable.nv : R.drawable.nan);
                                ((TextView) findViewById(R.id.monthClassNum)).setText(ltdData.get("monthClassNum").toString().replace(".0", ""));
                                ((TextView) findViewById(R.id.attendance)).setText(ltdData.get("attendance").toString().replace(".0", "") + "%");
                                ((TextView) findViewById(R.id.score)).setText("" + (int) (Double.parseDouble(ltdData.get("score").toString()) / 2));
                                // Only an exact "0.0" hides the red dot. Any other value shows it
                                // again, as after a reload with new messages.
                                if (ltdData.get("newMsg").toString().equals("0.0")) {
                                    findViewById(R.id.redd).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.redd).setVisibility(View.VISIBLE);
                                }

                                // Runs last, so the current user is stored only if every field
                                // above was read.
                                net.SetCurUser(ltdData);
                            } else {
                                // A non-zero code only toasts. The displayed fields and
                                // net.SetCurUser are left untouched.
                                showOneToast(bean.msg, bean.code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message, Throwable e) {
                        showOneToast(message);
                    }

                    @Override
                    public void onComplete() {
                        dismissWaitingDialog();
                    }
                });
    }

    /**
     * Posts a clock-in. Data "1.0" shows dksuc and "2.0" shows dkno, while any other value hides
     * both but still shows the panel. The panel slides in over 1000 ms, stamped with the current
     * day and time.
     */
    private void SaveCard() {
        Http.get()
                .GetData("clockin/sign", null)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code == 0) {
                                findViewById(R.id.dksuc).setVisibility(
                                        bean.data.toString().equals("1.0") ? View.VISIBLE : View.GONE);
                                findViewById(R.id.dkno).setVisibility(
                                        bean.data.toString().equals("2.0") ? View.VISIBLE : View.GONE);

                                Animation showAnim = AnimationUtils.loadAnimation(my.this, R.anim.dkout);
                                showAnim.setDuration(1000);
                                View myView = findViewById(R.id.dk);
                                myView.setVisibility(View.VISIBLE);
                                myView.startAnimation(showAnim);

                                // Both formats use Locale.ENGLISH. "MM月dd日" gives two-digit month
                                // and day, and "aa HH:mm" puts the AM or PM marker before a
                                // 24-hour time, such as "PM 14:05".
                                SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日", Locale.ENGLISH);
                                ((TextView) findViewById(R.id.monthday)).setText(dayFormat.format(new Date()));
                                SimpleDateFormat timeFormat = new SimpleDateFormat("aa HH:mm", Locale.ENGLISH);
                                ((TextView) findViewById(R.id.time)).setText(timeFormat.format(new Date()));
                                // Sets the click on dk here, so the panel can be hidden only after
                                // a successful clock-in.
                                ConClick(findViewById(R.id.dk));
                            } else {
                                showOneToast(bean.msg, bean.code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message, Throwable e) {
                        showOneToast(message);
                    }

                    @Override
                    public void onComplete() {
                        dismissWaitingDialog();
                    }
                });
    }

    private void loadList() {
    }

    /**
     * Exceptions thrown in any branch are swallowed by the empty catch.
     */
    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Context ctx = view.getContext();
                try {
                    switch (view.getId()) {
                        case R.id.headimg: {
                            Intent intent = new Intent(ctx, teachinf.class);
                            Log.i("【HTTP】", intent.toString());
                            // Request code 1, so the return reloads the profile through
                            // onActivityResult.
                            startActivityForResult(intent, 1);
                        }
                        return;
                        case R.id.mydk: {
                            SaveCard();
                        }
                        return;
                        case R.id.dk: {
                            Animation hideAnim = AnimationUtils.loadAnimation(my.this, R.anim.dkin);
                            hideAnim.setDuration(1000);
                            View myView = findViewById(R.id.dk);
                            myView.setVisibility(View.GONE);
                            myView.startAnimation(hideAnim);
                        }
                        return;
                        case R.id.myclass: {
                            Intent intent = new Intent(ctx, myclass.class);
                            Log.i("【HTTP】", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            ctx.startActivity(intent);
                        }
                        return;
                        case R.id.mysales: {
                            Intent intent = new Intent(ctx, mysales.class);
                            intent.putExtra("headImg", headImg);
                            intent.putExtra("TeachName", TeachName);
                            intent.putExtra("sex", sex);
                            Log.i("【HTTP】", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            ctx.startActivity(intent);
                        }
                        return;
                        case R.id.mymsg: {
                            Intent intent = new Intent(ctx, mymsg.class);
                            Log.i("【HTTP】", intent.toString());
                            intent.putExtra("headImg", headImg);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, 1);
                        }
                        return;
                        case R.id.setmenu: {
                            // Pinned to the top-left of the window. The listener opens teachedit
                            // with the dialog's copies of the image and name.
                            menu7_3Dialog d = new menu7_3Dialog(ctx, headImg, TeachName);
                            d.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
                            d.setOnSureListener((headImg_p, TeachName_p) -> {
                                Intent intent = new Intent(ctx, teachedit.class);
                                intent.putExtra("headImg", headImg_p);
                                intent.putExtra("TeachName", TeachName_p);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(intent, 1);
                                // Returning false makes the dialog dismiss itself after teachedit
                                // is started.
                                return false;
                            }).show();


                        }
                        return;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
