/*
 * Lists students with their honors from Gson-parsed maps. ptype, fixed in the constructor, picks
 * the layout for every row: 1 shows the first medal's name and image beside the student, and any
 * other value fills a horizontal nested RecyclerView using classgloryPeriodAdapter over all of the
 * student's medals. Avatars and medal images load from net.ImgUrl plus the server path.
 */
package com.ralvefen.xyteach.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

//班级荣耀

public class classgloryAdapter extends RecyclerView.Adapter<classgloryAdapter.ViewHolder> {

    private int ptype;         //1 本学期荣耀   2 往期
    private List LstDat;

    //构造函数
    public classgloryAdapter(List items, int type) {
        ptype = type;
        LstDat = items;
    }

    //声明一个 静态内部类,持有所有控件
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView headImg;          //学生头像
        ImageView url;              //荣耀图片
        TextView studentName;       //学生名字
        TextView medalName;         //荣耀名字
        RecyclerView recycler;      //往期内容表格


        //绑定控件
        public ViewHolder(View view) {
            super(view);

            headImg = view.findViewById(R.id.headImg);
            url = view.findViewById(R.id.url);
            studentName = view.findViewById(R.id.studentName);
            medalName = view.findViewById(R.id.medalName);
            recycler = view.findViewById(R.id.recycler);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; the layout depends only on ptype, so one adapter never mixes the
        // two row kinds.
        View view = LayoutInflater.from(parent.getContext()).inflate(ptype == 1 ? R.layout.classglory : R.layout.classgloryperiod, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinkedTreeMap obj =(LinkedTreeMap) LstDat.get(position);
        holder.studentName.setText(obj.get("studentName").toString() );

        GlideUtil.setCirclePic(net.ImgUrl + obj.get("headImg").toString(), holder.headImg);

        // medals is a JSON array, which Gson gives as an ArrayList of LinkedTreeMap.
        ArrayList medals = ( ArrayList ) obj.get("medals");
        // A student with no medals keeps only the name and avatar; a reused row drops its last
        // medals.
        if (medals.size() == 0 ) {
            if (ptype == 1) {
                holder.medalName.setText("");
                holder.url.setImageDrawable(null);
            } else {
                holder.recycler.setAdapter(null);
            }
            return;
        }

        //本期荣耀
        if ( ptype == 1 ) {
            // Only the first medal is shown for the current term, even when the student has
            // several.
            LinkedTreeMap medal = ( LinkedTreeMap ) medals.get(0);
            holder.medalName.setText(medal.get("medalName").toString() );
            GlideUtil.setPic(net.ImgUrl + medal.get("url").toString(), holder.url);

        } else {
            //往期荣耀
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.recycler.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recycler.setLayoutManager(layoutManager);
            classgloryPeriodAdapter adapter = new classgloryPeriodAdapter(medals);
            holder.recycler.setAdapter(adapter);

        }


    }


    @Override
    public int getItemCount() {
        return LstDat.size();
    }


}
