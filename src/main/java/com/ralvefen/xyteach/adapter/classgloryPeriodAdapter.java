/*
 * Shows one medal per item, its name and its image from net.ImgUrl plus the medal's url, in the
 * classgloryperiodimg layout; classgloryAdapter creates one for each student's medals list.
 */
package com.ralvefen.xyteach.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

//班级往期荣耀


public class classgloryPeriodAdapter extends RecyclerView.Adapter<classgloryPeriodAdapter.ViewHolder> {

    private int ptype;
    private List LstDat;

    //构造函数
    public classgloryPeriodAdapter(List items ) {

        // Keeps the caller's list itself, so the item count follows that list.
        LstDat = items;
    }

    //声明一个 静态内部类,持有所有控件
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView headImg;
        RecyclerView recycler;
        ImageView url;              //荣耀图片
        TextView medalName;         //荣耀名字


        //绑定控件
        public ViewHolder(View view) {
            super(view);

            // Only url and medalName are looked up; these are the two views onBindViewHolder
            // fills.
            url = view.findViewById(R.id.url);
            medalName = view.findViewById(R.id.medalName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.classgloryperiodimg, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each item is a LinkedTreeMap with medalName and url keys.
        LinkedTreeMap obj =(LinkedTreeMap) LstDat.get(position);
        holder.medalName.setText(obj.get("medalName").toString());
        GlideUtil.setPic(net.ImgUrl+ obj.get("url").toString(),holder.url);

    }


    @Override
    public int getItemCount() {
        return LstDat.size();
    }


}
