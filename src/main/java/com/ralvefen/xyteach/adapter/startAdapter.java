/*
 * Binds each list item, using the start layout, as an image: the item's toString is appended to
 * net.ImgUrl and loaded into R.id.img through GlideUtil.setCornerPic with 1.0F.
 */
package com.ralvefen.xyteach.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.dlc.commonlibrary.ui.adapter.BaseRecyclerAdapter;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;

public class startAdapter extends BaseRecyclerAdapter<Object> {
    private Context context;


    public startAdapter(Context context){
        this.context=context;
    }
    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.start;
    }


    @Override
    public void onBindViewHolder(final CommonHolder holder, final int position) {
        ImageView img = holder.getView(R.id.img);
        // A null item would throw here.
        String url = getItem(position) .toString();
        GlideUtil.setCornerPic(net.ImgUrl + url, img, 1.0F);

    }
}
