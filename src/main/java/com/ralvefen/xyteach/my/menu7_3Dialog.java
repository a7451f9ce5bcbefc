/*
 * Side menu dialog showing the teacher's round head image, name and organisation logo. The logo
 * comes from the "orglogo" preference, with a bundled drawable used when that preference is empty.
 * family hands the head image and name to the registered OnSureListener. idea and set each open
 * their activity and then dismiss the dialog.
 */
package com.ralvefen.xyteach.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dlc.commonlibrary.utils.PrefUtil;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;

public class menu7_3Dialog extends Dialog {
    private TextView mCancel, mSure;
    private Activity ct;
    private OnSureListener onSureListener;
    /**
     * Copies of the constructor arguments, passed on to the listener when family is tapped.
     */
    String TeachName_p, headImg_p;
    public menu7_3Dialog(Context ctx, final String headImg, final String TeachName) {
        super(ctx, R.style.CommonDialogStyle);
        setContentView(R.layout.menu7_3);

        headImg_p = headImg;
        TeachName_p = TeachName;

        GlideUtil.setCirclePic(net.ImgUrl + headImg, findViewById(R.id.headImg));

        // getString falls back to "", so an unsaved logo takes the else branch and shows
        // R.drawable.orglogo.
        if (PrefUtil.getDefault().getString("orglogo", "") != null
                && !PrefUtil.getDefault().getString("orglogo", "").equals("")) {
            GlideUtil.setCornerPic(net.ImgUrl + PrefUtil.getDefault().getString("orglogo", ""), findViewById(R.id.a_logo), 15);
        }else{
            ((ImageView) findViewById(R.id.a_logo)).setImageResource(R.drawable.orglogo);
        }

        ((TextView) findViewById(R.id.name)).setText(TeachName);

        ConClick(findViewById(R.id.family));
        ConClick(findViewById(R.id.set));
        ConClick(findViewById(R.id.idea));
    }

    /**
     * Must be called before family is tapped, because onClick calls onSureListener without a null
     * check.
     */
    public menu7_3Dialog setOnSureListener(OnSureListener listener) {
        onSureListener = listener;
        return this;
    }

    /**
     * Ignores text and only returns this for chaining.
     */
    public menu7_3Dialog setContentText(String text) {
        return this;
    }

    /**
     * The return value decides dismissal: false closes the dialog, true keeps it open.
     */
    public interface OnSureListener {
        boolean sure(String headImg,String TeachName);
    }

    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Context ctx = view.getContext();
                int id = view.getId();
                switch (id) {
                    case R.id.family:
                        if (!onSureListener.sure(headImg_p, TeachName_p)) {
                            dismiss();
                        }
                        break;
                    case R.id.idea:
                        Intent ideaIntent = new Intent(ctx, idea.class);
                        Log.i("【HTTP】", ideaIntent.toString());
                        ideaIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        ctx.startActivity(ideaIntent);

                        dismiss();
                        break;
                    case R.id.set:
                        Intent intent = new Intent(ctx, set.class);
                        Log.i("【HTTP】", intent.toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        ctx.startActivity(intent);

                        dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
