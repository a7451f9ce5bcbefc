/*
 * Shows the schedule of one class, fetched page by page from liaisonClass/classSchedule with the
 * id taken from the intent. One list object is shared with train_dateAdapter for the activity's
 * life: page 1 clears and refills it, later pages append to it. Each reply refreshes the adapter
 * and then stretches the ListView to all its rows, so the outer ScrollView does the scrolling. The
 * bottom-of-scroll listener asks for the next page until curPage is -1.
 */
package com.ralvefen.xyteach.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

/**
 * Course schedule of the class in extra "classId", paged in as the list scrolls to its bottom.
 */
public class train_date extends BaseActivity {
    String ClassId = "";
    /**
     * The adapter holds this same list: page 1 refills it, later pages append to it.
     */
    ArrayList ListRecords = new ArrayList();
    train_dateAdapter adapter;
    /**
     * Page last requested; -1 once a later page came back empty.
     */
    int curPage = 0;
    int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_date);
        // An empty string when the extra is absent, and it is still sent as "id".
        ClassId = net.getSerializableExtra("classId", this);
        // Built once over ListRecords; replies change that list in place rather than replacing it.
        adapter = new train_dateAdapter(ListRecords, this);
        ((ListView) findViewById(R.id.lst)).setAdapter(adapter);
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
                // Bottom reached when content height is no more than scroll offset plus visible
                // height; e.g. 1500 content and 600 visible trigger from scrollY 900.
                if (contentView.getMeasuredHeight() <= scorll.getScrollY() + scorll.getHeight()) {
                    if (curPage == -1)
                        return;
                    LoadData();
                }
            }
        });
    }

    private void LoadData() {
        HttpParams params = new HttpParams();
        params.put("id", ClassId);
        // Pre-increment, so onSuccess sees the page it asked for.
        params.put("page", ++curPage);
        params.put("limit", limit);
        Http.get().GetData("liaisonClass/classSchedule", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                                return;
                            }
                            ArrayList ls = (ArrayList) ((LinkedTreeMap) bean.data).get("records");
                            // Page 1 clears first so a load from the start doesn't repeat rows; an
                            // empty later page ends paging.
                            if (curPage == 1) {
                                ListRecords.clear();
                            } else if (ls.size() == 0) {
                                curPage = -1;
                            }
                            ListRecords.addAll(ls);
                            adapter.refresh(ListRecords);
                            // Must follow refresh, since the height is measured from the adapter's
                            // current rows; it also sets how tall the ScrollView content is for
                            // the bottom check.
                            net.setListViewHeightBasedOnChildren(findViewById(R.id.lst));
                            // The "sadn" view shows only when no rows are held at all.
                            findViewById(R.id.sadn).setVisibility(ListRecords.size() > 0 ? View.GONE : View.VISIBLE);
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
}
