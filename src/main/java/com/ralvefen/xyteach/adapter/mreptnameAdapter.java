/*
 * Shows one roll-call row per student map in LstDat and lets the teacher change a student's
 * attendance status by tapping two icons. Each tap edits the row map and the icon at once.
 * postData then sends the new status to liaisonClass/checkStudent. On success it refreshes the
 * leave and roll-call counters. On a refused or failed request it puts the old value back and
 * rebinds every row. The current status is held twice, in the row map's "status" entry and in the
 * R.id.say tag on holder.status, and both click handlers read the tag.
 */
package com.ralvefen.xyteach.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;
import cn.dlc.commonlibrary.utils.ToastUtil;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.my.fchklogin;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

public class mreptnameAdapter extends RecyclerView.Adapter<mreptnameAdapter.ViewHolder> {
    /**
     * Rows are Gson LinkedTreeMaps whose list reference is shared with the caller; clicks and
     * postData change their "status" entries in place.
     */
    private ArrayList LstDat;
    private TextView leaveCountView,rollCallView;
    /**
     * When isRepP is "1.0", both icon handlers return at once, so the statuses cannot be changed
     * from this list.
     */
    private String qj,isRepP;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView headImg,status,status1;
        TextView name,phone;

        public ViewHolder(View view) {
            super(view);
            headImg = view.findViewById(R.id.headImg);
            status = view.findViewById(R.id.status);
            status1 = view.findViewById(R.id.status1);
            name = view.findViewById(R.id.name);
            phone = view.findViewById(R.id.phone);
        }
    }
    /**
     * The two TextViews are written only after a successful postData; leaveCountView also supplies
     * the Context for toasts and for starting the login screen.
     */
    public mreptnameAdapter(ArrayList records, TextView leaveCountView, String qjnum, TextView rollCallView, String isRep) {
        LstDat = records;
        this.leaveCountView=leaveCountView;
        qj=qjnum;
        this.rollCallView=rollCallView;
        isRepP= isRep;
    }

    @Override
    public mreptnameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mreptnam, parent, false);
        mreptnameAdapter.ViewHolder holder = new mreptnameAdapter.ViewHolder(view);
        // Listeners are attached once per holder, not per bind, so they look up the row through
        // getAdapterPosition at tap time instead of using a captured position.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isRepP.equals("1.0")) return;
                int positoon = holder.getAdapterPosition();
                LinkedTreeMap obj = (LinkedTreeMap) LstDat.get(positoon);
                // The tag, not the map, gives the current status; onBindViewHolder stores it
                // already stripped of ".0" and with "0" turned into "1".
                String status=holder.status.getTag(R.id.say).toString();
                // cycle 3 -> 1 -> 4 -> 3
                if (status.equals("3")) {
                    status="1";
                }else if (status.equals("1")) {
                    status="4";
                } else {
                    status="3";
                }

                // put returns the previous value, which may be the server's Double such as 4.0;
                // postData puts it back if the change is refused.
                Object old = obj.put("status", status);
                // Both "3" and any other value show ic_wrong; only "4" and "1" have their own
                // icons.
                holder.status.setImageResource(status.equals("4") ? R.drawable.arl6 :
                        (status.equals("1") ? R.drawable.ic_xze2 : (status.equals("3")? R.drawable.ic_wrong : R.drawable.ic_wrong)));
                holder.status.setTag(R.id.say,status);
                postData(status, obj, old);
            }
        });
        holder.status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isRepP.equals("1.0")) return;
                int positoon = holder.getAdapterPosition();
                LinkedTreeMap obj = (LinkedTreeMap) LstDat.get(positoon);
                // This handler reads the tag on holder.status, so both icons share one status, and
                // a student on leave ("4") cannot be toggled here.
                String status = holder.status.getTag(R.id.say).toString();
                if (status.equals("4")) return;
                // "2" becomes "1", and any other value, for example "3", becomes "2".
                status = status.equals("2") ? "1" : "2";
                holder.status.setTag(R.id.say, status);
                Object old = obj.put("status", status);
                holder.status1.setImageResource(status.equals("2") ? R.drawable.arl7 : R.drawable.arl8);
                postData(status, obj, old);
            }
        });
        return holder;
    }
    /**
     * The request sends the row's classId as "id". Each key read here must be present, or toString
     * throws. If the change is refused or fails, the row gets its old status back.
     */
    private  void postData(String status,LinkedTreeMap obj,Object old){
        HttpParams params=new HttpParams();
        params.put("id",obj.get("classId").toString());
        params.put("studentId",obj.get("studentId").toString());
        params.put("opentimeId",obj.get("opentimeId").toString());
        params.put("status",status);
        Http.get().GetDataT("liaisonClass/checkStudent",params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try{
                    // On code 0 the rows already hold the new status, so only the two counters are
                    // refreshed.
                    if(bean.code==0){
                        LinkedTreeMap data=(LinkedTreeMap)bean.data;
                        int leaveCount=0;

                        // Counts rows whose status reads "4": the String written by the status
                        // tap or the Double 4.0 loaded from the server.
                        for (int i=0;i<LstDat.size();i++){
                            LinkedTreeMap row = (LinkedTreeMap) LstDat.get(i);
                            if (row.get("status").toString().replace(".0","").equals("4")){
                                leaveCount=leaveCount+1;
                            }
                        }

                        leaveCountView.setText(leaveCount+" 人请假");
                        // rollCallNum comes from the response, not from the rows; Gson parses
                        // numbers as Double, so 12.0 shows as "12".
                        rollCallView.setText(" 已点名 "+data.get("rollCallNum").toString().replace(".0","")+" 名学员");


                    }else{
                        // Restoring old and calling notifyDataSetChanged rebinds every row, so
                        // icons and tags go back to the saved value.
                        obj.put("status", old);
                        notifyDataSetChanged();
                        if(bean.code==101){
                            //登陆过期、请重新登陆
                            Context context = leaveCountView.getContext();
                            Intent intent = new Intent(context, fchklogin.class);
                            // NEW_TASK with CLEAR_TASK replaces the whole task with the login
                            // screen, and NEW_TASK also lets a non-Activity context start it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                        ToastUtil.showOne(leaveCountView.getContext(),bean.msg);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, Throwable e) {
                // A network failure is handled like a refusal: the old status comes back and the
                // error message is shown.
                obj.put("status", old);
                notifyDataSetChanged();
                ToastUtil.showOne(leaveCountView.getContext(), msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LinkedTreeMap obj = (LinkedTreeMap) LstDat.get(position);
        holder.name.setText(obj.get("name").toString());
        holder.phone.setText(obj.get("relation").toString()+"："+ obj.get("phone").toString());
        // The number is captured on each bind, so a recycled holder dials the row it currently
        // shows.
        String phoneNum=obj.get("phone").toString();
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneNum);
                intent.setData(data);
                v.getContext().startActivity(intent);
            }
        });
        // headImg holds a path that is appended to net.ImgUrl.
        GlideUtil.setCirclePic(net.ImgUrl+obj.get("headImg").toString(),holder.headImg);
        //status 0 未签到
        //status  1 正常
        //status 3 迟到
        //status 2 待确认
        //status 4 请假


        String status = obj.get("status")
                .toString().replace(".0", "");
        // Gson numbers arrive as Doubles such as 4.0, so ".0" is stripped first; a "0" then shows
        // and is tagged as "1", while the map keeps its 0.
        if (status.equals("0")) {
            status = "1";
        }
        holder.status.setTag(R.id.say, status);
        holder.status.setImageResource(status.equals("4") ? R.drawable.arl6 :
                (status.equals("1") ? R.drawable.ic_xze2 : (status.equals("3")? R.drawable.ic_wrong : R.drawable.ic_wrong)));
        // status1 shows arl7 only for "2"; every other status shows arl8.
        holder.status1.setImageResource(status.equals("2") ? R.drawable.arl7 : R.drawable.arl8);

    }

    @Override
    public int getItemCount() {
        return LstDat.size();
    }
}
