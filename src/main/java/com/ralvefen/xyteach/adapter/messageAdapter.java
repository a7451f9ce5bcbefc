/*
 * Fills a ListView of messages from Gson map rows. Each row shows the sender name, a formatted
 * time, a round avatar, and either text or a voice bar, chosen by the message type. A view is
 * inflated only when there is none to reuse, and its widgets are cached in a HolderView stored as
 * the view's tag. Taps on text, voice, reply and delete all go to the one CallbackListener with
 * the row position and the tapped view. setCallbackListener must therefore be called before the
 * user can tap.
 */
package com.ralvefen.xyteach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.TimeCountUtil;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class  messageAdapter extends BaseAdapter {

    /**
     * Raw list of LinkedTreeMap rows. getItem returns an element unchanged, and getItemId is
     * simply the position.
     */
    private List messages;
    private LayoutInflater mInflater;
    private Context mContext;
    private CallbackListener mCallbackListener;
    public messageAdapter(List messages, Context context) {
        this.messages = messages;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }
    public void setCallbackListener(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }


    /**
     * Widgets of one row, found once in getView and reused on every later bind of that view.
     */
    public final class HolderView {
        TextView soundLength;
        TextView content;            //   内容
        TextView replay;
        TextView name;TextView ClssHour;
        ImageView img;
        ImageView delimg;
        ImageView headimg;
        LinearLayout audio;
    }
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * A null-safe field read: a missing key or a null value yields "", so the checks below compare
     * against the empty string, not null. Example: a row without userId returns "", which is not
     * "0", so the reply button shows.
     */
    private String getv(LinkedTreeMap obj,String Field) { return obj.get(Field)!=null? obj.get(Field).toString() :""; }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder cached in the tag. Otherwise the cached holder is taken back from the tag.
        if (convertView == null)
        {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.message, null);
            holder.soundLength = convertView.findViewById(R.id.soundLength);
            holder.content = convertView.findViewById(R.id.content);
            holder.replay = convertView.findViewById(R.id.replay);
            holder.name = convertView.findViewById(R.id.name);
            holder.ClssHour = convertView.findViewById(R.id.ClssHour);
            holder.audio = convertView.findViewById(R.id.audio);

            holder.delimg = convertView.findViewById(R.id.delimg);//删除图标
            holder.headimg = convertView.findViewById(R.id.headimg);//头像
            holder.img = convertView.findViewById(R.id.img);

            convertView.setTag(holder);
        }
        else
        {
            holder = (HolderView) convertView.getTag();
        }

        LinkedTreeMap obj= (LinkedTreeMap) messages.get(position);

        holder.name.setText(getv(obj,"name"));
        // ctime is passed through TimeCountUtil.format before it is displayed.
        holder.ClssHour.setText(TimeCountUtil.format(getv(obj,"ctime"))) ;
        GlideUtil.setCirclePic(net.ImgUrl+getv(obj,"headImg"),holder.headimg);//圆角图片
        // A userId of "0" hides the reply button. Any other value shows it.
        if (!getv(obj,"userId").equals("0")){holder.replay.setVisibility(View.VISIBLE);} else {holder.replay.setVisibility(View.GONE);}
        // A reused row may come from a voice message: show the text and hide the audio bar again.
        holder.content.setVisibility(View.VISIBLE);holder.audio.setVisibility(View.GONE);
        // type arrives as a Gson number such as 2.0, and stripping ".0" leaves "2" for
        // Integer.valueOf. A missing type gives "", which makes Integer.valueOf throw
        // NumberFormatException, so each row needs a numeric type. Types 1, 3, 4 and 5 show text
        // and 2 shows the voice bar. Any other type only gets a click listener on the content.
        switch (Integer.valueOf(getv(obj,"type").replace(".0","")))
        {case 1: case 3: case 4: case 5:
            holder.content.setText(getv(obj,"content"));
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallbackListener.callBack(position,view);
                }
            });     break;
            case 2:
                // Voice rows swap the text for the audio bar with its duration. The reset above
                // restores the text view for the next reused row.
                holder.content.setVisibility(View.GONE);holder.audio.setVisibility(View.VISIBLE);
                holder.soundLength.setText(getv(obj,"soundLength") +"“");
                holder.audio.setOnClickListener(new View.OnClickListener() {//语音回放0
                    @Override
                    public void onClick(View view) {
                        mCallbackListener.callBack(position,view);
                    }
                });  break;
            default:
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallbackListener.callBack(position,view);
                    }                });
                break;        }

        // Reply and delete taps also go to the same callBack, so the receiver must tell them apart
        // by the view passed in.
        holder.replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbackListener.callBack(position,view);
            }
        });
        holder.delimg .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbackListener.callBack(position,view);
            }
        });


        // The view returned here may come back later as convertView for a different position.
        return convertView;
    }

}
