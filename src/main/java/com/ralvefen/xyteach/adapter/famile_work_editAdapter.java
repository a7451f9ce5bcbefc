/*
 * Edits a list of work items, one row per question, each with a numbered label, editable text, an
 * optional sound row, a grid of pictures built at run time, and an optional video thumbnail. Taps
 * on the video upload, add-image, video thumbnail and sound views go to the callback with the row
 * position, while addVoice uses a touch listener shared by all rows. Typed text is written back
 * into the row's work object. SetImages and setImg share per-holder state (totimg, mLine, lstImg,
 * iposition) to lay out tiles four to a line, with the add button in the last tile. Deleting a
 * picture after confirming rewrites the item's comma-joined image string.
 */
package com.ralvefen.xyteach.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ralvefen.xyteach.bean.work;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.deleteDialog;
import com.ralvefen.xyteach.unit.net;

import java.util.ArrayList;
import java.util.List;

public class famile_work_editAdapter extends RecyclerView.Adapter<famile_work_editAdapter.ViewHolder> {
    private ArrayList LstDat;
    private CallbackListener mCallbackListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private int pclassState;
    private String pSataus;
    private View.OnTouchListener TouchListener;
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Index of the last tile placed, -1 before any; setImg increments it first, so the first
         * tile is 0 and tiles 0, 4, 8 each start a new line.
         */
        int totimg = -1;
        TextView sn;
        EditText content;
        TextView soundlen;
        RelativeLayout addVoice;
        RelativeLayout UploadVido;
        ImageView addImg;
        RelativeLayout videoimgs;
        LinearLayout sound,imgline;
        ImageView img,videoimg;
        /**
         * Position of the item whose pictures the grid shows; the delete handler writes the new
         * image string back to this item.
         */
        int iposition;
        LinearLayout mLine;
        /**
         * Image paths of the current item in display order; delete removes entries from it before
         * rejoining.
         */
        List<String> lstImg = new ArrayList<>();
        /**
         * The watcher currently attached to content, kept so a rebind can detach it.
         */
        TextWatcher watcher;

