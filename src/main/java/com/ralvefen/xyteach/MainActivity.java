/*
 * Acts as the launch screen: with a saved Token it fetches an opening ad from "ad/openAd",
 * otherwise it hides the start view and shows the main view with its login button. When the reply
 * carries an image, the image is shown with a seconds countdown driven by a Timer. When the count
 * reaches zero or the goto1 skip button is pressed, loadMain opens fchklogin or mainclass
 * depending on the Token and finishes this screen. The timer field is shared by the countdown
 * task, the skip handler and onDestroy, and each of them cancels it.
 */
package com.ralvefen.xyteach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;
import cn.dlc.commonlibrary.utils.PrefUtil;

import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.my.BaseActivity;
import com.ralvefen.xyteach.my.fchklogin;
import com.ralvefen.xyteach.my.mainclass;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    ImageView loginafter;//登录后广告图片
    int[] allLogin = {R.drawable.login0, R.drawable.login1, R.drawable.login2, R.drawable.login3};//登录引导页
    int cur = 0;
    TextView ms; //广告倒计时
    /**
     * Counts down from 5 to 0 once per second; the label shows the value left, and 0 triggers
     * loadMain.
     */
    int cutTime = 5;//广告前止时间
    TextView goto1;//跳过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PushAgent.getInstance(this).onAppStart();

        loginafter = findViewById(R.id.loginafter);
        // One shared listener serves both buttons and branches on the view id; goto1 is wired
        // again after the ad shows, which replaces this listener with an identical one.
        ConClick(findViewById(R.id.login));
        ConClick(findViewById(R.id.goto1));


        // Only a user with a non-empty stored Token gets the ad request; an empty or missing Token
        // (default "") shows the main view at once, where login is started by hand.
        if (!PrefUtil.getDefault().getString("Token","").equals("") ) {
            LoadData();
        } else {

            findViewById(R.id.start).setVisibility(View.GONE);
            findViewById(R.id.main).setVisibility(View.VISIBLE);

        }


    }

    Timer timer;
    /**
     * 加载数据
     */
    private void LoadData() {
        try {
            HttpParams params = new HttpParams();

            // Shown before the request and closed in onComplete.
            showWaitingDialog("正在获取数据", false);


            Http.get().GetData("ad/openAd", params).subscribe(new OkObserver<pub>() {

                @Override
                public void onSuccess(pub bean) {
                    try {
                        // Any non-zero code stops here: 101 opens fchklogin in a new task that
                        // clears the old one and finishes this screen, while other codes only
                        // toast the server message.
                        if (bean.code != 0) {
                            if (bean.code == 101) {

                                Context context = act.getBaseContext();
                                Intent intent = new Intent(context, fchklogin.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                                finish();
                            } else {
                                showOneToast(bean.msg);
                            }
                            return;

                        }

                        // Gson turns an untyped JSON object into a LinkedTreeMap, so the ad fields
                        // are read by key.
                        LinkedTreeMap obj = (LinkedTreeMap) bean.data;


                        // An empty image path means there is no ad, so the next screen opens at
                        // once with no countdown.
                        if (obj.get("img").toString().equals("")) {
//无广告
                            loadMain();
                            return;
                        }

                        findViewById(R.id.loginafter).setVisibility(View.VISIBLE);
                        findViewById(R.id.start).setVisibility(View.GONE);
                        // The server returns a relative path, and net.ImgUrl is prefixed to form
                        // the full image address.
                        GlideUtil.setCornerPic(net.ImgUrl + obj.get("img").toString(), findViewById(R.id.loginafter), 1);

                        //开始倒计时
                        TimerTask timerTask = new TimerTask() {
                            // Ticks once per second on the Timer's thread and hands the work to
                            // the UI thread, which alone may touch ms. cutTime starts at 5, so the
                            // fifth tick reaches 0 and calls loadMain about five seconds after the
                            // image shows.
                            @Override
                            public void run() {
                                runOnUiThread(() -> {
                                    cutTime--;
                                    if (cutTime == 0) {
                                        loadMain();
                                        timer.cancel();
                                    }
                                    ms.setText(cutTime + "秒");

                                });
                            }
                        };
                        // The label starts at the full count, e.g. "5秒", before the first tick
                        // lowers it to 4.
                        ms = findViewById(R.id.ms);
                        ms.setVisibility(View.VISIBLE);
                        ms.setText(cutTime + "秒");
                        goto1 =findViewById(R.id.goto1);
                        goto1.setBackground(net.getRadius(30,"#a5a0a0"));
                        goto1.setVisibility(View.VISIBLE);
                        ConClick(goto1);

                        // A new Timer is made per ad: the first tick runs after a one-second
                        // delay, then every second. Timer stays null when no ad is shown, which is
                        // why onDestroy checks it.
                        timer = new Timer();
                        timer.schedule(timerTask, 1000, 1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onFailure(String message, Throwable tr) {
                    showOneToast(message);
                }

                @Override
                public void onComplete() {
                    dismissWaitingDialog();
                }
            });

        } catch (Exception es) {
            Log.i("", es.getMessage());

        }

    }

    @Override
    protected void onDestroy() {
        // Back during the countdown destroys the splash; the timer must not open the next screen
        // after it is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 加载主页面闪屏后
     */
    private void loadMain() {

        // The destination is chosen from the stored Token at the moment the countdown ends or skip
        // is pressed, e.g. a Token "abc" leads to mainclass and an empty one to fchklogin.
        Intent intent ;

//开始登录页 启动
        if ( PrefUtil.getDefault().getString("Token","").equals("") )
        {
            intent  = new Intent(this, fchklogin .class);
        } else {
             intent  = new Intent(this, mainclass .class);
        }
        // Brings an existing instance of the target to the front rather than stacking a new one;
        // finish then drops this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();

    }

    float x1, x2, y1, y2;//记录触屏开始和结束的X Y 坐标

    private void conTouch(View view) {

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        x1 = event.getX();
                        y1 = event.getY();

                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        if (x1 - x2 > 0) {

                            if (++cur > 3) {
                                loginafter.setVisibility(View.GONE);
                                (findViewById(R.id.main)).setVisibility(View.VISIBLE);
                            } else {
                                GlideUtil.setCornerPic(allLogin[cur], loginafter, 1);
                            }

                        } else if (x2 - x1 > 0) {
                            if (--cur < 0) {
                                cur = 0;
                            }
                            GlideUtil.setCornerPic(allLogin[cur], loginafter, 1);
                        }
                        break;
                }


                return true;
            }

        });
    }

    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent;
                try {
//点开始登陆
                    switch (view.getId()) {//判断是哪个组件的Item被选中
                        case R.id.goto1:
                            {
                                // Skip opens the next screen immediately, then cancels the timer
                                // so no later tick calls loadMain a second time; any exception in
                                // this handler is swallowed by the catch below.
                                loadMain();
                                timer.cancel();
                            }

                            break;
                        case R.id.login://开始登录页
                            // The new-task and clear-task flags wipe the current task, this screen
                            // included, so no finish call is made.
                            intent = new Intent(context, fchklogin.class);
                            Log.i("【HTTP】", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }

        });
    }
}
