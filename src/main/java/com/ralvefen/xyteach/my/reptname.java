/*
 * Shows the roll-call page for the class whose id arrives in the intent, loads its check list page
 * by page and lets the user submit attendance. LoadData asks for page curPage+1; a reply with data
 * advances curPage, shows the leave and roll-call counts, and either replaces the record list on
 * the first page or appends to it, after which loadList builds a new adapter over the whole list.
 * Scrolling to the bottom asks for the next page unless a request is pending or an empty page set
 * curPage to -1. Confirming submits with the opentimeId from the last reply, and isRep then blocks
 * another submit.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.mreptnameAdapter;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.SystemUtil;
import com.ralvefen.xyteach.unit.deleteDialog;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class reptname extends BaseActivity {
    /**
     * Submitted flag held as "0.0" or "1.0"; it goes to the adapter and becomes "1.0" after a
     * successful submit.
     */
    String isRep="0.0";
    int limit = 10;
    /**
     * Pages loaded so far; -1 after an empty later page, meaning there are no more.
     */
    int curPage = 0;
    /**
     * The params of the page request still waiting for its reply, or null. A reply to any other
     * request is for a list no longer shown and is dropped.
     */
    HttpParams loading;
    String ClassId;
    String opentimeId;
    /**
     * Raw rows from the server, gathered across pages and handed to the adapter.
     */
    ArrayList ListRecords;
    String qjnum = "";
    String rollCallNum="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reptname);
        ClassId=net.getSerializableExtra("ClassId",this);
        ((TextView)findViewById(R.id.curriculumName)) .setText(net.getSerializableExtra("curriculumName",this));
        ((TextView)findViewById(R.id.curriculumName)) .setBackground(net.getRadius(15, net.getSerializableExtra("scolor",this)));

        ((TextView)findViewById(R.id.className)).setText(net.getSerializableExtra("className",this));

        // The aa field with Locale.ENGLISH prints AM or PM; a reply with data replaces this text.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日   aa   HH:mm", Locale.ENGLISH);
        String nowText = df.format(new Date());
        Log.i("【HTTP】", nowText);
        ((TextView)findViewById(R.id.opentimeId)).setText(nowText);

        findViewById(R.id.btnOk).setBackground(net.getRadius(net.dp2px(this, 7), "#86BD3D"));

        ConClick(findViewById(R.id.btnOk));

        curPage = 0;
        LoadData();
        SetScroll();


    }
    private void SetScroll() {
        final ScrollView scorll = findViewById(R.id.scroll);
        if (scorll == null) return;

        scorll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 滚动到底部时加载下一页
                View contentView = scorll.getChildAt(0);
                // The scroll view's one child holds all content; when its measured height is at
                // most scrollY plus the visible height, the bottom is on screen. Example: content
                // 2000, view 800, scrollY 1200 gives 2000 <= 2000, so the next page is requested.
                if (contentView.getMeasuredHeight() <= scorll.getScrollY() + scorll.getHeight()) {
                    // An empty page was already returned, or one is on its way; stop requesting.
                    if (curPage == -1 || loading != null) return;
                    LoadData();
                }
            }

        });
    }
    private void LoadData() {
        final HttpParams params = new HttpParams();
        // Pages count from 1 here: page 1 on the first load, page 2 once one page is in.
        params.put("page", curPage + 1);
        params.put("limit", limit);

        params.put("id", ClassId);
        // Stored before sending so the observer can tell whether its reply is still for the
        // current request.
        loading = params;

        Http.get().GetDataT("liaisonClass/getCheckList", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                if (loading != params) return;
                try {
                    if (bean.code != 0) {
                        ((TextView)findViewById(R.id.txt)).setText("0 人请假");
                        findViewById(R.id.btnOk).setVisibility(View.GONE);

                        findViewById(R.id.sadn).setVisibility(View.VISIBLE);
                        showOneToast(bean.msg, bean.code);
                        return;
                    }

                    // Advances on every page that comes back with code 0.
                    curPage++;
                    LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                    isRep="0.0";
                    // An empty data object hides the summary and shows the sadn view; curPage has
                    // already advanced.
                    if (obj.size() == 0) {

                        findViewById(R.id.txt).setVisibility(View.GONE);
                        findViewById(R.id.sadn).setVisibility(View.VISIBLE);
                        return;
                    }
                    // Gson reads JSON numbers as Double, so toString gives for example "12.0", and
                    // removing ".0" leaves "12".
                    opentimeId = obj.get("opentimeId").toString().replace(".0","");
                    qjnum = obj.get("leaveNum").toString().replace(".0","");
                        rollCallNum = obj.get("rollCallNum").toString().replace(".0","");
                        ((TextView) findViewById(R.id.txt)).setText(obj.get("leaveNum").toString().replace(".0", "") + " 人请假");
                        ((TextView) findViewById(R.id.txt1)).setText("已点名 " + obj.get("rollCallNum").toString().replace(".0", "") + " 名学员");

                        Calendar c = Calendar.getInstance();
                        ((TextView) findViewById(R.id.opentimeId)).setText(SystemUtil.formatData(c.getTimeInMillis(), "yyyy年MM月dd日     HH:mm E"));


                        LinkedTreeMap page = (LinkedTreeMap) obj.get("list");
                        // curPage 1 means this reply is the first page, so the list is replaced
                        // instead of extended.
                        if (curPage == 1)
                            ListRecords = (ArrayList) page.get("records");
                        else {
                            ArrayList ls = (ArrayList) page.get("records");
                            // An empty later page marks the end; curPage -1 makes the scroll
                            // listener stop asking.
                            if (ls.size() == 0)
                                curPage = -1;
                            for (int i = 0; i < ls.size(); i++)
                                ListRecords.add(ls.get(i));
                        }
                        // loadList sets a new layout manager and adapter over the whole list, so
                        // every row is bound again after each page.
                        loadList();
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
                // Cleared only while still current, so a newer request's marker stays; clearing it
                // lets scrolling load again.
                if (loading == params) loading = null;
                dismissWaitingDialog();
            }
        });
    }
    private void loadList() {

        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the rows, both summary text views, the leave count and the submitted
        // flag.
        mreptnameAdapter adapter = new mreptnameAdapter(this.ListRecords,findViewById(R.id.txt),this.qjnum,findViewById(R.id.txt1),this.isRep);
        recyclerView.setAdapter(adapter);
    }

    public void ConClick(View v)
    {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                try {
                    switch (v.getId()) {

                        case R.id.btnOk:
                            // A successful submit also hides this button and finishes the page;
                            // this check covers a click that comes before that.
                            if (isRep.equals("1.0")) {
                                showOneToast("出勤名单已提交，无法更改");
                                return;
                            }
                            deleteDialog dlg = new deleteDialog(context, "确认点名完成？", "确认");
                            // The dialog passes "ok" on confirmation, and only then is the list
                            // submitted.
                            dlg.setOnSureListener(s -> {
                                if (s.equals("ok")) {
                                    SaveData();
                                }
                                return false;
                            }).show();
                            break;

                        case R.id.endclasslst:
                            Intent intent = new Intent(context, Mainclass3.class);
                            Log.i("【HTTP】", intent.toString());
                            // REORDER_TO_FRONT brings an existing Mainclass3 forward instead of
                            // starting another one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);

                            break;


                    }

                } catch (Exception ex) {
                    Log.i("click", ex.getMessage());

                }
            }
        });
    }
    private void SaveData() {
        final HttpParams params = new HttpParams();
        // Uses the opentimeId from the last reply that carried data; it stays null if no such
        // reply came.
        params.put("opentimeId", opentimeId);
        Http.get().GetDataT("liaisonClass/checkStudentSubmit", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try {

                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    }
                    showOneToast("出勤名单已提交");
                    isRep="1.0";
                    findViewById(R.id.btnOk).setVisibility(View.GONE);
                    finish();//关闭该页面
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
    }
}
