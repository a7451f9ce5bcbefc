/*
 * Shows the teacher's messages a page at a time from "teacher/getTeacherMsg" and adds the next
 * page each time the scroll view reaches its bottom. onCreate takes headImg from the intent, or
 * fetches it from the teacher's info when it is empty, and then loads page 1. LoadData and
 * SetScroll share curPage and loading, so only the reply to the request still pending changes
 * ListRecords; LoadList then rebuilds the ListView from the whole list. Taps inside a row come
 * back through callBack, which reports a read and then plays audio, shows the text, confirms and
 * deletes the message (reloading from page 1), or opens mymsgsend to reply.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.CallbackListener;
import com.ralvefen.xyteach.adapter.messageAdapter;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.deleteDialog;
import com.ralvefen.xyteach.unit.net;
import com.ralvefen.xyteach.unit.showmsg;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

/*
消息列表
 */
public class mymsg extends BaseActivity implements CallbackListener {
    /**
     * Raw records of the messages shown, each a LinkedTreeMap read by key ("id", "content",
     * "userId"), and null until the first page arrives. Page 1 replaces the list and later pages
     * append to it; callBack indexes it by the adapter position.
     */
    ArrayList ListRecords;//消息列表
    /**
     * Kept in a field because DelMsg runs later, from the delete dialog's listener, and reads the
     * id from here.
     */
    String curMsgId = "";//要操作的消息的ID
    /**
     * Handed on to mymsgsend as the "headImg" extra when replying.
     */
    String headImg = "";//教师的头像图片
    /**
     * Sent as "limit" with each page request.
     */
    int limit = 10;//每页加载条数
    /**
     * Page last shown. LoadData asks for the page after it and advances it only when that page
     * arrives, so 0 means the next request asks for page 1 and replaces the list. -1 marks that an
     * empty page came back, which stops further scroll loads.
     */
    int curPage = 0;//当前页码
    /**
     * The params of the page request still waiting for its reply, or null. A reply to any other
     * request is for a list no longer shown and is dropped.
     */
    HttpParams loading;

    /**
     * position indexes ListRecords, and the id of the tapped view picks the action. Every tap that
     * reaches here first reports the message as read through addMsgTimes, before the switch runs,
     * even for ids the switch does not handle.
     */
    @Override
    public void callBack(int position, View view) {
        Context ctx = view.getContext();
        LinkedTreeMap obj = (LinkedTreeMap) ListRecords.get(position);
        addMsgTimes(obj.get("id").toString());//更新阅读量
        //对每个元素进行单击判断
        switch (view.getId()) {
            case R.id.audio:
                // The record's content is a path joined to net.ImgUrl; the length and icon views
                // are looked up inside the tapped view.
                new net(this).audionplaynet(net.ImgUrl + obj.get("content").toString(), view.findViewById(R.id.soundLength), view.findViewById(R.id.voiceimg));
                break;

            case R.id.content:
                new showmsg(ctx, obj.get("content").toString()).show();
                break;

            case R.id.delimg://删除
                curMsgId = obj.get("id").toString();
                (new deleteDialog(ctx, "", "")).setOnSureListener(result -> {
                    // Only a result of "ok" from the dialog goes on to delete.
                    if (result.equals("ok"))
                        DelMsg();
                    return false;
                }).show();
                break;

            case R.id.replay:
                Intent intent = new Intent(ctx, mymsgsend.class);
                // The sender's userId becomes the reply target; mymsgsend reads both extras in its
                // onCreate.
                intent.putExtra("userId", obj.get("userId").toString());
                intent.putExtra("headImg", headImg);
                Log.i("【HTTP】", intent.toString());
                // If a mymsgsend is already in the task, it is brought to the front rather than
                // started anew.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ctx.startActivity(intent);
                break;
        }
    }

    /*
    更新阅读量
     */
    private void addMsgTimes(String msgid) {
        // Shown here and dismissed in onComplete, so the dialog lasts as long as the read request.
        showWaitingDialog("正在获取数据", false);
        Http.get().GetData("teacher/readMsg/" + msgid, null)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            // A non-zero code shows the server's message; a success reply carries
                            // nothing used here.
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
    删除消息
     */
    private void DelMsg() {
        // Deletes the message whose id is in curMsgId. On success it sets curPage to 0, so the
        // following LoadData asks for page 1 and replaces the whole list instead of appending to
        // it.
        HttpParams params = new HttpParams();
        params.put("id", curMsgId);
        Http.get().GetDataT("teacher/delTeacherMsg", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                                return;
                            }
                            showOneToast("删除成功");
                            curPage = 0;
                            LoadData();
                        } catch (Exception e) {
                            e.printStackTrace();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymsg);
        // Empty when the caller passed no head image; LoadHeadImg then fills it from the teacher's
        // info.
        headImg = net.getSerializableExtra("headImg", this);
        if (headImg.equals("")) {
            //加载教师头像
            LoadHeadImg();
        }
        // Set to 0 so the first LoadData asks for page 1 and replaces ListRecords.
        curPage = 0;
        LoadData();
        //注册滚动到最底部事件
        SetScroll();
    }

