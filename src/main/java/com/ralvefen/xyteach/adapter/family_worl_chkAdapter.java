/*
 * Shows one question per row with its prompt, pictures, video and audio, then the answer's text,
 * audio, pictures and video, then a review area. Row fields come from Gson map rows read by key.
 * The typed review text and the review audio details live in the parallel reviews list at the same
 * index. Comma-separated picture lists are laid out by setImg in rows of four, using a counter and
 * row state kept on the ViewHolder. Audio and record-button taps go to the CallbackListener with
 * the row position and the tapped view, and touches on the record area go to one shared touch
 * listener. Picture taps open a viewer activity, and video taps start playback.
 */
package com.ralvefen.xyteach.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pgnr;
import com.ralvefen.xyteach.my.myPhotoExpandShow;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class family_worl_chkAdapter extends RecyclerView.Adapter<family_worl_chkAdapter.ViewHolder> {

    /**
     * Context used to build the picture cells and row layouts in setImg.
     */
    private Context mContext;
    /**
     * Raw list of Gson LinkedTreeMap rows. Every bind and click casts the element at a position to
     * LinkedTreeMap, so any other element type fails with ClassCastException.
     */
    private List LstDat;
    /**
     * One touch listener shared by the record area of every row. The row position reaches it only
     * through the view's tag, which is set in onBindViewHolder.
     */
    private View.OnTouchListener TouchListener;
    /**
     * Receives every audio tap and record-button tap. All of them use the same callBack(position,
     * view), so the receiver can only tell them apart by the view.
     */
    private CallbackListener mCallbackListener;
    /**
     * Review state for each row, read and written by row index, so it must hold at least as many
     * entries as LstDat.
     */
    private ArrayList<pgnr> lstpgnr;

    /**
     * rows holds Gson LinkedTreeMap rows. reviews must be index-aligned with it, because typed
     * review text is stored into reviews at the same position.
     */
    public family_worl_chkAdapter(List rows, Context context,
                                  View.OnTouchListener vTouchListener,
                                  CallbackListener callbackListener, ArrayList<pgnr> reviews)
    {
        LstDat = rows;
        mCallbackListener = callbackListener;
        TouchListener = vTouchListener;
        mContext = context;
        lstpgnr =reviews;
    }

    /**
     * Caches the row's views, plus the picture-grid state that setImg updates while it fills a
     * container.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView sn ; TextView context ;
        TextView urlTime;TextView answerContent;
        TextView answerSoundTime ;TextView teacherSoundTime ;
        TextView teacherSay_view;
        LinearLayout img ; LinearLayout sounds ; LinearLayout sound ; LinearLayout teacherSound_s ; //第一个回放
        ImageView videoimg ;                        EditText teacherSay ;
        LinearLayout answerImg ; ImageView answerVidioImg ;RelativeLayout videoimgs ;RelativeLayout answerVidioImgs ;
        RelativeLayout soundget;
        public ViewHolder(View view) {
            super(view);
            sn =view.findViewById(R.id.sn);        context=view.findViewById(R.id.context);
            urlTime=view.findViewById(R.id.urlTime);      answerContent=view.findViewById(R.id.answerContent);
            answerSoundTime=view.findViewById(R.id.answerSoundTime); teacherSoundTime=view.findViewById(R.id.teacherSoundTime);
            teacherSay_view=view.findViewById(R.id.teacherSay_view);
            img=view.findViewById(R.id.img);         videoimg=view.findViewById(R.id.videoimg);
            answerImg=view.findViewById(R.id.answerImg); answerVidioImg=view.findViewById(R.id.answerVidioImg);
            videoimgs=view.findViewById(R.id.videoimgs); answerVidioImgs=view.findViewById(R.id.answerVidioImgs);
            soundget=view.findViewById(R.id.soundget);
            sound=view.findViewById(R.id.sound);       sounds=view.findViewById(R.id.sounds);
            teacherSound_s=view.findViewById(R.id.teacherSound_s);
            teacherSay = view.findViewById(R.id.teacherSay);
            // The rounded grey border is applied once, when the holder is created, not on every
            // bind.
            teacherSay.setBackground(net.getRadiusBorder(10,"#E2E2E2"));
        }

        /**
         * totimg is the index of the last cell setImg added to the current container, and -1 means
         * none yet. mLine is the horizontal row that is receiving cells. The question grid and the
         * answer grid share both fields, so each grid resets totimg before it is filled.
         */
        int totimg = -1;                        LinearLayout mLine;
        /**
         * The listener last attached to teacherSay, kept so that the next bind can detach it.
         */
        TextWatcher watcher;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. The parent is
        // still passed so that the layout's own params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_worl_chk,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int positoon = holder.getAdapterPosition();
                LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(positoon );

            }
        });
        return holder;
    }
    /**
     * Adds one picture cell to imgline, with four cells per horizontal row. Starting from totimg
     * -1, the first four calls raise it to 0, 1, 2 and 3 and fill the first row, and the fifth
     * call (4 % 4 == 0) opens a second row. The caller must reset totimg to -1 for a new
     * container, or mLine may be null or still point at a row of the other grid. Each cell is a
     * RelativeLayout tagged with its path, and it holds an ImageView that Glide loads from
     * net.ImgUrl plus the path.
     */
    private void setImg(String path, LinearLayout imgline, ViewHolder holder)
    {
        holder.totimg ++ ;
        if (holder.totimg%4==0)//新建
        {
            holder.mLine = new LinearLayout(mContext);
            holder.mLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
            int padding = net.dp2px(mContext,5);holder.mLine.setPadding(0,padding,0,0);//父间距
            imgline.addView(holder.mLine);
        }
        RelativeLayout rely = new RelativeLayout(mContext);
        // Every cell gets the same weight 1, so the cells of a row share its width equally.
        rely.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
        holder.mLine.addView(rely);
        rely.setTag(path);

        ImageView newimg = new ImageView(mContext);newimg.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lys = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);//权重1
        newimg.setLayoutParams(lys);
        int pad = net.dp2px(mContext,5);
        newimg.setPadding(  pad, pad,  0, 0 );//间距


        newimg.setAdjustViewBounds(true);//自适应高度
        GlideUtil.setPicCenter(net.ImgUrl+path,newimg);
        rely.addView(newimg);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(position);

        // Gson gives numbers a decimal part, so replacing ".0" turns a value such as 3.0 into 3
        // for the question label.
        holder.sn.setText("第"+net.getv(obj,"sn").replace(".0","")+"题");
        holder.context.setText(net.getv(obj,"context"));
        if(!net.getv(obj,"img").equals(""))//多张图片显示
        {
            holder.img.setVisibility(View.VISIBLE);
            // The reset runs before the layout, so a recycled holder neither keeps the previous
            // row's cells nor continues its cell count.
            holder.totimg = -1;holder.img.removeAllViews();
            String[] photosList = net.getv(obj,"img").split(",");//逗号分隔
            for(int i=0; i<photosList.length; i++){
                setImg(photosList[i],holder.img,holder);
            }
            // Worked example: six pictures leave totimg at 5, so six cells. 6 % 4 is 2, so the loop
            // runs for 2 and 3 and adds two blank cells with an empty path.
            if (holder.totimg!=-1) {if ((holder.totimg+1) % 4 != 0) //不是4的倍数
            {   int filled = (holder.totimg+1)%4 ;  for (int a = filled;a<4;a++) { setImg("",holder.img,holder); }
            }}

            // Reads the row again by adapter position at tap time. It passes the raw comma-split
            // paths as an ArrayList extra named photosList, without net.ImgUrl and without the
            // blank padding cells.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positoon = holder.getAdapterPosition();
                    LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(positoon );
                    Context context = v.getContext();
                    List photo = new ArrayList();
                    for (String p : net.getv(obj,"img").split(",")) photo.add(p);
                    Intent intent = new Intent(context, myPhotoExpandShow.class);
                    Log.i("【HTTP】",intent.toString() );
                    intent.putExtra("photosList", (Serializable)photo  );
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//防止重复启动
                    context.startActivity(intent);//fragment中会报错，使用getactivity.startActivity
                }
            });
        }
        else holder.img.setVisibility(View.GONE);
        // Visibility depends on the vedioImg thumbnail key, while a tap plays the path stored
        // under the separate vedio key.
        if(!net.getv(obj,"vedioImg").equals(""))//视频缩略图
        {
            holder.videoimgs.setVisibility(View.VISIBLE);
            GlideUtil.setCornerPic(net.ImgUrl+net.getv(obj,"vedioImg"),holder.videoimg,5);
            holder.videoimgs.setOnClickListener(new View.OnClickListener() {//视频播放
                @Override
                public void onClick(View v) {
                    int positoon = holder.getAdapterPosition();
                    LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(positoon );
                    net.VideoPlay( net.getv(obj,"vedio") );
                }
            });
        }
        else holder.videoimgs.setVisibility(View.GONE);

        holder.urlTime.setText(net.getv(obj,"urlTime"));
        // The question audio bar is shown only when a sound path is present, but its click
        // listener is attached in both cases.
        if(!net.getv(obj,"sound").equals("")) { //语音
            holder.sound.setVisibility(View.VISIBLE);
            holder.urlTime.setText(net.getv(obj,"urlTime"));
        }
        else holder.sound.setVisibility(View.GONE);
        holder.sound.setOnClickListener(new View.OnClickListener() {//语音回放0
            @Override
            public void onClick(View view) {
                mCallbackListener.callBack(position,view);
            }
        });
        holder.answerContent.setText(net.getv(obj,"answerContent"));
        // The answer audio duration, the visibility and the click listener are all set together,
        // and only when answerSound is non-empty.
        if(!net.getv(obj,"answerSound").equals("")) {//回答语音播放
            holder.answerSoundTime.setText(net.getv(obj,"answerSoundTime"));
            holder.sounds.setVisibility(View.VISIBLE);
            holder.sounds.setOnClickListener(new View.OnClickListener() {//语音回放0
                @Override
                public void onClick(View view) {
                    mCallbackListener.callBack(position,view);
                }
            });
        }
        else holder.sounds.setVisibility(View.GONE);

        if(!net.getv(obj,"answerImg").equals(""))
        {
            holder.answerImg.setVisibility(View.VISIBLE);
            // This is the same reset as for the question grid. It is needed again because both
            // grids share setImg's totimg and mLine.
            holder.totimg = -1;holder.answerImg.removeAllViews();
            String[] photosList = net.getv(obj,"answerImg").split(",");//逗号分隔
            for(int i=0; i<photosList.length; i++){
                setImg(photosList[i],holder.answerImg,holder);
            }
            if (holder.totimg!=-1) {        if ((holder.totimg+1) % 4 != 0) //不是4的倍数
            {   int filled = (holder.totimg+1)%4 ;  for (int a = filled;a<4;a++) { setImg("",holder.answerImg,holder); }    }    }
            holder.answerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positoon = holder.getAdapterPosition();
                    LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(positoon );
                    Context context = v.getContext();
                    List photo = new ArrayList();
                    for (String p : net.getv(obj,"answerImg").split(",")) photo.add(p);
                    Intent intent = new Intent(context, myPhotoExpandShow.class);
                    Log.i("【HTTP】",intent.toString() );
                    intent.putExtra("photosList", (Serializable)photo  );
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//防止重复启动
                    context.startActivity(intent);//fragment中会报错，使用getactivity.startActivity
                }
            });   }
        else holder.answerImg.setVisibility(View.GONE);

        // answerVidioImg drives the thumbnail and its visibility, while answerVedio is the path
        // handed to net.VideoPlay.
        if(!net.getv(obj,"answerVidioImg").equals("")) {//视频缩略图
            holder.answerVidioImgs.setVisibility(View.VISIBLE);
            GlideUtil.setCornerPic(net.ImgUrl+net.getv(obj,"answerVidioImg"),holder.answerVidioImg,5);
            holder.answerVidioImgs.setOnClickListener(new View.OnClickListener() {//视频播放
                @Override
                public void onClick(View v) {
                    int positoon = holder.getAdapterPosition();
                    LinkedTreeMap obj= (LinkedTreeMap) LstDat.get(positoon );
                    net.VideoPlay( net.getv(obj,"answerVedio") );
                }
            });
        }
        else holder.answerVidioImgs.setVisibility(View.GONE);

        // The watcher of the row this holder showed before is dropped first, so setText does not
        // write into that row's review. The box shows the review as typed or recorded so far.
        holder.teacherSay.removeTextChangedListener(holder.watcher);
        // The new row's watcher is attached only at the end of this method, after this setText, so
        // loading the stored text is not copied back into the list.
        holder.teacherSay.setText(lstpgnr.get(position).teacherSay);
        // teacherSound must not be null here. An empty string hides the review audio bar, and any
        // other value shows the bar with its duration.
        if(!lstpgnr.get(position).teacherSound.equals("")) {//语音
            holder.teacherSound_s.setVisibility(View.VISIBLE);
            holder.teacherSoundTime.setText(lstpgnr.get(position).teacherSoundTime);
            holder.teacherSound_s.setOnClickListener(new View.OnClickListener() {// 回放0
                @Override
                public void onClick(View view) {
                    mCallbackListener.callBack(position,view);
                }
            });
        }
        else holder.teacherSound_s.setVisibility(View.GONE);

        // The tag carries the row position to the shared TouchListener, since that listener is not
        // bound to any one row.
        holder.soundget.setTag(position);//状态//必须先设置标签,然后在监听才生效
        holder.soundget.setOnTouchListener(TouchListener);
        // Only status 1 shows the editable box and the record button; stripping ".0" makes 1.0
        // count as 1. Any other status shows the server's teacherSay as read-only text. Example:
        // status 2.0 becomes "2", so that row is read-only.
        if(!net.getv(obj,"status").replace(".0","").equals("1")){//没。批改//恢复除点评以外的状态编辑语音
            holder.teacherSay_view.setText(net.getv(obj,"teacherSay"));
            holder.teacherSay.setVisibility(View.GONE);holder.soundget.setVisibility(View.GONE);holder.teacherSay_view.setVisibility(View.VISIBLE);
        }
        else {holder.teacherSay.setVisibility(View.VISIBLE);holder.soundget.setVisibility(View.VISIBLE);holder.teacherSay_view.setVisibility(View.GONE);}            //点击输入状态控件，只有放开的时候才触发事件
        // soundget gets this click listener as well as the shared touch listener. Its clicks
        // report this row's position to the callback.
        holder.soundget.setOnClickListener(new View.OnClickListener() {//语音回放0
            @Override
            public void onClick(View view) {
                mCallbackListener.callBack(position,view);
            }
        });        //获取文字输入内容
        // Each change copies the full box text into the review at this bind's position. The typed
        // text therefore survives recycling and stays available in the reviews list.
        holder.teacherSay.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {   }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {   }
            @Override
            public void afterTextChanged(Editable editable) {
                pgnr state = lstpgnr.get(position);
                state.teacherSay = holder.teacherSay.getText().toString();
            }        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from LstDat alone. The reviews list is indexed with the same
        // positions, so it must not be shorter.
        return LstDat.size();
    }
}
