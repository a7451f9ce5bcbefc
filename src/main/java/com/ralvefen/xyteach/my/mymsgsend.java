/*
 * Composes a reply to the user named by the "userId" extra, either as typed text or as a recorded
 * voice clip. Holding the sendVoice view starts a MediaRecorder that writes an MP4 under "/xy/" on
 * external storage, plus a thread that counts seconds and posts them to myHandler. Releasing it
 * stops the recorder, keeps the count in VoiceLen and uploads the file; the returned path goes
 * into VoiceUrl. SendMsg posts VoiceUrl when it is set, or the typed text otherwise, to
 * "teacher/replyMsg", and closes the screen on success, while the audioplay view plays the
 * uploaded clip.
 */
package com.ralvefen.xyteach.my;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;
import cn.dlc.commonlibrary.utils.PrefUtil;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.FileManager;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/*
消息发送
 */
public class mymsgsend extends BaseActivity {
    /**
     * Built during field initialisation with this activity; it plays the uploaded clip when
     * audioplay is tapped.
     */
    net audioNet = new net(this);
    String userId = "";//回复对象的用户ID
    /**
     * Set by tackPicture to the path passed to the picture or video call.
     */
    String imagePath = "";//图片的路径
    /**
     * Empty until an upload succeeds; SendMsg checks it to choose between a voice reply and a text
     * reply.
     */
    String VoiceUrl = "";//上传后的录音路径
    //录音相关
    String VoiceLen = "0";//语音长度
    /**
     * Looked up again on each touch of sendVoice, so it is set before the upload callback copies
     * the time into it.
     */
    TextView soundLengthText;//显示秒数
    /**
     * Set for each recording in startRecord. stopRecord uploads the file at filePath, or deletes
     * it if stopping fails.
     */
    String filePath = "", fileName = "";
    /**
     * Non-null from startRecord until stopRecord releases it; startRecord does nothing while it is
     * set.
     */
    MediaRecorder mMediaRecorder = null;
    /**
     * Only needs to match the case in myHandler; 1 << 8 is 256, and OR 1 makes 257.
     */
    final int TIME_COUNT = 1 << 8 | 1;// 1 0000 0001
    /**
     * Seconds counted by timeThread for the current recording.
     */
    int timeCount;
    /**
     * Cleared by stopRecord to end the counting loop.
     */
    boolean isRecording;
    TextView textTime;
    /**
     * The counting loop runs only while this field still names its own thread, so a thread left
     * over from an earlier recording exits once a new one starts.
     */
    Thread timeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymsgsend);
        // mymsg puts the sender's userId here, and it is sent back as "userId" in the reply.
        userId = net.getSerializableExtra("userId", this);
        String teacherHeadImg = net.getSerializableExtra("headImg", this);

        // The teacher's head image from the extra, drawn as a circle.
        GlideUtil.setCirclePic(net.ImgUrl + teacherHeadImg, findViewById(R.id.teacherHeadImg));
        //单击事件注册
        ConClick(findViewById(R.id.send));
        ConClick(findViewById(R.id.cancel));
        ConClick(findViewById(R.id.audioplay));
        // Gives the message box a rounded border drawn by net.getRadiusBorder.
        findViewById(R.id.msg).setBackground(net.getRadiusBorder(15, "#969595"));
        //录音部分
        textTime = findViewById(R.id.times);
        //设置触摸事件
        findViewById(R.id.sendVoice).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The time label is the textTime view that shares a parent with sendVoice.
                soundLengthText = ((View) v.getParent()).findViewById(R.id.textTime);
                // Pressing starts a recording, and release or cancel stops it; other actions, such
                // as moves, are only logged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                    default:
                        Log.i("【HTTP】", "事件：" + event.getAction());
                        break;
                }
                // Returning true consumes ACTION_DOWN, and that is what makes Android deliver the
                // later up or cancel of the same gesture to this listener.
                return true;
            }
        });
    }

    /*
        拍照或录像
     */
    protected void tackPicture(int isvideo) {
        // A null directory means nothing can be stored, so a toast is shown and no capture starts.
        String curpath = FileManager.getFileManager().commonCreateDir("/uploadFiles");//图片目录
        if (curpath == null) {
            net.makeEventToast(getApplicationContext(), "没有找到图片的路径", true);
            return;
        }
        // The name is built as directory + stored user id (default "img") + "_" + formatted date +
        // ".jpg". It is kept in imagePath.
        String path = curpath + PrefUtil.getDefault().getString("userid", "img") + "_" + net.formatDate() + ".jpg";
        imagePath = path;//图片的路径
        // A value of 1 records a video to path; any other value takes a picture, passing 600 to
        // net.takePicture.
        if (isvideo == 1) {
            net.video(this, path);
        } else {
            net.takePicture(this, 600, path);
        }
    }

    /*
    发送消息
     */
    private void SendMsg() {
        String msg = ((EditText) findViewById(R.id.msg)).getText().toString();
        // With no uploaded clip and an empty text box there is nothing to send.
        if (VoiceUrl.equals("") && msg.equals("")) {
            showToast("请输入要发送的消息");
            return;
        }
        HttpParams params = new HttpParams();
        try {
            // A clip takes priority, so once VoiceUrl is set the typed text is not sent. For
            // example, VoiceUrl "" and text "hi" give content "hi" and type "1"; after an upload,
            // content is the clip path and type is "2".
            params.put("content", VoiceUrl.equals("") ? msg : VoiceUrl);//录音的话，直接将路径发过去
            params.put("userId", userId);
            params.put("soundLength", VoiceLen);
            params.put("type", VoiceUrl.equals("") ? "1" : "2");
        } catch (Exception e) {
            // A failure while filling params only shows a toast; the request is still sent.
            showOneToast(e.getMessage());
        }
        showWaitingDialog("正在发送消息", false);
        Http.get().GetData("teacher/replyMsg", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        // Code 0 means the reply was sent, and the screen closes; other codes show
                        // the server's message and keep the screen open.
                        if (bean.getCode() == 0) {
                            showOneToast("消息发送成功", bean.getCode());
                            finish();
                        } else {
                            showOneToast(bean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String message, Throwable throwable) {
                        showOneToast(message);
                    }

                    @Override
                    public void onComplete() {
                        dismissWaitingDialog();
                    }
                });
    }

    /*
    单击事件注册
     */
    public void ConClick(View view) {
        // Views missing from the layout are skipped.
        if (view == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    switch (view.getId()) {
                        case R.id.send:
                            SendMsg();
                            break;
                        case R.id.cancel:
                            finish();
                            break;
                        //音频点击播放
                        case R.id.audioplay:
                            // Plays net.ImgUrl joined to the uploaded path, showing it in the
                            // textTime and voiceimg views; any exception in these handlers is
                            // swallowed.
                            audioNet.audionplaynet(net.ImgUrl + VoiceUrl, findViewById(R.id.textTime), findViewById(R.id.voiceimg));
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 开始录制
     */
    public void startRecord() {

        // A second press while a recorder is live is ignored.
        if (mMediaRecorder != null) {
            return;
        }

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs its source, then format, encoder, output file and prepare, all
        // before start; calling these out of order throws IllegalStateException.
        try {
            // 设置音频录入源
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录制输出的格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // Named from the current time, to the second, with the yyyyMMdd_HHmmss pattern, so two
            // recordings in the same second share one file name.
            fileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";
            File pathDirectory = new File(Environment.getExternalStorageDirectory() + "/xy/");
            // Creates the /xy/ directory on first use.
            if (!pathDirectory.exists()) {
                pathDirectory.mkdirs();
            }

            filePath = Environment.getExternalStorageDirectory() + "/xy/" + fileName;

            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            // 显示时间控制器
            findViewById(R.id.showtimes).setVisibility(View.VISIBLE);

            mMediaRecorder.start();

            // Set before the thread starts so the counting loop sees true on its first check; each
            // recording counts from 0.
            isRecording = true;
            timeCount = 0;
            timeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    countTime();
                }
            });
            timeThread.start();

        } catch (Exception e) {
            // Any failure while setting up or starting the recorder is reported as a missing
            // microphone or storage permission.
            showOneToast("请在应用管理中打开录音及存储的权限");
        }

    }

    /**
     * 停止录制
     */
    public void stopRecord() {

        try {
            // Cleared first, so the counting loop ends even when there is no recorder to stop.
            isRecording = false;
            if (mMediaRecorder == null) {
                return;
            }
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Whole seconds, rounded up: the thread counts 1 at once and one more each second, so
            // a 2.5-second hold gives 3.
            VoiceLen = String.valueOf(timeCount);

            HttpParams params = new HttpParams();
            // The server returns the stored path under "imgPath", which becomes VoiceUrl.
            params.put("files", new File(filePath));
            showWaitingDialog("正在上传录音", false);
            // The upload's waiting dialog is shown just before PostData and dismissed in
            // onComplete.
            Http.get().PostData("file/uploads", params)
                    .subscribe(new OkObserver<pub>() {
                        @Override
                        public void onSuccess(pub bean) {
                            try {
                                if (bean.code != 0) {
                                    showOneToast(bean.msg, bean.code);
                                    return;
                                }
                                // The shown time is copied to the label next to sendVoice, the
                                // timer panel gives way to the play button, and the clip path
                                // becomes VoiceUrl.
                                soundLengthText.setText(textTime.getText());
                                findViewById(R.id.showtimes).setVisibility(View.GONE);
                                findViewById(R.id.audioplay).setVisibility(View.VISIBLE);
                                VoiceUrl = ((LinkedTreeMap) bean.data).get("imgPath").toString();
                            } catch (Exception e) {
                                showOneToast(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message, Throwable throwable) {
                            showOneToast(message);
                        }

                        @Override
                        public void onComplete() {
                            dismissWaitingDialog();
                        }
                    });
        } catch (Exception e) {
            // Reached when stopping throws, such as MediaRecorder.stop after a very short press
            // with no audio recorded; the recorder is reset and released, and the partial file is
            // deleted.
            findViewById(R.id.showtimes).setVisibility(View.GONE);
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * 计算时间
     */
    private void countTime() {
        // This runs on timeThread, and counts only while it is the latest recording's thread. The
        // UI is updated through myHandler because views may only be touched on the main thread.
        while (isRecording && timeThread == Thread.currentThread()) {
            // Counts before sleeping, so the first second shows 1 right away.
            timeCount++;

            Message msg = Message.obtain();
            msg.what = TIME_COUNT;
            msg.obj = timeCount;
            // The count is boxed into msg.obj and shown by myHandler.
            myHandler.sendMessage(msg);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // One final update is sent after the loop; the count is kept for stopRecord and zeroed
        // when the next recording starts.
        Message msg = Message.obtain();
        msg.what = TIME_COUNT;
        msg.obj = timeCount;
        myHandler.sendMessage(msg);
    }

    /**
     * 计时处理
     **/
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TIME_COUNT:
                    // Unboxes the Integer that countTime put in obj.
                    int time = (int) msg.obj;
                    textTime.setText(time + "");

                    break;
            }

        }
    };
}
