/*
 * List adapter for schedule rows. Each row is a Gson LinkedTreeMap with stime, etime, m, d and
 * node, and is shown as a time range, a month-and-day label and a lesson number. Row views are
 * reused through a HolderView stored in each view's tag.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.CallbackListener;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class train_dateAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and read directly on every call. refresh only calls notifyDataSetChanged,
     * so new rows must be put into this same list before calling it.
     */
    private List scheduleRows;
    private LayoutInflater mInflater;
    private CallbackListener mCallbackListener;

    public train_dateAdapter(List scheduleRows, Context context) {
        mContext = context;
        this.scheduleRows = scheduleRows;
        mInflater = LayoutInflater.from(context);
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }

    @Override
    public int getCount() {
        return scheduleRows.size();
    }

    @Override
    public Object getItem(int i) {
        return scheduleRows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids are not stable when rows are inserted or
        // removed.
        return i;
    }

    public void refresh(List<beanClassRec> scheduleRows) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HolderView holder = null;
        // A new view is inflated only when no recycled view is offered; otherwise the holder
        // stored in the recycled view's tag is reused.
        if (view == null) {
            holder = new HolderView();
            view = mInflater.inflate(R.layout.train_date, null);
            holder.time = view.findViewById(R.id.time);
            holder.ym = view.findViewById(R.id.ym);
            holder.node = view.findViewById(R.id.node);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }
        LinkedTreeMap row = (LinkedTreeMap) scheduleRows.get(position);
        // Both timestamps pass through net.toDataDay with the "HH:mm" pattern and are joined with
        // "-".
        holder.time.setText(net.toDataDay(row.get("stime").toString(), "HH:mm") + "-" + net.toDataDay(row.get("etime").toString(), "HH:mm"));
        holder.ym.setText(row.get("m").toString() + "月" + row.get("d").toString() + "日");
        // Gson gives the lesson number as a double, so "3.0" becomes "3" and the row shows "第3节课".
        holder.node.setText("第" + row.get("node").toString().replace(".0", "") + "节课");
        return view;
    }

    public final class HolderView {
        public TextView time, ym, node;

    }

}
