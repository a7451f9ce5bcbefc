package com.ralvefen.xyteach.unit.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Shows the picker's local pictures, decoded no larger than needed.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Bitmap b = decodeFile(path, width, height);
        if (b != null) imageView.setImageBitmap(b);
    }

    /**
     * Decodes a picture file halving its size while it stays at least width x height; null when it
     * can't be read.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (width > 0 && height > 0 && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
