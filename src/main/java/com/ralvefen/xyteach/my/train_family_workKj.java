/*
 * Shows one image: the relative path in the "fileUrl" extra is prefixed with net.ImgUrl and loaded
 * into the img view.
 */
package com.ralvefen.xyteach.my;

import android.os.Bundle;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.net;

public class train_family_workKj extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_family_work_kj);
        String fileUrl = net.getSerializableExtra("fileUrl", this);
        GlideUtil.setPic(net.ImgUrl + fileUrl, findViewById(R.id.img));
    }

}
