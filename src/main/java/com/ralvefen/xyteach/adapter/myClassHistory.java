/*
 * Fills a ListView with one row per class-history map, showing the file name, a time range and a
 * kj control that is visible only when the row has a non-empty file URL. Taps on kj are passed,
 * with the row position and the tapped view, to the CallbackListener set through
 * setCallbackListener.
 */
package com.ralvefen.xyteach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class myClassHistory extends BaseAdapter {
    private List classHistories;
    private CallbackListener mCallbackListener;
    private LayoutInflater mInflater;
    private Context mContext;
    public final class HolderView {
        public TextView fileName,stime,kj;
    }
    public myClassHistory(List classHistories,Context context){
        this.classHistories=classHistories;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }
    /**
     * Must be set before any kj tap, since the click handler calls the listener without a null
     * check.
     */
    public void setCallbackListener(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }
    public int getCount() {
        return classHistories.size();
    }

    public Object getItem(int position) {
        return classHistories.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        HolderView holder = null;
        // Recycled rows reuse the HolderView stored in the view's tag, so findViewById runs only
        // when a row is first inflated.
        if (view == null) {
            holder = new HolderView();
            view = mInflater.inflate(R.layout.myclasshistory, null);
            holder.fileName = view.findViewById(R.id.fileName);
            holder.stime = view.findViewById(R.id.stime);
            holder.kj = view.findViewById(R.id.kj);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }
        // The listener is replaced on each call so that a recycled row reports its current
        // position.
        holder.kj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCallbackListener.callBack(position, view);
            }
        });

        LinkedTreeMap obj = (LinkedTreeMap) classHistories.get(position);
        // The else branch is needed because a recycled row may have been hidden for an earlier
        // item.
        if(obj.get("fileUrl").toString().equals("")) holder.kj.setVisibility(View.GONE);
        else holder.kj.setVisibility(View.VISIBLE);
        holder.fileName.setText(obj.get("fileName").toString());
        // stime goes through a pattern with month, day, weekday and time, etime through a
        // time-only pattern, joined by a dash.
        holder.stime.setText(net.toDataDay(obj.get("stime").toString(),"MM月dd日 E HH:mm") +"-"+net.toDataDay(obj.get("etime").toString(),"HH:mm"));
        return view;
    }
}
