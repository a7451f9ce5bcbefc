/*
 * Shows one row per student from a list of Gson-parsed maps, each holding a student name, a head
 * image path and a list of medals. Each row has a round head image, the name, and the first
 * medal's name and picture, inflated from the classgloryedit_top layout. Tapping the del area of a
 * row with a medal passes the row's position and the tapped view to the callback given at
 * construction.
 */
package com.ralvefen.xyteach.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class classgloryedit_topAdapter extends RecyclerView.Adapter<classgloryedit_topAdapter.ViewHolder> {
    /**
     * Raw list of LinkedTreeMap rows, kept by reference, so the row count follows the caller's
     * list.
     */
    private List LstDat;
    private CallbackListener mCallbackListener;
    private int pclassState;
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView headImg;
        ImageView url;
        TextView name;
        TextView medalName;
        LinearLayout del;


        public ViewHolder(View view) {
            super(view);
            headImg = view.findViewById(R.id.headImg);
            url = view.findViewById(R.id.url);
            name = view.findViewById(R.id.name);
            medalName = view.findViewById(R.id.medalName);
            del = view.findViewById(R.id.del);
        }
    }

    public classgloryedit_topAdapter(List items,CallbackListener callbackListener) {
        LstDat = items;
        mCallbackListener = callbackListener;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.classgloryedit_top, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // Each element must be a LinkedTreeMap whose studentName and headImg entries are present,
        // since toString on a missing entry throws NullPointerException.
        LinkedTreeMap obj = (LinkedTreeMap) LstDat.get(position);
        holder.name.setText(obj.get("studentName").toString());
        // Image addresses are net.ImgUrl followed by the stored relative path.
        GlideUtil.setCirclePic(net.ImgUrl + obj.get("headImg").toString(), holder.headImg);

        // With no medals the row keeps only name and head image, and del has no listener; a reused
        // row drops the last medal and its listener.
        ArrayList medals = (ArrayList) obj.get("medals");
        if(medals.size() == 0) {
            holder.medalName.setText("");
            holder.url.setImageDrawable(null);
            holder.del.setOnClickListener(null);
            return;
        }
        // Only the first medal is shown; any later entries in the list are ignored.
        LinkedTreeMap medal = (LinkedTreeMap)medals.get(0);
        holder.medalName.setText(medal.get("medalName").toString());
        GlideUtil.setPic(net.ImgUrl + medal.get("url").toString(), holder.url);

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound.
                mCallbackListener.callBack(position,v);
            }
        });
    }



    @Override
    public int getItemCount() {
        return LstDat.size();
    }
}
