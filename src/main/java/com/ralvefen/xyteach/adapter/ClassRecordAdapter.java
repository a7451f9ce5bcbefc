/*
 * Shows class record rows, each a map parsed by Gson, in a RecyclerView: a five-star score, a
 * remark, a date, and then a voice clip, a video thumbnail or a grid of images. Click handlers for
 * collapse, voice and video are attached once per holder in onCreateViewHolder and find their row
 * through getAdapterPosition at tap time. onBindViewHolder resets the reused holder, fills stars
 * and text, and for image rows calls setImg once per path. setImg builds the grid three cells per
 * line, tracking the last cell in totimg and the current line in mLine, using the mContext
 * captured when holders are created.
 */
package com.ralvefen.xyteach.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.my.myPhotoExpandShow;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class ClassRecordAdapter extends RecyclerView.Adapter<ClassRecordAdapter.ViewHolder> {

    private Activity act;
    /**
     * 1 means the image area is shown, 0 collapsed; one value is held for the whole adapter and
     * flipped by each dtop tap.
     */
    private int isExp = 1;//是否收起
    private Context mContext;
    private ArrayList LstDat;

    //构造函数
    public ClassRecordAdapter(ArrayList records, Activity activity) {
        LstDat = records;
        act = activity;
    }

    //声明一个 静态内部类,持有所有控件
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView say;
        TextView soundlen;
        TextView txt1;
        RelativeLayout imgline;
        ImageView voiceimg;    //音频图片
        LinearLayout imglineimg;
        ImageView dtop;    //上折图片
        ImageView videoimg;    //视频图片

        ImageView[] arStar = new ImageView[5];
        /**
         * Index of the last grid cell added; -1 means the grid is empty, so the next cell gets
         * index 0 and opens a new line.
         */
        int totimg = -1;        //图片数
        /**
         * Image paths of the bound row, handed to the photo viewer when any cell is tapped.
         */
        ArrayList<Object> lst = new ArrayList<>();    //图片列表
        LinearLayout mLine;
        View lineUp;//上渐变线
        View  lineDown0;    //底直线
        View  lineDown1;    //底斜线左
        View  lineDown2;    //底斜线右
        View  sound;    //语音层
        View  video;    //视频层
        //绑定控件
        public ViewHolder(View view) {
            super(view);

            say = view.findViewById(R.id.say);
            soundlen = view.findViewById(R.id.soundlen);
            txt1 = view.findViewById(R.id.txt1);
            imgline = view.findViewById(R.id.imgline);
            voiceimg = view.findViewById(R.id.voiceimg);
            imglineimg = view.findViewById(R.id.imglineimg);
            dtop = view.findViewById(R.id.dtop);
            videoimg = view.findViewById(R.id.videoimg);

            arStar[0] = view.findViewById(R.id.star1);
            arStar[1] = view.findViewById(R.id.star2);
            arStar[2] = view.findViewById(R.id.star3);
            arStar[3] = view.findViewById(R.id.star4);
            arStar[4] = view.findViewById(R.id.star5);

            lineUp = view.findViewById(R.id.lineUp);
            lineDown0 = view.findViewById(R.id.lineDown0);
            lineDown1 = view.findViewById(R.id.lineDown1);
            lineDown2 = view.findViewById(R.id.lineDown2);
            sound = view.findViewById(R.id.sound);
            video = view.findViewById(R.id.video);



        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classrecord, parent, false);
        // Kept for setImg, which creates its layouts and images outside any view callback.
        mContext = view.getContext();
        final ViewHolder holder = new ViewHolder(view);

        //收起
        holder.dtop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap toggles between hiding imgline with the shouq2 icon and showing it with
                // the shouqi icon.
                if (isExp==1) {
                    isExp = 0;
                    holder.dtop.setImageResource( R.drawable.shouq2 );
                    holder.imgline.setVisibility(View.GONE);
                } else {
                    isExp = 1;
                    holder.dtop.setImageResource( R.drawable.shouqi );
                    holder.imgline.setVisibility(View.VISIBLE);
                }
            }
        });

        //语音
       holder.sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read on tap rather than at creation, because the holder is rebound to other rows
                // as the list scrolls.
                int positoon = holder.getAdapterPosition();
                LinkedTreeMap obj =(LinkedTreeMap) LstDat.get(positoon);
                // Voice links get the ImgUrl prefix, and the length label and voice icon are
                // passed along to net's player.
                new net(act).audionplaynet(net.ImgUrl+obj.get("urls").toString(),holder.soundlen,holder.voiceimg);
            }
        });

        //视频
        holder.video.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int positoon = holder.getAdapterPosition();
                LinkedTreeMap obj =(LinkedTreeMap) LstDat.get(positoon);
                // Unlike voice, the video link is passed without the ImgUrl prefix.
                net.VideoPlay(obj.get("urls").toString());
            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A reused holder still has the last row's lines, layers and images: set them back first.
        holder.lineUp.setVisibility(View.VISIBLE);
        holder.lineDown0.setVisibility(View.VISIBLE);
        holder.lineDown1.setVisibility(View.VISIBLE);
        holder.lineDown2.setVisibility(View.VISIBLE);
        holder.sound.setVisibility(View.GONE);
        holder.video.setVisibility(View.GONE);
        holder.imglineimg.removeAllViews();
        holder.totimg = -1;
        holder.lst.clear();

        //首行去上线
        if (position==0)
        {
            holder.lineUp.setVisibility(View.GONE);
        }
        //末行去下线
        if (position == LstDat.size() - 1)
        {
            holder.lineDown0.setVisibility(View.GONE);
            holder.lineDown1.setVisibility(View.GONE);
            holder.lineDown2.setVisibility(View.GONE);
        }

        LinkedTreeMap obj =(LinkedTreeMap) LstDat.get(position);
        // Gson stores JSON numbers as doubles, so "7.0" is stripped to "7" before parsing. Star i
        // gets star0 when i*2 <= score, star1 when score lies strictly between (i-1)*2 and i*2,
        // else star2; for score 7 that is three star0, one star1 and one star2.
        int score =Integer.valueOf(obj.get("score").toString().replace(".0","")) ;
        for (int i = 1; i < 6; i++) {
            holder.arStar[i-1].setImageResource(
                    (i-1)*2 < score&&i*2> score? R.drawable.star1: (i*2 <= score ? R.drawable.star0: R.drawable.star2)
            );
        }


        holder.say.setText(obj.get("say").toString());
        // Same ".0" stripping; "3" marks voice and "2" video, and any other value falls through to
        // the image grid.
        String urlType = obj.get("urlType").toString().replace(".0","");


        // Media layers are used only when urls is non-empty; each branch returns early, so a voice
        // or video row never builds a grid and its txt1 shows just the date.
        if (!obj.get("urls").toString().equals("")){
         //语音
            if (urlType .equals("3"))
            {

                holder.sound.setVisibility(View.VISIBLE);
                holder.soundlen.setText(obj.get("urlTime").toString());
                holder.txt1.setText(net.toDataDay(obj.get("ctime").toString(),""));
                return ;
            } else  if (urlType .equals("2")) {
                //视频
                holder.video.setVisibility(View.VISIBLE);
                GlideUtil.setPic(net.ImgUrl + obj.get("videoFirstImg").toString(), holder.videoimg);
                holder.txt1.setText(net.toDataDay(obj.get("ctime").toString(),""));
                 return ;
             }
        }



        String s = obj.get("urls").toString();
        Log.i("【HTTP】 urls",s);
        if (s.equals("")) return ;
        // urls holds comma-separated paths, e.g. "a.jpg,b.jpg" gives two cells and the text "共2张".
        String[] urls = s.split(",");
        holder.txt1.setText(net.toDataDay(obj.get("ctime").toString(),"")+"    共" + urls.length + "张");





        for (int i=0;i<urls.length;i++)
        {
            setImg(urls[i], holder);
            holder.lst.add(urls[i]);
        }
        //填充剩余空白
        if ( holder.totimg != -1 && (holder.totimg + 1)%3 !=0 ) {
            for (int i = (holder.totimg + 1)%3; i < 3; i++) {
                setImg("", holder);
            }
        }
    }


    private void setImg(String path, final ViewHolder holder) {
        // The new index decides the layout: indexes 0, 3, 6 and so on start a new horizontal line
        // in imglineimg, and the others join mLine, where weight 1 splits the width equally.
        holder.totimg = holder.totimg + 1;
        int rate = 3;
        if( holder.totimg % 3 == 0) {
            holder.mLine = new LinearLayout(mContext);
            holder.mLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // rate*5 gives 15 pixels of top spacing between lines, and the same left and top
            // padding on each image.
            holder.mLine.setPadding(0 , rate * 5, 0 ,0);
            holder.imglineimg.addView(holder.mLine);
        }
        RelativeLayout m = new RelativeLayout(mContext);
        m.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
        holder.mLine.addView(m);

        ImageView mImg = new ImageView(mContext);
        mImg.setScaleType(ImageView.ScaleType.FIT_XY);  //设置显示模式
        mImg.setPadding(rate * 5, rate * 5, 0,0);
        mImg.setAdjustViewBounds(true);

        GlideUtil.setPicCenter(net.ImgUrl + path, mImg);
        m.addView(mImg);

        m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, myPhotoExpandShow.class);
                Log.i("【HTTP】", intent.toString());
                // The row's whole path list is sent, not just this cell, and it is read when the
                // tap happens.
                intent.putExtra("photosList", holder.lst);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }});

    }

    @Override
    public int getItemCount() {
        return LstDat.size();
    }

}
