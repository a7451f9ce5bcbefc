/*
 * Lists the teacher's current classes one page at a time. onCreate loads page 1, and each time the
 * ScrollView reaches its bottom another page of limit rows is fetched from tcClass/teacherClass.
 * The "records" list in the Gson map reply feeds ListRecords, and every successful reply rebuilds
 * the RecyclerView with a new myclassAdapter over that list. curPage is the state the scroll
 * listener and LoadData share: LoadData pre-increments it, and -1 stops further loads.
 */
package com.ralvefen.xyteach.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.myclassAdapter;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.Http;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

/**
 * The teacher's current classes (classState 0), paged in as the list scrolls to its bottom.
 */
public class myclass extends BaseActivity {

    /**
     * Page 1 replaces it, later pages append to it.
     */
    ArrayList ListRecords;
    /**
     * Page last requested; -1 once a later page came back empty.
     */
    int curPage = 0; // 当前页
    /**
     * Sent as "limit" with each page request.
     */
    int limit = 10; // 每页返回条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclass);
        // Reset so the first LoadData asks for page 1, which replaces ListRecords instead of
        // appending to it.
        curPage = 0;
        LoadData();
        SetScroll();
    }

    private void SetScroll() {
        ScrollView scorll = findViewById(R.id.scroll);
        scorll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = scorll.getChildAt(0);
                // At the bottom when content height is no more than scroll offset plus visible
                // height; e.g. content 2000 and visible 800 reach it from scrollY 1200 onward.
                if (contentView.getMeasuredHeight() <= scorll.getScrollY() + scorll.getHeight()) {
                    // After an empty later page, scrolling fetches nothing more.
                    if (curPage == -1) {
                        return;
                    }
                    LoadData();
                }
            }
        });
    }

    private void LoadData() {
        HttpParams params = new HttpParams();
        // Pre-increment, so curPage already holds the requested page when onSuccess tests it
        // against 1.
        params.put("page", ++curPage);
        params.put("limit", limit);
        params.put("classState", "0");

        Http.get()
                .GetData("tcClass/teacherClass", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code == 0) {
                                // data is a LinkedTreeMap whose records are Gson maps too; a reply
                                // of another shape throws here and is only printed.
                                ArrayList ls = (ArrayList) ((LinkedTreeMap) bean.data).get("records");
                                if (curPage == 1) {
                                    ListRecords = ls;
                                } else {
                                    // An empty later page marks the end, and its empty list is
                                    // still appended.
                                    if (ls.size() == 0) {
                                        curPage = -1;
                                    }
                                    ListRecords.addAll(ls);
                                }
                                // Runs after every successful page, so the list gets a new adapter
                                // each time.
                                loadList();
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
                        // Closes the waiting dialog when the request ends.
                        dismissWaitingDialog();
                    }
                });
    }

    private void loadList() {
        // The "sadn" view shows only while no rows are held.
        findViewById(R.id.sadn).setVisibility(ListRecords.size() > 0 ? View.GONE : View.VISIBLE);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is handed ListRecords itself, so later pages add to the same list it was
        // given.
        recyclerView.setAdapter(new myclassAdapter(ListRecords));
    }
}
