/*
 * Shows a teacher's paged class list under two tabs and fills an organisation header above it.
 * onCreate wires the clicks, asks for the first page of tab 0 and the organisation data, then
 * installs a scroll listener that asks for more pages. LoadData sends page curPage + 1 and stores
 * its params in loading. A reply is handled only while loading still holds those params: curPage
 * is advanced, page 1 replaces ListRecords, later pages are appended, and loadList rebuilds the
 * adapter. A tab click resets curPage to 0 and loads the other classState, which drops any reply
 * still on its way for the old tab.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;
import cn.dlc.commonlibrary.utils.PrefUtil;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.CallbackListener;
import com.ralvefen.xyteach.adapter.mainAdapter;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

public class mainclass extends BaseActivity implements CallbackListener {
    /**
     * The classState of the latest LoadData call. Scroll paging and the adapter both use it, so
     * more pages keep to the tab now shown.
     */
    int pclassState = 0;

    /**
     * Set from the teacherLiaison reply. Until that reply arrives, a menu click passes an empty
     * liaisonId.
     */
    String orgId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainclass);

        // ConClick does not check for null, so each of these ids must exist in activity_mainclass.
        ConClick(findViewById(R.id.goclass));
        ConClick(findViewById(R.id.endclass));
        ConClick(findViewById(R.id.endclasslst));
        ConClick(findViewById(R.id.menu));

        // curPage counts the pages shown, so resetting to 0 makes the first request ask for page
        // 1, which replaces the list.
        curPage = 0;
        LoadData(0);
        getOrgData();

        SetScroll();

        ((ImageView) findViewById(R.id.imgd1)).setImageResource(R.drawable.ic_kc);

    }

    /**
     * Reached through mainAdapter.setCallbackListener. Only a tap on the view with id kj reacts,
     * with a toast, and position is ignored.
     */
    @Override
    public void callBack(int position, View tag) {
        if (tag.getId()==R.id.kj) {
            showOneToast("test");
        }
    }

    /**
     * Raw record list from the server. It is null until the first successful page, is replaced
     * when page 1 arrives and is appended to for later pages.
     */
    ArrayList ListRecords;

    /**
     * Fetches the teacher's organisation and fills the name, tags and logo. A code of 10021 opens
     * the login screen, and the toast is shown afterwards as well.
     */
    private void getOrgData() {
        Http.get()
                .GetDataT("tcClass/teacherLiaison", null)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code == 0) {
                                // A missing key makes toString throw, and the catch swallows it.
                                // Fields handled before that key keep their new values. For
                                // example, a missing "tags" leaves orgId and the name set but the
                                // logo unsaved.
                                LinkedTreeMap ltdData = ((LinkedTreeMap) bean.data);
                                orgId = ltdData.get("id").toString();
                                ((TextView) findViewById(R.id.name)).setText(ltdData.get("name").toString());
                                ((TextView) findViewById(R.id.tags)).setText(ltdData.get("tags").toString());

                                // menu7_3Dialog reads this "orglogo" preference to show the logo.
                                PrefUtil.getDefault().saveString("orglogo", ltdData.get("logo").toString());
                                GlideUtil.setPic(net.ImgUrl + ltdData.get("logo").toString(), findViewById(R.id.menu), R.drawable.orglogo);

                            } else {
                                if (bean.code == 10021) {
                                    Context ctx = act.getBaseContext();
                                    Intent intent = new Intent(ctx, fchklogin.class);
                                    Log.i("【HTTP】", intent.toString());
                                    // The base context is not an Activity, so NEW_TASK is required
                                    // to start from it. CLEAR_TASK removes the screens already in
                                    // that task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    ctx.startActivity(intent);
                                }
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
                        dismissWaitingDialog();
                    }
                });
    }

    /**
     * -1 marks that a later page came back empty. Scroll paging then stays off until a tab click
     * sets this back to 0.
     */
    int curPage = 0; // 当前页
    int limit = 10; // 每页返回条数
    /**
     * The params of the page request still waiting for its reply, or null. A reply to any other
     * request is for a list no longer shown and is dropped.
     */
    HttpParams loading;

    /**
     * If the layout has no scroll view, this returns and no page after the first is ever asked
     * for.
     */
    private void SetScroll() {
        ScrollView scorll = findViewById(R.id.scroll);
        if (scorll == null) {
            return;
        }

        scorll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = scorll.getChildAt(0);
                // Bottom test. For example, content 2000 px tall, scrollY 1200 and view height 800
                // gives 2000 <= 2000, so it fires.
                if (contentView.getMeasuredHeight() <= scorll.getScrollY() + scorll.getHeight()) {
                    // This fires on every scroll event at the bottom, so no further page is asked
                    // for while one is on its way.
                    if (curPage == -1 || loading != null) {
                        return;
                    }
                    LoadData(pclassState);
                }
            }
        });
    }

    private void LoadData(final int classState) {
        pclassState = classState;
        HttpParams params = new HttpParams();
        // The next page after those shown; curPage advances only when that page arrives.
        params.put("page", curPage + 1);
        params.put("limit", limit);
        params.put("classState", "" + classState);
        // Set before the request goes out. A later LoadData overwrites it, and the check in
        // onSuccess then drops this reply.
        loading = params;

        Http.get()
                .GetDataT("tcClass/teacherClass", params)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        // For example, page 2 of tab 0 is pending when endclass is tapped. loading
                        // now holds the tab 1 params, so this page 2 reply is ignored instead of
                        // being mixed into the tab 1 list.
                        if (loading != params) {
                            return;
                        }
                        try {
                            if (bean.code == 0) {
                                LinkedTreeMap ltdData = ((LinkedTreeMap) bean.data);
                                // Incremented first, so curPage == 1 here means the reply answers
                                // the request sent while curPage was 0.
                                curPage++;

                                if (curPage == 1) {
                                    ListRecords = (ArrayList) ltdData.get("records");
                                } else {
                                    ArrayList ls = (ArrayList) ltdData.get("records");
                                    // Only pages after the first can end paging. An empty first
                                    // page leaves curPage at 1, so reaching the bottom still asks
                                    // for page 2.
                                    if (ls.size() == 0) {
                                        curPage = -1;
                                    }

                                    for (int i = 0; i < ls.size(); i++) {
                                        ListRecords.add(ls.get(i));
                                    }
                                }
                                loadList();
                            } else {
                                // curPage is left unchanged, so the next scroll asks for the same
                                // page again.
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
                        // Cleared only if still current, so a stale completion cannot unblock
                        // scrolling while a newer request is pending.
                        if (loading == params) {
                            loading = null;
                        }
                        dismissWaitingDialog();
                    }
                });

    }

    /**
     * Shows sadn when the list is empty. Each call builds a new layout manager and a new adapter
     * over the whole ListRecords with the current pclassState.
     */
    private void loadList() {
        findViewById(R.id.sadn).setVisibility(ListRecords.size() > 0 ? View.GONE : View.VISIBLE);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mainAdapter adapter = new mainAdapter(ListRecords, pclassState);
        adapter.setCallbackListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * goclass and endclass swap the highlight colour and reload tab 0 or tab 1. menu opens org_2
     * with orgId. Any other id, such as endclasslst, matches no case, and exceptions are
     * swallowed.
     */
    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Context ctx = view.getContext();
                try {
                    switch (view.getId()) {
                        case R.id.goclass:
                            ((TextView) findViewById(R.id.goclass)).setTextColor(Color.parseColor("#ffa0d468"));
                            ((TextView) findViewById(R.id.endclass)).setTextColor(Color.parseColor("#ff5e5e5e"));
                            // Resetting to 0 makes the request ask for page 1, so the reply
                            // replaces the list. It also clears the -1 end marker.
                            curPage = 0;
                            LoadData(0);
                            return;
                        case R.id.endclass:
                            ((TextView) findViewById(R.id.endclass)).setTextColor(Color.parseColor("#ffa0d468"));
                            ((TextView) findViewById(R.id.goclass)).setTextColor(Color.parseColor("#ff5e5e5e"));
                            curPage = 0;
                            LoadData(1);
                            return;
                        case R.id.menu: {
                            Intent intent = new Intent(ctx, org_2.class);
                            intent.putExtra("liaisonId", orgId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            ctx.startActivity(intent);
                        }
                        return;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
