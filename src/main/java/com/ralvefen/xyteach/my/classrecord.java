/*
 * Shows the class records for one class, either per student or for the whole class, with a
 * swipeable student header above a paged list. GetStudentLst fetches the class's students, then
 * setStudent picks the one at index cur and calls LoadData, which requests the pages of records
 * for that student and record type. LoadData runs again when the scroll view reaches the bottom,
 * when the tab changes and when an edit screen returns result code 2. The fields curPage and
 * loading, shared by those paths, keep only the newest request's reply and stop paging after an
 * empty page.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.ClassRecordAdapter;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

public class classrecord extends BaseActivity {
    /**
     * Finger position at ACTION_DOWN (x1, y1) and at ACTION_UP or ACTION_CANCEL (x2, y2), compared
     * to detect a horizontal swipe on the student header.
     */
    float x1;
    float x2;
    float y1;
    float y2;
    /**
     * Index of the shown student in StudentLst. setStudent pulls it back into range whenever a
     * swipe or arrow moves it past either end.
     */
    int cur = 0;
    String ClassId = "",
            studentId = "";
    /**
     * "1" lists the current student's records and "2" the whole class's records. It is sent as the
     * request's type and also chooses which edit screen addRec opens.
     */
    String sType = "1";
    /**
     * Raw lists of LinkedTreeMap rows parsed from the JSON replies. ListRecords is replaced when
     * page 1 arrives and appended to for later pages.
     */
    ArrayList StudentLst, ListRecords;
    ImageView headimg;
    TextView name;
    /**
     * curPage is the last page shown. 0 means the next load starts over, and -1 means there are no
     * more pages.
     */
    int limit = 10, curPage = 0;
    /**
     * The params of the page request still waiting for its reply, or null. A reply to any other
     * request is for a list no longer shown and is dropped.
     */
    HttpParams loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classrecord);
        ((TextView) findViewById(R.id.title_tv)).setText("课堂记录");
        // All five views share the one click handler in ConClick, which tells them apart by view
        // id.
        ConClick(findViewById(R.id.addRec));
        ConClick(findViewById(R.id.student));
        ConClick(findViewById(R.id.classc));
        ConClick(findViewById(R.id.ljt));
        ConClick(findViewById(R.id.rjt));
        // ClassId is sent with both list requests. The studentId from the intent is replaced once
        // setStudent selects a student from the loaded list.
        ClassId = net.getSerializableExtra("ClassId", this);
        studentId = net.getSerializableExtra("studentId", this);
        headimg = findViewById(R.id.headimg);
        name = findViewById(R.id.name);

        // Records are not requested here directly: the first LoadData happens only after the
        // student list arrives and setStudent runs.
        GetStudentLst();
        SetScroll();

        //手势
        findViewById(R.id.studenthead).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();

                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    x2 = event.getX();
                    y2 = event.getY();
                    // Only the horizontal distance counts and must exceed 5 px. For example, x1
                    // 300 and x2 200 give 100, a leftward swipe, so cur++ shows the next student;
                    // a rightward swipe shows the previous one.
                    if (x1 - x2 > 5) {
                        cur++;
                        setStudent();
                    } else if (x2 - x1 > 5) {
                        cur--;
                        setStudent();
                    }
                }
                // Returning true consumes every event, including ACTION_DOWN, so this view keeps
                // receiving the ACTION_UP that completes the swipe.
                return true;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screens are started with request code 2; only result code 2 reloads the list
        // from page 1 for the current type and student.
        if (resultCode == 2) {
            curPage = 0;
            LoadData();
        }
    }

    //获取班级的学生列表
    private void GetStudentLst() {
        HttpParams params = new HttpParams();
        params.put("page", "1");
        // A single request for page 1 with up to 100 students; no further pages of students are
        // fetched.
        params.put("limit", "100");
        params.put("id", ClassId);
        showWaitingDialog("正在加载数据", false);
        Http.get().GetData("classAfter/classStudentList", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try {
                    // On a nonzero code the server message is shown and StudentLst keeps its
                    // previous value.
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    }
                    LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                    StudentLst = (ArrayList) obj.get("records");
                    // Starting again at the first student also triggers the load of that student's
                    // records through setStudent.
                    cur = 0;
                    setStudent();
                } catch (Exception ex) {
                    ex.printStackTrace();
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

    //界面信息处理
    private void setStudent() {
        // Nothing to switch to before the student list has loaded.
        if (StudentLst == null)
            return;
        // With no students, the empty marker is shown and the student header is hidden.
        if (StudentLst.size() == 0) {
            findViewById(R.id.sadn).setVisibility(View.VISIBLE);
            findViewById(R.id.studenthead).setVisibility(View.GONE);
        }
        // Clamping example: with 3 students and cur at 2, the next swipe makes cur 3, which shows
        // the end toast and puts cur back at 2 without reloading.
        if (cur < 0) {
            cur = 0;
            showOneToast("已经是第一个");
            return;
        }
        if (cur >= StudentLst.size()) {
            showOneToast("到底了");
            cur = StudentLst.size() - 1;
            return;
        }
        LinkedTreeMap obj = (LinkedTreeMap) StudentLst.get(cur);
        // Each row supplies name, headImg (a path appended to net.ImgUrl) and studentId.
        name.setText(obj.get("name").toString());
        GlideUtil.setCirclePic(net.ImgUrl + obj.get("headImg").toString(), headimg);
        studentId = obj.get("studentId").toString();
        // Restarting at page 0 makes the new student's records replace the previous student's
        // list.
        curPage = 0;
        LoadData();
    }

    //滚动事件
    private void SetScroll() {
        ScrollView scorll = findViewById(R.id.scroll);
        if (scorll == null)
            return;
        scorll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = scorll.getChildAt(0);
                // True once the bottom of the content is in view. For example, with content 2000
                // tall, scrollY 1200 and view height 800, 2000 <= 2000 and the next page loads. It
                // fires on every scroll change while at the bottom, not only once, so none loads
                // while a page is on its way.
                if (contentView.getMeasuredHeight() <= scorll.getScrollY() + scorll.getHeight()) {
                    // Stops at the last page (-1) or while a request is outstanding.
                    if (curPage == -1 || loading != null)
                        return;
                    LoadData();
                }
            }
        });
    }

    //加载数据
    private void LoadData() {
        HttpParams params = new HttpParams();
        // The page after curPage, so a reset to 0 requests page 1. curPage advances only when that
        // page arrives, and a reset made while this request is in flight drops its reply.
        params.put("page", curPage + 1);
        params.put("limit", limit);
        params.put("type", sType);
        params.put("id", ClassId);
        params.put("studentId", studentId);
        // This params object is the token that the callbacks below compare against loading.
        loading = params;
        showWaitingDialog("正在加载数据", false);
        Http.get().GetData("classAfter/classRecordList", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                // Drops a stale reply. For example, if the student changes while page 2 is in
                // flight, the newer LoadData has already replaced loading, so the old page is not
                // appended to the new list.
                if (loading != params)
                    return;
                try {
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    }
                    LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                    // curPage becomes the page number just received. An empty page after the first
                    // sets it to -1, which stops further scroll loads until a reset.
                    curPage++;
                    if (curPage == 1)
                        ListRecords = (ArrayList) obj.get("records");
                    else {
                        ArrayList ls = (ArrayList) obj.get("records");
                        if (ls.size() == 0)
                            curPage = -1;
                        for (int i = 0; i < ls.size(); i++) {
                            ListRecords.add(ls.get(i));
                        }
                    }
                    loadLst();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, Throwable e) {
                showOneToast(msg);
            }

            @Override
            public void onComplete() {
                // Clears the token only if it is still this request's, so an older request
                // finishing cannot unblock paging for a newer one.
                if (loading == params)
                    loading = null;
                dismissWaitingDialog();
            }
        });
    }

    //界面数据处理
    private void loadLst() {
        // The layout manager and adapter are rebuilt after every page, so the whole list is
        // rebound; the empty marker shows when there are no records.
        findViewById(R.id.sadn).setVisibility(ListRecords.size() > 0 ? View.GONE : View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ClassRecordAdapter adapter = new ClassRecordAdapter(ListRecords, act);//往适配器中传要展示列表的数据。
        recyclerView.setAdapter(adapter);
    }

    public void ConClick(View view) {

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Context context = view.getContext();
                try {
                    switch (view.getId()) {
                        case R.id.student:
                            ((TextView) findViewById(R.id.student)).setTextColor(Color.parseColor("#ffb3a2c7"));
                            ((TextView) findViewById(R.id.classc)).setTextColor(Color.parseColor("#ff474747"));
                            findViewById(R.id.studenthead).setVisibility(View.VISIBLE);
                            findViewById(R.id.ljt).setVisibility(View.VISIBLE);
                            findViewById(R.id.rjt).setVisibility(View.VISIBLE);
                            // Switching tabs restarts paging with the new type. The student header
                            // and arrows stay visible only for type "1", though studentId is still
                            // sent with type "2".
                            sType = "1";
                            curPage = 0;
                            LoadData();
                            break;
                        case R.id.classc:
                            findViewById(R.id.studenthead).setVisibility(View.GONE);
                            findViewById(R.id.ljt).setVisibility(View.GONE);
                            findViewById(R.id.rjt).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.student)).setTextColor(Color.parseColor("#ff474747"));
                            ((TextView) findViewById(R.id.classc)).setTextColor(Color.parseColor("#ffb3a2c7"));
                            sType = "2";
                            curPage = 0;
                            LoadData();
                            break;
                        case R.id.ljt:
                            // ljt moves to the next student and rjt to the previous one, the same
                            // as leftward and rightward swipes.
                            cur = cur + 1;
                            setStudent();
                            break;
                        case R.id.rjt:
                            cur = cur - 1;
                            setStudent();
                            break;
                        case R.id.addRec:
                            Intent intent = null;
                            // The edit screen matches the current type. Only ClassId is passed,
                            // and onActivityResult reloads when that screen returns result code 2.
                            if (sType.equals("1")) {
                                intent = new Intent(context, classrecordedit.class);
                            } else {
                                intent = new Intent(context, classrecordClassedit.class);
                            }
                            intent.putExtra("ClassId", ClassId);
                            startActivityForResult(intent, 2);
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        });
    }
}
