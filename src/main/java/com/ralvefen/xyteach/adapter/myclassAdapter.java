/*
 * Shows one class per map in LstDat, with class name, room, a start-end time and a curriculum
 * button whose rounded background comes from the row's color value. Rows are display-only; no
 * click handling is set up here.
 */
package com.ralvefen.xyteach.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class myclassAdapter extends RecyclerView.Adapter<myclassAdapter.ViewHolder> {

    private int pclassState;
    private List LstDat;

    static class ViewHolder extends RecyclerView.ViewHolder {
        Button curriculumName;
        TextView className,roomName,stime;

        public ViewHolder(View view) {
            super(view);
            curriculumName = view.findViewById(R.id.curriculumName);
            className = view.findViewById(R.id.className);
            roomName = view.findViewById(R.id.roomName);
            stime = view.findViewById(R.id.stime);
        }
    }

    /**
     * The list reference is kept as given; every row must hold all six keys read in
     * onBindViewHolder, or toString throws.
     */
    public myclassAdapter(List records) {
        LstDat = records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myclass, parent, false);
        final myclassAdapter.ViewHolder holder = new myclassAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LinkedTreeMap obj = (LinkedTreeMap) LstDat.get(position);
        holder.className.setText(obj.get("className").toString());
        holder.roomName.setText(obj.get("roomName").toString());
        // stime and etime go through net.toDataDay with different patterns, "aa HH:mm" for the
        // start and "HH:mm" for the end, joined by a dash.
        holder.stime.setText(net.toDataDay(obj.get("stime").toString(),"aa HH:mm")+"-"+net.toDataDay(obj.get("etime").toString(),"HH:mm"));
        holder.curriculumName.setText(obj.get("curriculumName").toString());
        // net.getRadius receives 10 and the row's color string to build the button background.
        holder.curriculumName.setBackground(net.getRadius(10,obj.get("color").toString()));

    }

    @Override
    public int getItemCount() {
        return LstDat.size();
    }
}
