// Stand-in for the ImagePicker library's picker screen: lists the device's images and returns the ones ticked.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    /** Extra: ArrayList of ImageItem already selected. */
    public static final String EXTRAS_IMAGES = "IMAGES";
    private static final int THUMB = 160;
    private final ArrayList<ImageItem> mImages = new ArrayList<>();
    private final ArrayList<ImageItem> mSelected = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = c.getString(0);
                item.name = c.getString(1);
                mImages.add(item);
            }
        }
        ArrayList<ImageItem> preselected = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
        if (preselected != null) {
            for (ImageItem pre : preselected) {
                ImageItem item = find(pre.path);
                if (item == null) {
                    mImages.add(0, item = pre);
                }
                mSelected.add(item);
            }
        }

        // Images are picked from a one-column list of thumbnail-and-name rows with a Done button,
        // with no folders, camera, preview or crop, unlike the library's picker, which lays images
        // out in a grid.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, mSelected));
            finish();
        });
        root.addView(done);
        ListView list = new ListView(this);
        list.setAdapter(mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object getItem(int position) {
                return mImages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(ImageGridActivity.this);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.addView(new ImageView(ImageGridActivity.this), new LinearLayout.LayoutParams(THUMB, THUMB));
                    row.addView(new TextView(ImageGridActivity.this));
                }
                ImageItem item = mImages.get(position);
                ImageLoader loader = ImagePicker.getInstance().getImageLoader();
                if (loader != null) {
                    loader.displayImage(ImageGridActivity.this, item.path, (ImageView) row.getChildAt(0), THUMB, THUMB);
                }
                ((TextView) row.getChildAt(1)).setText((mSelected.contains(item) ? "☑ " : "☐ ") + item.name);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> toggle(mImages.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private ImageItem find(String path) {
        for (ImageItem item : mImages) {
            if (item.path != null && item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    private void toggle(ImageItem item) {
        ImagePicker picker = ImagePicker.getInstance();
        if (!mSelected.remove(item)) {
            // In single mode a tap here only replaces the selection, and the user must still press
            // Done, whereas the library's picker returns (or opens cropping) on the first tap.
            if (!picker.isMultiMode()) {
                mSelected.clear();
            }
            if (mSelected.size() < picker.getSelectLimit()) {
                mSelected.add(item);
            } else {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