    /*
    注册滚动到最底部事件
     */
    private void SetScroll() {
        // With no scroll view in the layout, no scroll listener is set and later pages are never
        // requested.
        ScrollView scorll = findViewById(R.id.scroll);
        if (scorll == null)
            return;
        scorll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = scorll.getChildAt(0);
                // The bottom is reached when the child's full height fits within the scroll offset
                // plus the viewport. For example, 2000 <= 1200 + 800 triggers at the exact end.
                // Every scroll event that meets this calls LoadData, unless a page is on its way.
                if (contentView.getMeasuredHeight() <= scorll.getScrollY() + scorll.getHeight()) {
                    if (curPage == -1 || loading != null)
                        return;
                    LoadData();
                }

            }
        });
    }

    /*
    加载教师头像
     */
    private void LoadHeadImg() {
        // Fetches the teacher's info and keeps its headImg for replies. It runs alongside the
        // first LoadData, so a reply opened before it returns passes the empty value.
        Http.get().GetDataT("teacher/getTeacherInfo", null)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                                return;
                            }
                            LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                            headImg = obj.get("headImg").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failure leaves headImg empty and shows no message.
                    @Override
                    public void onFailure(String message, Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                        dismissWaitingDialog();
                    }
                });
    }

    /*
    加载数据
     */
    private void LoadData() {
        HttpParams params = new HttpParams();
        // The page after curPage: 1 on the first load, and 2 on the first scroll. curPage advances
        // only when that page arrives.
        params.put("page", curPage + 1);
        params.put("limit", limit);
        // Marks this request as pending. The callbacks compare against this exact object, so once
        // a later LoadData replaces it, this request's reply is dropped.
        loading = params;
        showWaitingDialog("正在获取数据", false);
        Http.get().GetData("teacher/getTeacherMsg", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        if (loading != params)
                            return;
                        try {
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                                return;
                            }
                            LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                            // curPage moves to the page just received. For example, from 0 it
                            // becomes 1 and the records replace the list; from 2 it becomes 3 and
                            // they are appended.
                            curPage++;
                            if (curPage == 1) {
                                ListRecords = (ArrayList) obj.get("records");
                            } else {
                                ArrayList pageRecords = (ArrayList) obj.get("records");
                                // An empty later page sets -1, which stops SetScroll from loading
                                // more. An empty first page only leaves an empty list, with
                                // curPage at 1.
                                if (pageRecords.size() == 0)
                                    curPage = -1;
                                for (int i = 0; i < pageRecords.size(); i++)
                                    ListRecords.add(pageRecords.get(i));
                            }
                            // The list view is rebuilt from the full ListRecords after each page.
                            LoadList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message, Throwable throwable) {
                        showOneToast(message);
                    }

                    @Override
                    public void onComplete() {
                        // Cleared only while this is still the pending request, so a newer
                        // request's marker is left in place.
                        if (loading == params)
                            loading = null;
                        dismissWaitingDialog();
                    }
                });
    }

    /*
    加载列表
     */
    private void LoadList() {
        // An empty list makes the sadn view visible.
        if (ListRecords.size() == 0)
            findViewById(R.id.sadn).setVisibility(View.VISIBLE);
        ListView lst = findViewById(R.id.lst);
        // A new adapter is built over ListRecords on every call. The height helper runs after
        // setAdapter, so it works on the new rows.
        messageAdapter adapter = new messageAdapter(ListRecords, this);
        lst.setAdapter(adapter);
        net.setListViewHeightBasedOnChildren(lst);
        // Row taps reach callBack through this listener.
        adapter.setCallbackListener(this);
        // The item click listener has an empty body, so a click on a whole row does nothing here.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            }
        });
    }

    /*
    单击事件注册
     */
    public void ConClick(View view) {
        // The listener set here reads the view id and takes no other action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = view.getContext();
                try {
                    view.getId();
                } catch (Exception e) {
                }
            }
        });
    }
}
