/*
 * Shows class cards from Gson map rows. Each card has the course name on a rounded colored badge,
 * the class name and two lesson lines. A classState of 1 switches every row to a finished look,
 * with a date range and an ended label in place of lesson counts. Tapping a card opens Mainclass3
 * with the row's id, class name, color and course name as extras.
 */
package com.ralvefen.xyteach.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.my.Mainclass3;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class mainAdapter extends RecyclerView.Adapter<mainAdapter.ViewHolder> {

    /**
     * Gson LinkedTreeMap rows. Bind and click call toString on their fields, so each row must
     * carry the keys read below.
     */
    private List LstDat;
    private int pclassState;// 1：往期班级
    /**
     * classState is fixed for the adapter's lifetime, so every row uses the same mode.
     */
    public mainAdapter(List records, int classState)
    {
        pclassState = classState;
        LstDat = records;
    }
    private CallbackListener mCallbackListener;
    public void setCallbackListener(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout bg;TextView curriculumName;  TextView className; TextView leaveHour; TextView nextHour;
        public ViewHolder(View view) {
            super(view);
            curriculumName = view.findViewById(R.id.curriculumName);
            className = view.findViewById(R.id.className);
            leaveHour = view.findViewById(R.id.leaveHour);
            nextHour = view.findViewById(R.id.nextHour);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mainclass,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row is looked up at tap time by adapter position, so the extras match the
                // card that was actually tapped.
                int positoon = holder.getAdapterPosition();
                LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(positoon );


                Context context = v.getContext();
                Intent intent = new Intent( v.getContext(), Mainclass3.class);//页面跳转
                intent.putExtra("classid", obj.get("id").toString());intent.putExtra("className", obj.get("className").toString());
                intent.putExtra("scolor", obj.get("color").toString());intent.putExtra("curriculumName", obj.get("curriculumName").toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//防止重复启动
                context.startActivity(intent);//fragment中会报错，使用getActivity.startActivity

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(position);
        holder.className.setText(obj.get("className").toString());
        // In finished mode, when stime has a value, the line shows the stime and etime dates
        // joined by a dash, each passed through net.toDataDay. In every other case, including
        // finished mode with no stime, it shows the remaining lesson count from leaveHour.
        holder.leaveHour.setText(pclassState==1&&obj.get("stime")!=null?net.toDataDay( obj.get("stime").toString(),"")+"-"
                                              + net.toDataDay( obj.get("etime").toString(),""):"还剩 "+obj.get("leaveHour").toString() + " 节课");
        // The smaller 9sp size is set only in finished mode. The mode never changes for an
        // adapter, so recycled views need no reset.
        if(pclassState==1 )holder.leaveHour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        holder.nextHour.setText(pclassState==1 ? "已结束" :"接下来第"+obj.get("nextHour").toString() + "节课");
        holder.curriculumName.setText(obj.get("curriculumName").toString());
        // The badge's rounded background uses radius 15 and takes its color from the row's color
        // field.
        holder.curriculumName.setBackground(net.getRadius(15,obj.get("color").toString()));

    }
    @Override
    public int getItemCount() {
        return LstDat.size();
    }
}
