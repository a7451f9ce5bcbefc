/*
 * Shows one row per homework summary from a list of Gson-parsed maps: a head image, the numbers of
 * corrected, unanswered and answered students, the question count, the content, the name and a
 * formatted creation time. Tapping anywhere on the row's pview passes the row's position and the
 * tapped view to the callback given at construction.
 */
package com.ralvefen.xyteach.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class family_workAdapter extends RecyclerView.Adapter<family_workAdapter.ViewHolder> {
    /**
     * Raw list of LinkedTreeMap rows, kept by reference, so the row count follows the caller's
     * list.
     */
    private List LstDat;
    private CallbackListener mCallbackListener;
    private int pclassState;


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ctime;
        ImageView headImg;
        TextView endState,notState;
        TextView yesState,subjectCount;
        TextView context,name;
        RelativeLayout pview;


        public ViewHolder(View view) {
            super(view);
            headImg = view.findViewById(R.id.headImg);
            endState = view.findViewById(R.id.endState);
            notState = view.findViewById(R.id.notState);
            yesState = view.findViewById(R.id.yesState);
            subjectCount = view.findViewById(R.id.subjectCount);
            context = view.findViewById(R.id.context);
            ctime = view.findViewById(R.id.ctime);
            name = view.findViewById(R.id.name);
            pview = view.findViewById(R.id.pview);
        }
    }

    public family_workAdapter(List items,String classId,  CallbackListener callbackListener) {
        LstDat = items;
        ClassId = classId;
        mCallbackListener = callbackListener;
    }


    /**
     * Set by the constructor.
     */
    String ClassId = "";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.family_work, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // Each element must be a LinkedTreeMap holding every key read below, as toString on a
        // missing entry throws NullPointerException.
        LinkedTreeMap obj = (LinkedTreeMap) LstDat.get(position);
        GlideUtil.setPic(net.ImgUrl + obj.get("headImg").toString(), holder.headImg);
        // Gson stores JSON numbers in a LinkedTreeMap as Double, so a count of 12 reads as "12.0";
        // removing ".0" gives "12" before the label is appended. The same holds for the next three
        // counts.
        holder.endState.setText(obj.get("endState").toString().replace(".0","")+"人已批改");
        holder.notState.setText(obj.get("notState").toString().replace(".0","")+"人未答");
        holder.yesState.setText(obj.get("yesState").toString().replace(".0","")+"人已答");
        holder.subjectCount.setText("共计"+obj.get("subjectCount").toString().replace(".0","")+"题。");
        holder.context.setText(obj.get("context").toString());
        holder.name.setText(obj.get("name").toString());
        // The raw ctime text is formatted by net.toDataDay with an empty second argument before
        // display.
        holder.ctime.setText(net.toDataDay(obj.get("ctime").toString(),""));

        // The listener is set on pview, which covers the row, so a tap anywhere on it reports the
        // position captured at bind time.
        holder.pview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCallbackListener.callBack(position,v);

            }
        });

    }



    @Override
    public int getItemCount() {
        return LstDat.size();
    }
}
