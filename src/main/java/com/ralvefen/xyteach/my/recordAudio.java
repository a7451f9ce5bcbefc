/*
 * Records microphone audio to an .m4a file while a background thread counts elapsed seconds on
 * screen. Start disables itself, enables stop, begins recording and launches a new timer thread;
 * stop reverses the buttons, stops the recorder and plays the file back. The timer thread and the
 * UI share isRecording, timeCount and timeThread, and each tick is posted to myHandler, which
 * formats the count as hh:mm:ss. Only the thread held in timeThread keeps counting, so a quick
 * stop and restart leaves one live counter.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.pub.RecordPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class recordAudio extends BaseActivity {
    final String audioSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xy/";

    /**
     * Message code for timer ticks; myHandler ignores messages with any other code.
     */
    final int TIME_COUNT = 0x101;
    int timeCount;
    Thread timeThread;

    Button btnStart;
    Button btnStop;

    TextView textTime;


    boolean isRecording;

    MediaRecorder mMediaRecorder;
    Context context;

    String fileName;
    String filePath;

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch textTime; the timer thread only sends messages.
     */
    Handler myHandler=new Handler(){
        public void handleMessage(Message msg){
            if(msg.what==TIME_COUNT){
                // obj carries the boxed timeCount posted by countTime.
                int time=(int)msg.obj;
                textTime.setText(formatSeconds(time));
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record2);

        context = getApplicationContext();
        //初始化按钮
        btnStart=findViewById(R.id.btn_start);
        btnStop=findViewById(R.id.btn_stop);
        textTime=findViewById(R.id.text_time);
        //为按钮添加事件监听
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling start keeps a second start from reaching the recorder while one is
                // running.
                btnStart.setEnabled(false);
                btnStop.setEnabled(true);
                startRecord();
                // Both are set before the thread starts so its loop condition holds on the first
                // check and counting begins at 1.
                isRecording=true;
                timeCount=0;
                //开启计时线程
                timeThread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        countTime();
                    }
                });
                timeThread.start();
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnStart.setEnabled(true);
                btnStop.setEnabled(false);
                stopRecord();
                isRecording=false;
            }
        });
    }



    /**
     * Runs on the timer thread and posts one count per second while recording, as long as it is
     * the latest recording's thread. isRecording is checked only after each one-second sleep, so
     * one more tick can follow a stop. At the end the latest thread resets to 0 and posts it so
     * the display shows 00:00:00.
     */
    private void countTime(){
        while (isRecording && timeThread==Thread.currentThread())
        {
            timeCount++;

            Message msg=Message.obtain();
            msg.what=TIME_COUNT;
            msg.obj=timeCount;
            myHandler.sendMessage(msg);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A superseded thread leaves here so it does not reset the display of the newer recording.
        if(timeThread!=Thread.currentThread()) return;

        timeCount=0;
        Message msg=Message.obtain();
        msg.what=TIME_COUNT;
        msg.obj=timeCount;
        myHandler.sendMessage(msg);
    }

    /**
     * Leaving while recording frees the microphone and ends the timer thread.
     */
    @Override
    protected void onDestroy() {
        isRecording=false;
        if(mMediaRecorder!=null){
            mMediaRecorder.release();
            mMediaRecorder=null;
        }
        super.onDestroy();
    }

    //获取SD地址
    public String getSDPath() {
        // External storage counts as present only in the MEDIA_MOUNTED state; otherwise a toast is
        // shown and null returned.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            return Environment.getExternalStorageDirectory()
                    .toString();
        } else {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
        }
        return null;

    }

    //开始录音
    public void startRecord(){
        // An existing recorder is reused; stopRecord sets it to null, so each completed recording
        // is followed by a fresh one.
        if(mMediaRecorder==null)
            mMediaRecorder=new MediaRecorder();

        try{
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // then prepare and start; out of order it throws IllegalStateException.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //设置录制的音频文件输出格式
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                //设置录制的音频文件格式
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);


                String timeStamp =
                        DateFormat.format("yyyyMMdd_HHmmss", Calendar
                                .getInstance(Locale.CHINA)).toString();
                // Named to the second, so two recordings started in the same second get the same
                // file name.
                fileName=timeStamp+".m4a";

                //建立录制声音文件存放的文件夹
                filePath = getSDPath() + "/" + "TestCameraFile";
                if (filePath != null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                }

                //录制声音文件的完整路径
                filePath=filePath+"/"+fileName;
                mMediaRecorder.setOutputFile(filePath);
                mMediaRecorder.prepare();
                //开始录制
                mMediaRecorder.start();
            }
        catch(Exception e)
        {
            // Any exception from the setup above ends here with a hint to grant recording and
            // storage permission.
            showOneToast("请在应用管理中打开录音及存储的权限");
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
        }
    }
    //结束录音
    public void stopRecord(){
        try{
            // stop throws a RuntimeException when no valid audio was captured, such as a stop
            // right after start; the catch then discards the recorder and deletes the partial
            // file.
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;

            // On a clean stop the finished file is played straight back.
            RecordPlayer m = new RecordPlayer(this);
            m.playRecordFile(new File(filePath));

        }
        catch(RuntimeException e){
            // reset returns the recorder to its idle state before it is released.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            File file = new File(filePath);
            if (file.exists())
                file.delete();
            // An empty filePath marks that this recording left no file.
            filePath = "";
        }
    }

    /**
     * Example 3725: 3725/3600 = 1 gives "01", 3725%3600 = 125 and 125/60 = 2 gives "02", 125%60 =
     * 5 gives "05", so "01:02:05". Parts above 9 are not padded, so 100 hours prints as "100".
     */
    public static String formatSeconds(int seconds){
        String hh=seconds/3600>9?seconds/3600+"":"0"+seconds/3600;
        String mm=(seconds%3600)/60>9?(seconds%3600)/60+"":"0"+(seconds%3600)/60;
        String ss=(seconds%3600)%60>9?(seconds%3600)%60+"":"0"+(seconds%3600)%60;
        return hh +":"+mm+":"+ss;
    }
}
