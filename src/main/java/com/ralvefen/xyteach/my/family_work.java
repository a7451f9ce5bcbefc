/*
 * Shows a paged list of class work records for the class id in the starting intent, fetched from
 * classWork/getClassWorkList ten at a time. onCreate loads the first page and hooks the scroll
 * view so that reaching the bottom fetches the next one. Each reply goes into ListRecords, and
 * loadList rebuilds the RecyclerView over it. The add and edit buttons, and a record tap delivered
 * through callBack, open other screens with request code 2; returning from any of them reloads
 * from page 1.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.CallbackListener;
import com.ralvefen.xyteach.adapter.family_workAdapter;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

public class family_work extends BaseActivity implements CallbackListener {

    /**
     * Read from the starting intent, sent as the request's id, and passed on to the edit screen,
     * the detail screen and the adapter.
     */
    String ClassId;
    /**
     * Page size sent with each request.
     */
    int limit = 10;
    /**
     * Pages loaded so far, or -1 once a later page came back empty, which stops scroll loading
     * until a reload sets it back to 0.
     */
    int curPage = 0;
    /**
     * Records from all loaded pages as Gson maps, replaced on page 1 and appended to after that.
     */
    ArrayList ListRecords;
    /**
     * The params of the page request still waiting for its reply, or null. A reply to any other
     * request is for a list no longer shown and is dropped.
     */
    HttpParams loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_work);

        ConClick(findViewById(R.id.addRec));
        ConClick(findViewById(R.id.editwork));

        ClassId = net.getSerializableExtra("ClassId",this);
        curPage = 0;
        LoadData();
        SetScroll();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with request code 2 reloads from page 1, whatever its result code. Starting
        // the new request replaces loading, so a page still in flight is ignored when it arrives.
        if (requestCode == 2) {
            curPage = 0;
            LoadData();
        }
    }

    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                try {
                    switch (view.getId()) {
                        case R.id.addRec:
                            Intent intent = new Intent(context, family_workEdit.class);
                            intent.putExtra("ClassId", ClassId);
                            startActivityForResult(intent, 2);
                            break;

                        case R.id.editwork:
                            intent = new Intent(context, family_work_chk.class);
                            startActivityForResult(intent, 2);
                            break;

                    }
                } catch (Exception ex) {

                }

            }
        });
    }


    private void SetScroll() {
        final ScrollView scroll = findViewById(R.id.scroll);
        if (scroll == null) return;
        // Load the next page once the content is scrolled to the bottom
        scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = scroll.getChildAt(0);
                if (contentView.getMeasuredHeight() <= scroll.getScrollY() + scroll.getHeight()) {
                    // Stop at the -1 marker, otherwise every bottom scroll would request past the
                    // last page, and while a page is on its way.
                    if (curPage == -1 || loading != null) return;
                    LoadData();
                }
            }
        });
    }


    private void LoadData() {
        HttpParams params = new HttpParams();
        // curPage counts the pages shown, so curPage 0 requests page 1 and the next call page 2.
        // It advances only when that page arrives.
        params.put("page", curPage + 1);
        params.put("limit", limit);
        params.put("id", ClassId);
        loading = params;

        Http.get().GetDataT("classWork/getClassWorkList", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        if (loading != params) return;
                        try {
                            // A nonzero code shows the message and leaves curPage unchanged, so
                            // the next bottom scroll asks for the same page again.
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                                return;
                            }
                            LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                            // Example with limit 10: the first reply moves curPage from 0 to 1 and
                            // replaces the list. A bottom scroll then asks for page 2 and appends
                            // it. If page 3 is empty, curPage goes to 3 and then to -1.
                            curPage++;
                            if (curPage == 1) ListRecords = (ArrayList) obj.get("records");
                            else {
                                ArrayList ls = (ArrayList) obj.get("records");
                                if (ls.size() == 0) curPage = -1;
                                for (int i = 0; i < ls.size(); i++) ListRecords.add(ls.get(i));
                            }
                            loadList();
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
                        // Only the current request clears loading, so a late completion of a
                        // dropped request cannot unblock scrolling while a newer page is pending.
                        if (loading == params) loading = null;
                        dismissWaitingDialog();
                    }
                });

    }

    @Override
    public void callBack(int position, View view) {
        if (view.getId() == R.id.pview) {
            // position indexes ListRecords, the same list the adapter was built over in loadList.
            LinkedTreeMap obj = (LinkedTreeMap) ListRecords.get(position);
            Intent intent = new Intent(view.getContext(), family_work_chk.class);

            intent.putExtra("workId", obj.get("workId").toString());
            intent.putExtra("ClassId", ClassId);
            // If family_work_chk is already in the task, it is brought to the front rather than
            // started again.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 2);
        }
    }

    private void loadList() {
        // The site view shows only when no records are loaded.
        findViewById(R.id.site).setVisibility(ListRecords.size() == 0 ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A new layout manager and adapter are made on every reply, so the whole list is rebound
        // each time a page arrives.
        family_workAdapter adapter = new family_workAdapter(ListRecords, ClassId, this);
        recyclerView.setAdapter(adapter);

    }


}
