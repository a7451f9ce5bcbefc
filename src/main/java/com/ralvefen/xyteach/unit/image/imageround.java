package com.ralvefen.xyteach.unit.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at extra "image" to a centred square for a head image, saves it, and returns
 * result code 32 with its path in "ImgFile"; a picture that can't be read or saved returns
 * RESULT_CANCELED.
 */
public class imageround extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap src = GlideImageLoader.decodeFile(getIntent().getStringExtra("image"), 1000, 1000);
        setResult(RESULT_CANCELED);
        if (src != null) {
            int s = Math.min(src.getWidth(), src.getHeight());
            Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - s) / 2, (src.getHeight() - s) / 2, s, s);
            File f = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(32, new Intent().putExtra("ImgFile", f.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
