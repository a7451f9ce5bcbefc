/*
 * Lets a teacher step through the students of one class and grade each student's work records for
 * a given work id, with text or a recorded voice note. onCreate reads workId and ClassId. LoadData
 * fetches the students, and getStudentClassWork fetches the current student's records. It fills
 * lstpgnr in step with ListRecords, and loadList binds both to the adapter. Pressing and releasing
 * a row's record button runs startRecord and stopRecord, which uploads the file and stores the
 * returned path in lstpgnr at pPosition. SaveData posts lstpgnr as JSON, then reloads the same
 * student.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.CallbackListener;
import com.ralvefen.xyteach.adapter.family_worl_chkAdapter;
import com.ralvefen.xyteach.bean.pgnr;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class family_work_chk extends BaseActivity implements CallbackListener{
    String workId="";
    /**
     * Holds one grading entry per record in ListRecords, in the same order, so one adapter
     * position indexes both lists; it is replaced on each record load.
     */
    ArrayList<pgnr> lstpgnr=new ArrayList<>();
    String ClassId="";
    /**
     * Index into LstStudent of the student on screen; setStudent wraps it into range after the
     * arrows or the next button change it.
     */
    int cur=0;
    ArrayList LstStudent;List ListRecords;//学生列表
    TextView textTime;
    TextView soundLengthText;
    String StudentId="";
    /**
     * Row views by adapter position, set on each touch.
     */
    View[] arData=new View[100];
    float x1;
    float x2;
    float y1;
    float y2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_work_chk);
        // One listener handles all five buttons; nextwork and ljt both advance to the next
        // student.
        ConClick(findViewById(R.id.nextwork));
        ConClick(findViewById(R.id.SaveData));
        ConClick(findViewById(R.id.finish));
        ConClick(findViewById(R.id.ljt));
        ConClick(findViewById(R.id.rjt));

        workId= net.getSerializableExtra("workId",this);
        // ClassId must be read before LoadData, whose request sends it as the class id.
        ClassId= net.getSerializableExtra("ClassId",this);

        textTime=findViewById(R.id.times);
        LoadData();
    }
    private void LoadData() {
        HttpParams params = new HttpParams();
        params.put("page", 1);
        // Only the first page of up to 100 students is requested.
        params.put("limit", 100);
        params.put("id", ClassId);
        Http.get().GetDataT("classAfter/classStudentList", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onFailure(String msg, Throwable tr) {
                showOneToast(msg);
            }

            @Override
            public void onSuccess(pub bean) {
                try {
                    // A nonzero code means the server refused; its message is shown and nothing is
                    // loaded.
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    }
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) bean.data;

                    // Gson parses the untyped data into maps, so each student is a LinkedTreeMap
                    // read by key.
                    LstStudent=(ArrayList)data.get("records");
                    // Starts at the first student each time the list loads.
                    cur=0;
                    getStudentClassWork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();
            }
        });
    }
    private void SaveData() {
        HttpParams params = new HttpParams();
        //判断是否填写内容
        for(int i=0;i<lstpgnr.size();i++)
        {
            // Each entry needs either a comment or a recorded sound; one blank entry blocks the
            // whole save. An empty list passes the check and is sent as an empty JSON array.
            if(lstpgnr.get(i).teacherSay.equals("")&&lstpgnr.get(i).teacherSound.equals(""))
            {showOneToast("请填写批改内容");return;}
        }
        // The grading list is sent as one JSON string, with the pgnr field names as keys.
        String correctList=new Gson().toJson (lstpgnr);
        params.put("correctList", correctList);
        params.put("workId", workId);
        params.put("studentId", StudentId);
        Http.get().GetDataT("classWork/correctClassWork", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onFailure(String msg, Throwable tr) {
                showOneToast(msg);
            }

            @Override
            public void onSuccess(pub bean) {
                try {
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    }
                    // Reloads the same student, cur being unchanged, so statuses and the save
                    // button's visibility reflect the saved state.
                    getStudentClassWork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();
            }
        });
    }
    /**
     * Returns "" for a missing or null key, so the values passed to pgnr are never null.
     */
    private String getv(LinkedTreeMap bean,String name)
    {
        if(bean.get(name)!=null)
        return bean.get(name).toString();
        return "";
    }
    private void getStudentClassWork() {

        LinkedTreeMap student=(LinkedTreeMap)LstStudent.get(cur);
        ((TextView)findViewById(R.id.studname)).setText (student.get("name").toString ());
        // Kept so SaveData knows which student the grades belong to.
        StudentId=student.get("studentId").toString();
        GlideUtil.setCirclePic(net.ImgUrl + student.get("headImg").toString(), findViewById(R.id.StudImg));
        HttpParams params = new HttpParams();
        params.put("page", 1);
        params.put("limit", 100);
        params.put("studentId", student.get("studentId").toString());
        params.put("workId", workId);
        Http.get().GetDataT("classWork/getStudentClassWork", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onFailure(String msg, Throwable tr) {
                showOneToast(msg);
            }

            @Override
            public void onSuccess(pub bean) {
                try {
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    }
                    // A fresh list is built for this student; the previous adapter keeps the old
                    // one until loadList replaces the adapter.
                    lstpgnr=new ArrayList<>();
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) bean.data;

                    ListRecords=(ArrayList)data.get("records");
                    findViewById(R.id.SaveData).setVisibility(View.GONE);
                    for(int i=0;i<ListRecords.size();i++)
                    {
                        LinkedTreeMap record=(LinkedTreeMap)ListRecords.get(i);
                        // Gson parses JSON numbers as Double, so a status of 1 reads as "1.0". The
                        // save button is shown if at least one record has that status.
                        if(record.get("status").toString().equals("1.0"))
                        {    findViewById(R.id.SaveData).setVisibility(View.VISIBLE);}
                        pgnr pgn=new pgnr(getv(record,"subjectId"),getv(record,"teacherSay"),getv(record,"teacherSound"),getv(record,"teacherSoundTime"));
                        lstpgnr.add(pgn);
                    }
                    loadList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();
            }
        });


    }
    @Override
    public void callBack(int position, View view) {
        // Shared with the touch listener; stopRecord uses it to pick the entry and row that
        // receive the upload.
        pPosition=position;
        net n=new net(act);
        // The clicked position indexes the raw record here and the grading entry in lstpgnr.
        LinkedTreeMap record=(LinkedTreeMap)ListRecords.get(position);
        switch(view.getId())
        {
            case R.id.sound:
                // Plays the record's own sound; the other cases play the student's answer and the
                // teacher's note.
                n.audionplaynet( net.ImgUrl+record.get("sound").toString(),findViewById(R.id.urlTime),view.findViewById(R.id.voiceimg));
                break;
            case R.id.sounds:
                n.audionplaynet( net.ImgUrl+record.get("answerSound").toString(),findViewById(R.id.answerSoundTime),view.findViewById( R.id.voiceimgAns));
                break;
            case R.id.teacherSound_s:
                // A sound recorded on this screen takes precedence. Otherwise the path the server
                // already holds for that record is played.
                String url=lstpgnr.get(position).teacherSound.equals("")?record.get("teacherSound").toString():lstpgnr.get(position).teacherSound;
                n.audionplaynet(net.ImgUrl+url,findViewById(R.id.teacherSoundTime),view.findViewById( R.id.voiceimgtch));
                break;
        }
    }
    private  void loadList() {
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // A new layout manager and adapter are built on every load, which is why the row views in
        // arData are taken again on each touch.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        family_worl_chkAdapter adapter = new family_worl_chkAdapter(ListRecords,
                this,
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The duration label of the touched row; after a successful upload it
                        // receives the timer text.
                        soundLengthText=((View)view.getParent()).findViewById(R.id.teacherSoundTime);
                        // The touched view's tag is read as the row's adapter position.
                        pPosition = (int)view.getTag();
                        // Keeps the row view per position so the upload callback can reveal its
                        // play button; taken on each touch, as each load builds new rows. The
                        // array has 100 slots, the same as the page limit of 100 requested for records.
                        arData[pPosition]=(View)view.getParent();
                        switch (motionEvent.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                //按下录音
                                startRecord();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                //抬起或取消录音
                                stopRecord();
                                break;
                        }
                        // Consuming every event keeps the gesture on this view, so the matching UP
                        // or CANCEL arrives and stops the recording.
                        return true;
                    }
                },this,lstpgnr);
        recyclerView.setAdapter(adapter);
    }

    public  void ConClick(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception here, for example navigating before the student list has loaded, is
                // caught and ignored.
                try {
                    switch (v.getId()) {
                        case R.id.nextwork:
                            cur++;
                            setStudent();
                            break;
                        case R.id.finish:
                            // Returns result code 2 to the calling screen.
                            setResult(2);
                            finish();
                            break;
                        case R.id.SaveData:
                            SaveData();
                            break;
                        case R.id.ljt:
                            cur++;
                            setStudent();
                            break;
                        case R.id.rjt:
                            cur--;
                            setStudent();
                            break;
                    }
                }
                catch(Exception ex)
                {}
            }
        });
    }
    private void setStudent()
    {
        // With no students, a placeholder is shown and the student header hidden.
        if(LstStudent.size()==0)
        {
            this.findViewById(R.id.sadn).setVisibility(View.VISIBLE);
            this.findViewById(R.id.studenthead).setVisibility(View.GONE);
            return;
        }
        // Wraps both ways: with 5 students, cur of -1 becomes 4 and cur of 5 becomes 0.
        if(cur<0)
        {cur=LstStudent.size()-1;}
        else
        if(cur>=LstStudent.size())
        {cur=0;}
        getStudentClassWork();
    }
    /**
     * Non-null from the start of a recording until it is stopped; startRecord returns early while
     * it is set, so a repeated press starts nothing.
     */
    MediaRecorder mMediaRecorder = null;
    int pPosition;
    boolean isRecording;
    Thread timeThread;
    final  int TIME_COUNT = 0x101;
    String filePath = "";
    String fileName = "";
    public void startRecord() {
        if (mMediaRecorder != null) {
            return;
        }
        mMediaRecorder = new MediaRecorder();
        try {
            //设置声音来源
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置输出格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            //设置输出编码
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            //设置录音文件路径
            String TimeStamp = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)).toString();

            fileName = TimeStamp + ".mp4";
            //设置存放的目录
            File destDir = new File(Environment.getExternalStorageDirectory() + "/xy/");
            if (!destDir.exists()) {
                // Creates the xy folder on external storage on first use.
                destDir.mkdirs();
            }
            //存放路径文件路径
            filePath =Environment.getExternalStorageDirectory() + "/xy/" + fileName;
            mMediaRecorder.setOutputFile(filePath);
            //准备阶段
            mMediaRecorder.prepare();

            findViewById(R.id.showtimes).setVisibility(View.VISIBLE);//显示时长
            mMediaRecorder.start();
            isRecording = true;
            // The counter must be zeroed before the thread starts, or the first tick would
            // continue the last recording's count.
            timeCount = 0;//计数清零
            // timeThread is assigned before start so the identity check in countTime matches this
            // thread.
            timeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    countTime();
                }
            });
            timeThread.start();
        } catch (Exception e) {
            // Any failure in setup, such as a missing microphone or storage permission, shows this
            // hint and starts no timer.
            showOneToast("请在应用管理中打开录音及存储的权限");
            Log.i("failed!", e.getMessage());
        }
    }

    public void stopRecord() {
        try {
            // Cleared first so the counting loop ends even if stopping the recorder fails.
            isRecording = false;
            // Returns when no recorder is active, so there is nothing to upload.
            if (mMediaRecorder == null) return;
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // The duration is the count of one-second ticks, stored as text, for example "3" for a
            // three-tick recording.
            lstpgnr.get(pPosition).teacherSoundTime=timeCount+"";
            //上传文件
            HttpParams params = new HttpParams();
            params.put("files", new File(filePath));
            // The dialog is not cancelable; onComplete dismisses it.
            showWaitingDialog("正在上传录音",false);
            Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
                @Override
                public void onFailure(String msg, Throwable tr) {
                    showOneToast(msg);
                }

                @Override
                public void onSuccess(pub bean) {
                    try {
                        if (bean.code != 0) {
                            showOneToast(bean.msg, bean.code);
                            return;
                        }

                        // Copies the final timer text, such as 3”, into the touched row's label.
                        soundLengthText.setText(textTime.getText());
                        findViewById(R.id.showtimes).setVisibility(View.GONE);
                        // Reveals the play button in the row view saved by the touch listener for
                        // this position.
                        arData[pPosition].findViewById(R.id.teacherSound_s).setVisibility(View.VISIBLE);
                        // The server path is stored; callBack plays it with net.ImgUrl as prefix
                        // and SaveData sends it.
                        lstpgnr.get(pPosition).teacherSound =((LinkedTreeMap) bean.data).get("imgPath").toString();
                    } catch (Exception e) {
                        showOneToast(e.getMessage());
                    }
                }
                @Override
                public void onComplete() {
                    dismissWaitingDialog();
                }
            });
        } catch (Exception ex) {
            // If stopping or starting the upload throws, the timer view is hidden, the recorder is
            // reset and released, and the local file is deleted, so no entry is changed.
            findViewById(R.id.showtimes).setVisibility(View.GONE);
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            File file=new File(filePath);
            if(file.exists()) {file.delete();}
        }

    }

//时长
    int timeCount;//时间计数
    private void countTime() {
        // Counts up before each one-second sleep, so the display shows 1 right after start, and
        // only while this is the latest recording's thread. After stopping, it sends the last
        // value once more; the count is kept for stopRecord and reset when the next recording
        // starts.
        while (isRecording && timeThread == Thread.currentThread()) {
            timeCount++;
            Message message = Message.obtain();
            message.what = TIME_COUNT;
            // The count travels as a boxed Integer and is unboxed in handleMessage.
            message.obj = timeCount;
            myHandler.sendMessage(message);
            try {
                // 1秒钟刷新一次界面
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Message message = Message.obtain();
        message.what = TIME_COUNT;
        message.obj = timeCount;
        myHandler.sendMessage(message);
    }

    /**
     * Created with the activity on the main thread, so the timer text is updated there rather than
     * on the counting thread.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_COUNT) {
                int time = (int) msg.obj;
                // Shows the whole seconds followed by a ” mark, for example 5”.
                textTime.setText(time + "”");

            }
        }
    };
}