        public ViewHolder(View view) {
            super(view);
            sn = view.findViewById(R.id.sn);
            content = view.findViewById(R.id.content);
            soundlen = view.findViewById(R.id.soundlen);
            addVoice = view.findViewById(R.id.addVoice);
            UploadVido = view.findViewById(R.id.UploadVido);
            addImg = view.findViewById(R.id.addImg);
            videoimgs = view.findViewById(R.id.videoimgs);
            imgline = view.findViewById(R.id.imgparent);
            sound = view.findViewById(R.id.sound);
            img = view.findViewById(R.id.img);
            videoimg = view.findViewById(R.id.videoimg);

        }
    }

    public famile_work_editAdapter(ArrayList items, Context context,View.OnTouchListener vTouchListener,CallbackListener callbackListener) {
        LstDat = items;
        mInflater = LayoutInflater.from(context);
        mCallbackListener = callbackListener;
        mContext = context;
        TouchListener = vTouchListener;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        mCallbackListener = callbackListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.famile_work_edit, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // LstDat is a raw list and must hold work objects here.
        final work obj = (work) LstDat.get(position);
        final int i = position;
        // One touch listener serves every row, so it reads the row position from this tag.
        holder.addVoice.setTag(i);
        holder.addVoice.setOnTouchListener(TouchListener);
        holder.UploadVido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.callBack(position,v);
            }
        });
        holder.addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.callBack(position,v);
            }
        });
        holder.videoimgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.callBack(position,v);
            }
        });
        holder.sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.callBack(position,v);
            }
        });
        holder.sn.setText("第" + obj.getSn() + "题");
        // The watcher of the item this holder showed before is dropped first, so setText does not
        // copy this item's text into it.
        holder.content.removeTextChangedListener(holder.watcher);
        holder.content.setText(obj.getContext());
        // An empty urlTime means no recording, and only then is the sound row hidden.
        if(!obj.getUrlTime().equals("")) {
            holder.sound.setVisibility(View.VISIBLE);
            holder.soundlen.setText(obj.getUrlTime());
        }
        else holder.sound.setVisibility(View.GONE);

        if(!obj.getImg().equals("")){
            holder.iposition = position;
            // The image string is comma-separated, so "a.jpg,b.jpg" gives two paths and, through
            // SetImages, two picture tiles plus the add tile.
            String [] arImg = obj.getImg().split(",");
            holder.lstImg.clear();
            for(int ii=0;ii<arImg.length;ii++){
                 holder.lstImg.add(arImg[ii]);
            }
            SetImages(holder);
        }else if(holder.addImg.getParent()!=holder.UploadVido.getParent()){
            // A recycled holder still shows another item's grid, with the add button inside it.
            holder.imgline.removeAllViews();
            ((ViewGroup)holder.addImg.getParent()).removeView(holder.addImg);
            ((ViewGroup)holder.UploadVido.getParent()).addView(holder.addImg,0);
        }

        if(!obj.getVedioImg().equals("")){
            holder.videoimgs.setVisibility(View.VISIBLE);
            GlideUtil.setPic(net.ImgUrl + obj.getVedioImg(), holder.videoimg);
        }
        else holder.videoimgs.setVisibility(View.GONE);

        // Attached only after setText, so filling the field during binding does not fire it;
        // afterwards each edit stores the full text in this row's work object.
        holder.content.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                obj.setContext(holder.content.getText().toString());
            }
        });


    }

    /**
     * Clears the grid, adds one tile per path, then a last tile holding the add button. With five
     * paths, tiles 0 to 3 fill the first line and the fifth picture and the add button share the
     * second.
     */
    private void SetImages(final ViewHolder holder){
        holder.totimg = -1;
        holder.imgline.removeAllViews();
        for(int i=0;i<holder.lstImg.size();i++){
            setImg(holder.lstImg.get(i),i,holder);
        }

        setImg("",0,holder);
    }

    /**
     * Adds one tile to the grid: the add button when path is empty, otherwise a picture with a
     * delete cross. t is 1dp in pixels and the cross is 20dp square.
     */
    private void setImg(String path,final int index,final ViewHolder holder){
        holder.totimg++;
        final int t = net.dp2px(mContext,1);
        final int deleteIconSize = net.dp2px(mContext,20);

        if(holder.totimg % 4 == 0){
            // Each new line is kept in mHolder.mLine so the next three calls add their tiles to
            // it.
            holder.mLine =  new LinearLayout(mContext);
            holder.mLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.mLine.setPadding(0,t,0,0);
            holder.imgline.addView(holder.mLine);
        }

        RelativeLayout m = new RelativeLayout(mContext);
        // Weight 1 lets the tiles of a line share its width.
        m.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        holder.mLine.addView(m);
        if(path.equals("")){
            // A view can have only one parent, and addView throws otherwise, so addImg is first
            // detached from wherever it sits, its layout slot or an earlier tile.
            ViewGroup p = (ViewGroup)holder.addImg.getParent();
            if(p!=null)
                p.removeView(holder.addImg);
            m.addView(holder.addImg);
        }else {
            // The tag marks a picture tile. Delete looks the path up in lstImg when tapped, as
            // earlier deletes shift the indices.
            m.setTag(index);
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Reuses addImg's layout params so a picture takes the same size as the add button.
            imageView.setLayoutParams(holder.addImg.getLayoutParams());
            imageView.setAdjustViewBounds(true);
            GlideUtil.setCornerPic(net.ImgUrl + path, imageView,5);
            m.addView(imageView);

            // The cross is added after the picture, so the RelativeLayout draws it over the
            // picture's top-left corner.
            ImageView delimg = new ImageView(mContext);
            delimg.setScaleType(ImageView.ScaleType.FIT_XY);
            delimg.setLayoutParams(new LinearLayout.LayoutParams(deleteIconSize, deleteIconSize));
            delimg.setPadding(t,t,0,0);
            delimg.setImageResource(R.drawable.ic_wrong);
            m.addView(delimg);

            // The whole tile, not only the cross, opens the confirm dialog.
            m.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    deleteDialog deleteDialog = new deleteDialog(mContext,"","");
                    deleteDialog.setOnSureListener(content -> {
                        // Only an "ok" result deletes anything.
                        if (!content.equals("ok"))
                            return false;

                        // Removes the tile's path, drops the tile, then rejoins what is left. For
                        // example, deleting b from a,b,c stores "a,c".
                        int i = holder.lstImg.indexOf(path);
                        // indexOf finds the first match, so with duplicate paths the first copy is
                        // removed.
                        holder.lstImg.remove(i);
                        ((ViewGroup) view.getParent()).removeView(view);
                        String imgs = "";
                        for(i=0;i<holder.lstImg.size();i++){
                            imgs+= (imgs.equals("") ? "" : ",") + holder.lstImg.get(i);
                        }
                        ((work)LstDat.get(holder.iposition)).setImg(imgs);
                        return false;
                    });
                    deleteDialog.show();
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return LstDat.size();
    }
}
